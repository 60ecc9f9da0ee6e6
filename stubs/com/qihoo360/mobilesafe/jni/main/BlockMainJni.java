/*
 * Stand-in for the Qihoo-360 block SDK's native library (libBlockMain, jni.main.BlockMainJni):
 * the same six lookups and updates, done in Java over the SDK's data files kept as tab-separated
 * text, one record a line ('#' starts a comment line):
 *   spam data (v_spam.dat):   number TAB mark TAB spamCount TAB failCount TAB totalCount
 *                             numberY TAB label            (private/business name of a number)
 *   city data (v_city.dat):   prefix TAB city TAB areaCode TAB province TAB carrier
 *                             (a number matches its longest prefix: a mobile 7-digit segment or an
 *                             area code)
 *   keyword data (kw_ikw.dat): key TAB code TAB subCode TAB type TAB item,item,...
 *                             (a key matches the whole text, or, when not all digits, any text
 *                             containing it)
 * Binary replies use the layout the SDK reads: big-endian ints, strings as a 4-byte length then
 * the bytes (keyword replies: modified UTF-8 strings).
 */
package com.qihoo360.mobilesafe.jni.main;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class BlockMainJni {

    private BlockMainJni() {
    }

    /** The spam record of a number (mobile, mark, spam, fail, total), or null. */
    public static byte[] spamLookup(String dataPath, String number) throws IOException {
        String[] rec = findExact(dataPath, number, 5);
        if (rec == null) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        writeString(out, rec[0]);
        writeString(out, rec[1]);
        out.writeInt(parseInt(rec[2]));
        out.writeInt(parseInt(rec[3]));
        out.writeInt(parseInt(rec[4]));
        out.flush();
        return bytes.toByteArray();
    }

    /** "key TAB label" for a private entry, or null. */
    public static String spamLookupPrivate(String dataPath, String key) throws IOException {
        String[] rec = findExact(dataPath, key, 2);
        return rec == null ? null : rec[0] + "\t" + rec[1];
    }

    /** The city record (city, areaCode, province, carrier) of the longest matching prefix, or null. */
    public static byte[] cityLookup(String dataPath, String number) throws IOException {
        String[] best = null;
        if (number == null) {
            return null;
        }
        String digits = number.replaceAll("[^0-9]", "");
        if (digits.startsWith("86") && digits.length() == 13) {
            digits = digits.substring(2);
        }
        for (String[] rec : read(dataPath)) {
            if (rec.length >= 5 && !rec[0].isEmpty() && digits.startsWith(rec[0])
                    && (best == null || rec[0].length() > best[0].length())) {
                best = rec;
            }
        }
        if (best == null) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (int i = 1; i <= 4; i++) {
            writeString(out, best[i]);
        }
        out.flush();
        return bytes.toByteArray();
    }

    /**
     * Reply: found flag; when found, code, subCode, the matched key, the type, the item count and
     * the items.
     */
    public static byte[] keywordLookup(String dataPath, String prefix, String extra, String keyword) throws IOException {
        String[] hit = null;
        if (keyword != null && !keyword.isEmpty()) {
            List<String[]> recs = read(dataPath);
            for (String[] rec : recs) {
                if (rec.length >= 4 && rec[0].equals(keyword)) {
                    hit = rec;
                    break;
                }
            }
            if (hit == null) {
                for (String[] rec : recs) {
                    if (rec.length >= 4 && !rec[0].isEmpty() && !rec[0].matches("\\d+") && keyword.contains(rec[0])) {
                        hit = rec;
                        break;
                    }
                }
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeBoolean(hit != null);
        if (hit != null) {
            out.writeInt(parseInt(hit[1]));
            out.writeInt(parseInt(hit[2]));
            out.writeUTF(hit[0]);
            out.writeInt(parseInt(hit[3]));
            String[] items = hit.length > 4 && !hit[4].isEmpty() ? hit[4].split(",") : new String[0];
            out.writeInt(items.length);
            for (String item : items) {
                out.writeUTF(item);
            }
        }
        out.flush();
        return bytes.toByteArray();
    }

    /** Replaces the spam data with a newer file. */
    public static boolean spamUpdate(String dataPath, String src) {
        return copy(src, dataPath);
    }

    /** Replaces the city data with a newer file. */
    public static boolean cityUpdate(String dataPath, String src) {
        return copy(src, dataPath);
    }

    private static String[] findExact(String dataPath, String key, int minFields) throws IOException {
        if (key == null) {
            return null;
        }
        for (String[] rec : read(dataPath)) {
            if (rec.length >= minFields && rec[0].equals(key)) {
                return rec;
            }
        }
        return null;
    }

    private static List<String[]> read(String dataPath) throws IOException {
        List<String[]> recs = new ArrayList<>();
        if (dataPath == null || !new File(dataPath).isFile()) {
            return recs;
        }
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(dataPath), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                if (line.trim().isEmpty() || line.startsWith("#")) {
                    continue;
                }
                recs.add(line.split("\t", -1));
            }
        }
        return recs;
    }

    private static void writeString(DataOutputStream out, String s) throws IOException {
        byte[] b = (s == null ? "" : s).getBytes();
        out.writeInt(b.length);
        out.write(b);
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static boolean copy(String src, String dest) {
        if (src == null || dest == null || !new File(src).isFile()) {
            return false;
        }
        try (FileInputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
