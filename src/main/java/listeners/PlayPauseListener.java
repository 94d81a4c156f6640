package listeners;

import android.widget.TextView;

import com.garvelio.radio.customviews.PlayPauseButton;

/**
 * Recibe los toques del botón de reproducir/pausar del panel, junto con el texto de estado que
 * debe actualizarse.
 */
public interface PlayPauseListener {
    /**
     * Both views are passed in so one listener can update whichever panel was tapped.
     */
    void onPlayPauseClicked(PlayPauseButton playPauseButton, TextView status);
}
