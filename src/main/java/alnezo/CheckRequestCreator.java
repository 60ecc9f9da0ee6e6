/*
 * Rebuilds CheckRequest objects from a Parcel for Android's Parcelable machinery; the two
 * interface methods only forward to create and createArray.
 */
package alnezo;

import android.os.Parcel;
import android.os.Parcelable;

final class CheckRequestCreator implements Parcelable.Creator<CheckRequest> {
	public CheckRequest create(Parcel parcel) {
        return new CheckRequest(parcel);
    }

	public CheckRequest[] createArray(int size) {
        return new CheckRequest[size];
    }

    @Override
    public CheckRequest createFromParcel(Parcel parcel) {
        return create(parcel);
    }

    @Override
    public CheckRequest[] newArray(int size) {
        return createArray(size);
    }
}
