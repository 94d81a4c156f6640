/*
 * Checks the two in-app screens the link buttons open, each built by Robolectric with its address
 * in a "url" extra: VisitWebsiteActivity loads the address into its WebView, and iDEAVideoPlayer
 * passes it to a VideoView.
 */
package com.garvelio.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.VideoView;

import com.garvelio.radio.activities.VisitWebsiteActivity;
import com.garvelio.radio.fragments.iDEAVideoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {

    private static final String PAGE = "https://radio.example/page";

    @Test
    public void webViewLoadsItsPageShowsProgressAndBackGoesBackOrCloses() {
        VisitWebsiteActivity screen = Robolectric.buildActivity(VisitWebsiteActivity.class,
                new Intent().putExtra("url", PAGE)).setup().get();
        WebView web = screen.findViewById(R.id.webView1);
        View progress = screen.findViewById(R.id.progressBar);
        // No page really loads here, so the test calls the screen's own WebViewClient by hand to
        // drive the progress bar.
        WebViewClient client = shadowOf(web).getWebViewClient();

        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
        client.onPageStarted(web, PAGE, null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        client.onPageFinished(web, PAGE);
        assertEquals(View.GONE, progress.getVisibility());

        // setCanGoBack picks the branch of onBackPressed: with history it goes back one page and
        // keeps the screen, and without history it finishes the screen.
        shadowOf(web).setCanGoBack(true);
        screen.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(screen.isFinishing());
        shadowOf(web).setCanGoBack(false);
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void videoScreenPlaysTheVideoItIsSent() {
        iDEAVideoPlayer screen = Robolectric.buildActivity(iDEAVideoPlayer.class,
                new Intent().putExtra("url", "https://radio.example/v.mp4")).setup().get();
        // The player's VideoView is the first child of the content frame.
        VideoView video = (VideoView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);

        assertEquals("https://radio.example/v.mp4", shadowOf(video).getVideoURIString());
        // START means start() was called after the URI was set.
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
    }
}
