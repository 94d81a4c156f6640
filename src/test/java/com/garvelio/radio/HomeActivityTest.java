/*
 * Robolectric tests that drive HomeActivity end to end through Host: launching from the splash,
 * playing by itself, play/pause taps, the off dialog, the back key, losing and regaining the
 * network, restoring saved state and the forced Spanish locale. Each test opens Home through Host,
 * which registers the stream with ShadowMediaPlayer, builds and binds MediaPlayerService and runs
 * the main looper in real time. Assertions read the screen's text views and, through
 * Host.player(), the platform MediaPlayer inside the service.
 */
package com.garvelio.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvelio.radio.activities.HomeActivity;
import com.garvelio.radio.activities.SplashScreenActivity;
import com.garvelio.radio.activities.VisitWebsiteActivity;
import com.garvelio.radio.fragments.iDEAVideoPlayer;
import com.garvelio.radio.services.MediaPlayerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * Loopback address that no server answers; it only plays because Host registers it with
     * ShadowMediaPlayer, which then prepares and plays it.
     */
    private static final String STREAM = "http://127.0.0.1:8000/stream";
    private final Host host = new Host();

    /**
     * A null NetworkInfo means offline. The 50 ms run lets the receivers of CONNECTIVITY_ACTION
     * react before the test asserts.
     */
    private static void broadcastNetwork(NetworkInfo network) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(network);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.run(50);
    }

    @Test
    public void homeHoldsOneTabWithThePanelThatPlaysByItself() {
        System.setProperty("remoteconfig.url", "file:stubs/remote-config.json");
        Intent intent = host.launch();
        // The stream has to be known to ShadowMediaPlayer before home() creates the service that
        // prepares it; Integer.MAX_VALUE keeps it from ending during the test.
        Host.serveStream(STREAM, Integer.MAX_VALUE);
        HomeActivity home = host.home(intent);

        // The TabLayout's first child is its tab strip, so its child count is the number of tabs.
        ViewGroup strip = (ViewGroup) ((ViewGroup) home.findViewById(R.id.ence_tab_layout)).getChildAt(0);
        assertEquals(1, strip.getChildCount());
        assertEquals("En vivo", ((TextView) strip.getChildAt(0)).getText().toString());
        assertEquals("Radio Garvelio", Host.text(home, R.id.stationName));
        assertEquals(View.VISIBLE, home.findViewById(R.id.twitchBtn).getVisibility());
        assertTrue(host.player().isPlaying());
        assertEquals("Encendido", Host.text(home, R.id.elapsed));
    }

    @Test
    public void tapsPauseAndPlayAgain() {
        HomeActivity home = host.playing(STREAM);

        home.findViewById(R.id.play_pause).performClick();
        assertFalse(host.player().isPlaying());
        assertEquals("Apagado", Host.text(home, R.id.elapsed));

        // After the second tap, the 50 ms run gives the player time to prepare before isPlaying is
        // checked.
        home.findViewById(R.id.play_pause).performClick();
        Host.run(50);
        assertTrue(host.player().isPlaying());
        assertEquals("Encendido", Host.text(home, R.id.elapsed));
    }

    @Test
    public void withoutStreamUrlNothingStartsAndOffKeepsHome() {
        // With an empty URL the test expects an error toast, no service connection and a Home that
        // stays open when off is confirmed.
        HomeActivity home = host.playing("");

        assertEquals("Error al reproducir", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(host.app).getBoundServiceConnections().isEmpty());
        home.findViewById(R.id.off_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.run(20);
        assertFalse(home.isFinishing());
    }

    @Test
    public void offAsksAndClosesHomeOncePlaying() {
        HomeActivity home = host.playing(STREAM);

        home.findViewById(R.id.off_button).performClick();
        // Declining keeps Home open; confirming afterwards finishes it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.run(20);
        assertFalse(home.isFinishing());
        home.findViewById(R.id.off_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.run(20);
        assertTrue(home.isFinishing());
    }

    @Test
    public void backKeyGoesToTheLauncherAndKeepsPlaying() {
        HomeActivity home = host.playing(STREAM);

        // true means the key was consumed; Home stays alive and the next started activity carries
        // CATEGORY_HOME, so playback continues in the background.
        assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(shadowOf(host.app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertFalse(home.isFinishing());
        assertTrue(host.player().isPlaying());
    }

    @Test
    public void offlineDialogStopsPlaybackAndItsButtonClosesHome() {
        HomeActivity home = host.playing(STREAM);
        broadcastNetwork(null);

        assertFalse(host.player().isPlaying());
        assertEquals(MediaPlayerService.class.getName(),
                shadowOf(host.app).getNextStoppedService().getComponent().getClassName());
        // The cast shows the offline dialog is an androidx AlertDialog, not the platform type
        // ShadowAlertDialog returns, hence ShadowDialog.
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.run(20);
        assertTrue(home.isFinishing());
    }

    @Test
    public void volumeKeysOnHomeOpenedOfflineGoToTheSystem() {
        // No active network before Home opens; both volume keys must then return false so the
        // system handles them.
        shadowOf(host.app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        HomeActivity home = host.playing(STREAM);

        assertFalse(home.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertFalse(home.onKeyUp(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN)));
    }

    @Test
    public void homeRestoredInANewProcessUnbindsNothingItDidNotBind() throws ReflectiveOperationException {
        HomeActivity home = host.playing(STREAM);
        Bundle saved = new Bundle();
        home.onSaveInstanceState(saved);
        // A new process: the splash has handed over no stream yet.
        Field pendingUrl = HomeActivity.class.getDeclaredField("pendingStreamUrl");
        pendingUrl.setAccessible(true);
        // The field is static, hence the null receiver; clearing it leaves the rebuilt activity
        // with no pending stream URL.
        pendingUrl.set(null, null);

        // The restored activity goes through its whole lifecycle, and the assertion expects no
        // unbindService call from it.
        Robolectric.buildActivity(HomeActivity.class, home.getIntent()).setup(saved).pause().stop().destroy();
        assertTrue(shadowOf(host.app).getUnboundServiceConnections().isEmpty());
    }

    @Test
    public void theNetworksReturnRebuildsHome() {
        HomeActivity home = host.playing(STREAM);
        // Kept before going offline so the same network can be restored.
        NetworkInfo online = home.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        broadcastNetwork(null);
        broadcastNetwork(online);

        // getInstance returns a different activity than the first Home, so regaining the network
        // rebuilt it.
        assertNotSame(home, HomeActivity.getInstance());
        assertEquals(View.VISIBLE, HomeActivity.getInstance().findViewById(R.id.stationName).getVisibility());
    }

    @Test
    @Config(qualifiers = "en-rUS")
    public void everyScreenIsInSpanish() {
        HomeActivity home = host.playing(STREAM);
        // The service's context is checked too, and each other activity is built with the extra it
        // reads.
        Context[] screens = {home, host.service.get(),
                Robolectric.buildActivity(SplashScreenActivity.class).setup().get(),
                Robolectric.buildActivity(VisitWebsiteActivity.class, new Intent().putExtra("url", "about:blank")).setup().get(),
                Robolectric.buildActivity(iDEAVideoPlayer.class, new Intent().putExtra("url", STREAM)).setup().get()};
        for (Context screen : screens) {
            assertEquals("es", screen.getResources().getConfiguration().getLocales().get(0).getLanguage());
        }
    }
}
