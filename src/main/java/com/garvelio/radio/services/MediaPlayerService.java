/*
 * Plays a live audio stream in a foreground service and keeps its notification, media session,
 * audio focus and call handling in step with the player. A start intent carries the stream address
 * and show name in extras. The first such start builds the media session and the player, whose
 * asynchronous prepare ends in onPrepared, which starts playback and posts the PLAYING
 * notification. Notification buttons come back to onStartCommand as intents, and their actions
 * pass through the session's transport controls into playMedia2 or pauseMedia2. The flags
 * isPlayerStarted and ongoingCall are shared by the focus, call and control paths and decide
 * whether playback resumes on its own, while a handler loop polls metadata every ten seconds and
 * pushes artist and title to HomeActivity.
 */
package com.garvelio.radio.services;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.session.MediaSessionManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import app.res.AppConfig;

import com.devbrackets.android.exomedia.AudioPlayer;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.garvelio.radio.R;
import com.garvelio.radio.activities.HomeActivity;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;

import callback.PlaybackListener;
import model.PlayerStatus;
import utils.LocaleHelper;
import util.MetadataSource;

/**
 * The service is its own player listener and audio focus listener, so completion, error, prepare
 * and focus changes all land in methods of this class, alongside start intents, bound clients,
 * session callbacks and call-state callbacks.
 */
public class MediaPlayerService extends Service implements OnErrorListener,
                                                    OnPreparedListener,
                                                    AudioManager.OnAudioFocusChangeListener,
                                                    OnCompletionListener {
    /**
     * Returned by onBind; clients in the same process reach this instance through
     * LocalBinder.getService.
     */
    private final IBinder binder = new LocalBinder();
    /**
     * Set when a call interrupts a running player and cleared when the call state returns to idle,
     * which is when the call paths decide whether to restart.
     */
    private boolean ongoingCall = false; // Indica si hay una llamada en curso
    /**
     * Set by startPlayer and playMedia2 as soon as playback is requested. Cleared by pauseMedia2
     * and stopMedia2 only when the player was playing. Focus gain and the registered legacy call
     * listener resume only while it is true.
     */
    private boolean isPlayerStarted = false;  // Indica si la reproducción fue iniciada
    /**
     * Filled from the "show" extra; a non-empty value switches showNotification to the layout
     * without a tap target.
     */
    private String showName = "";
    /**
     * Filled from the "media" extra and used as the data source by both startPlayer and
     * playMedia2; the session and player are created only once it is non-empty.
     */
    private String mediaUrl;
    private Bitmap artwork = null;

    private String extraText = "";
    /**
     * Most recent metadata accepted by updateMetadata.
     */
    private String artist = "", track = "";
    /**
     * The pair last broadcast; updateMetadata compares against it so an unchanged song sends no
     * second broadcast.
     */
    private String lastArtist = "", lastTrack = "";

    private final String logTag = "DBG " + getClass().getSimpleName();

    // Metadatos MetadataSource
    private MetadataSource metadataSource;
    /**
     * Created in initMediaSession; showNotification reads its token, so the session must exist
     * before any notification is built.
     */
    private MediaSessionCompat mediaSession;

    /**
     * Transport controls of the session's own controller, so calls made through it arrive at the
     * callback set in initMediaSession.
     */
    private MediaControllerCompat.TransportControls mediaController;
    private TelephonyManager telephonyManager; // Identificar Estado llamadas y actuar al respecto.
    /**
     * Kept in a field so onDestroy can pass it to listen with LISTEN_NONE.
     */
    private PhoneStateListener phoneStateListener;

    /**
     * Joins TelephonyCallback with its call-state listener interface so one anonymous object can
     * be registered with registerTelephonyCallback and receive call-state changes.
     */
    private abstract static class CallStateCallback extends TelephonyCallback implements
            TelephonyCallback.CallStateListener {}

    /**
     * Assigned by requestAudioFocus2; abandonAudioFocus dereferences it, so focus must have been
     * requested first.
     */
    private AudioManager audioManager;

    /**
     * Optional; every use checks for null. When set, closeMedia2 hands closing over to it.
     */
    private PlaybackListener playbackListener;

    /**
     * Created by startPlayer and released in onDestroy; most callers check it for null before use.
     */
    private AudioPlayer mediaPlayer;
    /**
     * Created lazily in showNotification the first time that method creates the channel.
     */
    private NotificationManagerCompat notificationManagerCompat;
    private final NotificationManager notificationManager = null;

    /**
     * Non-null only after initMediaSession has run; both initMediaSession and onStartCommand test
     * it, so the session and player are built once per service instance.
     */
    private MediaSessionManager mediaSessionManager;

    /**
     * Runs before onCreate, so the context wrapped by LocaleHelper is in place before any resource
     * lookup in this service.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrap(newBase));
        LocaleHelper.setLocale(this, "es");
    }

    // Métodos auxiliares para centralizar la creación de PendingIntents
    private PendingIntent getActionPendingIntent(int actionId) {
        // Maps ids 0 to 4 to the action strings that handleMediaAction recognises; for example 1
        // gives ACTION_PAUSE, and any other id returns null. The id doubles as the request code,
        // so each action keeps its own PendingIntent.
        Intent intent = new Intent(this, MediaPlayerService.class);
        String action;
        switch (actionId) {
            case 0:
                action = "ACTION_PLAY";
                break;
            case 1:
                action = "ACTION_PAUSE";
                break;
            case 2:
                action = "ACTION_NEXT";
                break;
            case 3:
                action = "ACTION_PREVIOUS";
                break;
            case 4:
                action = "ACTION_STOP";
                break;
            default:
                return null;
        }
        intent.setAction(action);
        return PendingIntent.getService(this, actionId, intent,
                PendingIntent.FLAG_MUTABLE);
    }

    /* LISTEN BECOMING NOISY*/
    private void registerNoisyReceiver() {
        // Registered in onCreate and unregistered in onDestroy, so the receiver lives as long as
        // the service.
        IntentFilter intentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        registerReceiver(noisyReceiver, intentFilter);
    }

    /**
     * Needs audioManager, which only requestAudioFocus2 assigns; pause, stop, close, completion
     * and the session's pause and stop callbacks all call this.
     */
    private void abandonAudioFocus() {
        Log.d(logTag, "void removeAudioFocus()");
        audioManager.abandonAudioFocus(this);
    }

    /**
     * Fires when audio output is about to fall back to the speaker, such as when a headset is
     * unplugged. pauseMedia2 posts a PAUSED notification only if the player was playing, and the
     * second call here posts it regardless, so the notification shows PAUSED in both cases.
     */
    private BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
        //Handles headphones coming unplugged
        @Override
        public void onReceive(Context context, Intent intent) {
            pauseMedia2();
            Log.d(logTag, "Becoming Noisy ");
            showNotification(PlayerStatus.PAUSED);

        }
    };

    private void cancelNotification() {
        // Id 101 is the id startForeground uses in showNotification, so this removes the media
        // notification.
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(101);
    }

    private boolean requestAudioFocus2() {
        // Fetching the manager on every request keeps audioManager set for abandonAudioFocus. This
        // service is passed as the listener, so later focus changes arrive in onAudioFocusChange.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Requests lasting focus for the music stream; only AUDIOFOCUS_REQUEST_GRANTED counts as
        // success.
        int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            Log.d(logTag, "requestAudioFocus() - true ");
            return true;
        } else {
            Log.d(logTag, "requestAudioFocus() - false ");
            return false;
        }
    }

    /**
     * Builds the media notification for the given status and posts it through startForeground
     * under id 101 each time, so every status change replaces the notification and keeps the
     * service in the foreground. PLAYING offers a pause button, PAUSED a play button, and both
     * offer stop.
     */
    private void showNotification(PlayerStatus playerStatus) {
        String contentTitle = getResources().getString(R.string.app_name);

        // For a status other than PLAYING or PAUSED, both play and pause intents stay null and the
        // label stays empty, so the first button shows the pause icon with no intent.
        PendingIntent pausePendingIntent = null;
        PendingIntent playPendingIntent = null;
        PendingIntent stopPendingIntent = null;

        String playPauseLabel = "";
        int playPauseIcon = R.drawable.ic_baseline_pause_24;

        if (playerStatus == PlayerStatus.PLAYING) {
            pausePendingIntent = getActionPendingIntent(1);
            playPauseLabel = "pause";
            playPauseIcon = R.drawable.ic_baseline_pause_24;
        } else if (playerStatus == PlayerStatus.PAUSED) {
            playPendingIntent = getActionPendingIntent(0);
            playPauseLabel = "play";
            playPauseIcon = R.drawable.ic_baseline_play_arrow_24;
        }

        stopPendingIntent = getActionPendingIntent(4);

        // Cargar una imagen de recurso personalizada
        Bitmap customBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher_icon);

        NotificationCompat.Builder builder = null;

        // A non-empty showName produces a notification without a content intent and with
        // setShowWhen(false). The empty case adds a tap target that reopens HomeActivity.
        if (!showName.equals("")) {
            // String.replace drops every occurrence of the env_live text, so a show name that
            // contains it is shown without it.
            String displayName = showName.replace(getString(R.string.env_live), "");
            builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setShowWhen(false)
                    .setStyle(
                            new androidx.media.app.NotificationCompat.MediaStyle()
                                    .setMediaSession(mediaSession.getSessionToken())
                                    .setShowActionsInCompactView(0, 1) // Mostrar ambos botones en el área compacta
                    )
                    .setColor(Color.parseColor("#ee8c04"))
                    .setLargeIcon(customBitmap) // Establecer la imagen personalizada como largeIcon
                    .setSmallIcon(R.drawable.ic_notification) // Mantener el icono pequeño original
                    .setContentText(displayName) // Texto principal: nombre del programa
                    .setContentTitle(getString(R.string.sub_env_live)) // TEXTO SECUNDARIO: MOSTRAR ESTADO DIRECTO SELECCIONADO
                    .setChannelId(CHANNEL_ID);
        } else {
            Intent openHomeIntent = new Intent(this, HomeActivity.class);
            openHomeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // From Android 12 a PendingIntent must state its mutability, hence FLAG_MUTABLE there;
            // FLAG_UPDATE_CURRENT makes a repeat call refresh the existing intent's extras instead
            // of keeping old ones.
            PendingIntent homePendingIntent = PendingIntent.getActivity(this, 0, openHomeIntent,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                            ? PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
                            : PendingIntent.FLAG_UPDATE_CURRENT);

            builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setContentIntent(homePendingIntent)
                    .setShowWhen(true)
                    .setStyle(
                            new androidx.media.app.NotificationCompat.MediaStyle()
                                    .setMediaSession(mediaSession.getSessionToken())
                                    .setShowActionsInCompactView(0, 1)
                    )
                    .setColor(Color.parseColor("#ee8c04"))
                    .setLargeIcon(customBitmap)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setChannelId(CHANNEL_ID)
                    .setPriority(NotificationCompat.PRIORITY_LOW)
                    .setContentTitle(contentTitle);
        }

        // Action 0 is play or pause and action 1 is stop, the two indices named in
        // setShowActionsInCompactView. Example: with PLAYING, action 0 uses the pause icon and the
        // ACTION_PAUSE intent.
        Notification notification = builder
                .addAction(playPauseIcon, playPauseLabel, playerStatus == PlayerStatus.PLAYING ? pausePendingIntent : playPendingIntent)
                .addAction(R.drawable.ic_radio_black_24dp, "", stopPendingIntent)  // Acción Stop (Opcional)
                .build();

        // Inicia el servicio en primer plano.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !isServiceForeground(this)) {
            // On Android 10 and later, while isServiceForeground reports the service is not yet
            // foreground, the channel is created and the media playback foreground type is
            // declared. Otherwise the two-argument startForeground reposts under the same id.
            if (notificationManagerCompat == null) {
                notificationManagerCompat = NotificationManagerCompat.from(this);
            }
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Notification Channel",
                    NotificationManager.IMPORTANCE_LOW);
            notificationManagerCompat.createNotificationChannel(channel);
            startForeground(101, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
        } else {
            startForeground(101, notification);
        }
    }

    /**
     * Chooses the call-state mechanism by API level. From Android 12 it uses the telephonyCallback
     * field, registered only if READ_PHONE_STATE is granted; below that it uses the listener built
     * here.
     */
    private void registerPhoneStateListener() {
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        // Built on every API level but registered only below Android 12. It mutes rather than
        // pauses, so isPlayerStarted stays true through the call and the idle branch can restart
        // the stream.
        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                switch (state) {
                    case TelephonyManager.CALL_STATE_RINGING:
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            // Only the volume is zeroed, so the stream keeps running during a
                            // call. On return to IDLE the volume is restored, and playMedia2 only
                            // acts if the player is not playing.
                            mediaPlayer.setVolume(0.0f, 0.0f);
                            ongoingCall = true;
                            Log.d(logTag, "Pausando app por llamada entrante - ongoingCall= " + ongoingCall);
                        }
                        break;
                    case TelephonyManager.CALL_STATE_IDLE:
                        if (mediaPlayer != null && ongoingCall) {
                            ongoingCall = false;
                            mediaPlayer.setVolume(1.0f, 1.0f);
                            if ((!mediaPlayer.isPlaying()) && isPlayerStarted) {
                                playMedia2();
                                Log.d(logTag, "Reinicia radio después de llamada entrante " + Build.VERSION.SDK_INT);
                            }
                        }
                        break;
                }
            }
        };

        // Usar TelephonyCallback para Android 12+ y PhoneStateListener para versiones anteriores
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // READ_PHONE_STATE is a runtime permission; without it no callback is registered and
            // calls do not affect playback on these versions.
            int permissionCheckRead =
                    ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);

            if (permissionCheckRead == PackageManager.PERMISSION_GRANTED) {
                telephonyManager.registerTelephonyCallback(
                        getMainExecutor(),
                        telephonyCallback);
            }
            // onDestroy reads this flag to decide whether to unregister the callback.
            telephonyCallbackRegistered = true;
            Log.d(logTag, "registerTelephonyCallBack = true " + Build.VERSION.SDK_INT);
        } else {
            // LISTEN_CALL_STATE delivers each ringing, off-hook and idle transition to the
            // listener above.
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            Log.d(logTag, "No permission needed " + Build.VERSION.SDK_INT);
        }
    }

    /**
     * Shared by both channel creations and every notification builder, so all of them refer to the
     * same channel.
     */
    private static final String CHANNEL_ID = "10001"; // ID único de canal

    /**
     * Called from onCreate. From Android 8 a notification needs an existing channel, so this runs
     * before the first showNotification. Low importance keeps the media notification silent.
     */
    private void createNotificationChannel2() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.notification_channel_name);
            String description = getString(R.string.notification_channel_description);
            int importance = NotificationManager.IMPORTANCE_LOW; // Nivel de importancia
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);

            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }
    //ACTIONS -----------------------------------
    private void handleMediaAction(Intent mediaIntent) {
        // A start intent without an action, such as a first start that only carries extras, passes
        // through here with no effect.
        if ((mediaIntent == null) || (mediaIntent.getAction() == null)) {
            return;
        }

        String action = mediaIntent.getAction();

        // Play and pause go through the session controller so they reach onPlay and onPause. Next
        // and previous also go to the session, whose callback does not override them. Stop skips
        // the session and calls closeMedia2. Names match case-insensitively, and unknown names are
        // ignored.
        if (action.equalsIgnoreCase("ACTION_PLAY")) {
            mediaController.play();
        } else if (action.equalsIgnoreCase("ACTION_PAUSE")) {
            mediaController.pause();
        } else if (action.equalsIgnoreCase("ACTION_NEXT")) {
            mediaController.skipToNext();
        } else if (action.equalsIgnoreCase("ACTION_PREVIOUS")) {
            mediaController.skipToPrevious();
        } else if (action.equalsIgnoreCase("ACTION_STOP")) {
            closeMedia2();
        }
    }

    /**
     * Created at service construction, so posted work runs on that thread's looper.
     */
    private final Handler handler = new Handler();

    /**
     * Posting this runnable to handler defers delayedStop.
     */
    private final Runnable stopRunnable = new Runnable() {
        @Override
        public void run() {
            delayedStop();
        }
    };

    /**
     * Playback is halted only if the player is playing; the log line runs either way.
     */
    private void delayedStop() {
        // Unlike pauseMedia2, this leaves isPlayerStarted set and keeps audio focus, so a later
        // focus gain can still restart playback. The player must already exist.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stopPlayback();
            Log.d(logTag, "mediaPlayer.stopPlayBack ");
            if (playbackListener != null) {
                playbackListener.onPaused();
            }
            showNotification(PlayerStatus.PAUSED);
        }
        Log.d(logTag, "delayedstopRunnable ");
    }

    /**
     * Fetches stream metadata off the main thread and applies it on the main thread. The
     * background step refreshes the shared metadataSource, and onPostExecute reads artist and
     * title from it and passes them to updateMetadata.
     */
    protected class MetadataTask extends AsyncTask<URL, Void, MetadataSource> {
        /**
         * Snapshot of AppConfig.streamingUrl taken before the refresh, so even a failed refresh
         * leaves it set for the comparison in onPostExecute.
         */
        private String streamUrl;

        @Override
        protected MetadataSource doInBackground(URL... urls) {
            return loadMetadata(urls);
        }

        protected MetadataSource loadMetadata(URL[] streamURLs) {
            // An IOException from refresh is only logged; the source is still returned, and
            // onPostExecute then passes on whatever artist and title it already held.
            try {
                streamUrl = AppConfig.streamingUrl;
                metadataSource.refresh();
            } catch (IOException e) {
                Log.d(logTag, e.getMessage());
            }
            return metadataSource;
        }

        // Actualiza los metadatos solo si la URL del stream no ha cambiado
        @Override
        protected void onPostExecute(MetadataSource metadata) {
            // The getters are read from the field, the same object the background step returned.
            try {
                String newArtist = metadataSource.getArtist();
                String newTrack = metadataSource.getTitle();
                // The task captured AppConfig.streamingUrl in the background step. Results are
                // dropped if that URL changed before the task finished.
                if (streamUrl.equals(AppConfig.streamingUrl)) {
                    updateMetadata(newArtist, newTrack);
                }
            } catch (IOException e) {
                Log.d(logTag, e.getMessage());
            }
        }
    }

    /**
     * Builds and activates the session once; the early return keeps repeat calls from creating a
     * second session. Its controller's transport controls feed handleMediaAction, and the callback
     * set here maps play, pause and stop onto the player methods.
     */
    private void initMediaSession() throws RemoteException {
        if (mediaSessionManager != null) {
            return;
        }

        // Assigning this marks the session as initialised for the guard above and for
        // onStartCommand.
        mediaSessionManager = (MediaSessionManager) getSystemService(Context.MEDIA_SESSION_SERVICE);
        // Crear una sesión de medios con una etiqueta.
        mediaSession = new MediaSessionCompat(getApplicationContext(), "AudioPlayer");

        // Conecta el controlador de transporte.
        mediaController = mediaSession.getController().getTransportControls();

        // Activa la sesión.
        mediaSession.setActive(true);

        // Configura los indicadores
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        // Método para Callbacks (pause,play,stop,...)
        mediaSession.setCallback(new MediaSessionCompat.Callback() {

            // onPause ------------------------------------------
            @Override
            public void onPause() {
                // Notification pause buttons arrive here through handleMediaAction and the session
                // controller.
                super.onPause();
                pauseMedia2();
                abandonAudioFocus();
                Log.d(logTag, "ejecutado onPause");
            }

            //onPlay -----------------------------------------------
            @Override
            public void onPlay() {
                // Resumes by reloading the stream in playMedia2, which does nothing if the player
                // is already playing or was never created.
                super.onPlay();
                playMedia2();
                Log.d(logTag, "ejecutado onPlay");
            }

            // Only calls the base method, so seek requests change nothing in the live stream.
            @Override
            public void onSeekTo(long position) {
                super.onSeekTo(position);
            }

            //stop -----------------------------------------------
            @Override
            public void onStop() {
                // Removes notification 101 and ends the started state; the player and session are
                // released in onDestroy when the service is destroyed.
                super.onStop();
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(101);
                stopSelf();
                abandonAudioFocus();
                Log.d(logTag, "ejecutado onStop");
            }
        });
    }

    /**
     * Looks this service up by class name among running services and returns its foreground flag.
     * If the service is not listed the answer is false, which makes showNotification take the
     * channel-creating path.
     */
    private boolean isServiceForeground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (MediaPlayerService.class.getName().equals(service.service.getClassName())) {
                return service.foreground; // Devuelve si el servicio está en primer plano
            }
        }
        return false; // Si el servicio no se encuentra, devolver false
    }

    /**
     * A bound client registers here to hear start, loading, pause and close events; passing null
     * turns those events off.
     */
    public void setPlaybackListener(PlaybackListener listener) {
        this.playbackListener = listener;
    }

    /**
     * Reacts to focus changes from the request in requestAudioFocus2. Transient losses only mute
     * or duck, while a lasting loss stops playback but leaves isPlayerStarted set. On regaining
     * focus, the player is rebuilt if missing or restarted if it was started but is silent, and
     * its volume is reset to full.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                // resume playback
                if (mediaPlayer == null) {
                    // startPlayer prepares asynchronously, and playback begins in onPrepared.
                    startPlayer();
                    Log.d(logTag, "case audioFocus_Gain y mediaPlayer == null ");
                } else if (!mediaPlayer.isPlaying() && isPlayerStarted) {
                    playMedia2();
                    Log.d(logTag, "Si mediaPlayer no está reproduciendo entonces PlayMedia() onAudioFocusGain ");
                }
                // Undoes the 0.0 or 0.1 volume set by a transient loss.
                mediaPlayer.setVolume(1.0f, 1.0f);
                Log.d(logTag, "AudioFocusGain - mediaPlayer.setVolume ");
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                // Lose audio focus for a long time
                Log.d(logTag, "case AUDIOFOCUS_LOSS ");
                // Execution continues into the transient case, which returns at its isPlaying
                // check once playback has stopped.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stopPlayback();
                    Log.d(logTag, "mediaPlayer.stopPlayBack ");
                    if (playbackListener != null) {
                        playbackListener.onPaused();
                    }
                    showNotification(PlayerStatus.PAUSED);
                }
                // fall through
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // Lose audio focus for a short time
                if (!mediaPlayer.isPlaying()) return;
                // Muting keeps the stream connected, so focus gain only needs to restore volume.
                mediaPlayer.setVolume(0.0f, 0.0f);
                Log.d(logTag, "AUDIOFOCUS_LOSS_TRANSIENT - mediaPlayer.setVolume ");
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // Lose audio focus for a short time but can duck
                Log.d(logTag, "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK ");
                if (!mediaPlayer.isPlaying()) return;
                // Ducking plays at one tenth of full volume until focus returns.
                mediaPlayer.setVolume(0.1f, 0.1f);
                Log.d(logTag, "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK - mediaPlayer.setVolume ");
                break;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    // Metodos de MediaPlayer
    @Override
    public boolean onError(Exception e) {
        // Only logs; player state, flags and notification stay as they were.
        Log.d("MediaPlayer Error", "" + e);
        return false;
    }

    /**
     * Reached when prepareAsync from startPlayer or playMedia2 completes; this is where sound
     * starts.
     */
    @Override
    public void onPrepared() {
        resumePlayback();
    }

    /**
     * Starts the prepared player only if it is silent, tells the listener and switches the
     * notification to PLAYING; calling it while playing changes nothing.
     */
    public void resumePlayback() {
        if (!mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            if (playbackListener != null) {
                playbackListener.start();
            }

            showNotification(PlayerStatus.PLAYING); // Actualizar la notificación al estado PLAYING
        }
    }

    /**
     * At the end of the stream, the player is stopped, the started state ends and focus is
     * released.
     */
    @Override
    public void  onCompletion(){
        stopMedia2();
        stopSelf();
        abandonAudioFocus();
        Log.d(logTag, "OnCompletion removeAudioFocus, StopMedia stopSelf");
    }

    public void stopMedia2() {
        // With no player nothing else runs, including the focus release.
        if (mediaPlayer == null) {
            Log.d(logTag, "stopMedia() - mediaPlayer == Null:");
        } else {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stopPlayback();
                // isPlayerStarted is reset only when the player was playing. Focus is
                // abandoned either way.
                isPlayerStarted = false; // Resetea el estado
                Log.d(logTag, "stopMedia() isPlayerStarted: " + isPlayerStarted);
                if (playbackListener != null) {
                    playbackListener.onPaused();
                }
                showNotification(PlayerStatus.PAUSED);
            }
            abandonAudioFocus();
            Log.d(logTag, "stopMedia() - removeAufioFocus fuera de IF");
        }
    }

    /**
     * When a listener is set, closing is left entirely to it and none of the local steps run.
     * Without one, the service leaves the foreground, removes notification 101 and drops focus,
     * but the player itself is not stopped.
     */
    public void closeMedia2() {
        if (playbackListener != null) {
            playbackListener.close();
        } else {
            // false keeps the notification when leaving the foreground, and the next call then
            // removes it.
            stopForeground(false);
            cancelNotification();
            abandonAudioFocus();
            Log.d(logTag,"closeMedia() - removeAudioFocus");
        }
    }

    /**
     * Reads the configured streaming URL, not mediaUrl; metadata polling uses this value while
     * playback uses the start intent's extra.
     */
    public String getStreamUrl() {
        return AppConfig.streamingUrl;
    }

    /**
     * Points the metadata source at the current stream, then restarts the ten-second loop.
     * Removing pending runs first means repeated calls from startPlayer and playMedia2 leave one
     * loop, not several.
     */
    public void startMetadataPolling() {
        // Iniciar la primera actualización
        fetchMetadata();
        metadataHandler.removeCallbacks(metadataRunnable);
        metadataHandler.post(metadataRunnable);
    }

    /**
     * Uses stopPlayback, so resuming later goes through playMedia2, which reloads the stream.
     * Clearing isPlayerStarted keeps focus gain and the registered legacy listener from restarting
     * it, and focus is abandoned even when nothing was playing.
     */
    public void pauseMedia2() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stopPlayback();
            Log.d(logTag, "pauseMedia() - stopPlayBack, - dentrode isPlaying(): " + isPlayerStarted);
            isPlayerStarted = false;
            if (playbackListener != null) {
                playbackListener.onPaused();
            }
            showNotification(PlayerStatus.PAUSED);
        }
        abandonAudioFocus();
        Log.d(logTag, "pauseMedia() - removeAudioFocus() - fuera de IF - isPlayerStarted: " + isPlayerStarted);
    }

    /**
     * Restarts the stream from mediaUrl: the player is reset, given the source again and prepared
     * asynchronously, and onPrepared later starts it. isPlayerStarted, the loading event and the
     * PLAYING notification are set before preparation finishes. Does nothing without a player, so
     * the first playback must come from startPlayer.
     */
    public void playMedia2() {
        if (mediaPlayer != null) {
            Log.d(logTag, "playMedia !=null L449");
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.start();
                mediaPlayer.reset();
                // Restarts the metadata loop so titles are fetched for the reloaded stream.
                startMetadataPolling();

                Log.d(logTag, "startMedia - !mediaPlayer.isPlaying()");
                requestAudioFocus2();
                try {
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    Uri mediaPath = Uri.parse(mediaUrl);
                    mediaPlayer.setDataSource(mediaPath);
                    mediaPlayer.prepareAsync();
                    Log.d(logTag, "mediaPlayer.setAudioStreamType()");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                isPlayerStarted = true;
                Log.d(logTag, "playMedia() isPlayerStarted: " + isPlayerStarted);
                if (playbackListener != null) {
                    playbackListener.onLoading();
                }
                showNotification(PlayerStatus.PLAYING);
            }
        }
    }

    /**
     * metadataSource must exist before startPlayer runs startMetadataPolling, and the channel must
     * exist before the first notification; both are set up here, before any onStartCommand.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Señalizador de llamadas
        registerPhoneStateListener();
        registerNoisyReceiver();
        metadataSource = new MetadataSource();
        createNotificationChannel2();
    }

    //startservice call---------------------------------------------
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // Notification actions carry no extras: they keep the stream and show of the first
            // start. A null intent throws, and the NPE leads to stopSelf.
            if (intent.getExtras() != null) {
                mediaUrl = intent.getExtras().getString("media");
                showName = intent.getExtras().getString("show", "");
            }

        } catch (NullPointerException e) {
            stopSelf();
        }

        // Request audio focus
        if (!requestAudioFocus2()) {
            Log.d(logTag, "Could not gain focus");
            stopSelf();
        }

        // Sin URL de medios no se inicializa la sesión ni el reproductor
        if (mediaUrl != null) {
            // An empty string is treated like a missing URL.
            if (!mediaUrl.equals("")) {
                // Only the first start with a URL builds the session and player; later starts,
                // such as notification buttons, go straight to handleMediaAction.
                if (mediaSessionManager == null) {
                    try {
                        initMediaSession();
                        startPlayer();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        stopSelf();
                    }
                }
                // Runs on every start with a URL, after the session exists, because
                // handleMediaAction goes through mediaController.
                handleMediaAction(intent);
            }
        }
        // The base implementation asks the system to restart the service after it is killed, which
        // delivers a null intent to the catch above.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Creates a new player on each call, wires this service in and begins an asynchronous prepare
     * of mediaUrl; onPrepared then starts playback. Called on the first start with a URL and from
     * focus gain when no player exists.
     */
    private void startPlayer() {
        mediaPlayer = new AudioPlayer(getApplicationContext());
        // The service registers itself as each listener; onCompletion, onError and onPrepared
        // below are its callbacks.
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.reset();
        startMetadataPolling();

        try {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            Uri mediaPath = Uri.parse(mediaUrl);
            mediaPlayer.setDataSource(mediaPath);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // As in playMedia2: playback was asked for, so call-end and focus-gain may resume it.
        isPlayerStarted = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Media is stopped before the player is released, so the listener and notification
        // are updated while the player is still usable.
        if (mediaPlayer != null) {
            stopMedia2();
            mediaPlayer.release();
        }
        // Stops legacy call-state updates.
        if (phoneStateListener != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        if (telephonyCallbackRegistered) {
            telephonyManager.unregisterTelephonyCallback(telephonyCallback);
        }
        // Without this, the metadata runnable would keep rescheduling itself every ten seconds
        // after destruction.
        metadataHandler.removeCallbacks(metadataRunnable);
        if (mediaSession != null) {
            mediaSession.release();
        }
        cancelNotification();
        // Pairs with registerNoisyReceiver in onCreate.
        unregisterReceiver(noisyReceiver);

        // abandonAudioFocus dereferences audioManager, which exists only if focus was ever
        // requested.
        if(audioManager != null) {
            abandonAudioFocus();
        }
    }

    //LocalService
    public class LocalBinder extends Binder {
        /**
         * Returns the running instance so clients call its public methods directly.
         */
        public MediaPlayerService getService() {
            return MediaPlayerService.this;
        }
    }

    /**
     * Set in registerPhoneStateListener on Android 12 and later; onDestroy reads it.
     */
    private boolean telephonyCallbackRegistered = false;

    // Callback de llamadas para Android 12+
    private final CallStateCallback telephonyCallback = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
            ? new CallStateCallback() {
                // This callback object is created only on Android 12 and later, since
                // TelephonyCallback does not exist on earlier versions; the field is null there.
                @Override
                public void onCallStateChanged(int state) {
                    switch (state) {
                        case TelephonyManager.CALL_STATE_RINGING:
                        case TelephonyManager.CALL_STATE_OFFHOOK:
                            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                                // Unlike the legacy listener, this path goes through pauseMedia2,
                                // which sets isPlayerStarted to false and abandons focus. So
                                // ongoingCall alone marks a call that interrupted playback.
                                pauseMedia2();
                                ongoingCall = true;
                                Log.d(logTag, "Pausando radio por llamada entrante " + Build.VERSION.SDK_INT);
                            }
                            break;
                        case TelephonyManager.CALL_STATE_IDLE:
                            if (mediaPlayer != null && ongoingCall) {
                                ongoingCall = false;
                                // No isPlayerStarted check here, because pauseMedia2 cleared it
                                // when the call began.
                                if (!mediaPlayer.isPlaying()) {
                                    playMedia2();
                                    Log.d(logTag, "Reiniciando radio por llamada entrante " + Build.VERSION.SDK_INT);
                                }
                            }
                            break;
                    }
                }
            }
            : null;

    // Listener equivalente para versiones anteriores a Android 12 (no se registra)
    private final PhoneStateListener callStateListener = Build.VERSION.SDK_INT < Build.VERSION_CODES.S
            ? new PhoneStateListener() {
                // Pauses through pauseMedia2 instead of muting, and sets ongoingCall whenever a
                // player exists, playing or not.
                @Override
                public void onCallStateChanged(int state, String incomingNumber) {
                    switch (state) {
                        case TelephonyManager.CALL_STATE_RINGING:
                        case TelephonyManager.CALL_STATE_OFFHOOK:
                            if (mediaPlayer != null) {
                                pauseMedia2();
                                ongoingCall = true;
                                Log.d(logTag, "Pausando radio por llamada entrante " + Build.VERSION.SDK_INT);
                            }
                            break;
                        case TelephonyManager.CALL_STATE_IDLE:
                            if (mediaPlayer != null && ongoingCall) {
                                ongoingCall = false;
                                if ((!mediaPlayer.isPlaying()) &&
                                        isPlayerStarted) {
                                    playMedia2();
                                    Log.d(logTag, "Reiniciando radio por llamada entrante " + Build.VERSION.SDK_INT);
                                }
                            }
                            break;
                    }
                }
            }
            : null;


    // Codigo Metadatos
    public void fetchMetadata() {
        // A null URL is skipped, and a malformed one is printed while the source keeps whatever
        // URL it had.
        try {
            if (getStreamUrl() != null) {
                metadataSource.setStreamUrl(new URL(getStreamUrl()));
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    // Handler para consultar metadatos cada 10 segundos
    private final Handler metadataHandler = new Handler();
    /**
     * Every run schedules the next one ten seconds later from the finally block, so the loop keeps
     * going while paused but starts a MetadataTask only while the player is playing. Example:
     * paused for a minute, six runs fire and none fetches. The loop stops only through
     * removeCallbacks in onDestroy; startMetadataPolling replaces it with one fresh run.
     */
    private final Runnable metadataRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    String streamUrl = getStreamUrl();
                    if (streamUrl != null) {
                        MetadataTask metadataTask = new MetadataTask();
                        // MalformedURLException from new URL is an IOException and lands in the
                        // first catch.
                        metadataTask.execute(new URL(streamUrl));
                    }
                }
            } catch (IOException e) {
                Log.e(logTag, "Error de red: " + e.getMessage());
            } catch (Exception e) {
                Log.e(logTag, "Error en el hilo de actualización de metadatos: " + e.getMessage());
            } finally {
                // Reprogramar la ejecución después de 10 segundos
                metadataHandler.postDelayed(this, 10000);
            }
        }
    };
    /**
     * Ignores a null title. Otherwise it pushes artist and title to HomeActivity on every poll,
     * but broadcasts METADATA_UPDATED and refreshes the fragment only when the pair differs from
     * the last one. Example: the same song polled three times gives three label updates and one
     * broadcast.
     */
    public void updateMetadata(String artistName, String trackTitle) {
        if (trackTitle != null) {
            artist = artistName;
            track = trackTitle;
            // Antes, castear el resultado a String utilizando "ISO-8859-1"
            try {
                // Re-encodes as ISO-8859-1 and decodes with the platform default charset, UTF-8 on
                // Android, which turns UTF-8 bytes that were read as Latin-1 back into text.
                // Example: é in UTF-8 is C3 A9, read as Latin-1 it appears as Ã©, and this round
                // trip returns é. Every Java platform supports ISO-8859-1.
                byte[] isoBytes = artistName.getBytes("ISO-8859-1");
                String isoString = new String(isoBytes);
                HomeActivity.getInstance().setArtistName(isoString);
            } catch (UnsupportedEncodingException e) {
                throw new AssertionError("UTF-8 is unknown");
            }

            try {
                byte[] isoBytes = track.getBytes("ISO-8859-1");
                String isoString = new String(isoBytes);
                HomeActivity.getInstance().setTrackTitle(isoString);
            } catch (UnsupportedEncodingException e) {
                throw new AssertionError("UTF-8 is unknown");
            }

            if (!artist.equals(lastArtist) || !track.equals(lastTrack)) {
                lastArtist = artist;
                lastTrack = track;

                // Send a  broadcast intent when metadata is updated
                Intent intent = new Intent("METADATA_UPDATED");
                // The broadcast carries no extras; receivers must read the new values from
                // elsewhere.
                sendBroadcast(intent);

                System.out.println(artist);
                System.out.println(track);
                Log.d(logTag, "Updating metadata title artist: " + artist + " - track: " + track);
                HomeActivity.getInstance().refreshFragmentInfo();
            }
        }
    }

}
