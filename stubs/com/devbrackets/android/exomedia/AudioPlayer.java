package com.devbrackets.android.exomedia;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;

import java.io.IOException;

/**
 * Stand-in for the player library's audio player (ExoMedia 4's AudioPlayer; the served ExoMedia 5
 * lacks these calls). It hands each call on to android.media.MediaPlayer.
 */
public class AudioPlayer {

    private final Context context;
    private final MediaPlayer player = new MediaPlayer();

    public AudioPlayer(Context context) {
        this.context = context;
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public void prepareAsync() {
        player.prepareAsync();
    }

    public void release() {
        player.release();
    }

    public void reset() {
        player.reset();
    }

    public void setAudioStreamType(int streamType) {
        player.setAudioStreamType(streamType);
    }

    public void setDataSource(Uri uri) throws IOException {
        player.setDataSource(context, uri);
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        player.setOnCompletionListener(mp -> listener.onCompletion());
    }

    public void setOnErrorListener(OnErrorListener listener) {
        player.setOnErrorListener((mp, what, extra) ->
                listener.onError(new Exception("MediaPlayer error what=" + what + " extra=" + extra)));
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        player.setOnPreparedListener(mp -> listener.onPrepared());
    }

    public void setVolume(float left, float right) {
        player.setVolume(left, right);
    }

    public void start() {
        player.start();
    }

    public void stopPlayback() {
        player.stop();
    }
}
