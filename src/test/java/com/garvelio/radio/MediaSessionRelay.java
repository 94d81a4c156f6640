/*
 * Routes transport commands from MediaControllers to the session callback set last: the Session
 * shadow stores that callback and its handler in static fields, and the Controls shadow posts
 * onPlay, onPause or onStop to them.
 */
package com.garvelio.radio;

import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaSession;

import java.util.function.Consumer;

/**
 * The device's media session service, which Robolectric leaves out: it relays a controller's
 * play, pause and stop to the callback of the app's session (the app has one).
 */
public class MediaSessionRelay {

    /**
     * Only the latest callback is kept: a second setCallback replaces the first, and a null
     * callback clears it.
     */
    private static MediaSession.Callback callback;
    private static Handler handler;

    private static void relay(Consumer<MediaSession.Callback> command) {
        MediaSession.Callback target = callback;
        // With no callback recorded, the command is dropped, not queued.
        if (target != null) {
            // Posting runs the callback on the session's handler thread, so a test sees its effect
            // only after that looper runs.
            handler.post(() -> command.accept(target));
        }
    }

    @Implements(MediaSession.class)
    public static class Session extends ShadowMediaSession {
        @Implementation
        protected void setCallback(MediaSession.Callback sessionCallback, Handler sessionHandler) {
            callback = sessionCallback;
            // With no handler given, callbacks go to the main looper.
            handler = sessionHandler != null ? sessionHandler : new Handler(Looper.getMainLooper());
        }
    }

    @Implements(MediaController.TransportControls.class)
    public static class Controls {
        @Implementation
        protected void play() {
            relay(MediaSession.Callback::onPlay);
        }

        @Implementation
        protected void pause() {
            relay(MediaSession.Callback::onPause);
        }

        @Implementation
        protected void stop() {
            relay(MediaSession.Callback::onStop);
        }
    }
}
