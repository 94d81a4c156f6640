package X;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;

import l0.b_2;
import l0.c_2;
import l0.d_2;

/**
 * Stand-in for the player library's audio player (ExoMedia 4's AudioPlayer, called by its shrunk
 * names; the served ExoMedia 5 lacks these calls). It hands each call on to
 * android.media.MediaPlayer.
 */
public class a_2 {

    private final Context context;
    private final MediaPlayer player = new MediaPlayer();

    public a_2(Context context) {
        this.context = context;
    }

    // isPlaying
    public boolean e() {
        return player.isPlaying();
    }

    // prepareAsync
    public void i() {
        player.prepareAsync();
    }

    // release
    public void j() {
        player.release();
    }

    // reset
    public void k() {
        player.reset();
    }

    // setAudioStreamType
    public void l(int streamType) {
        player.setAudioStreamType(streamType);
    }

    // setDataSource
    public void m(Uri uri) throws IOException {
        player.setDataSource(context, uri);
    }

    // setOnCompletionListener
    public void o(c_2 listener) {
        player.setOnCompletionListener(mp -> listener.c());
    }

    // setOnErrorListener
    public void p(b_2 listener) {
        player.setOnErrorListener((mp, what, extra) ->
                listener.b(new Exception("MediaPlayer error what=" + what + " extra=" + extra)));
    }

    // setOnPreparedListener
    public void q(d_2 listener) {
        player.setOnPreparedListener(mp -> listener.a());
    }

    // setVolume
    public void r(float left, float right) {
        player.setVolume(left, right);
    }

    // start
    public void s() {
        player.start();
    }

    // stopPlayback
    public void t() {
        player.stop();
    }
}
