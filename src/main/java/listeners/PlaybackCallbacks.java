package listeners;

import callback.PlaybackListener;

/**
 * Callbacks of the player screen. They are the service's PlaybackListener under the screen's
 * names: a pause reported by the service reaches onPlaybackPaused.
 */
public interface PlaybackCallbacks extends PlaybackListener {
    void onPlaybackPaused();

    void onPlaybackResumed();

    /**
     * Implementers never write onPaused; a service pause is routed to onPlaybackPaused.
     */
    @Override
    default void onPaused() {
        onPlaybackPaused();
    }
}
