/*
 * Shows one section and category of pendant goods as a three-column, refreshable, paged grid, with
 * both values taken from the fragment arguments. It reads the same activity-scoped
 * PendantViewModel as PendantActivity, so changes to the shared selected goods are passed to the
 * adapter's selection. It also listens on EventManager for three events: a pendant change
 * refreshes the using status, a purchase success reloads the list, and a new-item click clears
 * that item's new tag. Everything registered in initViews is undone in onDestroyView. Tapping an
 * item opens PendantShowDialog over the whole list.
 */
package com.soldaren.wallpaper.ui.coin.pendant;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.soldaren.common.eventbus.EventInfo;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.eventbus.Observable;
import com.soldaren.common.eventbus.Observer;
import com.soldaren.common.ui.adapter.IAdapterNativeAd;
import com.soldaren.common.ui.base.BaseListFragment;
import com.soldaren.common.ui.view.recycler.CommonAdapterGridItemDecoration;
import com.soldaren.common.ui.view.recycler.FixGridLayoutManager;
import com.soldaren.common.utils.ActivityUtils;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.list.GoodsList;
import com.soldaren.wallpaper.model.coin.GoodsData;
import com.soldaren.wallpaper.ui.coin.GoodsClickHelper;

/**
 * 金币商城-头像挂件，全部列表
 *
 */
public class PendantAllListFragment extends BaseListFragment<GoodsList, PendantAllListAdapter> implements Observer {
    /**
     * Argument keys written by newInstance and read back in getList.
     */
    private static final String KEY_SECTION = "argument_key_section";
    private static final String KEY_CATEGORY = "argument_key_category";
    /**
     * Filled from the arguments in getList, and left at 0 when there are no arguments.
     */
    private int section;
    private int category;

    // 选中的挂件数据观察者
    private androidx.lifecycle.Observer<GoodsData> selectGoodsObserver;

    private void onSelectGoodsChanged(GoodsData goodsData) {
        if (mAdapter != null) {
            // A null selection maps to "", which setSelectGoodsId turns into a cleared selection
            // whatever id was set before.
            mAdapter.setSelectGoodsId(goodsData != null ? goodsData.getId() : "");
        }
    }

    public static PendantAllListFragment newInstance(int section, int category) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_SECTION, section);
        bundle.putInt(KEY_CATEGORY, category);
        PendantAllListFragment fragment = new PendantAllListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void observeLiveData() {
        // Scoping ViewModelProviders to the activity returns the same PendantViewModel instance
        // that PendantActivity writes to. If the context is not a FragmentActivity, nothing is
        // observed.
        FragmentActivity fragmentActivity = ActivityUtils.getFragmentActivityByContext(getActivity());
        if (fragmentActivity == null) {
            return;
        }

        // The observer is kept in a field so that onDestroyView can remove this exact instance.
        if (selectGoodsObserver == null) {
            selectGoodsObserver = this::onSelectGoodsChanged;
        }
        ViewModelProviders.of(fragmentActivity).get(PendantViewModel.class).getSelectGoodsDataLiveData().observe(this, selectGoodsObserver);
    }

    @Override
    protected void initViews() {
        super.initViews();

        // A 16dp padding on each side of the list and a 14dp gap between the three columns.
        int edgeMargin = (int) DensityUtils.dp2px(16.0F);
        int columnSpace = (int) DensityUtils.dp2px(14.0F);

        mListRv.setPadding(edgeMargin, 0, edgeMargin, 0);
        setLayoutManager(new FixGridLayoutManager(mActivity, 3));
        addItemDecoration(new CommonAdapterGridItemDecoration(columnSpace, 0.0F));

        observeLiveData();

        // Each registration here must be matched by an unregister in onDestroyView; otherwise the
        // manager keeps calling a fragment whose view is gone.
        EventManager.getInstance().registerEvent("event_avatar_pendant_change", this);
        EventManager.getInstance().registerEvent("event_coin_goods_buy_success", this);
        EventManager.getInstance().registerEvent("event_goods_list_new_click", this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventManager.getInstance().unregisterEvent("event_avatar_pendant_change", this);
        EventManager.getInstance().unregisterEvent("event_coin_goods_buy_success", this);
        EventManager.getInstance().unregisterEvent("event_goods_list_new_click", this);

        FragmentActivity fragmentActivity = ActivityUtils.getFragmentActivityByContext(getActivity());
        // Removal happens only if observeLiveData actually created the observer.
        if (fragmentActivity != null && selectGoodsObserver != null) {
            ViewModelProviders.of(fragmentActivity)
                    .get(PendantViewModel.class).getSelectGoodsDataLiveData()
                    .removeObserver(selectGoodsObserver);
        }
    }

    @Override
    protected void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
        super.onItemClick(view, holder, position);
        // Positions with no data are ignored.
        GoodsData goodsData = mList.getListData(position);
        if (goodsData == null) {
            return;
        }

        UmengEvent.logAvatarPendantListClick(goodsData.getName());

        // The dialog needs a FragmentActivity. The item's new flag is cleared in memory, and the
        // click is recorded through GoodsClickHelper by id.
        if (mActivity instanceof FragmentActivity) {
            PendantShowDialog.show((FragmentActivity) mActivity, position, mList.getData());
            if (goodsData.isNew()) {
                goodsData.setNew(false);
                GoodsClickHelper.setClick(goodsData.getId());
            }
        }
    }

    @Override
    public void update(Observable observable, EventInfo eventInfo) {
        if (eventInfo == null) {
            return;
        }

        if ("event_avatar_pendant_change".equalsIgnoreCase(eventInfo.getEventName())) {
            // 更新使用中的标识
            if (mAdapter != null) {
                // The using payload only rebinds the label and the mark view.
                mAdapter.updateUsingView();
            }
        } else if ("event_coin_goods_buy_success".equalsIgnoreCase(eventInfo.getEventName())) {
            // After a purchase the list is reloaded, so owned states come from fresh data.
            onRefresh();
        } else if ("event_goods_list_new_click".equalsIgnoreCase(eventInfo.getEventName())) {
            // The item id arrives in the event bundle, so an event without a bundle is dropped.
            if (eventInfo.getBundle() == null) {
                return;
            }
            if (mAdapter != null && mList != null) {
                String id = eventInfo.getBundle().getString("event_goods_list_new_click_id");
                // 更新本地数据的new标识
                GoodsClickHelper.updateNewTag(mList.getData(), id);
                // 更新View的new标识
                mAdapter.updateNewView();
            }
        }
    }

    @Override
    protected GoodsList getList() {
        // Reads the arguments just before building the list. Missing keys keep 0 for both section
        // and category.
        Bundle bundle = getArguments();
        if (bundle != null) {
            section = bundle.getInt(KEY_SECTION, 0);
            category = bundle.getInt(KEY_CATEGORY, 0);
        }
        return new GoodsList(section, category);
    }

    @Override
    protected PendantAllListAdapter getAdapter() {
        return new PendantAllListAdapter(mActivity, mList);
    }

    @Override
    protected IAdapterNativeAd getAdapterNativeAd() {
        // Returns null, so no native ad adapter is supplied to the list.
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.common_base_list;
    }

    @Override
    protected boolean isCanLoadMore() {
        return true;
    }

    @Override
    protected boolean isCanRefresh() {
        return true;
    }
}
