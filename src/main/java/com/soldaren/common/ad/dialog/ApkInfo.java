package com.soldaren.common.ad.dialog;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The app an ad offers to download, as shown in the permission list: its permission strings.
 * Travels as a Parcelable extra.
 */
public class ApkInfo implements Parcelable {
    public List<String> permissions = new ArrayList<>();

    public ApkInfo() {
    }

    protected ApkInfo(Parcel in) {
        permissions = in.createStringArrayList();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(permissions);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ApkInfo> CREATOR = new Creator<ApkInfo>() {
        @Override
        public ApkInfo createFromParcel(Parcel in) {
            return new ApkInfo(in);
        }

        @Override
        public ApkInfo[] newArray(int size) {
            return new ApkInfo[size];
        }
    };
}
