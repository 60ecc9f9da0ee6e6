package com.soldaren.util;

import java.io.UnsupportedEncodingException;
import java.util.Base64;

public final class Base64Coder {
    private Base64Coder() {
    }

    /**
     * The text's bytes in the given charset as Base64; def when the charset is unknown.
     */
    public static String encodeString(String text, String charset, String def) {
        if (text == null) {
            return def;
        }
        try {
            return Base64.getEncoder().encodeToString(text.getBytes(charset));
        } catch (UnsupportedEncodingException e) {
            return def;
        }
    }
}
