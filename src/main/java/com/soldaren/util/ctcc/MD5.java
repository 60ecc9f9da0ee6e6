/*
 * Computes MD5 digests of files, byte arrays and strings, and returns them as lowercase hex,
 * uppercase hex or Base64. File digests are either streamed chunk by chunk or loaded whole and
 * passed to getMD5. Every method catches its exceptions, prints the stack trace and returns null
 * in that case.
 */
package com.soldaren.util.ctcc;

import android.util.Base64;

import androidx.annotation.Nullable;

import com.soldaren.common.log.DDLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;

/**
 * <p>
 * Title: MD5辅助类
 * </p>
 * <p>
 * Description: MD5辅助类，用于生成字符串、文件的MD5码。
 * </p>
 */

public class MD5 {
    /**
     * 把一个字节转换成两位大写十六进制字符串
     *
     * @return String
     */
    private static String byteToHex(byte b) {
        // Negative bytes are shifted into 0..255 before splitting into two digits, e.g. -1 becomes
        // 255, giving "F"+"F" = "FF", and 10 gives "0A".
        int i = b;
        if (i < 0)
            i += 256;
        return (Integer.toHexString(i / 16) + Integer.toHexString(i % 16))
                .toUpperCase();
    }

    /**
     * Concatenates two uppercase digits per byte, so a 16-byte digest becomes 32 characters.
     */
    private static String bytesToHex(byte[] bs) {
        StringBuffer buf = new StringBuffer();
        for (byte b : bs) {
            buf.append(byteToHex(b));
        }
        return buf.toString();
    }

    /**
     * Returns MD5 of the file as base64 string
     *
     * @param filePath
     * @return base64 string of the MD5 digest, or null
     */
    @Nullable
    public static String getFileBase64MD5(String filePath) {
        // Missing paths and directories fail isFile and return null without opening anything.
        File file = new File(filePath);
        // 判断file所表示的文件是否存在
        if (file.isFile()) {
            String base64MD5 = null;
            FileInputStream in = null;
            byte buffer[] = new byte[2048];
            int len;
            try {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                in = new FileInputStream(file);
                // Reads at most 1024 bytes per call into the 2048-byte buffer; the digest is the
                // same whatever the chunk size.
                while (((len = in.read(buffer, 0, 1024)) != -1)) {
                    digest.update(buffer, 0, len);
                }
                byte[] bytes = digest.digest();
                // Base64.DEFAULT appends a line break, which trim removes; 16 digest bytes give 24
                // characters.
                base64MD5 = new String(Base64.encode(bytes, Base64.DEFAULT)).trim();

            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (null != in) {
                    try {
                        in.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
            return base64MD5;
        }
        return null;
    }

    @Nullable
    public static String getFileMD5(String filePath) {
        String s = null;
        // Streams the file and returns 32 lowercase hex characters; a missing file makes the
        // FileInputStream constructor throw, so the result stays null.
        final char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8',
                '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        FileInputStream in = null;
        try {
            byte[] buffer = new byte[2048];
            MessageDigest digest = MessageDigest.getInstance("MD5");
            File file = new File(filePath);
            in = new FileInputStream(file);
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            byte[] md = digest.digest();
            DDLog.d("FileMd5", "length - " + md.length);
            char str[] = new char[32];
            // 把密文转换成十六进制的字符串形式
            int k = 0;
            for (int i = 0; i < 16; i++) {
                byte byte0 = md[i];
                // The mask is needed because the byte is sign-extended to int. For 0xAB (-85), >>>
                // 4 & 0xf gives 10 ('a') and & 0xf gives 11 ('b').
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            s = new String(str);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (null != in) {
                try {
                    in.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return s;
    }

    @Nullable
    public static String getFileMD5Inner(String filePath) {
        // Loads the whole file into memory before hashing, so memory use grows with file size; the
        // result matches getFileMD5 in the same lowercase form.
        String md5Str = null;
        FileInputStream fis = null;
        ByteArrayOutputStream baos = null;
        byte[] buffer = new byte[2048];
        int length;
        File file = new File(filePath);
        try {
            fis = new FileInputStream(file);
            baos = new ByteArrayOutputStream();
            while ((length = fis.read(buffer)) != -1) {
                baos.write(buffer, 0, length);
            }
            baos.flush();
            md5Str = getMD5(baos.toByteArray());
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return md5Str;
    }

    /**
     * Returns 32 lowercase hex characters; it is null only if creating the MD5 digest throws.
     */
    public static String getMD5(byte[] bs) {
        // 用来将字节转换成 16 进制表示的字符
        char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8',
                '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        String s = null;
        try {
            MessageDigest mdTemp = MessageDigest.getInstance("MD5");
            mdTemp.update(bs);
            byte[] md = mdTemp.digest();
            char str[] = new char[32];
            // 把密文转换成十六进制的字符串形式
            int k = 0;
            for (int i = 0; i < 16; i++) {
                // 取第i个字节
                byte byte0 = md[i];
                // 取字节中高 4 位的数字转换, >>>为逻辑右移，将符号位一起右移
                // 取字节中低 4 位的数字转换
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            s = new String(str); // 换后的结果转换为字符串
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    public static String getMD5ofStr(String inputStr) {
        String tempStr = null;
        try {
            // getBytes uses the platform default charset, so non-ASCII input may hash differently
            // across devices.
            byte[] inputData = inputStr.getBytes();
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(inputData);
            // The hex here is uppercase through bytesToHex, so for the same bytes it differs in
            // case from getMD5.
            tempStr = bytesToHex(md.digest());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tempStr;
    }

    /**
     * 测试函数
     */
    public static void main(String args[]) {
        String md5;
        // Prints the 32-character lowercase hex digest of the bytes of "testuser".
        md5 = MD5.getMD5("testuser".getBytes());// 32位小写
        System.out.println(md5);
    }
}
