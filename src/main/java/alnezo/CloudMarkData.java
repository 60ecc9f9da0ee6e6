package alnezo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One mark on a number: its name (e.g. "骚扰电话"), how many marked it, type and source.
 */
public class CloudMarkData implements Parcelable {
    public static final Parcelable.Creator<CloudMarkData> CREATOR = new CloudMarkDataCreator();
    public int type;
    public String name;
    public int count;
    public String source;

    public CloudMarkData() {
    }

    public CloudMarkData(String name, int count, int type, String source) {
        this.name = name;
        this.count = count;
        this.type = type;
        this.source = source;
    }

    protected CloudMarkData(Parcel in) {
        type = in.readInt();
        name = in.readString();
        count = in.readInt();
        source = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(name);
        dest.writeInt(count);
        dest.writeString(source);
    }

    @Override
    public String toString() {
        return "CloudMarkData{name='" + name + "', count=" + count + ", type=" + type + ", source='" + source + "'}";
    }
}
