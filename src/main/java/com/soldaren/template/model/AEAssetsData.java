package com.soldaren.template.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An image asset of the AE json: id is the key its layers use, w and h the image size.
 */
public class AEAssetsData implements Parcelable {
    private String id;
    private int w;
    private int h;
    private String u;
    private String p;

    public AEAssetsData() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getW() {
        return w;
    }

    public void setW(int w) {
        this.w = w;
    }

    public int getH() {
        return h;
    }

    public void setH(int h) {
        this.h = h;
    }

    public String getU() {
        return u;
    }

    public void setU(String u) {
        this.u = u;
    }

    public String getP() {
        return p;
    }

    public void setP(String p) {
        this.p = p;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeInt(this.w);
        dest.writeInt(this.h);
        dest.writeString(this.u);
        dest.writeString(this.p);
    }

    protected AEAssetsData(Parcel in) {
        this.id = in.readString();
        this.w = in.readInt();
        this.h = in.readInt();
        this.u = in.readString();
        this.p = in.readString();
    }

    public static final Creator<AEAssetsData> CREATOR = new Creator<AEAssetsData>() {
        @Override
        public AEAssetsData createFromParcel(Parcel source) {
            return new AEAssetsData(source);
        }

        @Override
        public AEAssetsData[] newArray(int size) {
            return new AEAssetsData[size];
        }
    };
}
