package com.devbrackets.android.exomedia.listener;

/**
 * Stand-in for the player library's completion listener (ExoMedia 4's OnCompletionListener).
 */
public interface OnCompletionListener {
    void onCompletion();
}
