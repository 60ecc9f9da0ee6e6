/*
 * Looks up a keyword through the native BlockMainJni library and decodes the byte array it
 * returns. The layout read is: a boolean found flag, then when found, two ints (code, subCode),
 * one keyword record, and a details block. The details block holds an int type, an int count, and
 * that many records.
 */
package alnezo;

import android.content.Context;

import com.qihoo360.mobilesafe.jni.main.BlockMainJni;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class KeywordLookup {
    private static final String TAG = "ix";

    /**
     * When count is zero or negative, the result is returned with its default type and no items.
     * An IOException anywhere discards the whole details block and returns null.
     */
    private static KeywordResult readResult(boolean found, DataInputStream dataInputStream) {
        if (!found) {
            return null;
        }
        try {
            KeywordResult keywordResult = new KeywordResult();
            int type = dataInputStream.readInt();
            int count = dataInputStream.readInt();
            if (count <= 0) {
                return keywordResult;
            }
            keywordResult.type = type;
            for (int index = 0; index < count; index++) {
                keywordResult.items.add(KeywordReader.read(dataInputStream));
            }
            return keywordResult;
        } catch (IOException e) {
            return null;
        }
    }

    private static LookupResult lookup(Context context, String prefix, String extra, String keyword) {
        LookupResult lookupResult = new LookupResult();
        // The library path is resolved from the context and the prefix before the native call.
        byte[] keywordLookupBytes = keywordLookupBytes(Defaults.resolvePath(context, prefix), prefix, extra, keyword);
        // A null here, caused by any Throwable in the native call, gives an empty result whose
        // found flag keeps its default.
        if (keywordLookupBytes == null) {
            return lookupResult;
        }
        DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(keywordLookupBytes));
        lookupResult.found = readFlag(dataInputStream);
        if (lookupResult.found) {
            try {
                lookupResult.code = dataInputStream.readInt();
                lookupResult.subCode = dataInputStream.readInt();
                lookupResult.keyword = KeywordReader.read(dataInputStream);
                lookupResult.details = readResult(lookupResult.found, dataInputStream);
                return lookupResult;
            } catch (IOException e) {
                return lookupResult;
            }
        }
        return lookupResult;
    }

    private static boolean readFlag(DataInputStream dataInputStream) {
        try {
            return dataInputStream.readBoolean();
        } catch (IOException e) {
            return false;
        }
    }

    public static LookupResult queryKeyword(Context context, String keyword) {
        // Keyword queries use the prefix "ikw-" and an empty extra argument.
        return lookup(context, "ikw-", "", keyword);
    }

    public static byte[] keywordLookupBytes(String path, String prefix, String extra, String keyword) {
        try {
            return BlockMainJni.keywordLookup(path, prefix, extra, keyword);
        } catch (Throwable t) {
            return null;
        }
    }
}
