package util;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Lee los metadatos ICY del stream: pide "Icy-MetaData: 1", salta los icy-metaint bytes de audio
 * y toma el StreamTitle ("Artista - Canción") del bloque que sigue.
 */
public class MetadataSource {

    /**
     * Non-greedy, so the title ends at the first "';" in the block.
     */
    private static final Pattern STREAM_TITLE = Pattern.compile("StreamTitle='(.*?)';");

    private URL streamUrl;
    private String streamTitle;

    public void setStreamUrl(URL streamUrl) {
        this.streamUrl = streamUrl;
    }

    /**
     * Se conecta al stream y guarda su StreamTitle; sin StreamTitle se queda el anterior.
     */
    public void refresh() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) streamUrl.openConnection();
        connection.setRequestProperty("Icy-MetaData", "1");
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        try {
            // This gives -1 when the header is missing or not a number, and zero or less gives no
            // audio length to skip, so the call fails.
            int metaInt = connection.getHeaderFieldInt("icy-metaint", -1);
            if (metaInt <= 0) {
                throw new IOException("El stream no envía icy-metaint");
            }
            DataInputStream in = new DataInputStream(connection.getInputStream());
            in.skipNBytes(metaInt);
            // The length byte counts 16-byte units: 3 means 48 bytes, and 0 gives an empty block
            // that leaves the old title.
            byte[] block = new byte[in.readUnsignedByte() * 16];
            in.readFully(block);
            // ISO-8859-1 keeps each byte as is; the service re-decodes the text.
            Matcher matcher = STREAM_TITLE.matcher(new String(block, StandardCharsets.ISO_8859_1));
            if (matcher.find()) {
                streamTitle = matcher.group(1);
            }
        } finally {
            connection.disconnect();
        }
    }

    public String getArtist() throws IOException {
        if (streamTitle == null) {
            return null;
        }
        // Splits at the first " - ": "A - B - C" gives artist "A" and title "B - C"; with no dash
        // the artist is "" and the whole text is the title.
        int dash = streamTitle.indexOf(" - ");
        return dash < 0 ? "" : streamTitle.substring(0, dash).trim();
    }

    public String getTitle() throws IOException {
        if (streamTitle == null) {
            return null;
        }
        int dash = streamTitle.indexOf(" - ");
        return dash < 0 ? streamTitle.trim() : streamTitle.substring(dash + 3).trim();
    }
}
