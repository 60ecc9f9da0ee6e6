package alnezo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The local list verdict on a message: the inner keyword lists (found, code, inBlack, inWhite,
 * isSafe) and the lists the verdict counts as (blacklisted, whitelisted).
 */
public class CheckOutcome implements Parcelable {
    public static final Parcelable.Creator<CheckOutcome> CREATOR = new CheckOutcomeCreator();
    boolean checked;
    boolean found;
    int code = -1;
    String detail;
    String keyword;
    String extra;
    boolean isSafe;
    boolean inBlack;
    boolean inWhite;
    boolean blacklisted;
    boolean whitelisted;

    public CheckOutcome() {
    }

    protected CheckOutcome(Parcel in) {
        checked = in.readByte() != 0;
        found = in.readByte() != 0;
        code = in.readInt();
        detail = in.readString();
        keyword = in.readString();
        extra = in.readString();
        isSafe = in.readByte() != 0;
        inBlack = in.readByte() != 0;
        inWhite = in.readByte() != 0;
        blacklisted = in.readByte() != 0;
        whitelisted = in.readByte() != 0;
    }

    boolean matchesCode(int value) {
        return found && code == value;
    }

    /** A list already found the message safe, so no model verdict is wanted. */
    boolean isDecided() {
        return whitelisted || inWhite || isSafe;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(checked ? (byte) 1 : 0);
        dest.writeByte(found ? (byte) 1 : 0);
        dest.writeInt(code);
        dest.writeString(detail);
        dest.writeString(keyword);
        dest.writeString(extra);
        dest.writeByte(isSafe ? (byte) 1 : 0);
        dest.writeByte(inBlack ? (byte) 1 : 0);
        dest.writeByte(inWhite ? (byte) 1 : 0);
        dest.writeByte(blacklisted ? (byte) 1 : 0);
        dest.writeByte(whitelisted ? (byte) 1 : 0);
    }
}
