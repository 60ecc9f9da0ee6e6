package com.soldaren.wallpaper.adapter;

import android.content.Context;
import androidx.fragment.app.FragmentManager;

import com.soldaren.common.ui.adapter.TabAdapter;
import com.soldaren.wallpaper.model.TabFragmentData;

import java.util.List;

/**
 * Pages of the user's image and video screens (UserImageActivity, UserVideoActivity,
 * UserCurrentActivity): one fragment per TabFragmentData, titled with its name. The list is the
 * caller's own, which it refills before notifyDataSetChanged.
 */
public class UserLiveWallpaperTabAdapter extends TabAdapter {

    public UserLiveWallpaperTabAdapter(Context context, FragmentManager fm, List<TabFragmentData> data) {
        super(fm, data);
    }
}
