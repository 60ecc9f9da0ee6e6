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

    public AEAssetsData() {
    }

    public String getId() {
        return id;
    }

    public int getW() {
        return w;
    }

    public int getH() {
        return h;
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
    }

    protected AEAssetsData(Parcel in) {
        this.id = in.readString();
        this.w = in.readInt();
        this.h = in.readInt();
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
