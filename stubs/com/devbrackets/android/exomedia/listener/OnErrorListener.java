package com.devbrackets.android.exomedia.listener;

/**
 * Stand-in for the player library's error listener (ExoMedia 4's OnErrorListener): true when the
 * error was handled.
 */
public interface OnErrorListener {
    boolean onError(Exception e);
}
