package O2;

import android.content.Context;
import android.content.Intent;

/**
 * Envía la canción actual con el broadcast estándar de metadatos de música, el que muestran las
 * radios de coche y los equipos Bluetooth.
 */
public class BluetoothInfoSender {

    private final Context context;

    public BluetoothInfoSender(Context context) {
        this.context = context;
    }

    public void sendTrackInfo(String title, String artist) {
        Intent intent = new Intent("com.android.music.metachanged");
        intent.putExtra("track", title);
        intent.putExtra("artist", artist);
        // Always reports playing as true, whatever state the player is in when this is sent.
        intent.putExtra("playing", true);
        context.sendBroadcast(intent);
    }
}
