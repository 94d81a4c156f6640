package com.garvelio.radio.customviews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

import com.garvelio.radio.R;

/**
 * Botón de reproducir/pausar del panel: muestra "pausa" mientras suena y "reproducir" si no.
 */
public class PlayPauseButton extends AppCompatImageButton {

    /**
     * Only the layout-inflation constructor exists, so this button comes from XML, not from code.
     */
    public PlayPauseButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIsPlaying(boolean isPlaying) {
        setImageResource(isPlaying ? R.drawable.ic_baseline_pause_24 : R.drawable.ic_baseline_play_arrow_24);
    }
}
