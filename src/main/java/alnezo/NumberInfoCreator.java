package alnezo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable.Creator for NumberInfo; the two overrides forward to create and createArray.
 */
final class NumberInfoCreator implements Parcelable.Creator<NumberInfo> {
	public NumberInfo create(Parcel parcel) {
        return new NumberInfo(parcel);
    }

	public NumberInfo[] createArray(int size) {
        return new NumberInfo[size];
    }

    @Override
    public NumberInfo createFromParcel(Parcel parcel) {
        return create(parcel);
    }

    @Override
    public NumberInfo[] newArray(int size) {
        return createArray(size);
    }
}
