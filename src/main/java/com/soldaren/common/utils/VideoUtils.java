package com.soldaren.common.utils;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

/**
 * 读取本地视频的时长和宽高比
 */
public class VideoUtils {
    private static Context sContext;

    public static void init(Context context) {
        sContext = context == null ? null : context.getApplicationContext();
    }

    /** Duration in ms, or 0 if the file can't be read. */
    public static long getVideoDuration(String path) {
        String value = extract(path, MediaMetadataRetriever.METADATA_KEY_DURATION);
        try {
            return value == null ? 0 : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Height over width as shown (rotation applied), e.g. 1.78 for a portrait 1080x1920 video; 0
     * if the size can't be read.
     */
    public static float getVideoAspect(String path) {
        if (TextUtils.isEmpty(path)) {
            return 0f;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            int width = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int height = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            int rotation = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            if (rotation == 90 || rotation == 270) {
                int t = width;
                width = height;
                height = t;
            }
            return width <= 0 || height <= 0 ? 0f : 1f * height / width;
        } catch (Exception e) {
            e.printStackTrace();
            return 0f;
        } finally {
            release(retriever);
        }
    }

    private static String extract(String path, int key) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.extractMetadata(key);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            release(retriever);
        }
    }

    private static void release(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (Exception ignored) {
        }
    }

    private static int parseInt(String s) {
        try {
            return s == null ? 0 : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
