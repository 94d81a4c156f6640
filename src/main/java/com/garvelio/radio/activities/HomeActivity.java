/*
 * Main player screen: it starts and binds the streaming service, forwards play and pause taps to
 * it, and receives its playback callbacks once it has registered itself as the service's listener.
 * A tap with a pending URL starts the foreground service and binds it. onServiceConnected stores
 * the service and registers the listener, and start() later marks playback as started. Four flags
 * (serviceBound, backgroundBound, started, isPlaying) are shared by taps, callbacks, the
 * connectivity receiver and teardown. When the network drops, the service is torn down behind a
 * blocking dialog, and the activity is recreated when it returns.
 */
package com.garvelio.radio.activities;

import L2.TabsFragment;

import listeners.PlayPauseListener;
import listeners.PlaybackCallbacks;

import utils.LocaleHelper;
import utils.PrefsHelper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.garvelio.radio.R;
import com.garvelio.radio.customviews.PlayPauseButton;
import com.garvelio.radio.services.MediaPlayerService;

/**
 * Actividad principal del reproductor.
 * Se encarga de:
 *  - Conectar con el servicio de streaming
 *  - Manejar el estado de reproducción/pausa
 *  - Controlar el cierre correcto del reproductor
 *  - Mostrar y refrescar información del artista y la canción
 *  - Administrar los diálogos de conexión y salida
 */
@SuppressLint("SimpleDateFormat")
public class HomeActivity extends AppCompatActivity implements PlaybackCallbacks, PlayPauseListener {

    // --- Servicio de reproducción y vistas ---
    private MediaPlayerService playerService;
    /**
     * Set only in onCreate when the network is available, so it stays null for an activity created
     * offline.
     */
    private Fragment contentFragment;
    /**
     * playButton and statusText are assigned only in onPlayPauseClicked, so start(),
     * onPlaybackPaused and onPlaybackResumed expect a tap to have happened first.
     */
    private PlayPauseButton playButton;
    private TextView statusText;

    // --- Estados internos del reproductor ---
    private boolean serviceBound = false;
    private boolean backgroundBound = false;
    /**
     * started becomes true only through the start() callback, while isPlaying is set as soon as a
     * tap or onLoading asks for playback.
     */
    private boolean started = false;
    private boolean isPlaying = false;

    // --- Información dinámica (artista / canción / portada) ---
    private Bitmap albumCover = null;
    private String trackTitleBackup = "";
    private String artistBackup = "";
    private String artistName = "";
    private String trackTitle = "";

    // --- Instancia actual y tarea en segundo plano ---
    private static HomeActivity instance;
    /**
     * A new task is created for each tap that starts playback, and it is cancelled by start() or
     * onDestroy if it has not finished.
     */
    private HomeActivity.PreloadTask loadTask;

    // --- Utilidades ---
    private final String logTag = "DBG " + this.getClass().getSimpleName();

    // --- Conexión con el servicio ---
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast holds only for a service that returns its LocalBinder, which is the case
            // for this in-process MediaPlayerService.
            MediaPlayerService.LocalBinder binder = (MediaPlayerService.LocalBinder) service;
            playerService = binder.getService();
            serviceBound = true;
            // Registering this activity as the listener is what routes the start, pause, resume
            // and close callbacks here.
            playerService.setPlaybackListener(HomeActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; playerService keeps its last reference.
            serviceBound = false;
        }
    };

    // --- Control de conexión a internet (para mostrar diálogo si se pierde) ---
    private androidx.appcompat.app.AlertDialog dialog;
    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs on every CONNECTIVITY_ACTION broadcast between registration in onCreate and
            // unregistration in onDestroy.
            if (!isNetworkAvailable()) {
                showNoConnectionDialog();
            } else {
                if (dialog != null) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                        // recreate reruns onCreate, which resets the flags and adds the fragment
                        // that was skipped while offline.
                        recreate();
                    }
                    // Clearing the field means a later broadcast with network does not recreate
                    // the activity a second time.
                    dialog = null;
                }
            }
        }
    };

    // --- URL pendiente de reproducción ---
    private static String pendingStreamUrl;


    //////////////////////////////////////////////////////////////
    // MÉTODOS DE INICIO Y RECEPCIÓN DE DATOS
    //////////////////////////////////////////////////////////////


    // Obtiene la instancia actual del activity (para usar desde otros componentes)
    public static HomeActivity getInstance() {
        // Holds the activity set by the most recent onCreate; it is null before any HomeActivity
        // has been created.
        return instance;
    }

    // Reinicia las variables de estado
    private void resetFlags() {
        serviceBound = false;
        backgroundBound = false;
        isPlaying = false;
        started = false;
    }

    // Método para verificar si hay conexión a internet disponible
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // False when there is no active network at all, or when one exists but is not connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Guarda la URL de streaming recibida y abre HomeActivity.
     * Si se llama desde la pantalla de inicio, la cierra.
     * @param url: Dirección de streaming
     */
    public void openHome(Context context, String url) {
        // The field is static, so the URL reaches the new instance that startActivity creates.
        // SplashScreenActivity calls this method on an instance built with new, which is never
        // shown.
        pendingStreamUrl = url;
        Intent intent = new Intent(context, HomeActivity.class);
        // NEW_TASK is needed because the caller's context is not guaranteed to be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        try {
            // Finishing the splash screen keeps Back from returning to it.
            if (context instanceof SplashScreenActivity) {
                SplashScreenActivity activity = (SplashScreenActivity) context;
                activity.finish();
            }
        }  catch (Exception e){
            e.printStackTrace();
        }
    }


    //////////////////////////////////////////////////////////////
    // OTROS MÉTODOS
    //////////////////////////////////////////////////////////////


    // Permite definir el nombre del artista
    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    // Permite definir el nombre del track
    public void setTrackTitle(String trackTitle) {
        this.trackTitle = trackTitle;
    }

    /**
     * Tarea en segundo plano sin trabajo propio; se cancela al comenzar la reproducción.
     */
    @SuppressLint("StaticFieldLeak")
    private static class PreloadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            return null;
        }
    }

    // Inicia la tarea de precarga en background
    public void 	startLoadTask(){
        loadTask = new HomeActivity.PreloadTask();
        // THREAD_POOL_EXECUTOR runs the task in parallel instead of queueing it behind other
        // AsyncTasks on the serial executor.
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // Inicia la reproducción si no está activa
    private void startPlayback(String mediaUrl) {
        // The URL must be non-null; onPlayPauseClicked already filters out null and empty values
        // before calling this.
        if (!mediaUrl.equals("")) {
            // A bound service is already playing this stream, so a second start is skipped.
            if (! serviceBound){
                Intent mediaIntent = new Intent(HomeActivity.this, MediaPlayerService.class);
                mediaIntent.putExtra ("media", mediaUrl);
                mediaIntent.putExtra ("show", PrefsHelper.getShowFlag(getApplicationContext()));
                // From API 26 a started service has to be a foreground service, so
                // startForegroundService is used there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService (mediaIntent);
                } else {
                    startService(mediaIntent);
                }
                // Binding completes asynchronously, so serviceBound stays false until
                // onServiceConnected runs.
                bindService(mediaIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            }
        } else {
            Toast.makeText(getApplicationContext(), getString (R.string.home_error_playing), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Muestra un diálogo cuando no hay conexión.
     * Además: detiene reproducción, cierra el servicio de streaming y resetea flags.
     */
    private void showNoConnectionDialog() {
        // Si hay reproducción, se detiene
        if (isPlaying && started && playerService != null) {
            // Media is stopped only when playback really started, not while it is still loading.
            playerService.stopMedia2();
            isPlaying = false;
            started = false;
        }

        // Cierre del servicio de reproducción y de su listener
        if (serviceBound) {
            if (playerService != null) {
                // Teardown order: stop the service, clear the listener so no more callbacks reach
                // this activity, unbind, then stop it again through an intent. onDestroy repeats
                // the same sequence.
                playerService.stopSelf();
                playerService.setPlaybackListener(null);
            }
            unbindService(serviceConnection);
            Intent mediaIntent = new Intent(HomeActivity.this, MediaPlayerService.class);
            stopService(mediaIntent);
            serviceBound = false;
        }

        // Cuadro de diálogo
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.dialog_attention_title));
        builder.setMessage(getString(R.string.home_error_no_available));
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The dialog cannot be cancelled, so this button or the network returning are the
                // only ways out of it.
                finish();
            }
        });
        // A dialog still up from an earlier broadcast is replaced, not left on screen.
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = builder.create();
        dialog.show();
    }

    // Callbacks de reproducción (comunicación con el servicio)
    @Override
    public void start() {
        // Called when the stream actually plays. It switches the button and status to the playing
        // state and ends the preload task.
        started = true;
        playButton.setIsPlaying(true);
        statusText.setText(getString(R.string.title_player_on));
        playButton.setVisibility(View.VISIBLE);
        // A task that has already finished cannot be cancelled, so only a running task is
        // cancelled.
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
        }

    }

    // The service is preparing the stream it was asked to play, as a tap does
    @Override
    public void onLoading() {
        // Only isPlaying changes here. started stays false until start(), so a tap in the meantime
        // does nothing.
        isPlaying = true;
    }

    @Override
    public void onPlaybackPaused() {
        playButton.setIsPlaying(false);
        statusText.setText(getString(R.string.title_player_off));
        isPlaying = false;
        // Besides updating the UI, this callback itself tells the service to pause.
        playerService.pauseMedia2();
    }

    @Override
    public void onPlaybackResumed() {
        playButton.setIsPlaying(true);
        playButton.setVisibility(View.VISIBLE);
        statusText.setText(getString(R.string.title_player_on));
        isPlaying = true;
        // Like the pause callback, this one resumes the media in the service as well as updating
        // the UI.
        playerService.playMedia2();
    }


    // Devuelve datos dinámicos ---
    public Bitmap getAlbumCover() {
        return albumCover;
    }

    public String getArtistName() {
        return this.artistName;
    }

    public String getTrackTitle() {
        return trackTitle;
    }



    @Override
    public void onPlayPauseClicked(PlayPauseButton playPauseButton, TextView status) {
        // The views are stored on every tap, so the playback callbacks can update them later.
        playButton = playPauseButton;
        statusText = status;
        // Example: the first tap (not playing, unbound, URL set) starts the service and sets
        // isPlaying. A second tap before start() finds isPlaying true but started false, so
        // nothing happens. After start(), a tap pauses. The next tap finds the service bound and
        // started and calls playMedia2.
        if (isPlaying) {
            if (started) {
                playerService.pauseMedia2();
                isPlaying = false;
            }
        } else {
            if (!serviceBound){

                if (pendingStreamUrl == null || pendingStreamUrl .equals("")) {
                    Toast.makeText(getApplicationContext(), getString (R.string.home_error_playing), Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    this.startLoadTask();
                    this.startPlayback(pendingStreamUrl);
                }
            } else {
                if (started){
                    playerService.playMedia2();
                } else {
                    // Bound but not started means the stream is still preparing, so the tap is
                    // ignored and isPlaying is left unchanged.
                    return;
                }
            }
            isPlaying = true;
        }
    }

    /**
     * Regresa al "launcher" del sistema.
     */
    public void goToHome() {
        // Sends the user to the launcher without finishing this activity, so the bound service
        // keeps playing.
        Intent uintent = new Intent(Intent.ACTION_MAIN);
        uintent.addCategory(Intent.CATEGORY_HOME);
        uintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(uintent);
    }

    // Se refrescan los datos del fragmento principal
    public void refreshFragmentInfo () {

        // Before start() there is no track information to show, so the call is a no-op.
        if (!started) {
            return;
        }
        if (getArtistName() == null || getTrackTitle() == null) {
            Log.e(logTag, "Artist or track is null");
            return;
        }
        String artist = getArtistName();
        String title = getTrackTitle();
        Bitmap ablumCover = getAlbumCover();

        // The cast assumes fragment_container holds a TabsFragment, which is what onCreate places
        // there.
        TabsFragment fragment = (TabsFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment == null) {
            Log.e(logTag, "HomeFragment is null");
            return;
        }
        fragment.setPageInfo(title, artist);

        if (ablumCover == null) {
            return;
        }
        Log.e(logTag, "Album cover no es null");
    }

    // Diálogo para apagar manualmente el reproductor
    public void Off(View view) {
        // The label taken from action_on goes on the negative button, which only closes the dialog
        // and leaves playback running.
        String on = getResources().getString(R.string.action_on);
        String off = getResources().getString(R.string.dialog_close);
        AlertDialog.Builder alertDialog2 = new AlertDialog.Builder(HomeActivity.this);
        alertDialog2.setTitle(getResources().getString(R.string.dialog_switch_off_title));
        alertDialog2.setMessage(getResources().getString(R.string.dialog_switch_off_msg));
        alertDialog2.setCancelable(true);
        alertDialog2.setPositiveButton(off, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Before playback has started, "close" just dismisses the dialog and the activity
                // stays open.
                if (started){
                    finish();
                }
            }
        });
        alertDialog2.setNegativeButton(on, null);
        alertDialog2.show();
    }

    // Método de ciclo de vida
    /**
     * Idioma correcto aplicado dentro del contexto.
     * @param newBase: Contexto base
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped first so that resources resolve through LocaleHelper. After
        // that the locale is fixed to Spanish.
        super.attachBaseContext(LocaleHelper.wrap(newBase));
        LocaleHelper.setLocale(this, "es");
    }

    @Override
    public void close() {
        // Finishing leads to onDestroy, which unbinds and stops the service.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode) {
            // For request code 1 with RESULT_OK, a missing or empty "MyData" extra restarts the
            // fragment's pages. Any other result is ignored.
            case (1) : {
                if (resultCode == Activity.RESULT_OK) {
                    String strEditText = data.getStringExtra("MyData");
                    if (strEditText == null || strEditText.equals("")) {
                        if (contentFragment != null) {
                            TabsFragment fragment = (TabsFragment) contentFragment;
                            fragment.startPages();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes to the launcher instead of finishing, so playback survives leaving the screen.
        goToHome ();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        resetFlags();
        // The instance is published after the flags are reset, so callers of getInstance see a
        // fresh state.
        instance = this;

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // This registration must be matched by the unregisterReceiver call in onDestroy.
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // Offline, no fragment is added. The receiver then shows the dialog, and recreate builds
        // the fragment once the network is back.
        if (isNetworkAvailable()){
            FragmentManager fragmentManager = this.getSupportFragmentManager();
            contentFragment = TabsFragment.newInstance();
            if (contentFragment != null) {
                fragmentManager.beginTransaction()
                        .replace(R.id.fragment_container, contentFragment)
                        .commit();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Teardown runs after super. It closes the dialog and the receiver first, then the
        // service, then the preload task.
        super.onDestroy();

        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }

        unregisterReceiver(connectivityReceiver);

        // serviceBound is not cleared here because this instance is being destroyed.
        if (serviceBound) {
            if (playerService != null) {
                playerService.stopSelf();
                playerService.setPlaybackListener(null);
            }
            unbindService(serviceConnection);
            Intent mediaIntent = new Intent(HomeActivity.this, MediaPlayerService.class);
            stopService(mediaIntent);
        }

        if (  loadTask != null  && loadTask.getStatus () != AsyncTask.Status.FINISHED){
            loadTask.cancel(true);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys reset the pages and return false, so the system still changes the volume.
        // The fragment is absent when onCreate ran without network.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            TabsFragment fragment = (TabsFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if (fragment != null) {
                fragment.resetPages();
            }
            return false;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            TabsFragment fragment = (TabsFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if (fragment != null) {
                fragment.resetPages();
            }
            return false;
        } else if ((keyCode == KeyEvent.KEYCODE_BACK)){
            // Back is consumed and sends the user to the launcher, matching onBackPressed.
            goToHome ();
            return true;
        }
        // Returning true consumes every other key, so none of them gets default handling.
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            TabsFragment fragment = (TabsFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if (fragment != null) {
                fragment.resetPages();
            }
            return false;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            TabsFragment fragment = (TabsFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if (fragment != null) {
                fragment.resetPages();
            }
            return false;
        }
        // Key releases other than volume are consumed as well.
        return true;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // These keys must match the ones written in onSaveInstanceState. A binding does not
        // survive recreation, so only this instance's own connection counts as bound.
        serviceBound = playerService != null && savedInstanceState.getBoolean("ServiceState");
        backgroundBound = savedInstanceState.getBoolean("backgroundServiceBound");
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The keys written here are the ones onRestoreInstanceState reads back.
        savedInstanceState.putBoolean("ServiceState", serviceBound);
        savedInstanceState.putBoolean("backgroundServiceBound",backgroundBound);
        super.onSaveInstanceState (savedInstanceState);
    }
}
