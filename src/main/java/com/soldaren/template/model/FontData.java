package com.soldaren.template.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A font a template needs: downloaded from url and stored under its pinyin name.
 */
public class FontData implements Parcelable {
    private int id;
    private String name;
    private String pinyin;
    private String url;
    private int size;

    public FontData() {
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSize(int size) {
        this.size = size;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.pinyin);
        dest.writeString(this.url);
        dest.writeInt(this.size);
    }

    protected FontData(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.pinyin = in.readString();
        this.url = in.readString();
        this.size = in.readInt();
    }

    public static final Creator<FontData> CREATOR = new Creator<FontData>() {
        @Override
        public FontData createFromParcel(Parcel source) {
            return new FontData(source);
        }

        @Override
        public FontData[] newArray(int size) {
            return new FontData[size];
        }
    };
}
