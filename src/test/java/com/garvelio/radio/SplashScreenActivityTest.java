/*
 * Exercises the splash screen's startup. host.launch() runs the splash and returns the intent it
 * started, or null. FirebaseRemoteConfig reads the template from the file named in
 * remoteconfig.url, and the settings land in the "AppConfig" preferences and AppConfig's static
 * fields. The offline tests drop the active network, broadcast the change, and check the dialog
 * and the restart once the network returns.
 */
package com.garvelio.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.garvelio.radio.activities.HomeActivity;
import com.garvelio.radio.activities.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.res.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    private final Host host = new Host();
    /**
     * Kept by offlineSplash so that theNetworksReturnStartsTheSplashOver can put the network back.
     */
    private NetworkInfo online;
    /**
     * The preferences file the splash saves its settings into.
     */
    private final SharedPreferences saved = host.app.getSharedPreferences("AppConfig", Context.MODE_PRIVATE);

    @Test
    public void launchFetchesSettingsSavesThemAndOpensHome() {
        // A relative file URL, resolved against the working directory of the test run.
        System.setProperty("remoteconfig.url", "file:stubs/remote-config.json");
        Intent next = host.launch();

        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8000/stream", AppConfig.streamingUrl);
        assertEquals("Radio Garvelio", saved.getString("stationName", null));
        assertEquals("garvelio", saved.getString("twURL", null));
        // The template's false overrides the XML default true.
        assertFalse(saved.getBoolean("shareUpBtn", true));
    }

    @Test
    public void failedFetchOpensHomeWithTheSavedSettingsOnceAStreamIsSaved() {
        // With no URL the fetch task gets false at once.
        System.clearProperty("remoteconfig.url");
        // The fetch failed and no stream is saved, so the splash starts nothing.
        assertNull(host.launch());
        // commit() writes synchronously, so the values are stored before the second launch reads
        // them.
        saved.edit().putString("stationName", "Guardada").putString("streamingUrl", "http://saved").commit();

        assertEquals(HomeActivity.class.getName(), host.launch().getComponent().getClassName());
        assertEquals("Guardada", AppConfig.stationName);
        assertEquals("http://saved", AppConfig.streamingUrl);
        // shareUpButton was never saved, so it comes back as true.
        assertTrue(AppConfig.shareUpButton);
    }

    private SplashScreenActivity offlineSplash() {
        ConnectivityManager cm = host.app.getSystemService(ConnectivityManager.class);
        online = cm.getActiveNetworkInfo();
        // A null active network is what the splash treats as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // The broadcast makes the splash check connectivity again; Host.run(1500) then lets its
        // pending work run before the dialog is read.
        host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.run(1500);
        return splash;
    }

    @Test
    public void offlineDialogsOnlyButtonClosesTheApp() {
        SplashScreenActivity splash = offlineSplash();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();

        assertTrue(dialog.isShowing());
        assertNull(shadowOf(host.app).peekNextStartedActivity());
        // The dialog has one button: the negative one is hidden.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the click's posted work run before isFinishing is checked.
        Host.run(20);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void theNetworksReturnStartsTheSplashOver() {
        System.setProperty("remoteconfig.url", "file:stubs/remote-config.json");
        offlineSplash();
        // Restoring the network and broadcasting again must restart the splash, which then fetches
        // and opens Home.
        shadowOf(host.app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(online);
        host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        // The fetch runs off the main thread, so the test waits until the restarted splash starts
        // its next activity.
        assertTrue(Host.until(() -> shadowOf(host.app).peekNextStartedActivity() != null));
        assertEquals(HomeActivity.class.getName(),
                shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
    }
}
