package com.soldaren.common.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.InputStream;

/**
 * Older name of {@link FileUtils}, kept for the callers that use it.
 */
public class FileUtil {

    public static boolean fileExists(String path) {
        return FileUtils.fileExists(path);
    }

    public static long getDirSize(String path) {
        return FileUtils.getDirSize(path);
    }

    public static long getDirSize(File file) {
        return FileUtils.getDirSize(file);
    }

    public static boolean createDirectory(String dir) {
        return FileUtils.createDirectory(dir);
    }

    public static boolean deleteFile(String path) {
        return FileUtils.deleteFile(path);
    }

    public static boolean deleteFile(File file) {
        return FileUtils.deleteFile(file);
    }

    public static boolean rename(String oldPath, String newPath) {
        return FileUtils.rename(oldPath, newPath);
    }

    public static boolean fileCopy(File src, File dest) {
        return FileUtils.fileCopy(src, dest);
    }

    /** Writes the whole stream to dest and closes the stream. */
    public static boolean copyStreamToFile(InputStream in, File dest) {
        return FileUtils.fileCopy(in, dest);
    }

    /** Writes the whole stream to dest and closes the stream. */
    public static boolean writeStreamToFile(InputStream in, File dest) {
        return FileUtils.fileCopy(in, dest);
    }

    public static boolean saveBitmap(Bitmap bitmap, String dir, String fileName, int quality) {
        return FileUtils.saveBitmap(bitmap, dir, fileName, quality);
    }
}
