/*
 * Parcelable creator that rebuilds PersonalInfo through its Parcel constructor and allocates typed
 * arrays for unmarshalling.
 */
package alnezo;

import android.os.Parcel;
import android.os.Parcelable;

final class PersonalInfoCreator implements Parcelable.Creator<PersonalInfo> {
    @Override
    public PersonalInfo[] newArray(int size) {
        return new PersonalInfo[size];
    }

    @Override
    public PersonalInfo createFromParcel(Parcel in) {
        return new PersonalInfo(in);
    }
}
