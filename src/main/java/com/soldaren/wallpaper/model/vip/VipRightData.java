package com.soldaren.wallpaper.model.vip;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One VIP right: icon, title and description, the detail shown in its dialog, and the task action
 * (with its content and button title) that leads to using it.
 */
public class VipRightData implements Parcelable {
    private String icon;
    private String title;
    private String desp;
    private String detail_icon;
    private String detail_text;
    private int action;
    private String action_title;
    private String action_content;

    public String getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getDesp() {
        return desp;
    }

    public String getDetail_icon() {
        return detail_icon;
    }

    public String getDetail_text() {
        return detail_text;
    }

    public int getAction() {
        return action;
    }

    public String getAction_title() {
        return action_title;
    }

    public String getAction_content() {
        return action_content;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.icon);
        dest.writeString(this.title);
        dest.writeString(this.desp);
        dest.writeString(this.detail_icon);
        dest.writeString(this.detail_text);
        dest.writeInt(this.action);
        dest.writeString(this.action_title);
        dest.writeString(this.action_content);
    }

    protected VipRightData(Parcel in) {
        this.icon = in.readString();
        this.title = in.readString();
        this.desp = in.readString();
        this.detail_icon = in.readString();
        this.detail_text = in.readString();
        this.action = in.readInt();
        this.action_title = in.readString();
        this.action_content = in.readString();
    }

    public static final Creator<VipRightData> CREATOR = new Creator<VipRightData>() {
        @Override
        public VipRightData createFromParcel(Parcel source) {
            return new VipRightData(source);
        }

        @Override
        public VipRightData[] newArray(int size) {
            return new VipRightData[size];
        }
    };
}
