package com.soldaren.base.bean;

import android.text.TextUtils;

import com.soldaren.common.duoduolist.MelnodexCache;

/**
 * A ring's local audio file as downloaded (or being downloaded) for playing or setting: how much
 * of it is there (downSize of totalSize bytes; totalSize -1 while unknown), its format and
 * bitrate, the URL it came from, and the ring's online addresses and 彩铃 ids it was fetched for.
 */
public class RingCacheData {
    public String name;
    public String artist;
    public int rid;
    public int downSize;
    public int totalSize;
    public int bitrate;
    public String format;
    public String url;
    private String path;

    public String highAACURL = "";
    public int highAACBitrate;
    public String lowAACURL = "";
    public int lowAACBitrate;
    public String mp3URL = "";
    public int mp3Bitrate;
    public String cid = "";
    public int hasmedia;
    public String ctcid = "";
    public int cthasmedia;
    public String cucid = "";
    public String cuurl = "";

    public RingCacheData(String name, String artist, int rid, int downSize, int totalSize,
                         int bitrate, String format, String url) {
        this.name = name;
        this.artist = artist;
        this.rid = rid;
        this.downSize = downSize;
        this.totalSize = totalSize;
        this.bitrate = bitrate;
        this.format = format;
        this.url = url;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /** The file's path; without one set, the old layout's path for rid and format. */
    public String getSongPath() {
        if (!TextUtils.isEmpty(path)) {
            return path;
        }
        return oldGetSongPath(rid, format);
    }

    public boolean hasAACUrl() {
        return !TextUtils.isEmpty(highAACURL) || !TextUtils.isEmpty(lowAACURL);
    }

    public boolean hasMP3Url() {
        return !TextUtils.isEmpty(mp3URL);
    }

    /** Path used by old versions: the cache directory, then "rid.format" (format mp3 by default). */
    public static String oldGetSongPath(int rid, String format) {
        String dir = MelnodexCache.getDefaultCachePath();
        if (dir == null) {
            dir = "";
        }
        return dir + rid + "." + (TextUtils.isEmpty(format) ? "mp3" : format);
    }
}
