package alnezo;

import java.security.MessageDigest;

/**
 * MD5 helpers. Hex strings are lower case, 32 characters.
 */
class HashUtil {

    private HashUtil() {
    }

    static byte[] md5(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data == null ? new byte[0] : data);
        } catch (Exception e) {
            return new byte[0];
        }
    }

    static String md5(String text) {
        return toHex(md5(text == null ? new byte[0] : text.getBytes()));
    }

    static String digestToHex(byte[] data) {
        return toHex(md5(data));
    }

    static String digest(byte[] data) {
        return digestToHex(data);
    }

    /** The name of a number's cache folder. */
    static String hashToHex(String text) {
        return md5(text);
    }

    /** The hashed form of a number sent beside the number itself. */
    static String hash(String text) {
        return md5(text);
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16));
            sb.append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
