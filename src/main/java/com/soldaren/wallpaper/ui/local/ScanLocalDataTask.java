/*
 * Scans local media on a background thread and streams it to a listener in batches, newest items
 * first. run queries MediaStore for videos and images, and recursively lists files in a fixed set
 * of third-party app cache directories. It adds up the counts, then mergeScanResults interleaves
 * the three date-ordered sources and turns each entry into a WallpaperData or VideoData through
 * the emit methods. Every entry, kept or skipped, passes through sendScanMessage, which gathers
 * data into one pending Message and posts it to the WeakHandler at most once every 300 ms;
 * handleMsg then calls the listener. setForeground and destory change delivery while the scan
 * runs.
 */
package com.soldaren.wallpaper.ui.local;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Message;
import android.os.Process;
import android.provider.MediaStore;
import android.text.format.DateFormat;

import androidx.annotation.NonNull;

import com.soldaren.common.log.DDLog;
import com.soldaren.common.utils.CacheUtils;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.common.utils.WeakHandler;
import com.soldaren.wallpaper.data.file.cache.DirManager;
import com.soldaren.wallpaper.data.file.cache.EExternalFileDir;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.utils.CommonUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * 扫描本地的图片、视频以及短视频缓存，通过设置的 listener 把结果分批发送到前台。
 */

public class ScanLocalDataTask extends Thread implements WeakHandler.IHandler {
    /**
     * Message codes handled by handleMsg. For MSG_DATA, obj holds an ArrayList of items, arg1 the
     * total count and arg2 the running count.
     */
    private static final int MSG_START = 0;
    private static final int MSG_PROGRESS = 1;
    private static final int MSG_DATA = 2;
    private static final int MSG_FINISH = 3;
    private static final String LOG_TAG = ScanLocalDataTask.class.getSimpleName();

    // 图片
    public static final int PIC_SIZE_MIN = 0;// 存储图片最小值，不作为排序判定依据
    public static final int PIC_WIDTH_MIN = 400;// 存储图片最小值，不作为排序判定依据
    public static final int PIC_HEIGHT_MIN = 800;// 存储图片最小值，不作为排序判定依据
    public static final int PIC_SIZE_MAX = 5 * 1024 * 1024;// 图片最大

    // 视频
    public static final int VIDEO_SIZE_MIN = 0;// 存储视频的最小值，不作为排序判定依据
    /**
     * Together with VIDEO_SIZE_MIN, bounds SIZE in the upload-page video query. BETWEEN is
     * inclusive, so a video of exactly 0 bytes or exactly 100 MiB still matches.
     */
    public static final int VIDEO_SIZE_MAX = 100 * 1024 * 1024;// 视频体积最大

    /**
     * Duration bounds in milliseconds for the upload-page video query: 1,000 to 3,000,000 ms, that
     * is 1 s to 50 min.
     */
    public static final int VIDEO_DURATION_SHORT = 1 * 1000;// 视频时长最短（ms）
    public static final int VIDEO_DURATION_LONG = 50 * 60 * 1000;// 视频时长最长（ms）

    // 普通短视频：快手、火山、抖音
    public static final int SHORT_VIDEO_SIZE_MIN = 100;// 短视频体积最小（byte）
    /**
     * Together with the 100-byte minimum, bounds the size of files that listCandidateFiles takes
     * from the cache directories; both ends are inclusive.
     */
    public static final int SHORT_VIDEO_SIZE_MAX = 100 * 1024 * 1024;// 短视频体积最大

    // 快手目录
    public static final String SHORT_VIDEO_PATH_KS = "Android/data/com.smile.gifmaker/cache/.video_cache";
    // 火山小视频目录
    public static final String SHORT_VIDEO_PATH_HS = "Android/data/com.ss.android.ugc.live/cache/video";
    // 抖音目录
    public static final String SHORT_VIDEO_PATH_DY = "Android/data/com.ss.android.ugc.aweme/cache/cache";
    // 抖音新目录
    public static final String SHORT_VIDEO_PATH_DY_V2 = "Android/data/com.ss.android.ugc.aweme/cache/cachev2";
    // 最右目录
    public static final String SHORT_VIDEO_PATH_ZY = "Android/data/cn.xiaochuankeji.tieba/cache/video-cache";

    /**
     * Path prefixes to leave out. They become NOT LIKE prefix filters in both MediaStore queries
     * and startsWith checks on file paths.
     */
    private List<String> excludeDirs;
    /**
     * Bit flags: a clear bit 0 requests videos and a clear bit 1 requests images; see run.
     */
    private int scanType;
    /**
     * When false, both queries add NOT LIKE filters for this app's storage home and for the
     * com.soldaren.videodesk home.
     */
    private boolean containWallpaperCache;// 是否包含本应用的缓存

    /**
     * When true, the queries keep only image/jpeg or video/mp4 rows, and the short-video cache
     * directories are not scanned.
     */
    private boolean isOriginal;// 查询原视频、原创图片
    /**
     * Upload mode adds size and duration filters to the queries. It also makes the emit methods
     * skip paths already in the upload list or inside this app's storage.
     */
    private boolean uploadPage;

    /**
     * Held weakly. Once destory clears it or the activity is collected, queries return null,
     * sendScanMessage drops messages and the merge loop stops.
     */
    private WeakReference<Activity> activityRef;
    private ScanListener listener;
    /**
     * While false, data builds up in pendingMessage instead of being posted, and MSG_START and
     * MSG_PROGRESS are dropped.
     */
    private boolean foreground;
    private WeakHandler handler;
    /**
     * Items the caller already shows. An entry that matches one of them, by the data classes'
     * equals, still counts for progress but is not sent again. The list is kept by reference.
     */
    private List<BaseData> excludeData;
    /**
     * Time of the last posted data batch, used for the 300 ms throttle.
     */
    private long lastSendTime = 0;
    /**
     * A finish message held back because it arrived while in the background; setForeground posts
     * it.
     */
    private Message tempMessage;
    /**
     * The batch being built. Each MSG_DATA call appends its item to obj and overwrites arg1 and
     * arg2, so a posted batch carries the latest progress.
     */
    private Message pendingMessage;


    /**
     * Defaults: include this app's cache, upload mode off, in the foreground. The user GIF
     * directory from DirManager is added to the exclusion list. Only a weak reference to the
     * activity is kept.
     */
    public ScanLocalDataTask(@NonNull Activity activity, int type) {
        handler = new WeakHandler(this);
        activityRef = new WeakReference<>(activity);
        scanType = type;
        containWallpaperCache = true;
        uploadPage = false;
        foreground = true;
        excludeDirs = new ArrayList<>();
        excludeDirs.add(DirManager.getInstance().getExternalFileDir(EExternalFileDir.USER_GIF));
    }

    /**
     * 发送扫描结果到前台
     */
    private void sendScanMessage(int what, int arg1, int arg2, BaseData data) {
        // After destory the handler is null, so late calls from the scanning thread do nothing.
        if (handler == null) {
            return;
        }
        if (activityRef == null || activityRef.get() == null) {
            return;
        }
        // A null item only updates the progress fields. A batch made only of skipped entries has a
        // null obj when posted, and handleMsg ignores it.
        if (what == MSG_DATA) {
            if (pendingMessage == null) {
                pendingMessage = handler.obtainMessage();
            }
            if (data != null) {
                if (!(pendingMessage.obj instanceof ArrayList)) {
                    pendingMessage.obj = new ArrayList<BaseData>();
                }
                ((ArrayList<BaseData>) pendingMessage.obj).add(data);
            }
            pendingMessage.what = what;
            pendingMessage.arg1 = arg1;
            pendingMessage.arg2 = arg2;
            long currentTime = System.currentTimeMillis();
            // Example: with lastSendTime 1000, an item at 1200 ms waits in the batch. At 1310 ms
            // the gap is 310, so both items go out in one message. In the background nothing is
            // posted here and the batch keeps growing.
            if (foreground && currentTime - lastSendTime > 300) {// 最多 300ms 发送一次数据
                lastSendTime = currentTime;
                handler.sendMessage(pendingMessage);
                pendingMessage = null;
            }
        } else if (foreground) {
            // The pending batch is flushed before FINISH, so the listener gets the last items
            // before onFinish.
            if (what == MSG_FINISH && pendingMessage != null) {
                //前台状态下需要将最后一条数据发出去
                handler.sendMessage(pendingMessage);
                pendingMessage = null;
            }
            handler.obtainMessage(what, arg1, arg2).sendToTarget();
        } else if (what == MSG_FINISH) {
            //对于finish 信息，即使进到后台也强制发送消息，但会临时缓存。
            tempMessage = handler.obtainMessage();
            tempMessage.what = what;
            tempMessage.arg1 = arg1;
            tempMessage.arg2 = arg2;
            tempMessage.obj = data;
        }
    }

    // 在子目录图片中查找文件
    private List<File> listCandidateFiles(String dirPath) {
        if (dirPath == null) {
            return new ArrayList<>();
        }
        List<File> fileList = new ArrayList<>();
        File dirObj = new File(dirPath);
        if (dirObj.isFile()) {
            if (dirObj.length() >= SHORT_VIDEO_SIZE_MIN && dirObj.length() <= SHORT_VIDEO_SIZE_MAX && !dirObj.getAbsolutePath().endsWith(".download")) {
                if (!isExcludedDir(dirObj.getAbsolutePath())) {
                    fileList.add(dirObj);
                }
            }
            return fileList;
        }

        File[] files = dirObj.listFiles();
        // 当目录没有读取权限时，可能返回null，此时直接返回就好。
        if (files == null) {
            return fileList;
        }

        // Recursion depth follows the depth of the directory tree.
        for (File file : files) {
            fileList.addAll(listCandidateFiles(file.getAbsolutePath()));
        }
        return fileList;
    }

    /**
     * 判断给出的path是否在本应用的内部存储中
     *
     * @param path 文件路径
     * @return 路径在本应用的内部存储空间中，返回 true，否则返回 false。
     */
    private boolean isInAppStorage(String path) {
        if(path == null) {
            return false;
        }

        // Substring match, not prefix: any path that contains either home directory string counts
        // as inside.
        String wallpaper = DirManager.getInstance().getStorageHomeDir();
        String video = DirManager.getInstance().getStorageHomeDir("com.soldaren.videodesk");
        boolean inside = false;
        // A home directory that StringUtils reports as empty is not tested.
        if(!StringUtils.isEmpty(wallpaper)) {
            inside = path.contains(wallpaper);
        }
        if(!StringUtils.isEmpty(video)) {
            inside |= path.contains(video);
        }

        return inside;
    }


    /**
     * Prefix test of dir against each non-null exclusion entry. A null dir or an empty list means
     * not excluded.
     */
    private boolean isExcludedDir(String dir) {
        if (dir == null) {
            return false;
        } else if (excludeDirs.size() > 0) {
            boolean excluded = false;
            for (String excludeDir : excludeDirs) {
                if (excludeDir == null) {
                    continue;
                } else if (dir.startsWith(excludeDir)) {
                    excluded = true;
                    break;
                }
            }
            return excluded;
        } else {
            return false;
        }
    }

    /**
     * Returns null when the activity is gone or the query throws; run then counts no images.
     */
    private Cursor queryImages() {
        if (activityRef == null || activityRef.get() == null) {
            return null;
        }
        Uri selectUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] columns = new String[]{MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media._ID,
                MediaStore.Images.Media.TITLE, MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT};
        StringBuilder selectionBuilder = new StringBuilder();
        List<String> selectionValue = new ArrayList<>();
        // Each exclusion adds one placeholder clause and one argument, in the same order, so the ?
        // marks and selectionValue stay aligned.
        if (excludeDirs.size() > 0) {
            for (String dir : excludeDirs) {
                if (selectionBuilder.length() != 0) {
                    selectionBuilder.append(" AND ");
                }
                selectionBuilder.append(MediaStore.Images.Media.DATA + " NOT LIKE ?");
                selectionValue.add(dir + "%");// 不能用 *，因为不是shell脚本。并且不能包含在前面
            }
        }

        if (!containWallpaperCache) {
            // 不包含本应用的缓存
            if (selectionBuilder.length() != 0) {
                selectionBuilder.append(" AND ");
            }
            selectionBuilder.append(MediaStore.Images.Media.DATA + " NOT LIKE ?");
            selectionValue.add(DirManager.getInstance().getStorageHomeDir() + "%");
            selectionBuilder.append(" AND ");
            selectionBuilder.append(MediaStore.Images.Media.DATA + " NOT LIKE ?");
            selectionValue.add(DirManager.getInstance().getStorageHomeDir("com.soldaren.videodesk") + "%");
        }
        if (uploadPage) {
            if (selectionBuilder.length() != 0) {
                selectionBuilder.append(" AND ");
            }
            selectionBuilder.append("(" + MediaStore.Images.Media.SIZE + " <= " + PIC_SIZE_MIN + " OR " + MediaStore.Images.Media.SIZE + " >= " + PIC_SIZE_MIN + ")");
        }

        if (isOriginal) {// 只查询原创
            if (selectionBuilder.length() != 0) {
                selectionBuilder.append(" AND ");
            }
            // The upload-mode clause above embeds literal numbers and adds no argument, so only
            // this clause and the NOT LIKE clauses consume selectionValue entries.
            selectionBuilder.append(MediaStore.Images.Media.MIME_TYPE + "=?");
            selectionValue.add("image/jpeg");
        }
        try {
            // An empty builder and an empty list become null, which the resolver treats as no
            // filter. Example: one exclusion dir with containWallpaperCache false gives three NOT
            // LIKE clauses joined by AND, and three arguments each ending in %.
            String selection = selectionBuilder.length() == 0 ? null : selectionBuilder.toString();
            String[] selectionArgs = selectionValue.size() == 0 ? null : selectionValue.toArray(new String[]{});
            // Newest first by DATE_ADDED, in seconds; mergeScanResults relies on this order.
            return CommonUtils.getAppContext().getContentResolver().query(selectUri, columns, selection, selectionArgs, MediaStore.Images.Media.DATE_ADDED + " DESC");
        } catch (Exception e) {
            DDLog.e(LOG_TAG, "queryImage: " + e.getMessage());
            return null;
        }
    }

    /**
     * 查询所有的短视频文件
     */
    private List<File> scanShortVideoFiles() {
        // Returns an empty list when external storage is not mounted.
        String dir = null;
        //判断SD卡是正常挂载
        if (DirManager.hasSDCardMounted()) {
            dir = Environment.getExternalStorageDirectory().toString();
        }
        
        if (dir == null) {
            return new ArrayList<>();
        }
        
        // These paths are relative to the external storage root. Each is passed to isExcludedDir
        // in this relative form before it is joined to the root.
        List<String> shortCutDirs = new ArrayList<>(Arrays.asList(
                "Android/data/com.smile.gifmaker/cache/.video_cache",
                "Android/data/com.ss.android.ugc.live/cache/video",
                "Android/data/com.ss.android.ugc.aweme/cache/cache",
                "Android/data/com.ss.android.ugc.aweme/cache/cachev2",
                "Android/data/cn.xiaochuankeji.tieba/cache/video-cache"));
        List<File> scanFiles = new ArrayList<>();
        for (String shortCutDir : shortCutDirs) {
            if (!isExcludedDir(shortCutDir)) {
                List<File> fileList = listCandidateFiles(dir + "/" + shortCutDir);
                scanFiles.addAll(fileList);
            }
        }

        // 按照最后修改时间进行排序
        Collections.sort(scanFiles, (file1, file2) -> {
            try {
                if (file1.lastModified() == file2.lastModified()) {
                    return 0;
                } else if (file1.lastModified() >= file2.lastModified()) {
                    return -1;// 将最近修改的排在前面
                } else {
                    return 1;
                }
            } catch (Exception e) {
                DDLog.e(LOG_TAG, "compare: " + e.getMessage());
                return 1;
            }
        });
        return scanFiles;
    }

    /**
     * Same structure as queryImages, over the video table, with a DURATION column. Returns null
     * when the activity is gone or the query throws.
     */
    private Cursor queryVideos() {
        if (activityRef == null || activityRef.get() == null) {
            return null;
        }
        Uri selectUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String[] columns = new String[]{MediaStore.Video.Media.DATE_ADDED, MediaStore.Video.Media._ID,
                MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.DATA, MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.DURATION};

        StringBuilder selectionBuilder = new StringBuilder();
        List<String> selectionValue = new ArrayList<>();
        if (excludeDirs.size() > 0) {
            for (String dir : excludeDirs) {
                if (selectionBuilder.length() != 0) {
                    selectionBuilder.append(" AND ");
                }
                selectionBuilder.append(MediaStore.Video.Media.DATA + " NOT LIKE ?");
                selectionValue.add(dir + "%");// 不能用 *，因为不是shell脚本。并且不能包含在前面
            }
        }

        if (!containWallpaperCache) {
            // 不包含本应用的缓存
            if (selectionBuilder.length() != 0) {
                selectionBuilder.append(" AND ");
            }
            selectionBuilder.append("" + MediaStore.Video.Media.DATA + " NOT LIKE ?");
            selectionValue.add(DirManager.getInstance().getStorageHomeDir() + "%");

            selectionBuilder.append(" AND ");
            selectionBuilder.append(MediaStore.Video.Media.DATA + " NOT LIKE ?");
            selectionValue.add(DirManager.getInstance().getStorageHomeDir("com.soldaren.videodesk") + "%");
        }
        // Upload mode adds inclusive size and duration bounds as literal numbers, so no
        // placeholder argument is needed.
        if (uploadPage) {
            if (selectionBuilder.length() != 0) {
                selectionBuilder.append(" AND ");
            }
            selectionBuilder.append(MediaStore.Video.Media.SIZE + " BETWEEN " + VIDEO_SIZE_MIN + " AND " + VIDEO_SIZE_MAX + " AND " + MediaStore.Video.Media.DURATION + " BETWEEN " + VIDEO_DURATION_SHORT + " AND " + VIDEO_DURATION_LONG);
        }

        if (isOriginal) {// 只查询原创
            if (selectionBuilder.length() != 0) {
                selectionBuilder.append(" AND ");
            }
            selectionBuilder.append(MediaStore.Video.Media.MIME_TYPE + "=?");
            // Original mode keeps only mp4 rows, just as images keep only image/jpeg.
            selectionValue.add("video/mp4");
        }

        try {
            String selection = selectionBuilder.length() == 0 ? null : selectionBuilder.toString();
            String[] selectionArgs = selectionValue.size() == 0 ? null : selectionValue.toArray(new String[]{});
            return CommonUtils.getAppContext().getContentResolver().query(selectUri, columns, selection, selectionArgs, MediaStore.Video.Media.DATE_ADDED + " DESC");
        } catch (Exception e) {
            DDLog.e(LOG_TAG, "queryVideo: " + e.getMessage());
            return null;
        }
    }

    /**
     * Three-way merge of newest-first sources. Each round takes the source with the largest
     * current date in seconds, emits one item and advances that source. Ties go to the video
     * cursor, then short videos, then images. Example: videos at 100 and 50, one short video
     * modified at 80,000 ms (80 s), one image at 90. Output order: video 100, image 90, short 80,
     * video 50.
     */
    private void mergeScanResults(Cursor videoCursor, List<File> shortVideoList, Cursor imageCursor, int totalSize) {
        long imageDate = 0, videoDate = 0, shortVideoDate = 0;// 最新的图片时间,视频时间
        if (videoCursor != null) {
            // A date of 0 marks an empty or used-up source, so it loses every comparison against a
            // source that still has a positive date.
            videoCursor.moveToFirst();
            videoDate = videoCursor.isAfterLast() ? 0 : videoCursor.getLong(videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_ADDED));
        }
        if (shortVideoList != null && shortVideoList.size() > 0) {
            shortVideoDate = shortVideoList.get(0).lastModified() / 1000;// shortVideoList 是按照 last modify 的时间进行排序的
        }
        if (imageCursor != null) {
            imageCursor.moveToFirst();
            if (!imageCursor.isAfterLast()) {
                imageDate = imageCursor.getLong(imageCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED));
                // The first row's height, width and size are read only for debug logging.
                long height = imageCursor.getLong(imageCursor.getColumnIndexOrThrow(MediaStore.Images.Media.HEIGHT));
                long width = imageCursor.getLong(imageCursor.getColumnIndexOrThrow(MediaStore.Images.Media.WIDTH));
                long size = imageCursor.getLong(imageCursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE));
                DDLog.d(LOG_TAG,"scanData: height = " + height);
                DDLog.d(LOG_TAG,"scanData: width = " + width);
                DDLog.d(LOG_TAG,"scanData: size = " + size);
            }
        }

        int sendCount = 0;

        // Runs exactly totalSize rounds, one for each counted entry; an entry that is skipped
        // still uses up its round.
        while (sendCount < totalSize) {
            if (activityRef == null || activityRef.get() == null) {
                // activity已被回收，此时应该立即退出
                return;
            }
            sendCount++;

            // 在imageCursor，videoCursor, shortVideoDate这三个时间里找到最大的时间，然后取出对应的对象
            if (videoCursor != null && videoDate >= shortVideoDate && videoDate >= imageDate) {
                // The isAfterLast check covers a round where the video cursor wins a tie of zeros
                // after it is used up.
                if (!videoCursor.isAfterLast()) {
                    emitVideoRow(videoCursor, sendCount, totalSize);
                }
                videoCursor.moveToNext();
                videoDate = videoCursor.isAfterLast() ? 0 : videoCursor.getLong(videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_ADDED));
            } else if (shortVideoDate >= videoDate && shortVideoDate >= imageDate) {
                if (shortVideoList != null && shortVideoList.size() > 0) {
                    File shortVideoFile = shortVideoList.get(0);
                    emitVideoFile(shortVideoFile, sendCount, totalSize);
                    shortVideoList.remove(0);
                }
                shortVideoDate = (shortVideoList != null && shortVideoList.size() > 0) ? shortVideoList.get(0).lastModified() / 1000 : 0;
            } else {
                if (imageCursor != null) {
                    emitImage(imageCursor, sendCount, totalSize);
                    imageCursor.moveToNext();
                    imageDate = imageCursor.isAfterLast() ? 0 : imageCursor.getLong(imageCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED));
                }
            }
        }
    }

    /**
     * Builds one WallpaperData from the current image row, without moving the cursor. It sends a
     * progress-only MSG_DATA instead when the file is missing, when upload mode rejects it, or
     * when the item is in excludeData. Every path sends exactly one message, so progress always
     * advances.
     */
    private void emitImage(Cursor imageCursor, int progress, int totalSize) {
        String path = imageCursor.getString(imageCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
        long fileSize = imageCursor.getLong(imageCursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE));
        if (!FileUtils.fileExists(path)) {
            sendScanMessage(MSG_DATA, totalSize, progress, null);
            return;
        }
        if (uploadPage) {
            // Upload mode skips files already chosen for upload and this app's own files.
            if (AppDepend.Ins.provideDataManager().getUploadPath().contains(path)) {
                sendScanMessage(MSG_DATA, totalSize, progress, null);
                return;
            }
            if(isInAppStorage(path)) {
                sendScanMessage(MSG_DATA, totalSize, progress, null);
                return;
            }
        }
        String title = imageCursor.getString(imageCursor.getColumnIndexOrThrow(MediaStore.Images.Media.TITLE));
        long width = imageCursor.getLong(imageCursor.getColumnIndexOrThrow(MediaStore.Images.Media.WIDTH));
        long height = imageCursor.getLong(imageCursor.getColumnIndexOrThrow(MediaStore.Images.Media.HEIGHT));
        int dataId = CacheUtils.generateLocalDataID(path);// 唯一性不能完全保证，只是重复的概率较低
        WallpaperData wallpaperData = new WallpaperData();
        wallpaperData.setDataid(dataId);
        wallpaperData.setName(title);
        wallpaperData.thumblink = path;// 直接使用本地路径
        wallpaperData.localPath = path;
        wallpaperData.url = path;

        wallpaperData.size_in_byte = (int) fileSize;
        wallpaperData.width = (int) width;
        wallpaperData.height = (int) height;
        wallpaperData.original = false;
        if (excludeData != null && excludeData.contains(wallpaperData)) {
            sendScanMessage(MSG_DATA, totalSize, progress, null);// 之前已添加到列表，这里不需要添加
        } else {
            sendScanMessage(MSG_DATA, totalSize, progress, wallpaperData);
        }
    }

    /**
     * Builds a VideoData from a cache file. With no media row, the date comes from lastModified,
     * duration and _id are 0, and from tags the source directory. An empty or missing file only
     * advances progress.
     */
    private void emitVideoFile(File shortVideoFile, int progress, int totalSize) {
        String path = shortVideoFile.getAbsolutePath();
        long fileSize = shortVideoFile.length();
        if (fileSize <= 0 || !FileUtils.fileExists(path)) {
            sendScanMessage(MSG_DATA, totalSize, progress, null);
            return;
        }
        if (uploadPage) {
            if (AppDepend.Ins.provideDataManager().getUploadPath().contains(path)) {
                sendScanMessage(MSG_DATA, totalSize, progress, null);
                return;
            }
            if(isInAppStorage(path)) {
                sendScanMessage(MSG_DATA, totalSize, progress, null);
                return;
            }
        }
        String title = shortVideoFile.getName();
        long lastModifiedDate = shortVideoFile.lastModified() / 1000;// 转换成秒
        int dataId = CacheUtils.generateLocalDataID(path);// 唯一性不能完全保证，只是重复的概率较低
        VideoData videoData = new VideoData();
        videoData.setDataid(dataId);
        videoData.setName(title);
        videoData.thumb_url = null;
        videoData.path = path;
        videoData.url = path;
        videoData.has_sound = true;
        videoData.size_in_byte = (int) fileSize;
        videoData._id = 0;
        // Seconds are multiplied back to milliseconds, which drops sub-second precision.
        // DateFormat formats in the device's default time zone.
        videoData.upload_date = DateFormat.format("yyyy-MM-dd HH:mm:ss", new Date(lastModifiedDate * 1000)).toString();
        videoData.duration = 0;
        videoData.original = false;
        // Checked in this order; a path that matches none leaves from unset.
        if (path.contains(SHORT_VIDEO_PATH_KS)) {
            videoData.from = "ks";
        } else if (path.contains(SHORT_VIDEO_PATH_HS)) {
            videoData.from = "hs";
        } else if (path.contains(SHORT_VIDEO_PATH_DY) || path.contains(SHORT_VIDEO_PATH_DY_V2)) {
            videoData.from = "dy";
        } else if (path.contains(SHORT_VIDEO_PATH_ZY)) {
            videoData.from = "zy";
        }
        if (excludeData != null && excludeData.contains(videoData)) {
            sendScanMessage(MSG_DATA, totalSize, progress, null);// 之前已添加到列表，这里不需要添加
        } else {
            sendScanMessage(MSG_DATA, totalSize, progress, videoData);
        }
    }

    /**
     * Builds a VideoData from the current video row, without moving the cursor; mergeScanResults
     * moves it. Rows with a missing file or zero size only advance progress.
     */
    private void emitVideoRow(Cursor videoCursor, int progress, int totalSize) {
        String path = videoCursor.getString(videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
        long fileSize = videoCursor.getLong(videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));

        if (!FileUtils.fileExists(path) || fileSize == 0) {
            sendScanMessage(MSG_DATA, totalSize, progress, null);
            return;
        }
        if (uploadPage) {
            if (AppDepend.Ins.provideDataManager().getUploadPath().contains(path)) {
                sendScanMessage(MSG_DATA, totalSize, progress, null);
                return;
            }
            if(isInAppStorage(path)) {
                sendScanMessage(MSG_DATA, totalSize, progress, null);
                return;
            }
        }
        String title = videoCursor.getString(videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
        long dateAdded = videoCursor.getLong(videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_ADDED));
        long duration = videoCursor.getLong(videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));// ms
        long videoId = videoCursor.getLong(videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
        int dataId = CacheUtils.generateLocalDataID(path);// 唯一性不能完全保证，只是重复的概率较低

        VideoData videoData = new VideoData();
        videoData.setDataid(dataId);
        videoData.setName(title);
        videoData.thumb_url = null;
        videoData.path = path;
        videoData.url = path;
        videoData.has_sound = true;
        videoData._id = videoId;
        videoData.size_in_byte = (int) fileSize;
        // DATE_ADDED is in seconds, so it is multiplied by 1000 for Date.
        videoData.upload_date = DateFormat.format("yyyy-MM-dd HH:mm:ss", new Date(dateAdded * 1000)).toString();
        videoData.duration = (int) duration;
        videoData.original = false;
        if (excludeData != null && excludeData.contains(videoData)) {
            sendScanMessage(MSG_DATA, totalSize, progress, null);// 之前已添加到列表，这里不需要添加
        } else {
            sendScanMessage(MSG_DATA, totalSize, progress, videoData);
        }
    }


    /**
     * Drops the activity, handler and listener. The scanning thread then stops at its next check
     * and queued messages are discarded. run still closes its cursors after the merge returns.
     */
    public void destory() {
        activityRef = null;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        listener = null;
    }

    /**
     * Runs on the handler's thread and forwards each code to the listener. Batches with a null
     * obj, which hold only skipped entries, are ignored.
     */
    @Override
    public void handleMsg(Message msg) {
        if (listener == null) {
            return;
        }
        switch (msg.what) {
            case MSG_START:
                listener.onStart();
                break;
            case MSG_PROGRESS:
                listener.onProgress(msg.arg1);
                break;
            case MSG_DATA:
                if (msg.obj != null) {
                    listener.onData((ArrayList<BaseData>) msg.obj, msg.arg1, msg.arg2);
                }
                break;
            case MSG_FINISH:
                listener.onFinish();
                break;
        }
    }

    @Override
    public void run() {
        // 设置线程的优先级为后台优先级
        Process.setThreadPriority(Process.THREAD_PRIORITY_LOWEST);
        // START is dropped if the task is already in the background.
        sendScanMessage(MSG_START, 0, 0, null);
        Cursor videoCursor = null;
        List<File> shortVideoFiles = null;

        // scanType 的第 0 位为 0 时扫描视频
        if((scanType | 0xfe) == 0xfe) {
            videoCursor = queryVideos();
            if(!isOriginal) {// 原创视频只扫描系统数据库
                shortVideoFiles = scanShortVideoFiles();
            }
        }

        Cursor imageCursor = null;
        // scanType 的第 1 位为 0 时扫描图片
        if ((scanType | 0xfd) == 0xfd) {
            imageCursor = queryImages();
        }

        // The sum of all counts. It is both the total sent in progress messages and the number of
        // rounds the merge runs.
        int totalSize = 0;
        if (videoCursor != null) {
            totalSize += videoCursor.getCount();
        }
        if (shortVideoFiles != null) {
            totalSize += shortVideoFiles.size();
        }
        if (imageCursor != null) {
            totalSize += imageCursor.getCount();
        }
        // arg1 carries the total, which handleMsg passes to onProgress.
        sendScanMessage(MSG_PROGRESS, totalSize, 0, null);
        mergeScanResults(videoCursor, shortVideoFiles, imageCursor, totalSize);
        // Cursors are closed even when the merge returned early; the short-video list needs no
        // closing.
        if (imageCursor != null) {
            imageCursor.close();
        }
        if (videoCursor != null) {
            videoCursor.close();
        }
        // In the foreground this flushes any pending batch first; in the background it is held for
        // setForeground.
        sendScanMessage(MSG_FINISH, 0, 0, null);
    }

    /**
     * These setters write plain fields that the scanning thread reads, so they take effect from
     * the first query only if called before start.
     */
    public void setContainWallpaperCache(boolean containWallpaperCache) {
        this.containWallpaperCache = containWallpaperCache;
    }

    public void setExcludeData(List<BaseData> excludeData) {
        this.excludeData = excludeData;
    }

    /**
     * Flushes only when a finish is waiting: coming back to the foreground then posts the pending
     * batch, then the held FINISH. With no finish held, a pending batch waits for the next data or
     * finish message.
     */
    public void setForeground(boolean isForeground) {
        if (foreground == isForeground) {
            return;
        }
        foreground = isForeground;
        if (tempMessage == null) {//说明fragment不在后台或此时finish还没触发
            return;
        }
        if (handler == null) {
            return;
        }
        if (pendingMessage != null) {
            handler.sendMessage(pendingMessage);
            pendingMessage = null;
        }
        if (tempMessage != null) {
            handler.sendMessage(tempMessage);
            tempMessage = null;
        }
    }

    public void setOriginal(boolean original) {
        isOriginal = original;
    }

    public void setScanLocalDataListener(ScanListener listener) {
        this.listener = listener;
    }

    public void setUploadPage(boolean uploadPage) {
        this.uploadPage = uploadPage;
    }

    /**
     * Callbacks that run on the handler's thread; only onData must be implemented. onData gets a
     * batch of items, the total count and the number of entries processed so far.
     */
    abstract static class ScanListener {
        void onStart() {
        }

        void onProgress(int totalProgress) {
        }

        abstract void onData(ArrayList<BaseData> dataList, int totalProgress, int progress);

        void onFinish() {
        }

        /**
         * Appends the count in parentheses: message "Found" with 12 gives "Found(12)". Does
         * nothing when there is no app context.
         */
        void showToast(String message,int totalCount) {
            if(CommonUtils.getAppContext() != null) {
                ToastUtils.showShort(message + "("+totalCount + ")");
            }
        }

    }
}
