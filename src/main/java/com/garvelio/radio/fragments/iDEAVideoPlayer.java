/*
 * Plays in a full-screen VideoView the address given by the "url" intent extra, with its context
 * set to Spanish whatever the device language.
 */
package com.garvelio.radio.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import utils.LocaleHelper;

/**
 * Reproduce el video cuya dirección llega en el extra "url".
 */
public class iDEAVideoPlayer extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        // wrap changes the base context's configuration; setLocale then also updates this
        // activity's resources and the default Locale.
        super.attachBaseContext(LocaleHelper.wrap(newBase));
        LocaleHelper.setLocale(this, "es");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoView videoView = new VideoView(this);
        setContentView(videoView);
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("url")));
        videoView.start();
    }
}
