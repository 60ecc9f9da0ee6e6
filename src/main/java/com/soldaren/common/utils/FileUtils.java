package com.soldaren.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;

import com.soldaren.common.log.DDLog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * 文件操作工具。路径参数为null或空时按"文件不存在"处理，不抛异常。
 */
public class FileUtils {
    private static final String TAG = "FileUtils";
    private static Context sContext;

    /** Keeps the application context, used for the base directory. */
    public static void init(Context context) {
        if (context != null) {
            sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    /** Same as {@link #init(Context)}. */
    public static void setConext(Context context) {
        init(context);
    }

    /**
     * The app's own directory on external storage (ending with "/"), or the internal files
     * directory when there is none. "" before init.
     */
    public static String getBaseDir() {
        if (sContext == null) {
            return "";
        }
        File dir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = sContext.getExternalFilesDir(null);
        }
        if (dir == null) {
            dir = sContext.getFilesDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }

    // ---------------------------------------------------------------------------------------------
    // 存在、创建、删除

    public static boolean fileExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static boolean fileExists(File file) {
        return file != null && file.exists();
    }

    public static boolean exists(String path) {
        return fileExists(path);
    }

    public static boolean isExist(String path) {
        return fileExists(path);
    }

    /** Creates the directory and its parents; true if it exists afterwards. */
    public static boolean createDir(String dir) {
        if (TextUtils.isEmpty(dir)) {
            return false;
        }
        File file = new File(dir);
        return file.isDirectory() || file.mkdirs();
    }

    public static boolean createDirectory(String dir) {
        return createDir(dir);
    }

    public static boolean mkdirs(String dir) {
        return createDir(dir);
    }

    /** Creates the parent directory of the given file path. */
    public static boolean createFileDir(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        File parent = new File(filePath).getParentFile();
        return parent == null || parent.isDirectory() || parent.mkdirs();
    }

    /** Creates the file (and its directory) if it does not exist; true if it exists afterwards. */
    public static boolean createFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        File file = new File(filePath);
        if (file.exists()) {
            return true;
        }
        createFileDir(filePath);
        try {
            return file.createNewFile();
        } catch (IOException e) {
            DDLog.e(TAG, "createFile: " + e.getMessage());
            return false;
        }
    }

    /** Creates (or truncates) the file with the given length, filled with zero bytes. */
    public static boolean createEmptyFile(String filePath, long size) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        createFileDir(filePath);
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(filePath, "rw");
            raf.setLength(Math.max(0, size));
            return true;
        } catch (IOException e) {
            DDLog.e(TAG, "createEmptyFile: " + e.getMessage());
            return false;
        } finally {
            IOUtils.closeQuietly(raf);
        }
    }

    /** Deletes a file, or a directory with everything in it. True if nothing is left. */
    public static boolean deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return deleteFile(new File(path));
    }

    public static boolean deleteFile(File file) {
        if (file == null) {
            return false;
        }
        if (!file.exists()) {
            return true;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        return file.delete();
    }

    /** Moves the file to newPath, replacing what is there; falls back to copy and delete. */
    public static boolean rename(String oldPath, String newPath) {
        if (TextUtils.isEmpty(oldPath) || TextUtils.isEmpty(newPath)) {
            return false;
        }
        File src = new File(oldPath);
        if (!src.exists()) {
            return false;
        }
        File dest = new File(newPath);
        if (src.getAbsolutePath().equals(dest.getAbsolutePath())) {
            return true;
        }
        createFileDir(newPath);
        if (dest.exists()) {
            deleteFile(dest);
        }
        if (src.renameTo(dest)) {
            return true;
        }
        if (src.isFile() && fileCopy(src, dest)) {
            src.delete();
            return true;
        }
        return false;
    }

    public static boolean rename(File file, String newPath) {
        return file != null && rename(file.getAbsolutePath(), newPath);
    }

    // ---------------------------------------------------------------------------------------------
    // 大小、名称

    /** Size in bytes of a file, or of everything under a directory; 0 if it does not exist. */
    public static long getDirSize(String path) {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        return getDirSize(new File(path));
    }

    public static long getDirSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getDirSize(child);
            }
        }
        return size;
    }

    /** The name after the last "/", e.g. "a.mp4" for "/x/a.mp4". */
    public static String getFileName(String path) {
        if (path == null) {
            return "";
        }
        int index = path.lastIndexOf('/');
        return index >= 0 ? path.substring(index + 1) : path;
    }

    /** The extension without the dot, e.g. "mp3" for "/x/a.mp3"; "" when there is none. */
    public static String getFileExtension(String path) {
        String name = getFileName(path);
        int index = name.lastIndexOf('.');
        return index >= 0 ? name.substring(index + 1) : "";
    }

    /** The path without the extension, e.g. "/x/a" for "/x/a.mp3". */
    public static String getFileNameWithoutSuffix(String path) {
        if (path == null) {
            return "";
        }
        int dot = path.lastIndexOf('.');
        int slash = path.lastIndexOf('/');
        return dot > slash ? path.substring(0, dot) : path;
    }

    /** The MD5 of the file's bytes as 32 lower-case hex digits, or null if it can't be read. */
    public static String getFileMD5(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            String hex = new BigInteger(1, digest.digest()).toString(16);
            while (hex.length() < 32) {
                hex = "0" + hex;
            }
            return hex;
        } catch (Exception e) {
            DDLog.e(TAG, "getFileMD5: " + e.getMessage());
            return null;
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // 读写

    /** Writes the text as UTF-8, replacing the file and creating its directory. */
    public static boolean writeString2SDCardFile(String path, String content) {
        if (TextUtils.isEmpty(path) || content == null) {
            return false;
        }
        createFileDir(path);
        OutputStream out = null;
        try {
            out = new FileOutputStream(path);
            out.write(content.getBytes(StandardCharsets.UTF_8));
            out.flush();
            return true;
        } catch (IOException e) {
            DDLog.e(TAG, "writeString2SDCardFile: " + e.getMessage());
            return false;
        } finally {
            IOUtils.closeQuietly(out);
        }
    }

    public static boolean writeFile(String path, String content) {
        return writeString2SDCardFile(path, content);
    }

    public static boolean saveFile(String path, String content) {
        return writeString2SDCardFile(path, content);
    }

    /** The file's text (UTF-8), or null if it can't be read. */
    public static String readString(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        try {
            return IOUtils.convertStreamToString(new FileInputStream(file));
        } catch (IOException e) {
            DDLog.e(TAG, "readString: " + e.getMessage());
            return null;
        }
    }

    public static String readStringFromSDCardFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        return readString(new File(path));
    }

    /** Copies src to dest, replacing it; true on success. */
    public static boolean fileCopy(File src, File dest) {
        if (src == null || !src.isFile() || dest == null) {
            return false;
        }
        try {
            return fileCopy(new FileInputStream(src), dest);
        } catch (IOException e) {
            DDLog.e(TAG, "fileCopy: " + e.getMessage());
            return false;
        }
    }

    public static boolean fileCopy(String srcPath, String destPath) {
        if (TextUtils.isEmpty(srcPath) || TextUtils.isEmpty(destPath)) {
            return false;
        }
        return fileCopy(new File(srcPath), new File(destPath));
    }

    /** Writes the whole stream to dest and closes the stream; true on success. */
    public static boolean fileCopy(InputStream in, File dest) {
        if (in == null || dest == null) {
            return false;
        }
        File parent = dest.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream out = null;
        try {
            out = new BufferedOutputStream(new FileOutputStream(dest));
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            DDLog.e(TAG, "fileCopy: " + e.getMessage());
            return false;
        } finally {
            IOUtils.closeQuietly(in);
            IOUtils.closeQuietly(out);
        }
    }

    /** Saves the bitmap as JPEG (PNG when the name ends with ".png") in dir/fileName. */
    public static boolean saveBitmap(Bitmap bitmap, String dir, String fileName, int quality) {
        if (bitmap == null || bitmap.isRecycled() || TextUtils.isEmpty(dir) || TextUtils.isEmpty(fileName)) {
            return false;
        }
        File file = new File(dir, fileName);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        Bitmap.CompressFormat format = fileName.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        OutputStream out = null;
        try {
            out = new BufferedOutputStream(new FileOutputStream(file));
            boolean ok = bitmap.compress(format, quality, out);
            out.flush();
            return ok;
        } catch (IOException e) {
            DDLog.e(TAG, "saveBitmap: " + e.getMessage());
            return false;
        } finally {
            IOUtils.closeQuietly(out);
        }
    }

    /** Saves with quality 100. */
    public static boolean saveBitmap(Bitmap bitmap, String dir, String fileName) {
        return saveBitmap(bitmap, dir, fileName, 100);
    }

    /** Unpacks the zip file into destDir; true when every entry was written. */
    public static boolean unzip(String zipPath, String destDir) {
        if (TextUtils.isEmpty(zipPath) || TextUtils.isEmpty(destDir)) {
            return false;
        }
        return unzip(new File(zipPath), new File(destDir));
    }

    public static boolean unzip(File zipFile, File destDir) {
        if (zipFile == null || !zipFile.isFile() || destDir == null) {
            return false;
        }
        try {
            ZipUtils.unzipFile(zipFile, destDir);
            return true;
        } catch (IOException e) {
            DDLog.e(TAG, "unzip: " + e.getMessage());
            return false;
        }
    }
}
