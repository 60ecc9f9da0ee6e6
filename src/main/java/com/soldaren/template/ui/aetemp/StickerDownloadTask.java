/*
 * Downloads a zipped sticker package on its own thread, extracts it into a target directory and
 * reports each stage to a listener on the main thread. run() first reuses an existing target
 * directory when loadStickerInfo accepts it. Otherwise it clears that directory and prepares a
 * "-tmp" directory and a ".tmp" archive file beside the target path. downloadArchive fetches into
 * the archive file, then hands over to unzipArchive, which extracts into the temporary directory,
 * moves the result to the target path and validates it. Each notify method posts to the main
 * thread, where the matching dispatch method checks the listener again; cancel() sets a flag that
 * is checked between stages and while copying.
 */
package com.soldaren.template.ui.aetemp;

import com.soldaren.common.AppExecutors;
import com.soldaren.common.net.HttpRequest;
import com.soldaren.common.net.IDownSoftListener;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.template.model.StickerDetailInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 描述：素材下载线程
 */
public class StickerDownloadTask extends Thread {

    private static final String TAG = "StickerDownloadTask";

    private String sourceUrl;
    private String targetPath;
    /**
     * Written by cancel() from any thread and read by the download thread; volatile so the write
     * is seen there.
     */
    private volatile boolean cancelled = false;

    /**
     * Time of the last forwarded progress event; only notifyDownloadProgress reads or writes it.
     */
    private long lastProgressTime = 0;

    /**
     * 下载监听器
     */
    public abstract static class IStickerDownloadListener {
        /**
         * 开始下载
         */
        public void onDownloadStart(long fileSize) {
        }

        /**
         * 下载取消
         */
        public void onDownloadCancel() {
        }

        /**
         * 下载完成
         */
        public void onDownloadFinish() {
        }

        /**
         * 下载失败
         */
        public void onDownloadFailed(int errorCode) {
        }

        /**
         * 下载进度
         *
         * @param total   总大小
         * @param current 当前已下载大小
         */
        public void onDownloadProgress(long total, long current) {
        }

        /**
         * 解压开始
         */
        public void onUnZipStart() {
        }

        /**
         * 解压完成
         */
        public void onUnZipFinish(StickerDetailInfo stickerDetailInfo) {
        }

        /**
         * 解压失败
         */
        public void onUnZipFailed(int errorCode) {
        }
    }

    /**
     * All of its callbacks have empty bodies, so a subclass overrides only the events it needs.
     * They run on the main thread through the dispatch methods.
     */
    private IStickerDownloadListener listener;

    public StickerDownloadTask(String sourceUrl, String targetPath) {
        this.sourceUrl = sourceUrl;
        this.targetPath = targetPath;
    }

    /**
     * Only sets the flag, and the thread stops at its next check. During the transfer, that check
     * happens only inside the progress callback.
     */
    public void cancel() {
        cancelled = true;
    }


    /**
     * Each notify method drops its event when no listener is set and otherwise posts to the main
     * executor. The dispatch methods check again because the listener may change or be cleared
     * before the posted task runs.
     */
    public void notifyDownloadCancel() {
        if (listener != null) {
            AppExecutors.getInstance().mainThread().execute(this::dispatchDownloadCancel);
        }
    }

    public void notifyDownloadFailed(int errorCode) {
        if (listener != null) {
            AppExecutors.getInstance().mainThread().execute(() -> dispatchDownloadFailed(errorCode));
        }
    }

    public void notifyDownloadFinish() {
        if (listener != null) {
            AppExecutors.getInstance().mainThread().execute(this::dispatchDownloadFinish);
        }
    }

    /**
     * Progress events that arrive within 300 ms of the last forwarded one are dropped. Events at
     * t, t+100 and t+350 ms forward only t and t+350, so the final progress value may never reach
     * the listener.
     */
    public void notifyDownloadProgress(long total, long current) {
        if (listener == null) {
            return;
        }
        long nowTime = System.currentTimeMillis();
        if (nowTime - lastProgressTime < 300) {
            return;
        }
        lastProgressTime = nowTime;
        AppExecutors.getInstance().mainThread().execute(() -> dispatchDownloadProgress(total, current));
    }

    public void notifyDownloadStart(long fileSize) {
        if (listener != null) {
            AppExecutors.getInstance().mainThread().execute(() -> dispatchDownloadStart(fileSize));
        }
    }

    public void notifyUnZipFailed(int errorCode) {
        if (listener != null) {
            AppExecutors.getInstance().mainThread().execute(() -> dispatchUnZipFailed(errorCode));
        }
    }

    public void notifyUnZipFinish(StickerDetailInfo stickerDetailInfo) {
        if (listener != null) {
            AppExecutors.getInstance().mainThread().execute(() -> dispatchUnZipFinish(stickerDetailInfo));
        }
    }

    public void notifyUnZipStart() {
        if (listener != null) {
            AppExecutors.getInstance().mainThread().execute(this::dispatchUnZipStart);
        }
    }

    /**
     * 分发取消下载事件
     */
    private void dispatchDownloadCancel() {
        if (listener != null) {
            listener.onDownloadCancel();
        }
    }

    /**
     * 分发下载失败事件
     */
    private void dispatchDownloadFailed(int errorCode) {
        if (listener != null) {
            listener.onDownloadFailed(errorCode);
        }
    }

    /**
     * 分发下载完成事件
     */
    private void dispatchDownloadFinish() {
        if (listener != null) {
            listener.onDownloadFinish();
        }
    }

    /**
     * 分发下载进度事件
     *
     * @param total   总大小
     * @param current 当前已下载大小
     */
    private void dispatchDownloadProgress(long total, long current) {
        if (listener != null) {
            listener.onDownloadProgress(total, current);
        }
    }

    /**
     * 分发下载开始事件
     *
     * @param fileSize 文件大小
     */
    private void dispatchDownloadStart(long fileSize) {
        if (listener != null) {
            listener.onDownloadStart(fileSize);
        }
    }

    /**
     * 分发解压失败事件
     *
     * @param errorCode 错误码
     */
    private void dispatchUnZipFailed(int errorCode) {
        if (listener != null) {
            listener.onUnZipFailed(errorCode);
        }
    }

    /**
     * 分发解压完成事件
     *
     * @param stickerDetailInfo 解压后的素材包
     */
    private void dispatchUnZipFinish(StickerDetailInfo stickerDetailInfo) {
        if (listener != null) {
            listener.onUnZipFinish(stickerDetailInfo);
        }
    }

    /**
     * 分发解压开始事件
     */
    private void dispatchUnZipStart() {
        if (listener != null) {
            listener.onUnZipStart();
        }
    }

    /**
     * 读取素材包信息
     */
    private StickerDetailInfo loadStickerInfo(File dir) {
        // Returns null for a null directory, or when the StickerDetailInfo built from its path
        // reports itself unavailable. run() uses it as the cache check and unzipArchive as the
        // final validation.
        if (dir == null) {
            return null;
        }
        StickerDetailInfo stickerDetailInfo = new StickerDetailInfo(dir.toString(), true);
        if (!stickerDetailInfo.isAvailable()) {
            return null;
        }
        return stickerDetailInfo;
    }

    @Override
    public void run() {
        // 创建目标目录
        File targetDirTxtFile = new File(targetPath);
        // An existing target that passes loadStickerInfo is reported straight away as an unzip
        // finish, with no download events. An invalid one is deleted and fetched again.
        if (targetDirTxtFile.exists()) {
            StickerDetailInfo cacheStickerInfo = loadStickerInfo(targetDirTxtFile);
            if (cacheStickerInfo != null) {
                notifyUnZipFinish(cacheStickerInfo);
                return;
            } else {
                FileUtils.deleteFile(targetDirTxtFile);
            }
        }
        targetDirTxtFile.mkdirs();


        // 创建临时目录
        File tempDir = new File(targetPath + "-tmp");
        // Leftovers from an earlier interrupted run are cleared: the temporary directory is
        // recreated empty and the old archive file is deleted.
        if (tempDir.exists()) {
            FileUtils.deleteFile(tempDir);
        }
        tempDir.mkdirs();

        // 创建临时文件
        File tempFile = new File(targetPath + ".tmp");
        if (tempFile.exists()) {
            tempFile.delete();
        }

        // Last cancel check before the network transfer starts.
        if (cancelled) {
            notifyDownloadCancel();
            return;
        }
        downloadArchive(targetDirTxtFile, tempDir, tempFile);
    }

    private void downloadArchive(File targetDirTxtFile, File tempDir, File tempFile) {
        // A one-element array serves as a mutable stop flag: the anonymous listener can set it and
        // downloadFile can read it.
        Boolean[] stop = new Boolean[]{Boolean.FALSE};
        boolean download = HttpRequest.downloadFile(sourceUrl, tempFile.getPath(), 0, stop, new IDownSoftListener() {
            @Override
            public void onDownloadCancel() {
                notifyDownloadCancel();
            }

            @Override
            public void onDownloadFailed(int errorCode) {
                notifyDownloadFailed(errorCode);
            }

            @Override
            public void onDownloadFinish() {
                notifyDownloadFinish();
            }

            // Cancellation reaches the transfer only through this callback, by raising the stop
            // flag.
            @Override
            public void onDownloadProgress(long total, long current) {
                notifyDownloadProgress(total, current);
                if (cancelled) {
                    stop[0] = Boolean.TRUE;
                }
            }

            @Override
            public void onDownloadStart(long fileSize) {
                notifyDownloadStart(fileSize);
            }
        });
        // When downloadFile returns false, nothing is extracted and nothing more is reported from
        // this method.
        if (!download) {
            return;
        }
        unzipArchive(targetDirTxtFile, tempDir, tempFile);
    }

    private void unzipArchive(File targetDirTxtFile, File tempDir, File tempFile) {
        if (cancelled) {
            notifyDownloadCancel();
            return;
        }
        // Error code -1 means the archive file is missing after the download.
        if (!tempFile.exists()) {
            notifyUnZipFailed(-1);
            return;
        }
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }
        notifyUnZipStart();

        ZipInputStream zipInputStream = null;
        BufferedInputStream bufferedInputStream = null;
        BufferedOutputStream dest = null;
        FileOutputStream fos = null;
        ZipEntry entry;
        File childFile;
        try {
            zipInputStream = new ZipInputStream(new FileInputStream(tempFile));
            bufferedInputStream = new BufferedInputStream(zipInputStream);
            // Entries are read in stream order. Each cancel check returns early and leaves partial
            // files behind, which the next run() deletes; the finally block still closes the
            // streams.
            while ((entry = zipInputStream.getNextEntry()) != null) {
                if (cancelled) {
                    notifyDownloadCancel();
                    return;
                }
                // Only the last path component is kept, so the package is flattened into tempDir:
                // "pack/img/a.png" becomes "a.png". A directory entry such as "pack/" gives an
                // empty name, so childFile is tempDir itself and mkdirs changes nothing. Entries
                // with the same file name in different folders replace one another, because an
                // existing file is deleted before writing.
                int start = entry.getName().lastIndexOf("/");
                if (start < 0) {
                    start = entry.getName().lastIndexOf("\\");
                }
                String entryName;
                if (start >= 0) {
                    entryName = entry.getName().substring(start + 1);
                } else {
                    entryName = entry.getName();
                }

                childFile = new File(tempDir, entryName);
                if (!childFile.exists()) {
                    File parentDir = new File(childFile.getParent());
                    parentDir.mkdirs();
                }
                if (entry.isDirectory()) {
                    childFile.mkdirs();
                    continue;
                }
                if (childFile.exists() && childFile.isFile()) {
                    childFile.delete();
                }

                // write the current file to disk
                fos = new FileOutputStream(childFile);
                dest = new BufferedOutputStream(fos);

                int count;
                // ZipInputStream signals end of data at the end of each entry, so the loop below
                // copies only the current entry, in 2048-byte chunks.
                byte[] data = new byte[2048];
                // read/write from Zip to file
                while ((count = bufferedInputStream.read(data)) != -1) {
                    if (cancelled) {
                        notifyDownloadCancel();
                        return;
                    }
                    dest.write(data, 0, count);
                }
                // Closed per entry so each file is complete before the next one opens. The finally
                // block closes the last pair again and catches any IOException.
                dest.close();
                fos.close();
            }
            // FileUtils.rename receives the temporary directory as the source and the target path
            // as the destination. Whatever remains of the temporary directory is then deleted,
            // along with the archive file.
            FileUtils.rename(tempDir.getPath(), targetDirTxtFile.getPath());
            FileUtils.deleteFile(tempDir);
            tempFile.delete();

            // 读取素材包信息
            StickerDetailInfo stickerDetailInfo = loadStickerInfo(targetDirTxtFile);
            // The extracted directory is validated with loadStickerInfo; if it is not available,
            // error code -3 is reported.
            if (stickerDetailInfo != null) {
                notifyUnZipFinish(stickerDetailInfo);
            } else {
                notifyUnZipFailed(-3);
            }
        } catch (Exception e) {
            // Any exception while extracting or moving reports error code -2, and the streams are
            // closed in the finally block.
            e.printStackTrace();
            notifyUnZipFailed(-2);
        } finally {
            if (dest != null) {
                try {
                    dest.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bufferedInputStream != null) {
                try {
                    bufferedInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (zipInputStream != null) {
                try {
                    zipInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Events raised while the listener is null are dropped, not queued, so only events raised
     * after this call reach the new listener.
     */
    public void setDownloadListener(IStickerDownloadListener listener) {
        this.listener = listener;
    }
}
