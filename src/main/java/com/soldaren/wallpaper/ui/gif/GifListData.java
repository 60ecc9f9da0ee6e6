package com.soldaren.wallpaper.ui.gif;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 一条 GIF 列表数据，解析自服务器列表的 gif 节点
 */
public class GifListData implements Parcelable {
    private String name;
    private String thumblink;
    private String link;
    private int downnum;
    private String id;
    private String uploader;
    private float width;
    private float height;

    public GifListData() {
    }

    protected GifListData(Parcel in) {
        name = in.readString();
        thumblink = in.readString();
        link = in.readString();
        downnum = in.readInt();
        id = in.readString();
        uploader = in.readString();
        width = in.readFloat();
        height = in.readFloat();
    }

    public static final Creator<GifListData> CREATOR = new Creator<GifListData>() {
        @Override
        public GifListData createFromParcel(Parcel in) {
            return new GifListData(in);
        }

        @Override
        public GifListData[] newArray(int size) {
            return new GifListData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(thumblink);
        dest.writeString(link);
        dest.writeInt(downnum);
        dest.writeString(id);
        dest.writeString(uploader);
        dest.writeFloat(width);
        dest.writeFloat(height);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getThumblink() {
        return thumblink;
    }

    public void setThumblink(String thumblink) {
        this.thumblink = thumblink;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public int getDownnum() {
        return downnum;
    }

    public void setDownnum(int downnum) {
        this.downnum = downnum;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUploader() {
        return uploader;
    }

    public void setUploader(String uploader) {
        this.uploader = uploader;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }
}
