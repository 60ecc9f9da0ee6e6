/*
 * Keeps a process-wide list of text patterns loaded line by line from the data file "msgcnt.dat",
 * and answers whether a given text matches any of them. matchesPattern loads the list lazily when
 * it is empty and then checks each pattern in turn as a suffix, prefix or whole-text match.
 */
package alnezo;

import android.content.Context;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.concurrent.CopyOnWriteArrayList;

public class BlockPatternList {
    private static final String TAG = "ih";

    /**
     * A copy-on-write list lets matchesPattern iterate while another thread clears and refills it
     * in loadPatterns.
     */
    private static CopyOnWriteArrayList<String> patterns = new CopyOnWriteArrayList();

    /**
     * Returns true on every path, including a missing file and read errors. Callers cannot tell
     * from the result whether anything was loaded.
     */
    public static boolean loadPatterns(Context context) {
        InputStream is = null;
        DataInputStream dis = null;
        try {
            // Clearing first means a failed read leaves an empty list rather than stale patterns.
            patterns.clear();

            is = DataFileLoader.open(context, "msgcnt.dat", ModelManager.isKeywordMatch("msgcnt.dat"));
            if (is == null) {
                return true;
            } else {
                dis = new DataInputStream(is);
                String tmp = dis.readLine();
                while (tmp != null) {
                    tmp = tmp.trim();
                    if (tmp.length() > 0) {
                        patterns.add(tmp);
                    }
                    tmp = dis.readLine();
                }
            }

        }
        catch (Exception e) {
            return true;
        }
        finally {
            IoUtils.closeQuietly(dis);
            IoUtils.closeQuietly(is);
        }

        return true;

    }

    /**
     * Patterns starting with "*" match by suffix, patterns ending with "*" match by prefix,
     * anything else must match the whole text ignoring case.
     */
    public static boolean matchesPattern(Context context, String text) {
        // With no patterns, for example when the file is missing, every call tries to load the
        // file again.
        if (patterns == null || patterns.isEmpty()) {
            loadPatterns(context);
        }

        for (String pattern : patterns) {
            // Prefix and suffix checks are case-sensitive, unlike the exact match. "*bank" matches
            // "mybank" but not "myBANK". A lone "*" has an empty remainder and matches every text.
            if (pattern.startsWith("*")) {
                if (!text.endsWith(pattern.substring(1))) {
                    continue;
                }
                return true;
            } else if (pattern.endsWith("*")) {
                if (!text.startsWith(pattern.substring(0, pattern.length() - 1))) {
                    continue;
                }
                return true;
            } else if (text.equalsIgnoreCase(pattern)) {
                return true;
            }
        }
        return false;
    }
}
