package l0;

/**
 * Stand-in for the player library's prepared listener (ExoMedia 4's OnPreparedListener).
 */
public interface d_2 {
    void a();
}
