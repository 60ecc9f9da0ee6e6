package alnezo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A user's mark on a number after a call, reported to the cloud by ReportBuilder.
 */
public class CallRecord implements Parcelable {
    public static final Parcelable.Creator<CallRecord> CREATOR = new CallRecordCreator();
    public int index;
    public String number;
    public String name;
    /** The mark given, e.g. "骚扰电话". */
    public String type;
    public String title;
    public int category;
    public long time;
    public long timestamp;
    public long duration;
    public int inoutType;
    public int resultCode;
    public String commentJson;
    public String operSeq;
    public String localMarker;
    public String cloudMarker;
    public String tucao;
    public String tucaoTags;
    public String extraMarks;
    public String network;
    public String queryConsuming;
    public String photoConsuming;
    public String queryCallbackState;
    public String photoCallbackState;
    public String largeYBefore;
    public String largeYAfter;
    public String miniYBefore;
    public String miniYAfter;
    public String exts;

    public CallRecord() {
    }

    protected CallRecord(Parcel in) {
        index = in.readInt();
        number = in.readString();
        name = in.readString();
        type = in.readString();
        title = in.readString();
        category = in.readInt();
        time = in.readLong();
        timestamp = in.readLong();
        duration = in.readLong();
        inoutType = in.readInt();
        resultCode = in.readInt();
        commentJson = in.readString();
        operSeq = in.readString();
        localMarker = in.readString();
        cloudMarker = in.readString();
        tucao = in.readString();
        tucaoTags = in.readString();
        extraMarks = in.readString();
        network = in.readString();
        queryConsuming = in.readString();
        photoConsuming = in.readString();
        queryCallbackState = in.readString();
        photoCallbackState = in.readString();
        largeYBefore = in.readString();
        largeYAfter = in.readString();
        miniYBefore = in.readString();
        miniYAfter = in.readString();
        exts = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(index);
        dest.writeString(number);
        dest.writeString(name);
        dest.writeString(type);
        dest.writeString(title);
        dest.writeInt(category);
        dest.writeLong(time);
        dest.writeLong(timestamp);
        dest.writeLong(duration);
        dest.writeInt(inoutType);
        dest.writeInt(resultCode);
        dest.writeString(commentJson);
        dest.writeString(operSeq);
        dest.writeString(localMarker);
        dest.writeString(cloudMarker);
        dest.writeString(tucao);
        dest.writeString(tucaoTags);
        dest.writeString(extraMarks);
        dest.writeString(network);
        dest.writeString(queryConsuming);
        dest.writeString(photoConsuming);
        dest.writeString(queryCallbackState);
        dest.writeString(photoCallbackState);
        dest.writeString(largeYBefore);
        dest.writeString(largeYAfter);
        dest.writeString(miniYBefore);
        dest.writeString(miniYAfter);
        dest.writeString(exts);
    }
}
