/*
 * Lists purchased skins in a three-column grid with refresh and load-more, using a PendantBuyList
 * and a SkinBuyListAdapter. Tapping position 0 restores the default skin, and tapping any other
 * cell loads that order's skin through SkinHelper. While the view exists, the skin-change event
 * triggers a payload refresh of the in-use labels.
 */
package com.soldaren.wallpaper.ui.coin.skin;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.soldaren.common.eventbus.EventInfo;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.eventbus.Observable;
import com.soldaren.common.eventbus.Observer;
import com.soldaren.common.ui.adapter.IAdapterNativeAd;
import com.soldaren.common.ui.base.BaseListFragment;
import com.soldaren.common.ui.view.recycler.CommonAdapterGridItemDecoration;
import com.soldaren.common.ui.view.recycler.FixGridLayoutManager;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.list.PendantBuyList;
import com.soldaren.wallpaper.model.coin.OrderData;
import com.soldaren.wallpaper.skin.SkinHelper;
import com.soldaren.wallpaper.user.UserDressActivity;

public class SkinBuyListFragment extends BaseListFragment<PendantBuyList, SkinBuyListAdapter> implements Observer {

    public static SkinBuyListFragment newInstance() {
        return new SkinBuyListFragment();
    }

    @Override
    protected void initViews() {
        super.initViews();
        int padding = (int) DensityUtils.dp2px(12f);
        int divider = (int) DensityUtils.dp2px(12f);
        // vDivider is 0 when hosted in UserDressActivity and 10dp anywhere else. It is passed to
        // the decoration alongside the 12dp divider.
        int vDivider = mActivity instanceof UserDressActivity ? 0 : (int) DensityUtils.dp2px(10f);
        mListRv.setPadding(padding, 0, padding, 0);
        setLayoutManager(new FixGridLayoutManager(mActivity, 3));
        addItemDecoration(new CommonAdapterGridItemDecoration(vDivider, divider, 0f));

        // Paired with the unregister in onDestroyView so that events stop once the view is
        // destroyed.
        EventManager.getInstance().registerEvent("event_theme_skin_change", this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventManager.getInstance().unregisterEvent("event_theme_skin_change", this);
    }

    @Override
    protected void onItemClick(View v, RecyclerView.ViewHolder viewHolder, int position) {
        super.onItemClick(v, viewHolder, position);
        // Position 0 is the default-theme cell, which has no order. It is handled before the
        // adapter lookup and logged with id "0".
        if (position == 0) {
            UmengEvent.logUserSkinListClick("0", "默认皮肤");
            SkinHelper.restoreToDefaultSkin();
            return;
        }
        if (mAdapter != null) {
            // getListData shifts the position down by one, so this is the order for the tapped
            // cell. The click is logged by goods id, but the skin is loaded by order id.
            OrderData orderData = mAdapter.getListData(position);
            if (orderData != null) {
                UmengEvent.logUserSkinListClick(orderData.getGoodsId(), orderData.getName());
                SkinHelper.loadSkin(mActivity, orderData.getOrderId());
            }
        }
    }

    @Override
    public void update(Observable o, EventInfo arg) {
        if (arg == null) {
            return;
        }
        // Only the skin-change event is handled; it redraws just the in-use labels.
        if ("event_theme_skin_change".equalsIgnoreCase(arg.getEventName())) {
            if (mAdapter != null) {
                mAdapter.updateUsingView();
            }
        }
    }

    @Override
    protected SkinBuyListAdapter getAdapter() {
        return new SkinBuyListAdapter(mActivity, mList);
    }

    @Override
    protected PendantBuyList getList() {
        return new PendantBuyList(2002);
    }

    @Override
    protected IAdapterNativeAd getAdapterNativeAd() {
        // No native-ad hook is supplied for this list.
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.common_base_list;
    }

    @Override
    protected boolean isCanRefresh() {
        return true;
    }

    @Override
    protected boolean isCanLoadMore() {
        return true;
    }
}
