/*
 * Runs a background worker that fills in the thumbnail path and duration of local videos and
 * announces each finished item with an event_local_video_changed event. Callers start the thread,
 * feed it through addData and stop it with cancel. Each item first passes through queryQueue,
 * where an existing MediaStore thumbnail and a cached LocalVideo row are tried. Items still
 * lacking an existing thumbnail file or a positive duration move to createQueue, where a thumbnail
 * is generated, the duration is read from the file and a row is inserted. queryQueue is drained
 * before any createQueue item, and the thread waits on its own monitor while both queues are
 * empty.
 */
package com.soldaren.wallpaper.ui.local;

import android.content.ContentResolver;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.provider.MediaStore;

import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.utils.FileProviderUtils;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.wallpaper.data.db.GreenDaoManager;
import com.soldaren.wallpaper.data.db.greendao.table.LocalVideo;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtils;

import java.io.File;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class VideoProcessThread extends Thread {
    private static final String TAG = VideoProcessThread.class.getSimpleName();
    /**
     * Concurrent queues, because addData offers items from the caller's thread while run polls
     * them on this one.
     */
    private final Queue<VideoData> queryQueue;
    private final Queue<VideoData> createQueue;

    /**
     * Written only by cancel while holding the monitor; run checks it before each item, so a
     * cancel takes effect after the current item finishes.
     */
    private boolean cancelled;

    public VideoProcessThread() {
        queryQueue = new ConcurrentLinkedQueue<>();
        createQueue = new ConcurrentLinkedQueue<>();

        cancelled = false;
    }

    /**
     * notify wakes run if it is waiting; holding the monitor here pairs with the locked check in
     * run, so the wake-up cannot be missed.
     */
    public synchronized void addData(VideoData data) {
        queryQueue.add(data);
        notify();
    }

    public synchronized void cancel(){
        cancelled = true;
        notify();
    }

    /**
     * Returns the first MediaStore thumbnail row for the given video id, but only if that file
     * exists on disk; no row, a missing file or any exception gives null, and the cursor is closed
     * in every case.
     */
    private String queryThumbnailPath(long id) {
        Cursor cursor = null;
        try {
            ContentResolver resolver = CommonUtils.getAppContext().getContentResolver();

            cursor = resolver.query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                    new String[]{ MediaStore.Images.Thumbnails.DATA }, "video_id=" + id,null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Thumbnails.DATA));
                if(FileUtils.fileExists(path))
                    return path;
            }
            return null;
        } catch (Exception e) {
            DDLog.e(TAG, "queryVideoThumbnails: " + e.getMessage());
        } finally{
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    // 先用MediaMetadataRetriever获取时长，取不到再用MediaPlayer
    private int getDuration2(String path) {
        long duration = 0;
        try {
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            try {
                mediaMetadataRetriever.setDataSource(CommonUtils.getAppContext(), FileProviderUtils.getUriForFile(new File(path)));
                duration = Long.parseLong(mediaMetadataRetriever.extractMetadata(
                        MediaMetadataRetriever.METADATA_KEY_DURATION));
            } finally {
                // Released in finally, so the retriever is freed even when setDataSource fails or
                // the duration key is absent and parseLong throws.
                mediaMetadataRetriever.release();
            }
        }
        catch (Exception e) {
            DDLog.e(TAG, "duration_Retriever_err: " + path);
        }
        // The MediaPlayer fallback runs whenever the first attempt left 0, whether it threw or
        // reported zero.
        if (duration == 0) {
            try {
                MediaPlayer player = new MediaPlayer();
                try {
                    player.setDataSource(path);
                    player.prepare();
                    duration = player.getDuration();
                } finally {
                    player.release();
                }
            }
            catch (Exception e) {
                DDLog.e(TAG, "duration_player_err: " + path);
            }

        }
        // Narrowed to int, which matches how the caller stores the duration.
        return (int) duration;
    }

    @Override
    public void run() {
        super.run();
        while (!cancelled) {
            if (!queryQueue.isEmpty()) {
                VideoData videoData = queryQueue.poll();
                if(videoData == null)
                    continue;
                // Items without a positive MediaStore id skip the thumbnail query and rely on the
                // database cache or on generation.
                if (videoData._id > 0) {
                    videoData.thumb_url = queryThumbnailPath(videoData._id);
                }

                List<LocalVideo> todoVideos = GreenDaoManager.getLocalVideoDao().queryPath(videoData.path);
                if (todoVideos != null && todoVideos.size() > 0) {
                    // A cached duration that cannot be converted becomes 0, which sends the item
                    // on to createQueue below.
                    videoData.duration = ConvertUtils.convertToInt(todoVideos.get(0).getDuration(), 0);
                    // The cached thumbnail is used only when the MediaStore one is missing or no
                    // longer on disk.
                    if(!FileUtils.fileExists(videoData.thumb_url)){
                        videoData.thumb_url = todoVideos.get(0).getThumbPath();
                    }
                }

                // video中已经有了thumb路径和时长，通知列表刷新UI
                if(FileUtils.fileExists(videoData.thumb_url) && videoData.duration > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("key_params_video_data", videoData);
                    EventManager.getInstance().sendEvent("event_local_video_changed", bundle);
                } else {
                    // Generation is deferred: run takes this item only once queryQueue is empty,
                    // so the quick lookups for all pending items are handled first.
                    createQueue.add(videoData);
                }
            } else if (!createQueue.isEmpty()){
                VideoData videoData = createQueue.poll();
                if(videoData == null)
                    continue;
                videoData.thumb_url = CommonUtils.createVideoThumbnails(videoData.url);
                videoData.duration = getDuration2(videoData.url);
                // The row is keyed by the url's hash and stores the duration as a long; it is
                // written, and the event below sent, even if thumbnail creation or the duration
                // read failed.
                GreenDaoManager.getLocalVideoDao().insert(new LocalVideo(Long.valueOf(videoData.url.hashCode()), videoData.url, Long.valueOf(videoData.duration), videoData.thumb_url));

                // 新的视频已经创建完成，通知列表刷新UI
                Bundle bundle = new Bundle();
                bundle.putParcelable("key_params_video_data", videoData);
                EventManager.getInstance().sendEvent("event_local_video_changed", bundle);
            }else{
                synchronized (this) {
                    try {
                        // Both queues and the flag are rechecked under the lock. Because addData
                        // and cancel also lock, each one either ran before this check and left
                        // work to do, or runs after wait releases the lock, and its notify wakes
                        // the thread. An interrupt is only logged, and the loop carries on.
                        if (!cancelled && queryQueue.isEmpty() && createQueue.isEmpty())
                            wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
