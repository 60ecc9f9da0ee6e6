/*
 * Shows one section and category of the skin store as a three-column grid with pull-to-refresh and
 * load-more, backed by a GoodsList and a SkinAllListAdapter. newInstance stores section and
 * category as arguments, and getList reads them back when the base class asks for its list.
 * Between initViews and onDestroyView the fragment listens for three events: a skin change redraws
 * only the ownership labels, a successful purchase reloads the whole list, and a new-tag click
 * clears the matching new badge. Tapping an item opens its detail screen and clears its new flag.
 */
package com.soldaren.wallpaper.ui.coin.skin;

import android.os.Bundle;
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
import com.soldaren.wallpaper.list.GoodsList;
import com.soldaren.wallpaper.model.coin.GoodsData;
import com.soldaren.wallpaper.ui.coin.GoodsClickHelper;

public class SkinAllListFragment extends BaseListFragment<GoodsList, SkinAllListAdapter> implements Observer {

    /**
     * Argument keys written by newInstance and read by getList; both sides must use the same
     * constants.
     */
    private static final String ARGUMENT_KEY_SECTION = "argument_key_section";
    private static final String ARGUMENT_KEY_CATEGORY = "argument_key_category";

    /**
     * Filled from the arguments in getList. Both stay 0 when no arguments are set.
     */
    private int section;
    private int category;

    public static SkinAllListFragment newInstance(int section, int category) {
        Bundle args = new Bundle();
        args.putInt(ARGUMENT_KEY_SECTION, section);
        args.putInt(ARGUMENT_KEY_CATEGORY, category);
        SkinAllListFragment fragment = new SkinAllListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The same 12dp value is used for the side padding and for the gap between cells.
        int padding = (int) DensityUtils.dp2px(12f);
        int divider = (int) DensityUtils.dp2px(12f);
        mListRv.setPadding(padding, 0, padding, 0);
        setLayoutManager(new FixGridLayoutManager(mActivity, 3));
        addItemDecoration(new CommonAdapterGridItemDecoration(divider, 0f));

        // Each registration here has a matching unregister with the same event name in
        // onDestroyView, so events stop reaching the fragment once its view is gone.
        EventManager.getInstance().registerEvent("event_theme_skin_change", this);
        EventManager.getInstance().registerEvent("event_coin_goods_buy_success", this);
        EventManager.getInstance().registerEvent("event_goods_list_new_click", this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventManager.getInstance().unregisterEvent("event_theme_skin_change", this);
        EventManager.getInstance().unregisterEvent("event_coin_goods_buy_success", this);
        EventManager.getInstance().unregisterEvent("event_goods_list_new_click", this);
    }

    @Override
    protected void onItemClick(View v, RecyclerView.ViewHolder viewHolder, int position) {
        super.onItemClick(v, viewHolder, position);
        // The item is looked up in mList by adapter position. A null result ends the click after
        // the base class has handled it.
        GoodsData goodsData = mList.getListData(position);
        if (goodsData == null) {
            return;
        }
        UmengEvent.logThemeSkinListClick(goodsData.getName());
        SkinDetailActivity.start(mActivity, goodsData);
        // Clears the new flag on the item and records the click by goods id through
        // GoodsClickHelper. The row is not redrawn here.
        if (goodsData.isNew()) {
            goodsData.setNew(false);
            GoodsClickHelper.setClick(goodsData.getId());
        }
    }

    @Override
    public void update(Observable o, EventInfo arg) {
        // A null event is ignored. Event names are then compared case-insensitively.
        if (arg == null) {
            return;
        }
        if ("event_theme_skin_change".equalsIgnoreCase(arg.getEventName())) {
            if (mAdapter != null) {
                mAdapter.updateUsingView();
            }
        } else if ("event_coin_goods_buy_success".equalsIgnoreCase(arg.getEventName())) {
            // A purchase changes ownership, so the list is reloaded through onRefresh instead of
            // being patched with a payload.
            onRefresh();
        } else if ("event_goods_list_new_click".equalsIgnoreCase(arg.getEventName())) {
            // The clicked goods id arrives in the bundle under "event_goods_list_new_click_id".
            // updateNewTag applies it to the loaded data before updateNewView redraws only the
            // badges.
            Bundle bundle = arg.getBundle();
            if (bundle == null) {
                return;
            }
            if (mAdapter != null && mList != null) {
                String id = bundle.getString("event_goods_list_new_click_id");
                GoodsClickHelper.updateNewTag(mList.getData(), id);
                mAdapter.updateNewView();
            }
        }
    }

    @Override
    protected SkinAllListAdapter getAdapter() {
        return new SkinAllListAdapter(mActivity, mList);
    }

    @Override
    protected GoodsList getList() {
        Bundle extras = getArguments();
        if (extras != null) {
            // Missing keys fall back to 0.
            section = extras.getInt(ARGUMENT_KEY_SECTION, 0);
            category = extras.getInt(ARGUMENT_KEY_CATEGORY, 0);
        }
        // Each call builds a new GoodsList from the current section and category.
        return new GoodsList(section, category);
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
        // Pull-to-refresh stays enabled; the purchase event also relies on onRefresh.
        return true;
    }

    @Override
    protected boolean isCanLoadMore() {
        return true;
    }
}
