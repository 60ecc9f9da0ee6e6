package alnezo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The business a number belongs to: its name, logo file and description.
 */
public class TradeData implements Parcelable {
    public static final Parcelable.Creator<TradeData> CREATOR = new TradeDataCreator();
    public String tradeName;
    public String logoPath;
    public String description;
    public String detail;
    public String extra;
    public boolean disabled;

    public TradeData() {
    }

    public TradeData(String tradeName, String logoPath, String description, String detail) {
        this.tradeName = tradeName;
        this.logoPath = logoPath;
        this.description = description;
        this.detail = detail;
    }

    protected TradeData(Parcel in) {
        tradeName = in.readString();
        logoPath = in.readString();
        description = in.readString();
        detail = in.readString();
        extra = in.readString();
        disabled = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tradeName);
        dest.writeString(logoPath);
        dest.writeString(description);
        dest.writeString(detail);
        dest.writeString(extra);
        dest.writeByte(disabled ? (byte) 1 : 0);
    }

    @Override
    public String toString() {
        return "TradeData{tradeName='" + tradeName + "', logoPath='" + logoPath + "', description='" + description + "'}";
    }
}
