package utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Fija el idioma de la app sin importar el idioma del dispositivo.
 */
public class LocaleHelper {

    private static final String LANGUAGE = "es";

    /**
     * Devuelve un contexto cuya configuración lleva el idioma de la app.
     */
    public static Context wrap(Context context) {
        Configuration config = new Configuration(context.getResources().getConfiguration());
        // Always uses LANGUAGE, whatever the device locale, so wrap takes no language argument.
        config.setLocale(new Locale(LANGUAGE));
        return context.createConfigurationContext(config);
    }

    /**
     * Aplica el idioma a los recursos del contexto.
     */
    public static void setLocale(Context context, String language) {
        Locale locale = new Locale(language);
        // This also changes the JVM default locale, which affects formatting anywhere in the
        // process, not only this context.
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
