package com.devbrackets.android.exomedia.listener;

/**
 * Stand-in for the player library's prepared listener (ExoMedia 4's OnPreparedListener).
 */
public interface OnPreparedListener {
    void onPrepared();
}
