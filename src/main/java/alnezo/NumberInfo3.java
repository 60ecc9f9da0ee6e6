/*
 * Holds a configuration record passed to both services' saveConfig, and moves it across process
 * boundaries as a Parcelable. The constructor must read fields in exactly the order writeToParcel
 * writes them. Reordering or adding a field on only one side shifts every later value.
 */
package alnezo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/**  外部初始化配置*/
public class NumberInfo3 implements Parcelable {
    public int type;
    public String number;
    public String name;
    public String location;
    public long startTime;
    public long endTime;
    public int status;
    public String reason;
    public long timestamp;
    public long lastUpdated;
    public String tag;
    public int score;
    public int count;
    public String title;
    public String url;
    public String imageUrl;
    public int version;
    /**
     * Starts as an empty map, and the parcel constructor fills it in place.
     */
    public HashMap<String, String> extras = new HashMap<>();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // This gives the default identity string, not the field values.
        return super.toString();
    }

    public NumberInfo3(Parcel in) {
        type = in.readInt();
        number = in.readString();
        name = in.readString();
        location = in.readString();
        startTime = in.readLong();
        endTime = in.readLong();
        status = in.readInt();
        reason = in.readString();
        timestamp = in.readLong();
        lastUpdated = in.readLong();
        tag = in.readString();
        score = in.readInt();
        count = in.readInt();
        title = in.readString();
        url = in.readString();
        imageUrl = in.readString();
        version = in.readInt();
        // Reads back the map written last by writeToParcel, using the null class loader passed
        // here.
        in.readMap(extras, null);
    }

    /**
     * Android looks up this static field by name to rebuild instances from a parcel.
     */
    public static final Parcelable.Creator<NumberInfo3> CREATOR = new NumberInfo3Creator();

    public NumberInfo3() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(number);
        dest.writeString(name);
        dest.writeString(location);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeInt(status);
        dest.writeString(reason);
        dest.writeLong(timestamp);
        dest.writeLong(lastUpdated);
        dest.writeString(tag);
        dest.writeInt(score);
        dest.writeInt(count);
        dest.writeString(title);
        dest.writeString(url);
        dest.writeString(imageUrl);
        dest.writeInt(version);
        dest.writeMap(extras);
    }
}
