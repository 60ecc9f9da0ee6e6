package alnezo;

import java.io.BufferedInputStream;
import java.io.InputStream;

/**
 * Opens the content of an SDK data file. The data files shipped here are plain text, so the
 * content is the file itself, buffered.
 */
public class StreamWrapper {

    private StreamWrapper() {
    }

    public static InputStream wrap(InputStream raw, String fileName) {
        if (raw == null) {
            return null;
        }
        return new BufferedInputStream(raw);
    }
}
