package alnezo;

import java.io.Closeable;

class IoUtils {

    private IoUtils() {
    }

    static void closeQuietly(Closeable closeable) {
        IoUtil.closeQuietly(closeable);
    }
}
