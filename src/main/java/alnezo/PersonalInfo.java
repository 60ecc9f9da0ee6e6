/*
 * Parcelable holder for an image path, a slogan and a disabled flag. writeToParcel and the Parcel
 * constructor must keep the same field order, strings first and then the flag, or fields come back
 * in the wrong places.
 */
package alnezo;

import android.os.Parcel;
import android.os.Parcelable;

public class PersonalInfo implements Parcelable {
    public static final Parcelable.Creator<PersonalInfo> CREATOR = new PersonalInfoCreator();
    public String imagePath;
    public String slogan;
    public boolean disabled;

    public PersonalInfo() {
    }

    @Override
    public String toString() {
        return "PersonalInfo{, imagePath='" + imagePath + "', slogan='" + slogan + "', disable=" + this.disabled + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imagePath);
        dest.writeString(slogan);
        // The boolean travels as one byte, 1 or 0; the reader treats any non-zero byte as true.
        dest.writeByte(disabled ? (byte) 1 : 0);
    }

    public PersonalInfo(String imagePath, String slogan, boolean disabled) {
        this.imagePath = imagePath;
        this.slogan = slogan;
        this.disabled = disabled;
    }

    protected PersonalInfo(Parcel in) {
        imagePath = in.readString();
        slogan = in.readString();
        disabled = in.readByte() != 0;
    }
}
