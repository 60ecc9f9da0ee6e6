/*
 * Rebuilds CallRecord objects from a Parcel for Android's Parcelable machinery; the two interface
 * methods only forward to create and createArray.
 */
package alnezo;

import android.os.Parcel;
import android.os.Parcelable;

final class CallRecordCreator implements Parcelable.Creator<CallRecord> {
	public CallRecord create(Parcel parcel) {
        return new CallRecord(parcel);
    }

	public CallRecord[] createArray(int size) {
        return new CallRecord[size];
    }

    @Override
    public CallRecord createFromParcel(Parcel parcel) {
        return create(parcel);
    }

    @Override
    public CallRecord[] newArray(int size) {
        return createArray(size);
    }
}
