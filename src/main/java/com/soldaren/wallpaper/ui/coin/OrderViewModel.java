/*
 * Holds the two tab definitions for the purchased-orders screen, pendant orders first and ad
 * orders second, each pairing an id and title with a factory for its fragment.
 */
package com.soldaren.wallpaper.ui.coin;

import android.app.Application;
import androidx.annotation.NonNull;

import com.soldaren.wallpaper.model.TabFragmentData;
import com.soldaren.common.ui.base.BaseViewModel;

import java.util.ArrayList;
import java.util.List;

public class OrderViewModel extends BaseViewModel {
    List<TabFragmentData> tabFragments;

    public OrderViewModel(@NonNull Application application) {
        super(application);
        initTabs();
    }

    private void initTabs() {
        // The null check makes repeated calls a no-op; onCleared empties and nulls the list so it
        // is released with the view model.
        if (tabFragments == null) {
            tabFragments = new ArrayList<>();
            tabFragments.add(new TabFragmentData(1, "头像挂件", OrderAvatarListFragment::newInstance));
            tabFragments.add(new TabFragmentData(2, "免广告", OrderAdListFragment::newInstance));
        }
    }


    @Override
    protected void onCleared() {
        super.onCleared();
        if (tabFragments != null) {
            tabFragments.clear();
            tabFragments = null;
        }
    }
}
