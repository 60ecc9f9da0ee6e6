package alnezo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Where a number is registered.
 */
public class LocationData implements Parcelable {
    public static final Parcelable.Creator<LocationData> CREATOR = new LocationDataCreator();
    public String province;
    public String city;
    public String carrier;
    public String areaCode;

    public LocationData() {
    }

    protected LocationData(Parcel in) {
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
        dest.writeString(province);
        dest.writeString(city);
        dest.writeString(carrier);
        dest.writeString(areaCode);
    }

    @Override
    public String toString() {
        return "LocationData{province='" + province + "', city='" + city + "', carrier='" + carrier + "', areaCode='" + areaCode + "'}";
    }
}
