/*
 * Writes and reads values in the app's private SharedPreferences file "prefs"; writes use apply(),
 * so they return before the disk write ends, and getShowFlag reads the "show" string back.
 */
package utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preferencias generales de la app.
 */
public class PrefsHelper {

    private static final String PREFS = "prefs";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    /**
     * Nombre del programa guardado bajo "show"; "" cuando no hay ninguno.
     */
    public static String getShowFlag(Context context) {
        // An absent "show" key yields the "" default.
        return prefs(context).getString("show", "");
    }
}
