/*
 * Robolectric tests of MediaPlayerService and MetadataSource: ICY titles from a local stream
 * reaching the panel and the metadata broadcast, streams lacking metadata, notification and media
 * session controls, audio focus, calls, noisy output, a destroyed service and a stream's end. Host
 * opens Home and binds the service; Host.player() reaches the platform MediaPlayer that assertions
 * check. The ICY server is a real loopback socket, so those tests wait in real time with
 * Host.until.
 */
package com.garvelio.radio;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.support.v4.media.session.MediaControllerCompat;
import android.telephony.TelephonyManager;

import androidx.media.app.NotificationCompat;

import com.garvelio.radio.activities.HomeActivity;
import com.garvelio.radio.services.MediaPlayerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import util.MetadataSource;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerServiceTest {

    private static final String STREAM = "http://127.0.0.1:8000/stream";
    private final Host host = new Host();

    /**
     * An ICY stream on 127.0.0.1: each listener gets the extra headers, 8 audio bytes and a
     * metadata block holding the given text.
     */
    private static String icyStream(String headers, String metadata) throws IOException {
        // Port 0 lets the system pick a free port; binding to loopback keeps the server local.
        ServerSocket server = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
        // Each connection gets the same full response and is closed by try-with-resources; the
        // loop ends when accept or a write throws.
        Thread thread = new Thread(() -> {
            while (true) {
                try (Socket socket = server.accept()) {
                    BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream(), ISO_8859_1));
                    while (!request.readLine().isEmpty()) {
                        // the request's headers
                    }
                    byte[] text = metadata.getBytes(UTF_8);
                    // ICY metadata is sent in 16-byte blocks, so the length is rounded up:
                    // "StreamTitle='A - B';" is 20 bytes, giving (20 + 15) / 16 = 2 blocks.
                    int blocks = (text.length + 15) / 16;
                    ByteArrayOutputStream response = new ByteArrayOutputStream();
                    // A non-empty headers string must end in its own \r\n; the extra \r\n here
                    // closes the header section.
                    response.write(("HTTP/1.0 200 OK\r\nContent-Type: audio/mpeg\r\n" + headers + "\r\n").getBytes(ISO_8859_1));
                    // Eight audio bytes, matching the "icy-metaint: 8" the tests send, so
                    // MetadataSource skips exactly them.
                    response.write(new byte[8]);
                    // write(int) sends the low byte: the block count, which MetadataSource
                    // multiplies by 16.
                    response.write(blocks);
                    // copyOf pads with zero bytes up to blocks * 16, 32 in the example; the
                    // non-greedy pattern stops at the closing quote.
                    response.write(Arrays.copyOf(text, blocks * 16));
                    socket.getOutputStream().write(response.toByteArray());
                } catch (IOException e) {
                    return;
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
        return "http://127.0.0.1:" + server.getLocalPort() + "/stream";
    }

    @Test
    public void everyTenSecondsTheStreamTitleReachesThePanelAndHeadUnits() throws IOException {
        // The ó is sent as UTF-8 bytes and MetadataSource reads them as ISO-8859-1, so matching
        // "Canción" relies on the service decoding the text again.
        HomeActivity home = host.playing(icyStream("icy-metaint: 8\r\n", "StreamTitle='Artista - Canción';"));
        // Moves the main looper's clock 10 s forward so a poll due in that time runs; Host.until
        // then waits in real time for the network read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        assertTrue(Host.until(() -> Host.text(home, R.id.artistTextView).equals("Artista")));
        assertEquals("Canción", Host.text(home, R.id.trackTextView));
        List<Intent> sent = shadowOf(host.app).getBroadcastIntents();
        Intent metadata = sent.stream().filter(i -> i.getAction().equals("com.android.music.metachanged")).findFirst().get();
        assertEquals("Canción", metadata.getStringExtra("track"));
        assertEquals("Artista", metadata.getStringExtra("artist"));
    }

    @Test
    public void aStreamWithoutIcyMetaintOrStreamTitleGivesNoTrack() throws IOException {
        MetadataSource source = new MetadataSource();
        source.setStreamUrl(new URL(icyStream("", "StreamTitle='A - B';")));
        // No icy-metaint header gives -1 from getHeaderFieldInt, which refresh rejects with
        // IOException.
        assertThrows(IOException.class, source::refresh);
        source.setStreamUrl(new URL(icyStream("icy-metaint: 8\r\n", "StreamUrl='http://x';")));
        source.refresh();
        // The first refresh threw before setting anything and this block has no StreamTitle, so
        // the title is still null.
        assertNull(source.getTitle());
    }

    @Test
    public void notificationAndMediaSessionControlThePlayer() {
        HomeActivity home = host.playing(STREAM);
        MediaPlayerService service = host.service.get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("pause", notification.actions[0].title.toString());

        // getSavedIntent takes the intent out of the action's PendingIntent, handed to
        // onStartCommand as a tap would; each call gets a new startId.
        service.onStartCommand(shadowOf(notification.actions[0].actionIntent).getSavedIntent(), 0, 2);
        Host.run(20);
        assertFalse(host.player().isPlaying());
        assertFalse(shadowOf(service).isStoppedBySelf());
        notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("play", notification.actions[0].title.toString());

        service.onStartCommand(shadowOf(notification.actions[0].actionIntent).getSavedIntent(), 0, 3);
        Host.run(50);
        assertTrue(host.player().isPlaying());
        assertEquals("Encendido", Host.text(home, R.id.elapsed));

        service.onStartCommand(shadowOf(notification.actions[1].actionIntent).getSavedIntent(), 0, 4);
        assertTrue(home.isFinishing());

        // The media session comes from the notification's MediaStyle extras; stop() through its
        // controller makes the service stop itself.
        new MediaControllerCompat(host.app, NotificationCompat.MediaStyle.getMediaSession(notification))
                .getTransportControls().stop();
        Host.run(20);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void interruptionsPauseLowerAndResume() {
        shadowOf(host.app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        HomeActivity home = host.playing(STREAM);
        AudioManager audio = host.service.get().getSystemService(AudioManager.class);
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;

        // Ducking lowers the volume to 0.1; a full loss pauses and AUDIOFOCUS_GAIN plays again.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertEquals(0.1f, shadowOf(host.player()).getLeftVolume(), 0f);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(host.player().isPlaying());
        assertEquals("Apagado", Host.text(home, R.id.elapsed));
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        Host.run(50);
        assertTrue(host.player().isPlaying());

        TelephonyManager phone = host.service.get().getSystemService(TelephonyManager.class);
        // Ringing pauses at once; back to idle, playback resumes after the 50 ms run.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(host.player().isPlaying());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        Host.run(50);
        assertTrue(host.player().isPlaying());
        assertEquals("Encendido", Host.text(home, R.id.elapsed));

        host.app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        Host.run(20);
        assertFalse(host.player().isPlaying());
    }

    @Test
    public void aDestroyedServiceNoLongerHearsCallsNorPolls() {
        shadowOf(host.app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        host.playing(STREAM);
        TelephonyManager phone = host.service.get().getSystemService(TelephonyManager.class);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        // Destroyed while paused by the ringing call, so a later idle state must not resume
        // playback.
        host.service.destroy();

        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        Host.run(20);
        assertFalse(host.player().isPlaying());
        // Duration.ZERO means no task is left queued on the main looper, so no metadata poll is
        // pending.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void whenTheStreamEndsTheServiceStopsAndGivesUpFocus() {
        // The stream lasts 1000 ms; focus is held until 2 s of looper time let it end, after which
        // the service stopped itself and abandoned focus as the listener.
        host.playing(STREAM, 1000);
        AudioManager audio = host.service.get().getSystemService(AudioManager.class);
        assertNull(shadowOf(audio).getLastAbandonedAudioFocusListener());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(shadowOf(host.service.get()).isStoppedBySelf());
        assertSame(host.service.get(), shadowOf(audio).getLastAbandonedAudioFocusListener());
    }
}
