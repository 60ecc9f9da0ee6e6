// Stand-in for LanSoSDK (not served here): an ordered list of named filters.
package com.lansosdk.videoeditor;

import android.content.Context;

import com.lansosdk.box.LanSongFilter;

import java.util.ArrayList;
import java.util.List;

public class FilterList {
    private final List<String> names = new ArrayList<>();
    public List<FilterLibrary.FilterType> filters = new ArrayList<>();

    public void addFilter(String name, FilterLibrary.FilterType filter) {
        names.add(name);
        filters.add(filter);
    }

    public int getSize() {
        return filters.size();
    }

    public LanSongFilter getFilter(Context context, FilterLibrary.FilterType type) {
        return FilterLibrary.getFilterObject(context, type);
    }
}
