package com.soldaren.common.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * 流读写工具
 */
public class IOUtils {

    /** Reads the whole stream as UTF-8 text and closes it. Returns null if reading fails. */
    public static String convertStreamToString(InputStream is) {
        return convertStreamToString(is, true);
    }

    /**
     * Reads the whole stream as UTF-8 text; closes the stream afterwards when close is true.
     * Returns null if the stream is null or reading fails.
     */
    public static String convertStreamToString(InputStream is, boolean close) {
        if (is == null) {
            return null;
        }
        try {
            byte[] bytes = readAll(is);
            return new String(bytes, StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (close) {
                closeQuietly(is);
            }
        }
    }

    /** Reads the stream to its end, leaving it open. */
    public static byte[] toByteArray(InputStream is) throws IOException {
        return readAll(is);
    }

    private static byte[] readAll(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = is.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }

    public static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
