package com.garvelio.radio.activities;

import tasks.FetchTask;

import settings.RemoteConfigSettings;

import app.res.AppConfig;

import firebase.FirebaseInitializer;

import utils.LocaleHelper;
import utils.PrefsHelper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import com.garvelio.radio.R;

/**
 * Pantalla de inicio de la app:
 *  - Verifica la red (wifi / datos).
 *  - Obtiene la configuración remota desde Firebase Remote Config.
 *  - Mantiene una copia local (SharedPreferences) como plan B.
 *  - Decide si navegar a {@link HomeActivity} o mostrar errores/diálogos.
 */
@SuppressWarnings("CanBeFinal")
public class SplashScreenActivity extends AppCompatActivity {

    // -- Interfaz de escucha --
    public interface ConfigLoadedListener {
        void onConfigLoaded();
    }

    // -- Dialogs --
    private androidx.appcompat.app.AlertDialog dialog;

    // -- Estados internos --
    private boolean sawConnection = false;
    private boolean navigated = false;
    private boolean dialogShown = false;

    // Handler del retraso inicial, para cancelarlo si la pantalla se cierra antes
    private final Handler handler = new Handler();

    // -- Utilidades --
    private final String logTag = "DBG " + this.getClass().getSimpleName();

    // Receiver que detecta cambios de conectividad
    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isNetworkAvailable()) {
                showNoConnectionDialog();
            } else {
                if (dialog != null) {
                    if (dialog.isShowing()) {
                        // recreate reruns onCreate, which reloads saved config and schedules the
                        // fetch again. The dialog is dismissed first, so no window is left behind.
                        dialog.dismiss();
                        recreate();
                    }
                    // The dialog reference is cleared even when it was not showing.
                    dialog = null;
                }
            }
        }
    };

    // -- Reinicia las flags internas a su estado inicial --
    private void resetFlags() {
        sawConnection = false;
        navigated     = false;
        dialogShown   = false;
    }

    /**
     * Verifica si hay conexión a internet.
     * @return true si hay red, false si no.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Aplica y guarda los valores de Remote Config localmente.
     * También navega al Home usando los strings obtenidos.
     */
    private void applyRemoteConfig(FirebaseRemoteConfig rc, ConfigLoadedListener cb, FetchTask task) {
        // Only a successful fetch updates AppConfig and saves it. On failure a warning is logged
        // and Home opens with the values loaded from SharedPreferences, if a stream was saved.
        if (task.isSuccessful()) {
            // Remote parameter names are not always the same as the local preference keys. For
            // example, "twUrl" is saved under "twURL" and "fbAndroidID" under "fbID".
            AppConfig.stationName      = rc.getString("stationName");
            AppConfig.streamingUrl     = rc.getString("radio_url");
            AppConfig.about      = rc.getString("about");
            AppConfig.aboutContact      = rc.getString("aboutContact");
            AppConfig.web      = rc.getString("web");
            AppConfig.fbId      = rc.getString("fbAndroidID");
            AppConfig.fbUrl      = rc.getString("fbAndroidURL");
            AppConfig.twitterUrl      = rc.getString("twUrl");
            AppConfig.instagramUrl      = rc.getString("instUrl");
            AppConfig.whatsappUrl      = rc.getString("whatsUrl");
            AppConfig.whatsappMessage      = rc.getString("whatsMessage");
            AppConfig.youtubeId      = rc.getString("YoutubeID");
            AppConfig.telegramId      = rc.getString("telegramID");
            AppConfig.videoUrl      = rc.getString("videoURL");
            AppConfig.chatUrl      = rc.getString("chatURL");
            AppConfig.videoUrl      = rc.getString("videoURL");
            AppConfig.beatportUrl      = rc.getString("beatportUrl");
            AppConfig.tiktokId      = rc.getString("tiktokID");
            AppConfig.twitchUrl      = rc.getString("twitchURL");

            AppConfig.appId      = rc.getString("appID");
            // A boolean parameter that is missing remotely falls back to the XML defaults set in
            // fetchRemoteConfig.
            AppConfig.shareUpButton   = rc.getBoolean("shareUpBtn");
            // Guarda la config en SharedPreferences
            saveConfig();
            // Navega al Main Home con el streaming recibido
            cb.onConfigLoaded();
        } else {
            Log.w("DBG", "Error en la lectura de la base de datos");
            // Navega con la copia local guardada (plan B)
            if (!AppConfig.streamingUrl.isEmpty()) {
                cb.onConfigLoaded();
            }
        }
    }

    /**
     * Abre HomeActivity sin demora.
     */
    private void openHome() {
        String url = AppConfig.streamingUrl;
        // The new instance serves only to call openHome. The URL travels in a static field, not in
        // the intent.
        new HomeActivity().openHome (this, url);

    }

    /**
     * Descarga la configuración remota y después abre Home.
     */
    private void openHomeDelayed() {
        fetchRemoteConfig(this::openHome);
    }

    /**
     * Cierra la aplicación
     */
    private void closeApp(DialogInterface dialog, int which) {
        // finishAffinity closes every activity of this task, not only the splash.
        finishAffinity();
        Log.d(logTag, "boton cerrar");
    }

    /**
     * Lee la config guardada en SharedPreferences.
     */
    private void loadSavedConfig() {
        SharedPreferences prefs = getSharedPreferences("AppConfig", MODE_PRIVATE);
        // Missing keys become "". An empty streaming URL makes HomeActivity show its playback
        // error toast.
        AppConfig.streamingUrl     = prefs.getString("streamingUrl", "");
        AppConfig.stationName      = prefs.getString("stationName",  "");
        AppConfig.about      = prefs.getString("about",  "");
        AppConfig.aboutContact      = prefs.getString("aboutContact",  "");
        AppConfig.web      = prefs.getString("web",  "");
        AppConfig.fbId      = prefs.getString("fbID",  "");
        AppConfig.fbUrl      = prefs.getString("fbUrl",  "");
        AppConfig.twitterUrl      = prefs.getString("twURL",  "");
        AppConfig.instagramUrl      = prefs.getString("instUrl",  "");
        AppConfig.whatsappUrl      = prefs.getString("whatsUrl",  "");
        AppConfig.whatsappMessage      = prefs.getString("whatsMessage",  "");
        AppConfig.youtubeId      = prefs.getString("YoutubeID",  "");
        AppConfig.telegramId      = prefs.getString("telegramID",  "");
        AppConfig.videoUrl      = prefs.getString("videoURL",  "");
        AppConfig.chatUrl      = prefs.getString("chatURL",  "");
        AppConfig.beatportUrl      = prefs.getString("beatportURL",  "");
        AppConfig.tiktokId      = prefs.getString("tiktokID",  "");
        AppConfig.twitchUrl      = prefs.getString("twitchURL",  "");
        AppConfig.appId      = prefs.getString("appID",  "");
        // shareUpButton defaults to true when nothing was saved, unlike the strings, which default
        // to "".
        AppConfig.shareUpButton = prefs.getBoolean("shareUpBtn", true);
    }

    /**
     * Descarga y activa la configuración remota.
     * Empareja valores en AppConfig y guarda un fallback local.
     */
    private void fetchRemoteConfig(ConfigLoadedListener cb) {
        // Asegura que Firebase esté inicializado
        FirebaseInitializer.initialize(this);

        // -- Ajustes de Remote Config --
        RemoteConfigSettings settings = new RemoteConfigSettings.Builder()
                .setFetchSeconds(60L)
                .build();
        // A 60 second fetch interval means launches within that window may get cached values.
        FirebaseRemoteConfig rc = FirebaseRemoteConfig.getInstance();
        rc.setConfigSettingsAsync(settings);
        // Settings and defaults are applied asynchronously and are not awaited before the fetch
        // below.
        rc.setDefaultsAsync(R.xml.remote_config_defaults);

        rc.fetchAndActivate()
                .addOnCompleteListener(task -> applyRemoteConfig(rc, cb, task));
    }

    /**
     * Guarda la config en SharedPreferences (fallback local).
     */
    private void saveConfig() {
        // The file name and keys here must match loadSavedConfig, or the local copy is never read
        // back.
        SharedPreferences prefs = getSharedPreferences("AppConfig", MODE_PRIVATE);
        prefs.edit()
                .putString("streamingUrl",    AppConfig.streamingUrl)
                .putString("stationName",     AppConfig.stationName)
                .putString("about",      AppConfig.about)
                .putString("aboutContact",      AppConfig.aboutContact)
                .putString("web",      AppConfig.web)
                .putString("fbID",      AppConfig.fbId)
                .putString("fbUrl",      AppConfig.fbUrl)
                .putString("twURL",      AppConfig.twitterUrl)
                .putString("instUrl",      AppConfig.instagramUrl)
                .putString("whatsUrl",      AppConfig.whatsappUrl)
                .putString("whatsMessage",      AppConfig.whatsappMessage)
                .putString("YoutubeID",      AppConfig.youtubeId)
                .putString("telegramID",      AppConfig.telegramId)
                .putString("videoURL",      AppConfig.videoUrl)
                .putString("chatURL",      AppConfig.chatUrl)
                .putString("beatportURL",      AppConfig.beatportUrl)
                .putString("tiktokID",      AppConfig.tiktokId)
                .putString("twitchURL",      AppConfig.twitchUrl)
                .putString("appID",      AppConfig.appId)
                .putBoolean("shareUpBtn",      AppConfig.shareUpButton)
                .apply();
    }


    /**
     * Muestra un diálogo de “sin conexión” y ofrece salir de la app.
     */
    private void showNoConnectionDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.dialog_attention_title));
        builder.setMessage(getString(R.string.home_error_no_available));
        builder.setCancelable(false);
        // The only way out is closing the app, since the dialog is not cancelable.
        builder.setPositiveButton(R.string.close, (dialog, which) -> closeApp (dialog, which));
        // A dialog still up from an earlier broadcast is replaced, not left on screen.
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = builder.create();
        dialog.show();
    }

    // Método para ussar el idioma correcto dentro del contexto
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrap(newBase));
        LocaleHelper.setLocale(this, "es");
    }


    //////////////////////////////////////////////////////////////
    // MÉTODOS DE CICLO DE VIDA
    //////////////////////////////////////////////////////////////


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        resetFlags();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // These preferences are reset on every launch of the splash.
        PrefsHelper.putBoolean(getApplicationContext(), "finish", false);
        PrefsHelper.putString(getApplicationContext(), "data", "");
        PrefsHelper.putString(getApplicationContext(), "hours", "");
        PrefsHelper.putString(getApplicationContext(), "min", "");

        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // Carga lo último guardado (fallback local)
        loadSavedConfig();

        if (isNetworkAvailable()){
            // The 1 s delay keeps the splash visible before the fetch. When offline nothing is
            // scheduled, and the flow waits for the receiver to recreate the activity.
            handler.postDelayed(this::openHomeDelayed, 1000);
            Log.d(logTag, "Red Disponible ");
        } else {
            Log.d(logTag, "Red No Disponible 2");
        }
    }


    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        if (dialog != null) {
            dialog.dismiss();
        }
        // The receiver field is final and initialized, so this check is always true.
        if (connectivityReceiver != null){
            unregisterReceiver(connectivityReceiver);
        }
        super.onDestroy();
    }
}
