/*
 * Carries one number and its call context to the number service, and can be parceled.
 * writeToParcel and the parcel constructor must keep the same field order.
 */
package alnezo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/**
 * 用来传递查询参数
 */
public class QueryNumber implements Parcelable {

    /** 待查询号码 */
    public String number;
    /** SIM卡槽值 */
    public int simId = -1;
    /** 该号码是否在通讯录中 */
    public boolean isContact;
    /** 联系人名称， 隐私信息 */
    public String contactName;
    /** 联系人名称Md5值，隐私信息 */
    public String contactNameMd5;
    /** 通话或短信类型 */
    public int callType = -1;
    /** 时间戳 */
    public long date = -1;
    /** 通话时长 */
    public long duration = -1;
    /** 通话记录类型 */
    public int callLogType = -1;
    /** 扩展字段 */
    public HashMap<String, String> ext;

    public QueryNumber() {
    }

    @Override
    public String toString() {
        // The log text labels the object "QueryNum" and the duration "during", which matters when
        // searching logs.
        return "QueryNum{" +
                "number='" + number + '\'' +
                ", simId=" + simId +
                ", isContact=" + isContact +
                ", contactName='" + contactName + '\'' +
                ", contactNameMd5='" + contactNameMd5 + '\'' +
                ", callType=" + callType +
                ", date=" + date +
                ", during=" + duration +
                ", callLogType=" + callLogType +
                ", ext=" + ext +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.number);
        dest.writeInt(this.simId);
        // Parcel has no boolean writer used here, so the flag goes out as one byte: 1 for true, 0
        // for false. Any nonzero byte reads back as true.
        dest.writeByte(this.isContact ? (byte) 1 : (byte) 0);
        dest.writeString(this.contactName);
        dest.writeString(this.contactNameMd5);
        dest.writeInt(this.callType);
        dest.writeLong(this.date);
        dest.writeLong(this.duration);
        dest.writeInt(this.callLogType);
        // ext is written last, matching the readHashMap call that ends the constructor.
        dest.writeMap(ext);
    }

    protected QueryNumber(Parcel in) {
        this.number = in.readString();
        this.simId = in.readInt();
        this.isContact = in.readByte() != 0;
        this.contactName = in.readString();
        this.contactNameMd5 = in.readString();
        this.callType = in.readInt();
        this.date = in.readLong();
        this.duration = in.readLong();
        this.callLogType = in.readInt();
        // The class's own loader is passed so the map's values can be rebuilt on the reading side.
        this.ext = in.readHashMap(QueryNumber.class.getClassLoader());
    }

    public static final Parcelable.Creator<QueryNumber> CREATOR = new QueryNumberCreator();
}
