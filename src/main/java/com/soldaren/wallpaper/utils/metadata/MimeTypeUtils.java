package com.soldaren.wallpaper.utils.metadata;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * 按文件头判断文件类型，读取不到文件时按扩展名判断
 */
public class MimeTypeUtils {

    public static boolean isJpegMimeType(String filePath) {
        byte[] head = readHead(filePath, 3);
        if (head != null) {
            return (head[0] & 0xFF) == 0xFF && (head[1] & 0xFF) == 0xD8 && (head[2] & 0xFF) == 0xFF;
        }
        String lower = filePath == null ? "" : filePath.toLowerCase(Locale.US);
        return lower.endsWith(".jpg") || lower.endsWith(".jpeg");
    }

    public static boolean isMp4MimeType(String filePath) {
        byte[] head = readHead(filePath, 8);
        if (head != null) {
            // 第一个 box 为 ftyp
            return "ftyp".equals(new String(head, 4, 4, StandardCharsets.US_ASCII));
        }
        String lower = filePath == null ? "" : filePath.toLowerCase(Locale.US);
        return lower.endsWith(".mp4");
    }

    private static byte[] readHead(String filePath, int len) {
        if (filePath == null) {
            return null;
        }
        try (InputStream in = new FileInputStream(filePath)) {
            byte[] head = new byte[len];
            int read = 0;
            while (read < len) {
                int n = in.read(head, read, len - read);
                if (n < 0) {
                    return null;
                }
                read += n;
            }
            return head;
        } catch (Exception e) {
            return null;
        }
    }
}
