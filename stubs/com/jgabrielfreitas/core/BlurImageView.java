package com.jgabrielfreitas.core;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Stand-in for BlurImageView (not served here; blurring is rendering): an ImageView that keeps
 * the blur radius and draws the image unblurred.
 */
public class BlurImageView extends AppCompatImageView {

    private int blurRadius;

    public BlurImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBlur(int radius) {
        blurRadius = radius;
    }
}
