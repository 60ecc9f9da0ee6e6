/*
 * Parcelable creator that rebuilds ContactInfo through its Parcel constructor and allocates typed
 * arrays for unmarshalling.
 */
package alnezo;

import android.os.Parcel;
import android.os.Parcelable;

final class ContactInfoCreator implements Parcelable.Creator<ContactInfo> {
    @Override
    public ContactInfo[] newArray(int size) {
        return new ContactInfo[size];
    }

    @Override
    public ContactInfo createFromParcel(Parcel in) {
        return new ContactInfo(in);
    }
}
