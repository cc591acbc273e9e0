package javax.microedition.media;

import com.lannonia.droidbridge.device.android.media.AndroidPlayer;

import java.io.IOException;
import java.io.InputStream;

/**
 * Creates players.
 */
public class Manager {

    /**
     * Creates an UNREALIZED player for the stream's media. The stream is read to its end and
     * closed.
     * @param type The content type, such as "audio/midi" or "audio/x-wav".
     */
    public static Player createPlayer(InputStream stream, String type)
            throws IOException, MediaException {
        return new AndroidPlayer(stream, type);
    }
}
