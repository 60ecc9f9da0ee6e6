package com.soldaren.base.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.melnodex.componentbase.ringtone.config.IRingData;

/**
 * One ring as listed by the server (or found on the phone): its own audio URLs and bitrates, and
 * the ids, validity and prices of the carriers' 彩铃 (ct = 电信, cu = 联通, plain cid = 移动).
 * Text fields start as "" so callers can compare them without null checks. Parcelable, so a ring
 * can be passed to another page.
 */
public class RingData implements Parcelable, IRingData {
    public String name = "";
    public String artist = "";
    /** 铃声 id, a number as text ("" if unknown). */
    public String rid = "";
    public int duration;
    public int score;
    public int playcnt;
    public int isNew;
    public int price;
    public String singerId = "";
    /** Set for a ring found on the phone. */
    public String localPath = "";

    public String baiduURL = "";
    public String highAACURL = "";
    public int highAACBitrate;
    public String lowAACURL = "";
    public int lowAACBitrate;
    public String mp3URL = "";
    public int mp3Bitrate;

    /** 移动彩铃 */
    public String cid = "";
    public String valid = "";
    public int hasmedia;

    /** 电信彩铃 */
    public String ctcid = "";
    public String ctvalid = "";
    public int cthasmedia;
    public int ctprice;
    public int ctVip;
    public String ctWavUrl = "";

    /** 联通彩铃 */
    public String cucid = "";
    public String cusid = "";
    public String cuurl = "";
    public String cuvalid = "";
    public int cuvip;
    public String cuftp = "";

    public RingData() {
    }

    protected RingData(Parcel in) {
        name = in.readString();
        artist = in.readString();
        rid = in.readString();
        duration = in.readInt();
        score = in.readInt();
        playcnt = in.readInt();
        isNew = in.readInt();
        price = in.readInt();
        singerId = in.readString();
        localPath = in.readString();
        baiduURL = in.readString();
        highAACURL = in.readString();
        highAACBitrate = in.readInt();
        lowAACURL = in.readString();
        lowAACBitrate = in.readInt();
        mp3URL = in.readString();
        mp3Bitrate = in.readInt();
        cid = in.readString();
        valid = in.readString();
        hasmedia = in.readInt();
        ctcid = in.readString();
        ctvalid = in.readString();
        cthasmedia = in.readInt();
        ctprice = in.readInt();
        ctVip = in.readInt();
        ctWavUrl = in.readString();
        cucid = in.readString();
        cusid = in.readString();
        cuurl = in.readString();
        cuvalid = in.readString();
        cuvip = in.readInt();
        cuftp = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(artist);
        dest.writeString(rid);
        dest.writeInt(duration);
        dest.writeInt(score);
        dest.writeInt(playcnt);
        dest.writeInt(isNew);
        dest.writeInt(price);
        dest.writeString(singerId);
        dest.writeString(localPath);
        dest.writeString(baiduURL);
        dest.writeString(highAACURL);
        dest.writeInt(highAACBitrate);
        dest.writeString(lowAACURL);
        dest.writeInt(lowAACBitrate);
        dest.writeString(mp3URL);
        dest.writeInt(mp3Bitrate);
        dest.writeString(cid);
        dest.writeString(valid);
        dest.writeInt(hasmedia);
        dest.writeString(ctcid);
        dest.writeString(ctvalid);
        dest.writeInt(cthasmedia);
        dest.writeInt(ctprice);
        dest.writeInt(ctVip);
        dest.writeString(ctWavUrl);
        dest.writeString(cucid);
        dest.writeString(cusid);
        dest.writeString(cuurl);
        dest.writeString(cuvalid);
        dest.writeInt(cuvip);
        dest.writeString(cuftp);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RingData> CREATOR = new Creator<RingData>() {
        @Override
        public RingData createFromParcel(Parcel in) {
            return new RingData(in);
        }

        @Override
        public RingData[] newArray(int size) {
            return new RingData[size];
        }
    };

    /** The rid as a number, 0 if it is not one. */
    @Override
    public int getRid() {
        if (TextUtils.isEmpty(rid)) {
            return 0;
        }
        try {
            return Integer.parseInt(rid.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getMp3URL() {
        return mp3URL;
    }

    public boolean hasAACUrl() {
        return !TextUtils.isEmpty(highAACURL) || !TextUtils.isEmpty(lowAACURL);
    }

    public boolean hasMP3Url() {
        return !TextUtils.isEmpty(mp3URL);
    }
}
