package com.soldaren.template.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * The parts of a template's AE (bodymovin) json the app reads: its image assets. The json itself
 * is handed to the renderer as a file.
 */
public class AEJsonData implements Parcelable {
    public List<AEAssetsData> assets;

    public AEJsonData() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(assets);
    }

    protected AEJsonData(Parcel in) {
        assets = in.createTypedArrayList(AEAssetsData.CREATOR);
    }

    public static final Creator<AEJsonData> CREATOR = new Creator<AEJsonData>() {
        @Override
        public AEJsonData createFromParcel(Parcel source) {
            return new AEJsonData(source);
        }

        @Override
        public AEJsonData[] newArray(int size) {
            return new AEJsonData[size];
        }
    };
}
