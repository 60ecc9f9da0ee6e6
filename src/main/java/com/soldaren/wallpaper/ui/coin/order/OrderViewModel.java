/*
 * Holds the order screen's tab definitions, built once in the constructor. There are three tabs,
 * for pendants, ad-free orders and skins, and each has an id, a title and a factory for its list
 * fragment. onCleared empties the list and drops it.
 */
package com.soldaren.wallpaper.ui.coin.order;

import android.app.Application;

import androidx.annotation.NonNull;

import com.soldaren.wallpaper.model.TabFragmentData;
import com.soldaren.common.ui.base.BaseViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：订单界面
 */
public class OrderViewModel extends BaseViewModel {
    /**
     * Package-private, so code in the same package reads it directly. It is null after onCleared.
     */
    List<TabFragmentData> tabData;

    public OrderViewModel(@NonNull Application application) {
        super(application);
        initTabs();
    }

    private void initTabs() {
        // The null check keeps repeated calls from adding the tabs twice.
        if (tabData == null){
            tabData = new ArrayList<>();
            tabData.add(new TabFragmentData(1, "头像挂件", OrderPendantListFragment::newInstance));
            tabData.add(new TabFragmentData(2, "免广告", OrderAdListFragment::newInstance));
            tabData.add(new TabFragmentData(3, "主题皮肤", OrderSkinListFragment::newInstance));
        }
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        if (tabData != null){
            tabData.clear();
            tabData = null;
        }
    }
}
