package com.melnodex.componentbase.local.config;

import java.util.Locale;

/**
 * The video filter used when none is set: keeps every file of the short video apps' caches
 * (under Android/data, where files often have no extension); elsewhere it leaves out (returns
 * true for) files inside hidden folders and files that are not mp4, 3gp, mov, mkv or webm.
 */
class DefaultLocalVideoFilter {

    static LocalDataConfig.VideoFilter create() {
        return videoPath -> {
            if (videoPath == null) {
                return true;
            }
            if (videoPath.contains("/Android/data/")) {
                return false;
            }
            if (videoPath.contains("/.")) {
                return true;
            }
            String path = videoPath.toLowerCase(Locale.US);
            return !(path.endsWith(".mp4") || path.endsWith(".3gp") || path.endsWith(".mov")
                    || path.endsWith(".mkv") || path.endsWith(".webm"));
        };
    }
}
