package com.garvelio.radio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.TextView;

import com.garvelio.radio.activities.HomeActivity;
import com.garvelio.radio.activities.SplashScreenActivity;
import com.garvelio.radio.services.MediaPlayerService;
import com.google.firebase.FirebaseApp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import app.res.AppConfig;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The host's (the device's) part around the app, for the start example and the tests: it starts
 * what the app asks the system to start, binds the service and gives the media framework the
 * stream. None of it stands in for the app's own classes.
 */
public class Host {

    /**
     * Everything the tests start runs against this one application.
     */
    public final Application app = RuntimeEnvironment.getApplication();
    public ServiceController<MediaPlayerService> service;

    public Host() {
        try {
            // Each run is a new process for Firebase: no default app yet.
            Field defaultApp = FirebaseApp.class.getDeclaredField("defaultApp");
            defaultApp.setAccessible(true);
            defaultApp.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper for about that much real time, with the clock kept in step. */
    public static void run(long millis) {
        // At least one pass always runs, even for 0 ms.
        long end = System.currentTimeMillis() + millis;
        do {
            // Advances the looper clock by 20 ms, then sleeps 20 ms of wall time, so threads doing
            // real I/O progress while tasks due in that span run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    /** Runs the main looper until the condition holds, for at most 5 s of real time. */
    public static boolean until(BooleanSupplier condition) {
        // The 5 s limit is wall time; false is returned instead of failing, so the caller asserts.
        long end = System.currentTimeMillis() + 5_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            run(20);
        }
        return true;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller can still see it.
            Thread.currentThread().interrupt();
        }
    }

    /** What a text view of the screen shows. */
    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The media framework knows the stream: it prepares and plays it for that long. */
    public static void serveStream(String url, int durationMillis) {
        // Duration in milliseconds; the second argument is the preparation delay, 0 here, so
        // preparing completes on the next looper run.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url),
                new ShadowMediaPlayer.MediaInfo(durationMillis, 0));
    }

    /** Launches the app as the launcher does and waits for the activity it opens next. */
    public Intent launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(SplashScreenActivity.class, launcher).setup();
        // Waits up to 5 s for the splash to start its next activity; the intent is then taken off
        // the queue.
        until(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    /** Opens Home on the stream as the splash does, and lets the media framework play it. */
    public HomeActivity playing(String url) {
        return playing(url, Integer.MAX_VALUE);
    }

    /** The same, with a stream that ends after that long. */
    public HomeActivity playing(String url, int durationMillis) {
        serveStream(url, durationMillis);
        // Kept equal to the URL handed to openHome.
        AppConfig.streamingUrl = url;
        new HomeActivity().openHome(app, url);
        return home(shadowOf(app).getNextStartedActivity());
    }

    /** The platform player behind the service's player. */
    public MediaPlayer player() {
        try {
            // Reads two private fields, the service's mediaPlayer and that object's player;
            // renaming either breaks every test that uses this.
            Field wrapper = MediaPlayerService.class.getDeclaredField("mediaPlayer");
            wrapper.setAccessible(true);
            Object audioPlayer = wrapper.get(service.get());
            Field player = audioPlayer.getClass().getDeclaredField("player");
            player.setAccessible(true);
            return (MediaPlayer) player.get(audioPlayer);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Creates HomeActivity from its intent; the service it starts is created, started and bound
     * to it as the system would.
     */
    public HomeActivity home(Intent intent) {
        service = Robolectric.buildService(MediaPlayerService.class).create();
        // Registers the service's binder so a bindService call connects to this instance.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MediaPlayerService.class), service.get().onBind(null));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        // Starting a service only queues its intent here, so it is delivered by hand with start id
        // 1.
        Intent started = shadowOf(app).getNextStartedService();
        if (started != null) {
            service.get().onStartCommand(started, 0, 1);
        }
        // Lets the bind callbacks and stream preparation run before the caller asserts.
        run(100);
        return home;
    }
}
