/*
 * Stand-in for the native DES library (libNativeDES.so, JNI class com.soldaren.utils.NativeDES):
 * the request encoding the app's servers read. DES/ECB/PKCS5 through javax.crypto, Base64 text
 * out. The key is the 8-byte setting "soldaren.des.key" (system property), shared with the local
 * server in com.soldaren.stubserver, which decodes "data"/"para" bodies with the same key.
 */
package com.soldaren.utils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class NativeDES {
    /** System property holding the shared key; the first 8 bytes are used. */
    public static final String KEY_PROPERTY = "soldaren.des.key";
    /** Key used when the property is not set (the local server uses the same default). */
    public static final String DEFAULT_KEY = "wpstub01";

    public NativeDES() {
    }

    /**
     * Nothing native has to load here, so the cipher is always available.
     */
    public static boolean isLoadLibSuccess() {
        return true;
    }

    /**
     * Encrypts the UTF-8 text and returns it as Base64 without line breaks. A null or failed
     * input gives an empty string, like the native call did.
     */
    public String Encrypt(String plainText) {
        if (plainText == null) {
            return "";
        }
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes(), "DES"));
            byte[] out = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(out);
        } catch (Exception e) {
            return "";
        }
    }

    private static byte[] keyBytes() {
        String key = System.getProperty(KEY_PROPERTY, DEFAULT_KEY);
        byte[] raw = key.getBytes(StandardCharsets.UTF_8);
        byte[] k = new byte[8];
        System.arraycopy(raw, 0, k, 0, Math.min(8, raw.length));
        return k;
    }
}
