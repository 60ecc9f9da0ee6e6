/*
 * Rebuilds CheckOutcome objects from a Parcel for Android's Parcelable machinery; the two
 * interface methods only forward to create and createArray.
 */
package alnezo;

import android.os.Parcel;
import android.os.Parcelable;

final class CheckOutcomeCreator implements Parcelable.Creator<CheckOutcome> {
	public CheckOutcome create(Parcel parcel) {
        return new CheckOutcome(parcel);
    }

	public CheckOutcome[] createArray(int size) {
        return new CheckOutcome[size];
    }

    @Override
    public CheckOutcome createFromParcel(Parcel parcel) {
        return create(parcel);
    }

    @Override
    public CheckOutcome[] newArray(int size) {
        return createArray(size);
    }
}
