/*
 * Holds the two text messages shown after a circle is created. Gson fills them from the keys
 * create_succ_desp and create_more_desp, and the object can be passed between Android components
 * as a Parcelable.
 */
package com.soldaren.wallpaper.model.circles;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 圈子创建的消息
 */
public class CirclesCreateMsg implements Parcelable {

    /**
     * Gson reads the JSON key in the annotation, not the field name, so the field can be renamed
     * freely but changing the key breaks parsing.
     */
    @SerializedName("create_succ_desp")
    private String createSuccessDesc;
    @SerializedName("create_more_desp")
    private String createMoreDesc;

    public String getCreateMoreDesc() {
        return createMoreDesc;
    }

    public String getCreateSuccessDesc() {
        return createSuccessDesc;
    }

    public void setCreateMoreDesc(String createMoreDesc) {
        this.createMoreDesc = createMoreDesc;
    }

    public void setCreateSuccessDesc(String createSuccessDesc) {
        this.createSuccessDesc = createSuccessDesc;
    }

    public static final Creator<CirclesCreateMsg> CREATOR = new Creator<CirclesCreateMsg>() {
        @Override
        public CirclesCreateMsg createFromParcel(Parcel in) {
            return new CirclesCreateMsg(in);
        }

        @Override
        public CirclesCreateMsg[] newArray(int size) {
            return new CirclesCreateMsg[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.createSuccessDesc);
        dest.writeString(this.createMoreDesc);
    }

    /**
     * Reads the success text and then the "more" text, the same order writeToParcel writes them;
     * swapping either side swaps the two values after unparceling.
     */
    protected CirclesCreateMsg(Parcel in) {
        this.createSuccessDesc = in.readString();
        this.createMoreDesc = in.readString();
    }

    public CirclesCreateMsg() {

    }
}
