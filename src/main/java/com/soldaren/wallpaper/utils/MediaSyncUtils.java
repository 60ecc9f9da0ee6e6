package com.soldaren.wallpaper.utils;

import android.os.Build;

import com.soldaren.common.AppExecutors;
import com.soldaren.common.log.DDLog;
import com.soldaren.wallpaper.kernel.UmengEvent;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 把下载到应用目录的图片、视频同步到存储目录，并扫描进系统相册
 */
public class MediaSyncUtils {
    private static final String TAG = "MediaSyncUtils";

    /**
     * 复制文件到目标位置，目标目录不存在时先创建
     *
     * @return 复制成功返回true
     */
    public static boolean copy2DestDir(File src, File dest) {
        if (src == null || dest == null || !src.exists() || !src.isFile()) {
            return false;
        }
        if (src.getAbsolutePath().equals(dest.getAbsolutePath())) {
            return true;
        }
        File parent = dest.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            DDLog.e(TAG, "copy2DestDir: mkdirs failed " + parent.getPath());
            return false;
        }
        try (InputStream in = new BufferedInputStream(new FileInputStream(src));
             OutputStream out = new BufferedOutputStream(new FileOutputStream(dest))) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) >= 0) {
                out.write(buffer, 0, len);
            }
            out.flush();
            return true;
        } catch (Exception e) {
            DDLog.e(TAG, "copy2DestDir: " + e.getMessage());
            // 删除复制了一半的文件
            dest.delete();
            return false;
        }
    }

    /**
     * 把下载的文件复制到存储目录并扫描进系统相册。
     * 分区存储（Android Q 及以上）下无法写入存储目录时，直接把下载的文件写入系统媒体库。
     *
     * @param src     下载的文件
     * @param dest    存储目录中的文件
     * @param isVideo 是否是视频
     * @param from    调用的位置，用于统计
     * @return 同步成功返回true
     */
    public static boolean copyDownFile2StorageSysMedia(File src, File dest, boolean isVideo, int from) {
        boolean success = false;
        if (src != null && src.exists()) {
            if (copy2DestDir(src, dest)) {
                CommonUtils.sysMediaScanFile(dest, isVideo);
                success = true;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                CommonUtils.sysMediaScanFile(src, isVideo);
                success = true;
            }
        }
        DDLog.d(TAG, "copyDownFile2StorageSysMedia from = " + from + " success = " + success);
        UmengEvent.logCopyDownFile2Storage(String.valueOf(from), String.valueOf(success));
        return success;
    }

    /**
     * 在后台线程中把已下载到 localPath 的资源同步到该资源的存储路径
     *
     * @param url       资源的地址，用于得到存储路径
     * @param localPath 下载的文件路径
     */
    public static void copyDownFile2StorageSysMedia(String url, String localPath, boolean isVideo, int from) {
        if (url == null || localPath == null) {
            return;
        }
        final String storagePath = isVideo ? CommonUtils.getVideoStoragePath(url) : CommonUtils.getImageStoragePath(url);
        AppExecutors.getInstance().diskIO().execute(() ->
                copyDownFile2StorageSysMedia(new File(localPath), new File(storagePath), isVideo, from));
    }
}
