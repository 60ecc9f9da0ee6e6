/*
 * Parcelable creator that rebuilds CloudMarkData through its Parcel constructor and allocates
 * typed arrays for unmarshalling.
 */
package alnezo;

import android.os.Parcel;
import android.os.Parcelable;

final class CloudMarkDataCreator implements Parcelable.Creator<CloudMarkData> {
    @Override
    public CloudMarkData[] newArray(int size) {
        return new CloudMarkData[size];
    }

    @Override
    public CloudMarkData createFromParcel(Parcel in) {
        return new CloudMarkData(in);
    }
}
