/*
 * Rebuilds TradeData objects from a Parcel for Android's Parcelable machinery; the two interface
 * methods only forward to create and createArray.
 */
package alnezo;

import android.os.Parcel;
import android.os.Parcelable;

final class TradeDataCreator implements Parcelable.Creator<TradeData> {
	public TradeData create(Parcel parcel) {
        return new TradeData(parcel);
    }

	public TradeData[] createArray(int size) {
        return new TradeData[size];
    }

    @Override
    public TradeData createFromParcel(Parcel parcel) {
        return create(parcel);
    }

    @Override
    public TradeData[] newArray(int size) {
        return createArray(size);
    }
}
