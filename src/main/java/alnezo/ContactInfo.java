package alnezo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The local attribution of a number: type and name, and where it is registered.
 */
public class ContactInfo implements Parcelable {
    public static final Parcelable.Creator<ContactInfo> CREATOR = new ContactInfoCreator();
    public int type;
    public String name;
    public String province;
    public String city;
    public String carrier;
    public String areaCode;

    public ContactInfo() {
    }

    protected ContactInfo(Parcel in) {
        type = in.readInt();
        name = in.readString();
        province = in.readString();
        city = in.readString();
        carrier = in.readString();
        areaCode = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(name);
        dest.writeString(province);
        dest.writeString(city);
        dest.writeString(carrier);
        dest.writeString(areaCode);
    }
}
