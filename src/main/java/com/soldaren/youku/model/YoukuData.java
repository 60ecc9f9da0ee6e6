/*
 * Describes one feed item, either a video or an ad as marked by resType, with display fields and
 * several ad URL fields and lists. It is Parcelable: writeToParcel writes all 18 fields and the
 * Parcel constructor reads them back in exactly the same order, so any new field must be added at
 * the same position on both sides. The list getters create an empty list when none is stored, and
 * getChannelName substitutes an empty string for null; the other getters return stored values as
 * they are.
 */
package com.soldaren.youku.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class YoukuData implements Parcelable {
    /**
     * Android finds this public static CREATOR by name to rebuild single items and arrays from a
     * Parcel.
     */
    public static final Creator<YoukuData> CREATOR = new Creator<YoukuData>() {
        @Override
        public YoukuData createFromParcel(Parcel source) {
            return new YoukuData(source);
        }

        @Override
        public YoukuData[] newArray(int size) {
            return new YoukuData[size];
        }
    };
    /**
     * The two resType values defined here; setResType itself stores any int.
     */
    public static final int RES_TYPE_VIDEO = 1;
    public static final int RES_TYPE_AD = 2;
    private int channelKey;
    private String channelName;
    @ResType
    private int resType;
    private long time;
    private String title;
    private String artist;
    private String artistUrl;
    private String vid;
    private long duration;
    private String thumbUrl;
    private String trackInfo;
    private int adType;
    private String adTUrl;
    private String adFUrl;
    private List<String> adVUrlList;
    private List<String> adCUrlList;
    private String adVideoUrl;
    private boolean isExpose;

    /**
     * Leaves every field at its default: 0 for numbers, null for strings and lists, false for
     * isExpose.
     */
    public YoukuData() {
    }

    public List<String> getAdCUrlList() {
        // The new list is stored before it is returned, so items a caller adds stay on this
        // object; after setAdCUrlList(null) the next call creates a fresh empty list.
        if (adCUrlList == null) {
            adCUrlList = new ArrayList<>();
        }
        return adCUrlList;
    }

    public String getAdFUrl() {
        return adFUrl;
    }

    public String getAdTUrl() {
        return adTUrl;
    }

    public int getAdType() {
        return adType;
    }

    public List<String> getAdVUrlList() {
        if (adVUrlList == null) {
            adVUrlList = new ArrayList<>();
        }
        return adVUrlList;
    }

    public String getAdVideoUrl() {
        return adVideoUrl;
    }

    public String getArtist() {
        return artist;
    }

    public String getArtistUrl() {
        return artistUrl;
    }

    public int getChannelKey() {
        return channelKey;
    }

    public String getChannelName() {
        // Callers get "" rather than null, so they can concatenate or compare the name without a
        // null check.
        if (channelName == null) {
            return "";
        }
        return channelName;
    }

    public long getDuration() {
        return duration;
    }

    public int getResType() {
        return resType;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public long getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public String getTrackInfo() {
        return trackInfo;
    }

    public String getVid() {
        return vid;
    }

    public boolean isExpose() {
        return isExpose;
    }

    public void setAdCUrlList(List<String> adCUrlList) {
        this.adCUrlList = adCUrlList;
    }

    public void setAdFUrl(String adFUrl) {
        this.adFUrl = adFUrl;
    }

    public void setAdTUrl(String adTUrl) {
        this.adTUrl = adTUrl;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public void setAdVUrlList(List<String> adVUrlList) {
        this.adVUrlList = adVUrlList;
    }

    public void setAdVideoUrl(String adVideoUrl) {
        this.adVideoUrl = adVideoUrl;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setArtistUrl(String artistUrl) {
        this.artistUrl = artistUrl;
    }

    public void setChannelKey(int channelKey) {
        this.channelKey = channelKey;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setExpose(boolean expose) {
        isExpose = expose;
    }

    public void setResType(int resType) {
        this.resType = resType;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTrackInfo(String trackInfo) {
        this.trackInfo = trackInfo;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.channelKey);
        dest.writeString(this.channelName);
        dest.writeInt(this.resType);
        dest.writeLong(this.time);
        dest.writeString(this.title);
        dest.writeString(this.artist);
        dest.writeString(this.artistUrl);
        dest.writeString(this.vid);
        dest.writeLong(this.duration);
        dest.writeString(this.thumbUrl);
        dest.writeString(this.trackInfo);
        dest.writeInt(this.adType);
        dest.writeString(this.adTUrl);
        dest.writeString(this.adFUrl);
        // A null list is written with a length marker of -1, and createStringArrayList turns that
        // back into null, which the lazy getters then replace with an empty list.
        dest.writeStringList(this.adVUrlList);
        dest.writeStringList(this.adCUrlList);
        dest.writeString(this.adVideoUrl);
        // The boolean is packed as one byte, 1 or 0.
        dest.writeByte(this.isExpose ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads must follow writeToParcel field for field; a Parcel has no names, so a swapped pair of
     * strings would silently exchange their values.
     */
    protected YoukuData(Parcel in) {
        this.channelKey = in.readInt();
        this.channelName = in.readString();
        this.resType = in.readInt();
        this.time = in.readLong();
        this.title = in.readString();
        this.artist = in.readString();
        this.artistUrl = in.readString();
        this.vid = in.readString();
        this.duration = in.readLong();
        this.thumbUrl = in.readString();
        this.trackInfo = in.readString();
        this.adType = in.readInt();
        this.adTUrl = in.readString();
        this.adFUrl = in.readString();
        this.adVUrlList = in.createStringArrayList();
        this.adCUrlList = in.createStringArrayList();
        this.adVideoUrl = in.readString();
        // Any non-zero byte reads as true, matching the 1 written for true.
        this.isExpose = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Annotation applied to resType; it declares no elements.
     */
    public @interface ResType {
    }
}
