package com.garvelio.radio;

import com.garvelio.radio.activities.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.res.AppConfig;

/**
 * Starts the app as a user would, with Robolectric as the device (see the README): launches the
 * splash, opens Home, plays the station and prints what the screen shows for start.seconds.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Host host = new Host();
        // Null when the splash opens no Home (failed fetch, nothing saved); the next line then
        // throws.
        android.content.Intent homeIntent = host.launch();
        System.out.println("Splash opened: " + homeIntent.getComponent().getShortClassName()
                + " with stream " + AppConfig.streamingUrl);
        Host.serveStream(AppConfig.streamingUrl, Integer.MAX_VALUE);
        HomeActivity home = host.home(homeIntent);
        String shown = "";
        // Run time from the start.seconds property, 40 s by default; -Dstart.seconds=10 stops
        // after 10 s.
        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("start.seconds", 40);
        while (System.currentTimeMillis() < end) {
            String screen = "station: " + Host.text(home, R.id.stationName) + " | status: " + Host.text(home, R.id.elapsed)
                    + " | artist: " + Host.text(home, R.id.artistTextView) + " | title: " + Host.text(home, R.id.trackTextView);
            // Prints only on change, so a steady screen prints once.
            if (!screen.equals(shown)) {
                System.out.println(screen);
                shown = screen;
            }
            Host.run(250);
        }
    }

}
