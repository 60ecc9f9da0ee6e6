/*
 * Rebuilds BlockInfo objects from a Parcel for Android's Parcelable machinery; the two interface
 * methods only forward to create and createArray.
 */
package alnezo;

import android.os.Parcel;
import android.os.Parcelable;

final class BlockInfoCreator implements Parcelable.Creator<BlockInfo> {
	public BlockInfo create(Parcel parcel) {
        return new BlockInfo(parcel);
    }

	public BlockInfo[] createArray(int size) {
        return new BlockInfo[size];
    }

    @Override
    public BlockInfo createFromParcel(Parcel parcel) {
        return create(parcel);
    }

    @Override
    public BlockInfo[] newArray(int size) {
        return createArray(size);
    }
}
