package com.soldaren.core.ringtone;

/**
 * A sound in the phone's media store: its id, title, file path, artist and duration (ms).
 */
public class RingInfo {
    private final String id;
    private final String title;
    private final String path;
    private final String artist;
    private final long duration;

    public RingInfo(String id, String title, String path, String artist, long duration) {
        this.id = id;
        this.title = title;
        this.path = path;
        this.artist = artist;
        this.duration = duration;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }

    public String getArtist() {
        return artist;
    }

    public long getDuration() {
        return duration;
    }

    @Override
    public String toString() {
        return "RingInfo{id=" + id + ", title=" + title + ", path=" + path + "}";
    }
}
