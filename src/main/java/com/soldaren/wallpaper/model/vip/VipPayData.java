/*
 * Describes one VIP purchase option: a base price, an ordinary discount and a special discount,
 * plus renew and reward flags. Each discount has its own price, texts and colours. Prices are
 * stored as received, and every price getter divides by 100 with integer division, dropping any
 * remainder. getRealPrice and getDiscountPrice both prefer the special discount over the ordinary
 * one; when neither applies, the first returns the base price and the second returns 0. Parcel
 * order is fixed by writeToParcel and the Parcel constructor.
 */
package com.soldaren.wallpaper.model.vip;

import android.os.Parcel;
import android.os.Parcelable;

public class VipPayData implements Parcelable {
    private int id;
    /**
     * 会员类型描述
     */
    private String desp;
    /**
     * 是否打折
     */
    private boolean discount;
    /**
     * 打折的价格
     */
    private int discount_price;
    /**
     * 打折的描述
     */
    private String discount_desp;
    /**
     * 打折后的描述
     */
    private String discount_bottom;
    /**
     * 打折的颜色
     */
    private String discount_color;
    /**
     * 打折的背景色
     */
    private String discount_bg_color;
    /**
     * 是否有特殊打折
     */
    private boolean special_discount;
    /**
     * 特殊打折的价格
     */
    private int special_price;
    /**
     * 特殊打折的描述
     */
    private String special_desp;
    /**
     * 特殊打折后的描述
     */
    private String special_bottom;
    /**
     * 特殊打折的颜色
     */
    private String special_color;
    /**
     * 特殊打折的背景色
     */
    private String special_bg_color;

    /**
     * 原始价格
     */
    private int price;
    /**
     * 是否支持续费
     */
    private boolean renew;
    /**
     * 是否有VIP回馈
     */
    private boolean reward;
    /**
     * VIP回馈的文本
     */
    private String reward_title;


    public int getId() {
        return id;
    }

    /**
     * 获取原始价格
     * @return 原始价格
     */
    public int getPrice() {
        // Integer division truncates: a stored 1999 returns 19, and any stored value below 100
        // returns 0.
        return price / 100;
    }

    /**
     * 获取打折后的价格
     * @return 打折后的价格
     */
    public int getDiscount_price() {
        // Scales discount_price whether or not the discount flag is set; read isDiscount to know
        // if the value applies.
        return discount_price / 100;
    }

    public String getDesp() {
        return desp;
    }

    public boolean isDiscount() {
        return discount;
    }

    public String getDiscount_desp() {
        return discount_desp;
    }

    public String getDiscount_bottom() {
        return discount_bottom;
    }

    public String getDiscount_color() {
        return discount_color;
    }

    public String getDiscount_bg_color() {
        return discount_bg_color;
    }

    public boolean isReward() {
        return reward;
    }

    public String getReward_title() {
        return reward_title;
    }

    public boolean isRenew() {
        return renew;
    }

    public boolean isSpecial_discount() {
        return special_discount;
    }

    /**
     * Same /100 scaling as the other prices; it ignores the special_discount flag.
     */
    public int getSpecial_price() {
        return special_price / 100;
    }

    public String getSpecial_desp() {
        return special_desp;
    }

    public String getSpecial_bottom() {
        return special_bottom;
    }

    public String getSpecial_color() {
        return special_color;
    }

    public String getSpecial_bg_color() {
        return special_bg_color;
    }

    /**
     * 判断实际的打折的价格,如果只有折扣，那么返回折扣，如果只有特殊折扣，则返回特殊折扣，如果两种都有，则返回特殊折扣
     * @return 打折的价格
     */
    public int getDiscountPrice() {
        // The special discount wins when both flags are set. With special_price 1200 and
        // discount_price 1500 and both flags true, this returns 12; with only discount true, it
        // returns 15. With neither flag set it returns 0, so 0 also means no discount.
        if (this.special_discount) {
            return this.special_price / 100;
        } else if (this.discount) {
            return this.discount_price / 100;
        } else {
            return 0;
        }
    }

    /**
     * 获取实际的 价格
     * @return 实际的 价格
     */
    public int getRealPrice() {
        // Same precedence as getDiscountPrice, but the last branch falls back to the base price:
        // both flags false and price 3000 returns 30.
        if (this.special_discount) {
            return this.special_price / 100;
        } else if (this.discount) {
            return this.discount_price / 100;
        } else {
            return this.price / 100;
        }
    }

    public void setDesp(String desp) {
        this.desp = desp;
    }

    public void setDiscount(boolean discount) {
        this.discount = discount;
    }

    public void setDiscount_bg_color(String discount_bg_color) {
        this.discount_bg_color = discount_bg_color;
    }

    public void setDiscount_bottom(String discount_bottom) {
        this.discount_bottom = discount_bottom;
    }

    public void setDiscount_color(String discount_color) {
        this.discount_color = discount_color;
    }

    public void setDiscount_desp(String discount_desp) {
        this.discount_desp = discount_desp;
    }

    public void setDiscount_price(int discount_price) {
        this.discount_price = discount_price;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setRenew(boolean renew) {
        this.renew = renew;
    }

    public void setReward(boolean reward) {
        this.reward = reward;
    }

    public void setReward_title(String reward_title) {
        this.reward_title = reward_title;
    }

    public void setSpecial_bg_color(String special_bg_color) {
        this.special_bg_color = special_bg_color;
    }

    public void setSpecial_bottom(String special_bottom) {
        this.special_bottom = special_bottom;
    }

    public void setSpecial_color(String special_color) {
        this.special_color = special_color;
    }

    public void setSpecial_desp(String special_desp) {
        this.special_desp = special_desp;
    }

    public void setSpecial_discount(boolean special_discount) {
        this.special_discount = special_discount;
    }

    public void setSpecial_price(int special_price) {
        this.special_price = special_price;
    }

    /**
     * Leaves all flags false and all prices 0, so getRealPrice returns 0 until setPrice is called.
     */
    public VipPayData() {

    }

    public static final Parcelable.Creator<VipPayData> CREATOR = new Creator<VipPayData>() {
        @Override
        public VipPayData createFromParcel(Parcel source) {
            return new VipPayData(source);
        }

        @Override
        public VipPayData[] newArray(int size) {
            return new VipPayData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes 18 values, booleans as one byte (1 or 0). Prices go out unscaled, so a round trip
     * keeps the raw values and the getters still divide by 100 only once.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.desp);
        dest.writeByte(this.discount ? (byte) 1 : (byte) 0);
        dest.writeInt(this.discount_price);
        dest.writeString(this.discount_desp);
        dest.writeString(this.discount_bottom);
        dest.writeString(this.discount_color);
        dest.writeString(this.discount_bg_color);
        dest.writeByte(this.special_discount ? (byte) 1 : (byte) 0);
        dest.writeInt(this.special_price);
        dest.writeString(this.special_desp);
        dest.writeString(this.special_bottom);
        dest.writeString(this.special_color);
        dest.writeString(this.special_bg_color);
        dest.writeInt(this.price);
        dest.writeByte(this.renew ? (byte) 1 : (byte) 0);
        dest.writeByte(this.reward ? (byte) 1 : (byte) 0);
        dest.writeString(this.reward_title);
    }

    /**
     * Mirrors writeToParcel exactly; any nonzero byte reads back as true.
     */
    protected VipPayData(Parcel in) {
        this.id = in.readInt();
        this.desp = in.readString();
        this.discount = in.readByte() != 0;
        this.discount_price = in.readInt();
        this.discount_desp = in.readString();
        this.discount_bottom = in.readString();
        this.discount_color = in.readString();
        this.discount_bg_color = in.readString();
        this.special_discount = in.readByte() != 0;
        this.special_price = in.readInt();
        this.special_desp = in.readString();
        this.special_bottom = in.readString();
        this.special_color = in.readString();
        this.special_bg_color = in.readString();
        this.price = in.readInt();
        this.renew = in.readByte() != 0;
        this.reward = in.readByte() != 0;
        this.reward_title = in.readString();
    }
}
