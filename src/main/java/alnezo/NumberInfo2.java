/*
 * Parcelable record of a phone number with its label, location, category, type, flags, timestamps,
 * source tag, note and string attributes. Both constructors set number, location, category, type
 * and updatedAt. The shorter one fixes flags to 1 and flag to 0, which are the same values the
 * fields start with, and every field the constructors leave out keeps its initial empty or zero
 * value.
 */
package alnezo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class NumberInfo2 implements Parcelable {
    public static final Creator<NumberInfo2> CREATOR = new NumberInfo2Creator();
    public String number = "";
    public String label = "";
    public String location = "";
    public int type = 0;
    /**
     * flags starts at 1 and flag starts at 0. They are separate fields, each parcelled in its own
     * slot.
     */
    public int flags = 1;
    public String category = "";
    public long firstSeen = 0;
    public long updatedAt = 0;
    public long createdAt = 0;
    public String sourceTag = "";
    public String note = "";
    public Map<String, String> attributes = new HashMap<>();
    public int flag = 0;

    public NumberInfo2(String number, String location, String category, int type, long updatedAt) {
        this.number = number;
        this.location = location;
        this.category = category;
        this.type = type;
        this.updatedAt = updatedAt;
        this.flags = 1;
        this.flag = 0;
    }
    public NumberInfo2(String number, String location, String category, int type, long updatedAt, int flags, int flag) {
        this.number = number;
        this.location = location;
        this.category = category;
        this.type = type;
        this.updatedAt = updatedAt;
        this.flags = flags;
        this.flag = flag;
    }
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here must match the Parcel constructor exactly; attributes goes last, after
     * flag.
     */
    public void writeToParcel(Parcel parcel, int parcelFlags) {
        parcel.writeString(number);
        parcel.writeString(label);
        parcel.writeString(location);
        parcel.writeInt(type);
        parcel.writeInt(flags);
        parcel.writeString(category);
        parcel.writeLong(firstSeen);
        parcel.writeLong(updatedAt);
        parcel.writeLong(createdAt);
        parcel.writeString(sourceTag);
        parcel.writeString(note);
        parcel.writeInt(flag);
        parcel.writeMap(attributes);
    }

    protected NumberInfo2(Parcel parcel) {
        number = parcel.readString();
        label = parcel.readString();
        location = parcel.readString();
        type = parcel.readInt();
        flags = parcel.readInt();
        category = parcel.readString();
        firstSeen = parcel.readLong();
        updatedAt = parcel.readLong();
        createdAt = parcel.readLong();
        sourceTag = parcel.readString();
        note = parcel.readString();
        flag = parcel.readInt();
        // readMap fills the map it is given, so a map has to exist before the call.
        attributes = new HashMap<String,String>();
        parcel.readMap(attributes, Map.class.getClassLoader());
    }

}
