/*
 * Rebuilds CallRequest objects from a Parcel for Android's Parcelable machinery; the two interface
 * methods only forward to create and createArray.
 */
package alnezo;

import android.os.Parcel;
import android.os.Parcelable;

final class CallRequestCreator implements Parcelable.Creator<CallRequest> {
	public CallRequest create(Parcel parcel) {
        return new CallRequest(parcel);
    }

	public CallRequest[] createArray(int size) {
        return new CallRequest[size];
    }

    @Override
    public CallRequest createFromParcel(Parcel parcel) {
        return create(parcel);
    }

    @Override
    public CallRequest[] newArray(int size) {
        return createArray(size);
    }
}
