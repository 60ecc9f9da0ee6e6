/*
 * Stores a single long as decimal text in a file named "<prefix>.timestamp". Reads come from the
 * app's bundled assets, while writes go to the app's private file storage, so readTimestamp does
 * not see values written by writeTimestamp. Every failure is swallowed: reads fall back to 0 and
 * writes are dropped. copyStream copies one stream into another until the end of input.
 */
package alnezo;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TimestampFiles {
    public static long readTimestamp(Context ctx, String prefix) {
        InputStream stream = null;
        try {
            stream = ctx.getAssets().open(prefix + ".timestamp");
        } catch (Exception e) {
        }
        if (stream != null) {
            return parseTimestamp(stream);
        }
        // A missing asset or one that cannot be opened reads as 0, the same as a stored 0.
        return 0;
    }

    private static long parseTimestamp(InputStream stream) {
        DataInputStream in = null;
        try {
            in = new DataInputStream(stream);
            // Only the first line is parsed as a decimal long; for example "42" gives 42, while an
            // empty, non-numeric or missing line gives 0.
            return Long.parseLong(in.readLine());
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (stream != null) {
                    stream.close();
                }
            } catch (Exception e) {
            }
        }
    }

    public static void writeTimestamp(Context ctx, String prefix, long time) {
        FileOutputStream out = null;
        DataOutputStream dout = null;
        try {
            // Mode 0 is Context.MODE_PRIVATE, so each write replaces the whole file.
            out = ctx.openFileOutput(prefix + ".timestamp", 0);
            dout = new DataOutputStream(out);
            // Writes only the digits with no newline; readLine still returns them because end of
            // input ends the line.
            dout.writeBytes(String.valueOf(time));
        } catch (IOException e) {
        } finally {
            try {
                if (dout != null) {
                    dout.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Copies in 4096-byte chunks until read returns a non-positive count, then flushes. Neither
     * stream is closed here.
     */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[4096];
        while (true) {
            int len = in.read(buf);
            if (len > 0) {
                out.write(buf, 0, len);
            } else {
                out.flush();
                return;
            }
        }
    }
}
