package alnezo;

import java.io.DataInputStream;
import java.io.IOException;

class KeywordReader {

    private KeywordReader() {
    }

    /** One keyword record of a lookup reply (modified UTF-8). */
    static String read(DataInputStream in) throws IOException {
        return in.readUTF();
    }
}
