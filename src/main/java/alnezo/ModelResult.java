/*
 * Parcelable result of one model check: type, level, score, status, a special flag, reason, code,
 * message and extra attributes. isPassed and isFailed both require type 0 and no special flag.
 * They differ only in status, 0 for passed and -1 for failed, so any other status is neither.
 */
package alnezo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class ModelResult implements Parcelable {
    public static final Creator<ModelResult> CREATOR = new ModelResultCreator();
    private static final String TAG = ModelResult.class.getSimpleName();
    public boolean isSpecial = false;
    public int type = 0;
    public int level = 0;
    public float score = 0f;
    public String reason = "";
    public int status = 0;
    public int code = 0;
    public Map<String, String> extras = new HashMap<>();

    public String message;
    /**
     * Copies every field except extras, which keeps the new empty map from its initializer.
     */
    public ModelResult(ModelResult other) {
        this.message = other.message;
        this.type = other.type;
        this.score = other.score;
        this.status = other.status;
        this.isSpecial = other.isSpecial;
        this.level = other.level;
        this.reason = other.reason;
        this.code = other.code;
    }
    public ModelResult(){}

    protected ModelResult(Parcel parcel) {
        isSpecial = parcel.readByte() != 0;
        // The score travels as an int scaled by one million, so it keeps six decimal places and
        // values beyond the int range cannot round-trip. For example, 0.5f is written as 500000
        // and read back as 0.5.
        score = (float) parcel.readInt() / 1000000.0f;
        code = parcel.readInt();
        level = parcel.readInt();
        type = parcel.readInt();
        status = parcel.readInt();
        message = parcel.readString();
        // level is written twice and read twice, and the second read overwrites the first. Both
        // reads must stay in step with writeToParcel.
        level = parcel.readInt();
        reason = parcel.readString();
        parcel.readMap(extras, Map.class.getClassLoader());
    }

    public ModelResult(String message, int type, float score, int status, boolean isSpecial, int level, String reason, int code) {
        this.message = message;
        this.type = type;
        this.score = score;
        this.status = status;
        this.isSpecial = isSpecial;
        this.level = level;
        this.reason = reason;
        this.code = code;
    }

    public boolean isPassed() {
        return this.type == 0 && this.status == 0 && !this.isSpecial;
    }
    public boolean isFailed() {
        return this.type == 0 && this.status == -1 && !this.isSpecial;
    }
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeByte(this.isSpecial ? (byte) 1: (byte) 0);
        parcel.writeInt((int) (this.score * 1000000.0f));
        parcel.writeInt(this.code);
        parcel.writeInt(this.level);
        parcel.writeInt(this.type);
        parcel.writeInt(this.status);
        parcel.writeString(this.message);
        parcel.writeInt(this.level);
        parcel.writeString(this.reason);
        parcel.writeMap(this.extras);
    }

}
