/*
 * Rebuilds QueryNumber objects and arrays from parcels for Android's Parcelable machinery. The raw
 * Creator methods forward to the typed helpers.
 */
package alnezo;

import android.os.Parcel;
import android.os.Parcelable;

final class QueryNumberCreator implements Parcelable.Creator {
    public QueryNumber createQueryNumber(Parcel source) {
        return new QueryNumber(source);
    }

    public QueryNumber[] newQueryNumberArray(int size) {
        return new QueryNumber[size];
    }

    @Override
    public Object createFromParcel(Parcel source) {
        return createQueryNumber(source);
    }

    @Override
    public Object[] newArray(int size) {
        return newQueryNumberArray(size);
    }
}
