/*
 * Parcelable creator that rebuilds LocationData through its Parcel constructor and allocates typed
 * arrays for unmarshalling.
 */
package alnezo;

import android.os.Parcel;
import android.os.Parcelable;

final class LocationDataCreator implements Parcelable.Creator<LocationData> {
    @Override
    public LocationData[] newArray(int size) {
        return new LocationData[size];
    }

    @Override
    public LocationData createFromParcel(Parcel in) {
        return new LocationData(in);
    }
}
