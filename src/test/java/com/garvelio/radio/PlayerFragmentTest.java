/*
 * Drives HomeActivity's player screen under Robolectric: tests fill AppConfig's static fields with
 * settings(), get a Home screen from host.playing(STREAM), tap views and read back the started
 * Intent, dialog or toast. open() turns each tap into one comparable string. With it, the link
 * tests cover three cases: the fallbacks when apps are missing, the app-specific URIs once the
 * packages are installed, and hidden buttons when the link settings are empty.
 */
package com.garvelio.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garvelio.radio.activities.HomeActivity;
import com.garvelio.radio.activities.VisitWebsiteActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.res.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class PlayerFragmentTest {

    private static final String STREAM = "http://127.0.0.1:8000/stream";
    /**
     * Every button checked by linksWithNoSettingHaveNoButton; websiteBtn and webSiteBtn are
     * different ids, the second opening chatUrl.
     */
    private static final int[] LINK_BUTTONS = {R.id.websiteBtn, R.id.facebookBtn, R.id.twitterbtn, R.id.instaBtn,
            R.id.whatBtn, R.id.yutuBtn, R.id.teleBtn, R.id.videoBtn, R.id.spotifyBtn, R.id.webSiteBtn,
            R.id.tiktokBtn, R.id.twitchBtn};
    /**
     * JUnit builds a new instance for each test method, so each test gets its own Host.
     */
    private final Host host = new Host();

    /**
     * AppConfig's fields are static and outlive a test, so tests that check links or text call
     * this before host.playing. An empty link empties every link field, while whatsappMessage
     * stays "Hola"; any other link fills the handle fields with it and the rest with fixed example
     * values.
     */
    private static void settings(String link) {
        AppConfig.stationName = "Radio Uno";
        AppConfig.appId = "radio-uno/id1";
        AppConfig.shareUpButton = false;
        AppConfig.web = link.isEmpty() ? "" : "https://radio.example";
        AppConfig.fbId = link.isEmpty() ? "" : "page/1";
        AppConfig.fbUrl = AppConfig.twitterUrl = AppConfig.instagramUrl = AppConfig.telegramId = link;
        AppConfig.tiktokId = AppConfig.twitchUrl = link;
        AppConfig.whatsappUrl = link.isEmpty() ? "" : "5215550000";
        AppConfig.whatsappMessage = "Hola";
        AppConfig.youtubeId = link.isEmpty() ? "" : "@radiouno";
        AppConfig.videoUrl = link.isEmpty() ? "" : "https://radio.example/v.mp4";
        AppConfig.beatportUrl = link.isEmpty() ? "" : "https://radio.example/page";
        AppConfig.chatUrl = link.isEmpty() ? "" : "https://radio.example/chat";
    }

    /** Taps the button: what it opened (class or action, then its page), else the toast. */
    private String open(HomeActivity home, int button) {
        home.findViewById(button).performClick();
        // getNextStartedActivity takes the intent off the queue, so each call sees only what this
        // tap started, or null if it started nothing.
        Intent next = shadowOf(host.app).getNextStartedActivity();
        if (next == null) {
            return ShadowToast.getTextOfLatestToast();
        }
        // Explicit intents give their short class name, e.g. ".activities.VisitWebsiteActivity";
        // implicit ones give their action.
        String target = next.getComponent() != null ? next.getComponent().getShortClassName() : next.getAction();
        // In-app screens get the address as a "url" extra and outside apps get it as data; either
        // fills the page part.
        String page = next.getStringExtra("url") != null ? next.getStringExtra("url") : next.getDataString();
        return (next.getPackage() != null ? next.getPackage() + " " : "") + target + " " + page;
    }

    @Test
    public void theSliderSetsTheMusicVolumeAndTheVolumeKeysResyncIt() {
        HomeActivity home = host.playing(STREAM);
        SeekBar slider = home.findViewById(R.id.seekBar);
        AudioManager audio = home.getSystemService(AudioManager.class);

        // Progress 3 must give music volume 3, so slider steps map one to one onto volume steps.
        slider.setProgress(3);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // The volume changes without the slider, as the hardware keys would change it.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        // onKeyDown returns false, leaving the key to the system, and the screen still resyncs the
        // slider to 7.
        assertFalse(home.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals(7, slider.getProgress());
    }

    @Test
    public void shareSendsTheImageAndTextThroughTheChooser() {
        settings("radiouno");
        HomeActivity home = host.playing(STREAM);

        // With AppConfig.shareUpButton false, the alternate share button is expected to stay
        // hidden.
        assertEquals(View.GONE, home.findViewById(R.id.shareImageAlt).getVisibility());
        home.findViewById(R.id.shareImageBtn).performClick();
        Intent chooser = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", send.getType());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("Te invito a escuchar Radio Uno desde tu móvil."));
        assertTrue(text, text.endsWith("y en App Store: https://apps.apple.com/us/app/radio-uno/id1. ¡Gracias!"));
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.gospelidea.radiopoder.fileprovider", image.getAuthority());
        // The image is written to icono.png in the files dir before sharing, and a non-empty file
        // proves the write.
        assertTrue(new File(home.getFilesDir(), "icono.png").length() > 0);
    }

    @Test
    public void infoDialogShowsTheStationAndOpensItsWebsite() {
        settings("radiouno");
        HomeActivity home = host.playing(STREAM);
        home.findViewById(R.id.infoWindowBtn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();

        assertEquals("Radio Uno", ((TextView) dialog.findViewById(R.id.text_title)).getText().toString());
        TextView link = dialog.findViewById(R.id.text_link);
        // The link text is the web setting followed by a credit line, each ending in a newline.
        assertEquals("https://radio.example\nHecho por Garvelio\n", link.getText().toString());
        link.performClick();
        Intent web = shadowOf(host.app).getNextStartedActivity();
        // The link opens the in-app web screen, with the address as the url extra, rather than an
        // outside browser.
        assertEquals(VisitWebsiteActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://radio.example", web.getStringExtra("url"));
        dialog.findViewById(R.id.button_dismiss).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void linksWithoutTheirAppsOpenTheWebOrTellToInstallIt() {
        settings("radiouno");
        HomeActivity home = host.playing(STREAM);

        assertEquals(".activities.VisitWebsiteActivity https://radio.example", open(home, R.id.websiteBtn));
        // Without the apps installed, the social buttons fall back to web pages inside
        // VisitWebsiteActivity, built from the handle.
        assertEquals(".activities.VisitWebsiteActivity https://www.facebook.com/radiouno", open(home, R.id.facebookBtn));
        assertEquals(".activities.VisitWebsiteActivity https://twitter.com/radiouno", open(home, R.id.twitterbtn));
        assertEquals(".activities.VisitWebsiteActivity https://instagram.com/radiouno", open(home, R.id.instaBtn));
        assertEquals(".activities.VisitWebsiteActivity https://youtube.com/@radiouno", open(home, R.id.yutuBtn));
        assertEquals(".activities.VisitWebsiteActivity https://radio.example/page", open(home, R.id.spotifyBtn));
        assertEquals(".fragments.iDEAVideoPlayer https://radio.example/v.mp4", open(home, R.id.videoBtn));
        // The chat and Twitch buttons fire a plain VIEW intent with no package.
        assertEquals(Intent.ACTION_VIEW + " https://radio.example/chat", open(home, R.id.webSiteBtn));
        assertEquals(Intent.ACTION_VIEW + " https://twitch.tv/radiouno", open(home, R.id.twitchBtn));
        // WhatsApp, Telegram and TikTok have no web fallback: with the app missing, only a toast
        // shows.
        assertEquals("Debes instalar la aplicación de WhatsApp", open(home, R.id.whatBtn));
        assertEquals("Debes instalar la aplicación de Telegram", open(home, R.id.teleBtn));
        assertEquals("Primero instala TikTok", open(home, R.id.tiktokBtn));
    }

    @Test
    public void linksOpenTheirInstalledApps() {
        // Registering these packages in the shadow PackageManager makes the app find them
        // installed when the screen is built.
        for (String app : new String[] {"com.facebook.katana", "com.twitter.android", "com.instagram.android",
                "com.whatsapp", "com.google.android.youtube", "org.telegram.messenger", "com.zhiliaoapp.musically",
                "tv.twitch.android.app"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = app;
            shadowOf(host.app.getPackageManager()).installPackage(info);
        }
        settings("radiouno");
        HomeActivity home = host.playing(STREAM);
        // The spaces match how open() joins package, action and page.
        String view = " " + Intent.ACTION_VIEW + " ";

        // Facebook's app URI uses fbId ("page/1"), not the handle in fbUrl.
        assertEquals("com.facebook.katana" + view + "fb://page/1", open(home, R.id.facebookBtn));
        assertEquals("com.twitter.android" + view + "twitter://user?screen_name=radiouno", open(home, R.id.twitterbtn));
        assertEquals("com.instagram.android" + view + "instagram://user?username=radiouno", open(home, R.id.instaBtn));
        // The phone number gets a leading + and the message goes in the text parameter.
        assertEquals("com.whatsapp" + view + "https://api.whatsapp.com/send?phone=+5215550000&text=Hola", open(home, R.id.whatBtn));
        assertEquals("com.google.android.youtube" + view + "https://www.youtube.com/@radiouno", open(home, R.id.yutuBtn));
        assertEquals("org.telegram.messenger" + view + "tg://resolve?domain=radiouno", open(home, R.id.teleBtn));
        assertEquals("com.zhiliaoapp.musically" + view + "https://www.tiktok.com/@radiouno", open(home, R.id.tiktokBtn));
        assertEquals("tv.twitch.android.app" + view + "twitch://stream/radiouno", open(home, R.id.twitchBtn));
    }

    @Test
    public void linksWithNoSettingHaveNoButton() {
        settings("");
        HomeActivity home = host.playing(STREAM);

        for (int button : LINK_BUTTONS) {
            // GONE, not INVISIBLE: a button with no setting takes no room.
            assertEquals(View.GONE, home.findViewById(button).getVisibility());
        }
    }
}
