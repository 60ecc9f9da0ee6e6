package alnezo;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * One incoming message as the checks see it: sender (number and caller), text, the service
 * centre it came through (normalizedNumber), SIM and times. cloudCheck allows the cloud query;
 * type 2 marks a message the cloud must not see.
 */
public class CallRequest extends MessageData implements Parcelable {
    public static final Parcelable.Creator<CallRequest> CREATOR = new CallRequestCreator();
    int type;
    String caller = "";
    String normalizedNumber;
    long receivedTime;
    long sentTime;
    int subId;
    boolean cloudCheck;
    String source;

    CallRequest(NumberInfo2 message, boolean cloudCheck) {
        this.number = message.number;
        this.caller = message.number == null ? "" : message.number;
        this.content = message.location;
        this.normalizedNumber = message.category;
        this.subId = message.type;
        this.receivedTime = message.updatedAt;
        this.sentTime = message.createdAt;
        this.source = message.sourceTag;
        this.cloudCheck = cloudCheck;
    }

    protected CallRequest(Parcel in) {
        number = in.readString();
        content = in.readString();
        type = in.readInt();
        caller = in.readString();
        normalizedNumber = in.readString();
        receivedTime = in.readLong();
        sentTime = in.readLong();
        subId = in.readInt();
        cloudCheck = in.readByte() != 0;
        source = in.readString();
    }

    /**
     * A service sender: a short number (up to 6 digits), a 95xxx hotline or a 106 SMS gateway.
     */
    boolean isSpecialNumber() {
        String digits = TextUtils.isEmpty(number) ? "" : NumberUtils.stripFormatting(number);
        return digits.length() <= 6 || digits.startsWith("106") || (digits.startsWith("95") && digits.length() <= 8);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(number);
        dest.writeString(content);
        dest.writeInt(type);
        dest.writeString(caller);
        dest.writeString(normalizedNumber);
        dest.writeLong(receivedTime);
        dest.writeLong(sentTime);
        dest.writeInt(subId);
        dest.writeByte(cloudCheck ? (byte) 1 : 0);
        dest.writeString(source);
    }
}
