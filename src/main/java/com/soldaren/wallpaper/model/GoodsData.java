/*
 * Product entry read from JSON, with underscored keys mapped onto camel-case fields, and passed
 * between Android components as a Parcelable. Of its three links, getRequestUrl picks the one to
 * open. writeToParcel and the Parcel constructor must handle the nine fields in the same order and
 * with the same types.
 */
package com.soldaren.wallpaper.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.soldaren.common.utils.StringUtils;

public class GoodsData implements Parcelable{
    private int id;
    private String name;
    private String date;
    private String thumb;
    @SerializedName("tbk_link")
    private String tbkLink;
    @SerializedName("coupon_link")
    private String couponLink;
    private String link;
    private double price;
    private boolean isnew;

    public String getCouponLink() {
        return couponLink;
    }

    public String getDate() {
        return date;
    }

    public int getId() {
        return id;
    }

    public String getLink() {
        return link;
    }

    /**
     * Returns an empty string instead of null, without storing it, so callers can use the name
     * directly.
     */
    public String getName() {
        if(name == null){
            return "";
        }
        return name;
    }

    public double getPrice() {
        return price;
    }

    /**
     * Prefers the coupon link, then the tbk link, then the plain link, taking the first one that
     * StringUtils.isEmpty does not report as empty. With none set it returns an empty string
     * rather than null.
     */
    public String getRequestUrl(){
        if(!StringUtils.isEmpty(couponLink)){
            return couponLink;
        }else if(!StringUtils.isEmpty(tbkLink)){
            return tbkLink;
        }else if(!StringUtils.isEmpty(link)){
            return link;
        }else {
            return "";
        }
    }

    public String getTbkLink() {
        return tbkLink;
    }

    public String getThumb() {
        return thumb;
    }

    public boolean isIsnew() {
        return isnew;
    }

    public void setCouponLink(String couponLink) {
        this.couponLink = couponLink;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIsnew(boolean isnew) {
        this.isnew = isnew;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setTbkLink(String tbkLink) {
        this.tbkLink = tbkLink;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }


    /**
     * Used by Android to rebuild objects from a Parcel; it delegates to the protected Parcel
     * constructor.
     */
    public static final Creator<GoodsData> CREATOR = new Creator<GoodsData>() {
        @Override
        public GoodsData createFromParcel(Parcel source) {
            return new GoodsData(source);
        }

        @Override
        public GoodsData[] newArray(int size) {
            return new GoodsData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.date);
        dest.writeString(this.thumb);
        dest.writeString(this.tbkLink);
        dest.writeString(this.couponLink);
        dest.writeString(this.link);
        dest.writeDouble(this.price);
        // The flag goes out as byte 1 or 0, and the reader treats any non-zero byte as true.
        dest.writeByte(this.isnew ? (byte) 1 : (byte) 0);
    }

    public GoodsData() {
    }

    protected GoodsData(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.date = in.readString();
        this.thumb = in.readString();
        this.tbkLink = in.readString();
        this.couponLink = in.readString();
        this.link = in.readString();
        this.price = in.readDouble();
        this.isnew = in.readByte() != 0;
    }
}
