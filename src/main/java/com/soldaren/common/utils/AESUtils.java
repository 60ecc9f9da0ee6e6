/*
 * Encrypts and decrypts text with AES in CBC mode with PKCS5 padding, returning and taking
 * ciphertext as Base64 without line breaks. Each instance turns a passphrase into the AES key by
 * hashing it (SHA-256 when bits is 256, MD5 otherwise) and turns an optional IV string into the
 * 16-byte IV by MD5, or uses sixteen zero bytes. The static WP and TIM helpers build a fresh
 * instance per call from fixed key and IV strings. The decrypt helpers log and return null on any
 * failure, while the encrypt helpers let the RuntimeException through.
 */
package com.soldaren.common.utils;

import android.util.Base64;

import java.security.Key;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 使用AES加密解密, CBC模式
 */
public class AESUtils {

    private static final String ALGORITHM_AES = "AES";

    private static final String CIPHER_TRANSFORMATION = "AES/CBC/PKCS5Padding";
    /** WP 秘钥 */
    private static final String WP_KEY = "YOUR_WP_AES_KEY";

    /** WP 偏移量 */
    private static final String WP_IV = "1234567890123456";

    /** TIM 秘钥 */
    private static final String TIM_KEY = "YOUR_TIM_AES_KEY";
    /** TIM 偏移量 */
    private static final String TIM_IV = "1234567890ABCDEF";

    /**
     * IV used when the constructor gets a null IV string; AES needs exactly one 16-byte block.
     */
    private static final IvParameterSpec ZERO_IV = new IvParameterSpec(new byte[] {
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
    });

    private Key key;

    private Cipher cipher;
    private IvParameterSpec iv;

    public AESUtils(String key) {
        this(key, 128);
    }

    public AESUtils(String key, int bits) {
        this(key, bits, null);
    }

    /**
     * An MD5 digest is 16 bytes, so every bits value except 256 gives an AES-128 key (192
     * included); SHA-256 gives 32 bytes for AES-256. The IV string is never used as raw bytes: its
     * MD5 digest, always 16 bytes, becomes the IV.
     */
    public AESUtils(String key, int bits, String iv) {
        // 256 位使用 SHA-256 摘要作为密钥，其余使用 MD5 摘要
        if (bits == 256) {
            this.key = new SecretKeySpec(computeKeyDigest("SHA-256", key), ALGORITHM_AES);
        } else {
            this.key = new SecretKeySpec(computeKeyDigest("MD5", key), ALGORITHM_AES);
        }

        if (iv != null) {
            this.iv = new IvParameterSpec(computeKeyDigest("MD5", iv));
        } else {
            this.iv = ZERO_IV;
        }

        initCipher();
    }

    public static String decryptWPString(String hex) {
        return decryptWithParams(hex, WP_KEY, 128, WP_IV);
    }

    public static String encryptWPString(String data) {
        return encryptWithParams(data, WP_KEY, 128, WP_IV);
    }

    public static String decryptTIMString(String hex) {
        return decryptWithParams(hex, TIM_KEY, 128, TIM_IV);
    }

    public static String encryptTIMString(String data) {
        return encryptWithParams(data, TIM_KEY, 128, TIM_IV);
    }

    /**
     * Any failure, such as text that is not valid Base64, a wrong key or bad padding, is printed
     * and turned into null. The argument is read as Base64 text by decrypt(String).
     */
    private static String decryptWithParams(String hex, String key, int bits, String iv) {
        try {
            AESUtils aesUtils = new AESUtils(key, bits, iv);
            return aesUtils.decrypt(hex);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Unlike the decrypt helper, no catch here, so a failure reaches the caller as a
     * RuntimeException.
     */
    private static String encryptWithParams(String data, String key, int bits, String iv) {
        AESUtils aesUtils = new AESUtils(key, bits, iv);
        return aesUtils.encrypt(data);
    }

    /**
     * The text is hashed as its UTF-8 bytes. A failure becomes a RuntimeException that carries
     * only the message of the original exception.
     */
    private static byte[] computeKeyDigest(String alogirithm, String key) {
        try {
            return digest(alogirithm, key.getBytes("UTF-8"));
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    private static byte[] digest(String algorithm, byte[] input) {
        try {
            MessageDigest md = MessageDigest.getInstance(algorithm);
            md.update(input);
            return md.digest();
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    private void initCipher() {
        try {
            cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public String encrypt(String plainText) {
        try {
            return encrypt(plainText.getBytes("UTF-8"));
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * The cipher is re-initialised on every call, so one instance can alternate between encrypt
     * and decrypt with the same key and IV.
     */
    public String encrypt(byte[] plainBytes) {
        try {
            cipher.init(Cipher.ENCRYPT_MODE, key, iv);
            byte[] bytes = cipher.doFinal(plainBytes);
            return new String(Base64.encode(bytes, Base64.NO_WRAP), "UTF-8");
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Base64 decoding happens before the cipher runs, so malformed input fails here and is
     * rethrown as a RuntimeException.
     */
    public String decrypt(String cipherText) {
        try {
            return decrypt(Base64.decode(cipherText, Base64.NO_WRAP));
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * The plaintext bytes are read back as UTF-8, which mirrors encrypt(String).
     */
    public String decrypt(byte[] cipherBytes) {
        try {
            cipher.init(Cipher.DECRYPT_MODE, key, iv);
            byte[] bytes = cipher.doFinal(cipherBytes);
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }
}
