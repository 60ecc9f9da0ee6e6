/*
 * Holds one wallpaper's metadata (links, size, tags, flags, local cache path) together with the
 * name, author, uploader and dataid inherited from BaseData, and lets it travel between Android
 * components as a Parcelable. Instances are built empty, from four basic values, by copying
 * another instance, or through CREATOR from a Parcel. writeToParcel and the Parcel constructor
 * must handle the fields in the same order and with the same types.
 */
package com.soldaren.wallpaper.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.soldaren.wallpaper.model.BaseData;

public class WallpaperData extends BaseData implements Parcelable {
    public int downnum;       // 下载数目

    public String thumblink;    // 缩略图URL
    public String url;      // 链接
    public boolean isnew;    //是否是新图

    public String localPath; // 本地缓存的路径
    public int width;       // 图片宽度（像素）
    public int height;      // 图片高度（像素）
    public int size_in_byte;  // 图片大小（bytes）
    public String tag_words;  // tag关键字
    public int category;

    public boolean isuse;

    /**
     * Gives every string field an empty value and every number and flag zero or false, so callers
     * can read fields without null checks.
     */
    public WallpaperData() {
        name = "";
        downnum = 0;
        thumblink = "";
        url = "";
        author = "";
        uploader = "";
        isnew = false;

        localPath = "";
        width = 0;
        height = 0;
        size_in_byte = 0;
        tag_words = "";
        category = 0;
        isuse = false;
        dataid = 0;
    }

    /**
     * Sets only these four fields; localPath and tag_words stay null, and the inherited author and
     * uploader keep whatever BaseData gives them, unlike the empty strings set by the no-arg
     * constructor.
     */
    public WallpaperData(String intro, int downNum, String thumbnailUrl, String url) {
        this.name = intro;
        this.downnum = downNum;
        this.thumblink = thumbnailUrl;
        this.url = url;
    }

    /**
     * Copies each field from data; strings are shared references, which is harmless because String
     * is immutable. A null data throws NullPointerException.
     */
    public WallpaperData(WallpaperData data) {
        this.name = data.name;
        this.downnum = data.downnum;
        this.thumblink = data.thumblink;
        this.url = data.url;

        this.dataid = data.dataid;
        this.author = data.author;
        this.uploader = data.uploader;
        this.isnew = data.isnew;

        this.localPath = data.localPath;
        this.width = data.width;
        this.height = data.height;
        this.size_in_byte = data.size_in_byte;
        this.tag_words = data.tag_words;
        this.category = data.category;
        this.isuse = data.isuse;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, treating any non-zero byte as
     * true. Adding or reordering a field on only one side shifts and corrupts every later field.
     */
    protected WallpaperData(Parcel in) {
        downnum = in.readInt();
        thumblink = in.readString();
        url = in.readString();
        isnew = in.readByte() != 0;
        localPath = in.readString();
        width = in.readInt();
        height = in.readInt();
        size_in_byte = in.readInt();
        tag_words = in.readString();
        category = in.readInt();
        isuse = in.readByte() != 0;
        name = in.readString();
        author = in.readString();
        uploader = in.readString();
        dataid = in.readInt();
    }

    /**
     * Parcelable requires this static CREATOR so the framework can rebuild single objects and
     * arrays from a Parcel.
     */
    public static final Creator<WallpaperData> CREATOR = new Creator<WallpaperData>() {
        @Override
        public WallpaperData createFromParcel(Parcel in) {
            return new WallpaperData(in);
        }

        @Override
        public WallpaperData[] newArray(int size) {
            return new WallpaperData[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(downnum);
        dest.writeString(thumblink);
        dest.writeString(url);
        // Booleans go out as byte 1 or 0 to match the byte reads in the Parcel constructor.
        dest.writeByte((byte) (isnew ? 1 : 0));
        dest.writeString(localPath);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(size_in_byte);
        dest.writeString(tag_words);
        dest.writeInt(category);
        dest.writeByte((byte) (isuse ? 1 : 0));
        // The inherited BaseData fields come last, after this class's own fields.
        dest.writeString(name);
        dest.writeString(author);
        dest.writeString(uploader);
        dest.writeInt(dataid);
    }

}
