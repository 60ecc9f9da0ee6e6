// Stand-in for LanSoSDK (not served here): a media file's tracks, size and duration, read with the platform's MediaMetadataRetriever.
package com.lansosdk.videoeditor;

import android.media.MediaMetadataRetriever;

public class MediaInfo {
    private final String path;
    /** Video width and height as stored, in pixels. */
    public int vWidth;
    public int vHeight;
    /** Video and audio durations in seconds. */
    public float vDuration;
    public float aDuration;
    private int rotation;
    private boolean hasVideo;
    private boolean hasAudio;

    public MediaInfo(String path) {
        this.path = path;
    }

    /** True when the file could be read and holds audio or video. */
    public boolean prepare() {
        if (path == null) {
            return false;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            hasVideo = "yes".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO));
            hasAudio = "yes".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO));
            float seconds = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000f;
            if (hasVideo) {
                vWidth = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                vHeight = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                rotation = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
                vDuration = seconds;
            }
            if (hasAudio) {
                aDuration = seconds;
            }
            return hasVideo || hasAudio;
        } catch (RuntimeException e) {
            return false;
        } finally {
            release(retriever);
        }
    }

    public boolean isHaveVideo() {
        return hasVideo;
    }

    /** Width as displayed (after rotation). */
    public int getWidth() {
        return rotation % 180 == 0 ? vWidth : vHeight;
    }

    /** Height as displayed (after rotation). */
    public int getHeight() {
        return rotation % 180 == 0 ? vHeight : vWidth;
    }

    public void release() {
    }

    private static int parseInt(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static void release(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (Exception e) {
            // nothing more to free
        }
    }
}
