/*
 * Mutable holder for one ringtone request: its context, callback, source url, path and uri,
 * metadata, ring type and SIM id. fillRingInfoMetadata fills artist, title, mimeType and duration
 * when they are left empty. getFileExtension reads mimeType and url.
 */
package com.soldaren.core.ringtone;

import android.content.Context;
import android.net.Uri;

class RingtoneRequest {

    private String artist;
    private Callback callback;
    private String[] arguments;
    private long duration;
    private String mimeType;
    private Context context;
    private String path;
    /**
     * type defaults to 1 and simId to 0 until the setters change them.
     */
    private int type = 1;
    private int simId = 0;
    private String title;
    private Uri uri;
    private String url;

    /**
     * The default callback is a SimpleCallback on the same context, and setCallback replaces it.
     */
    RingtoneRequest(Context context) {
        this.context = context;
        this.callback = new SimpleCallback(context);
    }

    String getArtist() {
        return artist;
    }

    Callback getCallback() {
        return callback;
    }

    String[] getArguments() {
        return arguments;
    }

    long getDuration() {
        return duration;
    }

    String getMimeType() {
        return mimeType;
    }

    public String getPath() {
        return path;
    }

    public int getType() {
        return type;
    }

    public Context getContext() {
        return context;
    }

    int getSimId() {
        return simId;
    }

    public String getTitle() {
        return title;
    }

    public Uri getUri() {
        return uri;
    }

    String getUrl() {
        return url;
    }

    void setArtist(String artist) {
        this.artist = artist;
    }

    void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * The varargs array is stored as given, so an array the caller passes directly stays shared
     * with the caller.
     */
    void setArguments(String... arguments) {
        this.arguments = arguments;
    }

    void setDuration(long duration) {
        this.duration = duration;
    }

    void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    void setPath(String path) {
        this.path = path;
    }

    public void setType(int type) {
        this.type = type;
    }

    void setSimId(int simId) {
        this.simId = simId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * type, arguments and context are left out of the string.
     */
    @Override
    public String toString() {
        return "RingtoneRequest{" +
                "url='" + url + '\'' +
                ", path='" + path + '\'' +
                ", title='" + title + '\'' +
                ", artist='" + artist + '\'' +
                ", duration=" + duration +
                ", mimeType='" + mimeType + '\'' +
                ", simId=" + simId +
                ", uri=" + uri +
                ", callback=" + callback +
                '}';
    }

    public void setUri(Uri mUri) {
        this.uri = mUri;
    }

    void setUrl(String url) {
        this.url = url;
    }
}
