package alnezo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable.Creator for NumberInfo3; createFromParcel and newArray just forward to create and
 * createArray.
 */
final class NumberInfo3Creator implements Parcelable.Creator<NumberInfo3> {
	public NumberInfo3 create(Parcel parcel) {
        return new NumberInfo3(parcel);
    }

	public NumberInfo3[] createArray(int size) {
        return new NumberInfo3[size];
    }

    @Override
    public NumberInfo3 createFromParcel(Parcel parcel) {
        return create(parcel);
    }

    @Override
    public NumberInfo3[] newArray(int size) {
        return createArray(size);
    }
}
