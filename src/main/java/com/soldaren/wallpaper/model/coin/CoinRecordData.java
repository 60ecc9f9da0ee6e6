package com.soldaren.wallpaper.model.coin;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.soldaren.common.engine.DateFormatController;

/**
 * One line of the coin bill. type 1 is income, otherwise spending. A recharge ("Pay" income)
 * also carries the money paid, the channel, its state and serial number, and any bonus coins.
 */
public class CoinRecordData implements Parcelable {
    @SerializedName("id")
    private int id;

    @SerializedName("type")
    private int type;

    @SerializedName("income_type")
    private String incomeType;

    @SerializedName("name")
    private String name;

    @SerializedName("icon")
    private String icon;

    @SerializedName("detail_icon")
    private String detailIcon;

    @SerializedName("coin")
    private String coin;

    @SerializedName("balance")
    private String balance;

    @SerializedName("bonus")
    private int bonus;

    @SerializedName("due_coin")
    private String dueCoin;

    @SerializedName("real_price")
    private String realPrice;

    @SerializedName("pay_channel")
    private String payChannel;

    @SerializedName("state")
    private String state;

    @SerializedName("serial_number")
    private String serialNumber;

    @SerializedName("orderid")
    private int orderId;

    @SerializedName("time")
    private long time;           // 秒

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getIncomeType() {
        return incomeType;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getDetailIcon() {
        return detailIcon;
    }

    public String getCoin() {
        return coin;
    }

    public String getBalance() {
        return balance;
    }

    public int getBonus() {
        return bonus;
    }

    public String getDueCoin() {
        return dueCoin;
    }

    public String getRealPrice() {
        return realPrice;
    }

    public String getPayChannel() {
        return payChannel;
    }

    public String getState() {
        return state;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public int getOrderId() {
        return orderId;
    }

    public long getTime() {
        return time;
    }

    /**
     * The time as the list shows it.
     */
    public String getTempDate() {
        return DateFormatController.getInstance().getTimestampDate(time * 1000L);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.type);
        dest.writeString(this.incomeType);
        dest.writeString(this.name);
        dest.writeString(this.icon);
        dest.writeString(this.detailIcon);
        dest.writeString(this.coin);
        dest.writeString(this.balance);
        dest.writeInt(this.bonus);
        dest.writeString(this.dueCoin);
        dest.writeString(this.realPrice);
        dest.writeString(this.payChannel);
        dest.writeString(this.state);
        dest.writeString(this.serialNumber);
        dest.writeInt(this.orderId);
        dest.writeLong(this.time);
    }

    public CoinRecordData() {
    }

    protected CoinRecordData(Parcel in) {
        this.id = in.readInt();
        this.type = in.readInt();
        this.incomeType = in.readString();
        this.name = in.readString();
        this.icon = in.readString();
        this.detailIcon = in.readString();
        this.coin = in.readString();
        this.balance = in.readString();
        this.bonus = in.readInt();
        this.dueCoin = in.readString();
        this.realPrice = in.readString();
        this.payChannel = in.readString();
        this.state = in.readString();
        this.serialNumber = in.readString();
        this.orderId = in.readInt();
        this.time = in.readLong();
    }

    public static final Creator<CoinRecordData> CREATOR = new Creator<CoinRecordData>() {
        @Override
        public CoinRecordData createFromParcel(Parcel source) {
            return new CoinRecordData(source);
        }

        @Override
        public CoinRecordData[] newArray(int size) {
            return new CoinRecordData[size];
        }
    };
}
