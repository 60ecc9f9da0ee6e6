/*
 * Holds the community tab list so it survives view and configuration recreation; CommunityFragment
 * fills the package-private tabs field directly, and onCleared empties and drops the list.
 */
package com.soldaren.videodesk.ui.community;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import com.soldaren.wallpaper.model.TabFragmentData;

import java.util.List;

public class CommunityViewModel extends AndroidViewModel {
    List<TabFragmentData> tabs = null;

    public CommunityViewModel(@NonNull Application application) {
        super(application);
    }

    @Override
    protected void onCleared() {
        super.onCleared();

        if (tabs != null) {
            tabs.clear();
            tabs = null;
        }
    }
}
