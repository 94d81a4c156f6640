package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.google.firebase.FirebaseApp;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import settings.RemoteConfigSettings;
import tasks.FetchTask;

/**
 * Stand-in for Firebase Remote Config (Firebase and its server can't be had here). The fetch reads
 * the published template, a JSON object of parameter to value, from the URL in the system property
 * remoteconfig.url, off the main thread. Values fall back to the XML defaults, then to "" or false.
 */
public class FirebaseRemoteConfig {

    private static final Map<FirebaseApp, FirebaseRemoteConfig> instances = new HashMap<>();

    private final Context context;
    private final Map<String, String> defaults = new HashMap<>();
    private volatile Map<String, String> activated = new HashMap<>();
    private volatile long lastSuccessMillis = -1;
    private long minimumFetchMillis = new RemoteConfigSettings.Builder().build().getFetchSeconds() * 1000;

    private FirebaseRemoteConfig(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        return instances.computeIfAbsent(FirebaseApp.getInstance(),
                app -> new FirebaseRemoteConfig(app.getApplicationContext()));
    }

    public void setConfigSettingsAsync(RemoteConfigSettings settings) {
        minimumFetchMillis = settings.getFetchSeconds() * 1000;
    }

    /**
     * Reads a defaultsMap resource: entries of key and value.
     */
    public void setDefaultsAsync(int resourceId) {
        try (XmlResourceParser parser = context.getResources().getXml(resourceId)) {
            String key = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if (parser.getName().equals("key")) {
                    key = parser.nextText();
                } else if (parser.getName().equals("value")) {
                    defaults.put(key, parser.nextText());
                }
            }
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalArgumentException("Unreadable defaults resource " + resourceId, e);
        }
    }

    /**
     * Fetch and activate. Within the minimum fetch interval after a success the activated values
     * stand without a fetch.
     */
    public FetchTask fetchAndActivate() {
        FetchTask task = new FetchTask();
        // Inside the interval this stub gives true; Firebase's fetchAndActivate gives false when
        // the fetched values were already activated.
        if (lastSuccessMillis >= 0 && System.currentTimeMillis() - lastSuccessMillis < minimumFetchMillis) {
            task.setResult(true);
            return task;
        }
        String url = System.getProperty("remoteconfig.url");
        new Thread(() -> task.setResult(url != null && fetchTemplate(url))).start();
        return task;
    }

    private boolean fetchTemplate(String url) {
        try (InputStream in = new URL(url).openStream()) {
            JSONObject template = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            Map<String, String> values = new HashMap<>();
            for (Iterator<String> keys = template.keys(); keys.hasNext(); ) {
                String key = keys.next();
                values.put(key, String.valueOf(template.get(key)));
            }
            activated = values;
            lastSuccessMillis = System.currentTimeMillis();
            return true;
        } catch (IOException | JSONException e) {
            // A failed fetch gives a false result here; in Firebase the task fails with an
            // exception instead.
            return false;
        }
    }

    public String getString(String key) {
        String value = activated.get(key);
        if (value == null) {
            value = defaults.get(key);
        }
        return value == null ? "" : value;
    }

    public boolean getBoolean(String key) {
        // Only "true", in any case, reads as true here; Firebase also takes 1, t, yes, y and on.
        return Boolean.parseBoolean(getString(key));
    }
}
