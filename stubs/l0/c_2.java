package l0;

/**
 * Stand-in for the player library's completion listener (ExoMedia 4's OnCompletionListener).
 */
public interface c_2 {
    void c();
}
