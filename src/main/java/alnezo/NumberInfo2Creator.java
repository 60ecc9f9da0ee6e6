package alnezo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable.Creator for NumberInfo2; createFromParcel and newArray forward to create and
 * createArray.
 */
final class NumberInfo2Creator implements Parcelable.Creator<NumberInfo2> {
	public NumberInfo2 create(Parcel parcel) {
        return new NumberInfo2(parcel);
    }

	public NumberInfo2[] createArray(int size) {
        return new NumberInfo2[size];
    }

    @Override
    public NumberInfo2 createFromParcel(Parcel parcel) {
        return create(parcel);
    }

    @Override
    public NumberInfo2[] newArray(int size) {
        return createArray(size);
    }
}
