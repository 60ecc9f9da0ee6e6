package com.soldaren.common.ui.adapter;

import androidx.fragment.app.Fragment;

import com.soldaren.wallpaper.model.TabFragmentData;

/**
 * A tab known only by id and name, with no fragment of its own (e.g. a tab row whose pages are
 * switched by the caller).
 */
public class SimpleTabData extends TabFragmentData {

    public SimpleTabData(int id, String name) {
        super(id, name, (Fragment) null);
    }
}
