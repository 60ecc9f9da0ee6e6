/*
 * Holds one block decision about a number or message, with the rule, cloud and local-model details
 * behind it, and carries it across processes as a Parcelable. A Parcel is read back by position.
 * writeToParcel and the Parcel constructor must therefore handle the fields in the same order.
 * RuleUploader turns lists of these records into upload items.
 */
package alnezo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class BlockInfo implements Parcelable {
    /**
     * Android finds this field by its exact name, CREATOR, when it rebuilds objects from a Parcel.
     */
    public static final Parcelable.Creator<BlockInfo> CREATOR = new BlockInfoCreator();
    public int action;
    public String blackContent = "";
    public String blockSystemType = "";
    /**
     * md5 has no default and stays null until set; writeByteArray writes null as a marker that
     * createByteArray reads back as null.
     */
    public byte[] md5;
    public String simhash = "";
    public boolean localModel = false;
    /**
     * Non-null default, so writeToParcel and readers of its fields have an object unless a caller
     * assigns null.
     */
    public ModelResult localResult = new ModelResult("", 0, 0.0f, 0, false, 0, "", 0);
    public int type = 0;
    public String rules = "";
    public int threshhold = 0;
    public int nbType = 0;
    public String ext = "";
    public String number = "";
    public boolean isMd5 = false;
    public String cloudReason = "";
    public int cloudLevel = 0;
    public String fishCoValue;
    public String data;
    public Map<String, String> infoExts;
    public String digitArray = "";
    public Map<String, String> extras = new HashMap();

    public BlockInfo() {
    }

    public String toString() {
        return "[action = " + this.action + ", type = " + this.type + ", rules = " + this.rules + ", threshhold = " + this.threshhold + ", nbType = " + this.nbType + ", ext = " + this.ext + ", number = " + this.number + ", isMd5 = " + this.isMd5 + ", md5 = " + this.md5 + ", cloudReason = " + this.cloudReason + ", cloudLevel = " + this.cloudLevel + ", fishCoValue = " + this.fishCoValue + ", data = " + this.data + ", infoExts = " + this.infoExts + "]";
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.action);
        parcel.writeInt(this.type);
        parcel.writeString(this.rules);
        parcel.writeInt(this.threshhold);
        parcel.writeInt(this.nbType);
        parcel.writeString(this.ext);
        parcel.writeString(this.number);
        // Booleans travel as a single byte, 1 for true and 0 for false, which the read side turns
        // back with readByte() != 0.
        parcel.writeByte(this.isMd5 ? (byte) 1 : (byte) 0);
        parcel.writeByteArray(this.md5);
        parcel.writeString(this.cloudReason);
        parcel.writeInt(this.cloudLevel);
        parcel.writeString(this.fishCoValue);
        parcel.writeString(this.data);
        parcel.writeMap(this.infoExts);
        parcel.writeString(this.simhash);
        parcel.writeString(this.digitArray);
        parcel.writeString(this.blackContent);
        parcel.writeString(this.blockSystemType);
        parcel.writeByte(this.localModel ? (byte) 1 : (byte) 0);
        // The flags argument is passed on to the nested ModelResult.
        parcel.writeParcelable(this.localResult, i);
        parcel.writeMap(this.extras);
    }

    protected BlockInfo(Parcel parcel) {
        this.localModel = false;
        this.localResult = new ModelResult("", 0, 0.0f, 0, false, 0, "", 0);
        this.type = 0;
        this.rules = "";
        this.threshhold = 0;
        this.nbType = 0;
        this.ext = "";
        this.number = "";
        this.isMd5 = false;
        this.cloudReason = "";
        this.cloudLevel = 0;
        this.fishCoValue = "";
        this.data = "";
        this.simhash = "";
        this.digitArray = "";
        this.blackContent = "";
        this.blockSystemType = "";
        // Both maps must exist before reading, because readMap fills the map it is given instead
        // of creating one.
        this.infoExts = new HashMap();
        this.extras = new HashMap();
        // From here each read takes the next value in writeToParcel's order; for example, action
        // and then type are the first two ints.
        this.action = parcel.readInt();
        this.type = parcel.readInt();
        this.rules = parcel.readString();
        this.threshhold = parcel.readInt();
        this.nbType = parcel.readInt();
        this.ext = parcel.readString();
        this.number = parcel.readString();
        this.isMd5 = parcel.readByte() != 0;
        this.md5 = parcel.createByteArray();
        this.cloudReason = parcel.readString();
        this.cloudLevel = parcel.readInt();
        this.fishCoValue = parcel.readString();
        this.data = parcel.readString();
        parcel.readMap(this.infoExts, BlockInfo.class.getClassLoader());
        this.simhash = parcel.readString();
        this.digitArray = parcel.readString();
        this.blackContent = parcel.readString();
        this.blockSystemType = parcel.readString();
        this.localModel = parcel.readByte() != 0;
        // If localResult was written as null, readParcelable returns null and replaces the default
        // set above.
        this.localResult = (ModelResult) parcel.readParcelable(CheckRequest.class.getClassLoader());
        parcel.readMap(this.extras, BlockInfo.class.getClassLoader());
    }
}
