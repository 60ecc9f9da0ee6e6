/*
 * Carries one channel's name, track info and integer key, and implements Parcelable so it can be
 * written to and rebuilt from a Parcel. writeToParcel and the Parcel constructor must keep the
 * same order: name, track info, then key.
 */
package com.soldaren.youku.model;

import android.os.Parcel;
import android.os.Parcelable;

public class YoukuChannelData implements Parcelable {
    private String channel_name;
    private String track_info;
    private int channel_key;

    public YoukuChannelData() {
    }

    public int getChannel_key() {
        return channel_key;
    }

    public String getChannel_name() {
        return channel_name;
    }

    public String getTrack_info() {
        return track_info;
    }

    public void setChannel_key(int channel_key) {
        this.channel_key = channel_key;
    }

    public void setChannel_name(String channel_name) {
        this.channel_name = channel_name;
    }

    public void setTrack_info(String track_info) {
        this.track_info = track_info;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.channel_name);
        dest.writeString(this.track_info);
        dest.writeInt(this.channel_key);
    }

    /**
     * Parcel reads are positional, so reordering these reads without matching writeToParcel would
     * put values in the wrong fields.
     */
    protected YoukuChannelData(Parcel in) {
        this.channel_name = in.readString();
        this.track_info = in.readString();
        this.channel_key = in.readInt();
    }

    /**
     * Android looks up this public static field named CREATOR to rebuild instances and arrays from
     * a Parcel.
     */
    public static final Creator<YoukuChannelData> CREATOR = new Creator<YoukuChannelData>() {
        @Override
        public YoukuChannelData createFromParcel(Parcel source) {
            return new YoukuChannelData(source);
        }

        @Override
        public YoukuChannelData[] newArray(int size) {
            return new YoukuChannelData[size];
        }
    };
}
