/*
 * Mutable record carried through a number check: the lookup outcome, model results, category tags,
 * risk level and sub-score, and timing and source fields, which the checkers fill in through
 * RiskEvaluator. It implements Parcelable, so writeToParcel and the Parcel constructor must visit
 * the fields in exactly the same order with matching types, or every later field is read
 * misaligned. category is not written to the parcel; it is rebuilt from the "category_local" entry
 * of localAttributes when the request is read.
 */
package alnezo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CheckRequest implements Parcelable {
    public static final Creator<CheckRequest> CREATOR = new CheckRequestCreator();
    public String requestId = "";
    public List<ModelResult> results = new ArrayList<>();
    public CheckOutcome outcome = new CheckOutcome();
    public List<Integer> categoryTags = new ArrayList<>();
    public int mode = 0;
    public int category = 0;
    public String rawNumber = "";
    public String normalizedNumber = "";
    public Map<String, String> localAttributes = new HashMap<>();
    /**
     * -1 means no risk level has been assigned, and ResultClassifier adds no range category for
     * -1.
     */
    public int riskLevel = -1;
    public int subScore = -1;
    public String reasonCode = "";
    public boolean cached = false;
    public int errorCode = -1;
    public Map<String, String> serverAttributes = new HashMap<>();
    public long startTime = 0;
    public long endTime = 0;
    public int stage = 0;
    public String source = "";
    public String channel = "";
    public String vendor = "";
    public int version = 0;
    public String extra = "";

    public CheckRequest() {
    }

    public String getRequestId() {
        return requestId;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(requestId);
        parcel.writeTypedList(results);
        parcel.writeParcelable(outcome, flags);
        parcel.writeList(categoryTags);
        parcel.writeInt(mode);
        parcel.writeString(rawNumber);
        parcel.writeString(normalizedNumber);
        parcel.writeMap(localAttributes);
        parcel.writeInt(riskLevel);
        parcel.writeInt(subScore);
        parcel.writeString(reasonCode);
        // The boolean travels as one byte, 1 or 0, and the reader treats any non-zero byte as
        // true.
        parcel.writeByte((byte) (cached ? 1 : 0));
        parcel.writeInt(errorCode);
        parcel.writeMap(serverAttributes);
        parcel.writeLong(startTime);
        parcel.writeLong(endTime);
        parcel.writeInt(stage);
        parcel.writeString(source);
        parcel.writeString(channel);
        parcel.writeString(vendor);
        parcel.writeInt(version);
        parcel.writeString(extra);
    }
    protected CheckRequest(Parcel parcel) {
        requestId = parcel.readString();
        results = parcel.createTypedArrayList(ModelResult.CREATOR);
        outcome = parcel.readParcelable(CheckOutcome.class.getClassLoader());
        // The lists and maps are allocated here because readList and readMap fill an existing
        // container instead of returning one.
        categoryTags = new ArrayList<Integer>();
        parcel.readList(categoryTags, Integer.class.getClassLoader());
        mode = parcel.readInt();
        rawNumber = parcel.readString();
        normalizedNumber = parcel.readString();
        localAttributes = new HashMap<String,String>();
        parcel.readMap(localAttributes, Map.class.getClassLoader());
        riskLevel = parcel.readInt();
        subScore = parcel.readInt();
        reasonCode = parcel.readString();
        cached = parcel.readByte() != 0;
        errorCode = parcel.readInt();
        serverAttributes = new HashMap<String,String>();
        parcel.readMap(serverAttributes, Map.class.getClassLoader());
        startTime = parcel.readLong();
        endTime = parcel.readLong();
        stage = parcel.readInt();
        source = parcel.readString();
        channel = parcel.readString();
        vendor = parcel.readString();
        version = parcel.readInt();
        extra = parcel.readString();
        // Runs last so that localAttributes has already been read. With an empty map, category
        // keeps its default of 0.
        readCategoryLocal(localAttributes);
    }
    /**
     * Returns defaultValue when the key is absent or its value is not a number, because
     * Integer.parseInt throws on null or bad text and the exception is swallowed. For example, "7"
     * gives 7 and "x" gives the default.
     */
    private int parseIntParam(Map<String, String> map, String key, int defaultValue) {
        int result = defaultValue;
        try {
            defaultValue = Integer.parseInt(map.get(key));
            result = defaultValue;
        }
        catch (Exception ignored){}
        return result;
    }

    private void readCategoryLocal(Map<String, String> attributes) {
        if (attributes != null && !attributes.isEmpty()) {
            category = parseIntParam(attributes, "category_local", 0);
        }
    }

    /**
     * True when category tag 12 is present; ResultClassifier uses this to add its FakeStationFraud
     * tag.
     */
    public boolean isFakeStation() {
        return categoryTags.contains(12);
    }
    public boolean isSpamTagged() {
        return categoryTags.contains(8);
    }
}
