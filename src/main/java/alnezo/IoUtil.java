package alnezo;

import java.io.Closeable;

public class IoUtil {

    private IoUtil() {
    }

    /**
     * Closes each non-null stream and ignores failures.
     */
    public static void closeQuietly(Closeable... closeables) {
        if (closeables == null) {
            return;
        }
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (Exception e) {
                }
            }
        }
    }

    public static void closeAll(Closeable... closeables) {
        closeQuietly(closeables);
    }
}
