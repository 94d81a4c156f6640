package l0;

/**
 * Stand-in for the player library's error listener (ExoMedia 4's OnErrorListener, called as in
 * the shrunk code): true when the error was handled.
 */
public interface b_2 {
    boolean b(Exception e);
}
