package com.soldaren.slidevideo.slide;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One picture of a slide video: path is the full-size local file used for recording, thumbPath
 * the smaller one used for the preview and the picture list.
 */
public class SlideSourceData implements Parcelable {
    private String path;
    private String thumbPath;

    public SlideSourceData() {
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(thumbPath);
    }

    protected SlideSourceData(Parcel in) {
        path = in.readString();
        thumbPath = in.readString();
    }

    public static final Creator<SlideSourceData> CREATOR = new Creator<SlideSourceData>() {
        @Override
        public SlideSourceData createFromParcel(Parcel source) {
            return new SlideSourceData(source);
        }

        @Override
        public SlideSourceData[] newArray(int size) {
            return new SlideSourceData[size];
        }
    };
}
