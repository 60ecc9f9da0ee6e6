/*
 * Holds one number's lookup result as built by buildNumberInfos: the original number, valid marks,
 * personal, trade and location data, and the security and threshold values. It moves that result
 * across a Parcel, and writeToParcel and the Parcel constructor must keep the same field order.
 */
package alnezo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class NumberInfo
  implements Parcelable
{
  public static final Parcelable.Creator<NumberInfo> CREATOR = new NumberInfoCreator();
  public String oriNumber;
  public ArrayList<CloudMarkData> markInfos;
  public PersonalInfo personalInfo;
  public TradeData tradeInfo;
  public LocationData locationInfo;
  public int security;
  public int threshold;
  
  public NumberInfo() {}
  
  public String toString()
  {
    return "NumberInfo{oriNumber='" + this.oriNumber + '\'' + ", markInfos=" + this.markInfos + ", personalInfo=" + this.personalInfo + ", tradeInfo=" + this.tradeInfo + ", locationInfo=" + this.locationInfo + ", security=" + this.security + ", threshold=" + this.threshold + '}';
  }
  
  public int describeContents()
  {
    return 0;
  }
  
  public void writeToParcel(Parcel dest, int flags)
  {
    dest.writeString(this.oriNumber);
    // A null markInfos list is written as a marker that createTypedArrayList turns back into null,
    // and a null parcelable comes back from readParcelable as null.
    dest.writeTypedList(this.markInfos);
    dest.writeParcelable(this.personalInfo, flags);
    dest.writeParcelable(this.tradeInfo, flags);
    dest.writeParcelable(this.locationInfo, flags);
    dest.writeInt(this.security);
    dest.writeInt(this.threshold);
  }
  
  /**
   * Reads fields in exactly the order writeToParcel wrote them; adding a field means changing both
   * methods at the same position.
   */
  protected NumberInfo(Parcel in)
  {
    this.oriNumber = in.readString();
    this.markInfos = in.createTypedArrayList(CloudMarkData.CREATOR);
    this.personalInfo = ((PersonalInfo)in.readParcelable(PersonalInfo.class.getClassLoader()));
    this.tradeInfo = ((TradeData)in.readParcelable(TradeData.class.getClassLoader()));
    this.locationInfo = ((LocationData)in.readParcelable(LocationData.class.getClassLoader()));
    this.security = in.readInt();
    this.threshold = in.readInt();
  }
}
