/*
 * Holds the display settings for a local list of wallpapers and videos, together with the items
 * themselves, and carries them between Android components as a Parcelable. The settings are a
 * display mode, a type code, visibility, edit and multi-select flags, a grid span count and a
 * filter key. Setters return this, so options can be chained before the object is parceled.
 * writeToParcel and the Parcel constructor must write and read fields in exactly the same order.
 * Each list item is preceded by an int tag that picks which class loader reads it back.
 */
package com.soldaren.wallpaper.local;

import android.os.Parcel;
import android.os.Parcelable;

import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;

import java.util.ArrayList;

public class LocalDataOption implements Parcelable {
    public static final int TYPE_SELECT = 254;
    public static final int TYPE_DEFAULT = 253;
    DisplayMode mode = DisplayMode.LIST;
    int type = TYPE_DEFAULT;
    boolean visible = true;
    boolean editable = false;
    boolean multiSelect = false;
    int spanCount = 9;
    ArrayList<BaseData> dataList = new ArrayList<>();
    String filterKey = null;

    public LocalDataOption() {
    }

    protected LocalDataOption(Parcel in) {
        // The mode travels as its enum ordinal, with -1 for null, so reordering or inserting
        // DisplayMode constants changes how already-written parcels decode.
        int index = in.readInt();
        mode = index == -1? null : DisplayMode.values()[index];
        type = in.readInt();
        visible = in.readByte() != 0;
        editable = in.readByte() != 0;
        multiSelect = in.readByte() != 0;
        spanCount = in.readInt();
        filterKey = in.readString();
        if (dataList == null) {
            dataList = new ArrayList<>();
        }

        // Each item is read as a tag followed by a parcelable: 0 reads WallpaperData and 1 reads
        // VideoData. A tag of -1, written for any other BaseData, matches no case and has nothing
        // after it, so that entry is dropped and the list comes back shorter than the written
        // count.
        for (int i = 0, size = in.readInt(); i < size; ++i){
            switch (in.readInt()){
                case 0:
                    dataList.add(in.readParcelable(WallpaperData.class.getClassLoader()));
                    break;
                case 1:
                    dataList.add(in.readParcelable(VideoData.class.getClassLoader()));
                    break;
            }
        }
    }

    public LocalDataOption setMode(DisplayMode mode) {
        this.mode = mode;
        return this;
    }

    public LocalDataOption setType(int type) {
        this.type = type;
        return this;
    }

    public LocalDataOption setFilterKey(String key) {
        this.filterKey = key;
        return this;
    }

    public LocalDataOption setVisible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public LocalDataOption setEditable(boolean editable) {
        this.editable = editable;
        return this;
    }

    public LocalDataOption setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
        return this;
    }

    public LocalDataOption setSpanCount(int spanCount) {
        this.spanCount = spanCount;
        return this;
    }

    public LocalDataOption setDataList(ArrayList<BaseData> dataList) {
        this.dataList = dataList;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mode == null? -1 : mode.ordinal());
        dest.writeInt(type);
        dest.writeByte((byte) (visible ? 1 : 0));
        dest.writeByte((byte) (editable ? 1 : 0));
        dest.writeByte((byte) (multiSelect ? 1 : 0));
        dest.writeInt(spanCount);
        dest.writeString(filterKey);
        dest.writeInt(dataList.size());
        for (BaseData data : dataList) {
            // VideoData is tested before WallpaperData, so an object that is an instance of both
            // is tagged 1 and read back with the VideoData class loader.
            if (data instanceof VideoData) {
                dest.writeInt(1);
            } else if (data instanceof WallpaperData){
                dest.writeInt(0);
            } else {
                // The parcelable is not written after a -1 tag, so the reader, which has no case
                // for -1, stays aligned with the stream.
                dest.writeInt(-1);
                continue;
            }
            dest.writeParcelable(data, flags);
        }
    }

    public static final Creator<LocalDataOption> CREATOR = new Creator<LocalDataOption>() {
        @Override
        public LocalDataOption createFromParcel(Parcel in) {
            return new LocalDataOption(in);
        }

        @Override
        public LocalDataOption[] newArray(int size) {
            return new LocalDataOption[size];
        }
    };

    public enum DisplayMode {
        LIST,
        SELECT,
    }
}
