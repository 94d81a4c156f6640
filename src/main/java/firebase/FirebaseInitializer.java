package firebase;

import android.content.Context;

import com.google.firebase.FirebaseApp;

/**
 * Inicializa Firebase (y con él Remote Config) con el contexto de la aplicación, una sola vez.
 */
public class FirebaseInitializer {

    public static void initialize(Context context) {
        // The check makes a repeated call leave the existing default app in place.
        if (FirebaseApp.getApps(context).isEmpty()) {
            FirebaseApp.initializeApp(context.getApplicationContext());
        }
    }
}
