package alnezo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable.Creator for ModelResult; the two overrides forward to create and createArray.
 */
final class ModelResultCreator implements Parcelable.Creator<ModelResult> {
	public ModelResult create(Parcel parcel) {
        return new ModelResult(parcel);
    }

	public ModelResult[] createArray(int size) {
        return new ModelResult[size];
    }

    @Override
    public ModelResult createFromParcel(Parcel parcel) {
        return create(parcel);
    }

    @Override
    public ModelResult[] newArray(int size) {
        return createArray(size);
    }
}
