/*
 * Shows one section and category of goods as a three-column grid that can refresh and load more,
 * built from the arguments given to newInstance. It keeps the adapter's selected item in step with
 * the activity-scoped PendantViewModel, so fragments in the same activity share one selection. It
 * also listens on the app event bus for pendant changes, purchases and new-tag clicks, and redraws
 * item views in response. Observing and event registration start in initViews and are undone in
 * onDestroyView, so the two methods must stay paired.
 */
package com.soldaren.wallpaper.ui.coin;

import android.app.Activity;
import androidx.lifecycle.ViewModelProviders;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import com.soldaren.common.eventbus.EventInfo;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.eventbus.Observable;
import com.soldaren.common.eventbus.Observer;
import com.soldaren.common.ui.adapter.CommonAdapter;
import com.soldaren.common.ui.adapter.IAdapterNativeAd;
import com.soldaren.common.ui.base.BaseListFragment;
import com.soldaren.common.ui.view.recycler.CommonAdapterGridItemDecoration;
import com.soldaren.common.utils.ActivityUtils;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.list.GoodsList;
import com.soldaren.wallpaper.model.coin.GoodsData;
import com.soldaren.wallpaper.ui.coin.adapter.PendantAllListAdapter;
import com.soldaren.wallpaper.ui.coin.dialog.PendantShowDialog;

public class PendantAllListFragment extends BaseListFragment<GoodsList, PendantAllListAdapter> implements Observer {

    /**
     * Created once and then reused, so the exact instance passed to observe() can later be handed
     * to removeObserver() in onDestroyView.
     */
    private androidx.lifecycle.Observer<GoodsData> selectGoodsObserver;

    /**
     * Bundle keys shared by newInstance and getList; if one side is renamed without the other,
     * getList falls back to 0.
     */
    private static final String SECTION_KEY = "argument_key_section";
    private static final String CATEGORY_KEY = "argument_key_category";
    /**
     * Filled from the arguments in getList and passed on to GoodsList; stays 0 when no argument
     * was set.
     */
    private int section;
    private int category;

    /**
     * Values travel in the arguments bundle rather than in fields, because the bundle is what the
     * framework restores when it recreates the fragment.
     */
    public static PendantAllListFragment newInstance(int section, int category) {
        Bundle args = new Bundle();
        args.putInt(SECTION_KEY, section);
        args.putInt(CATEGORY_KEY, category);
        PendantAllListFragment fragment = new PendantAllListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void observeLiveData() {
        // Without a FragmentActivity there is no activity-scoped ViewModel to observe, so
        // selection tracking is skipped.
        FragmentActivity fragmentActivity = ActivityUtils.getFragmentActivityByContext(getActivity());
        if (fragmentActivity == null) {
            return;
        }

        if (selectGoodsObserver == null) {
            selectGoodsObserver
                    = data -> {
                if (mAdapter != null) {
                    // A null selection clears the highlight by passing an empty id rather than
                    // null.
                    mAdapter.setSelectGoodsId(data != null ? data.getId() : "");
                }
            };
        }
        // The fragment itself is the lifecycle owner here, and it outlives the fragment's view, so
        // the observer is removed by hand in onDestroyView.
        ViewModelProviders.of(fragmentActivity).get(PendantViewModel.class)
                .getSelectGoodsDataLiveData().observe(PendantAllListFragment.this, selectGoodsObserver);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Both sides get 16dp of padding and grid cells are spaced 14dp apart; each value is
        // converted to pixels and truncated to int.
        int leftPaddingPx = (int) DensityUtils.dp2px(16);
        int spanSizePx = (int) DensityUtils.dp2px(14);
        mListRv.setPadding(leftPaddingPx, 0, leftPaddingPx, 0);
        setLayoutManager(new GridLayoutManager(mActivity, 3));
        addItemDecoration(new CommonAdapterGridItemDecoration(spanSizePx, 0));

        observeLiveData();

        // These three event names must match the ones unregistered in onDestroyView and the ones
        // handled in update.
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

        // Removal happens only if the observer was created and the activity can still be reached.
        FragmentActivity compatActivity = ActivityUtils.getFragmentActivityByContext(getActivity());
        if (compatActivity != null && selectGoodsObserver != null) {
            ViewModelProviders.of(compatActivity).get(PendantViewModel.class)
                    .getSelectGoodsDataLiveData().removeObserver(selectGoodsObserver);
        }
    }

    @Override
    protected void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
        super.onItemClick(view, holder, position);

        // When getListData yields null for the position, the click does nothing more, not even
        // logging.
        GoodsData data = mList.getListData(position);
        if (data == null) {
            return;
        }

        UmengEvent.logAvatarPendantListClick(data.getName());

        if (mActivity instanceof FragmentActivity) {
            // The dialog receives the whole loaded list and the clicked position, not just the
            // single item.
            PendantShowDialog.show((FragmentActivity) mActivity, position, mList.getData());
            // Only items still marked new get cleared locally and recorded through
            // GoodsClickHelper, so a repeated click records nothing again.
            if (data.isNew()) {
                data.setNew(false);
                GoodsClickHelper.setClick(data.getId());
            }
        }
    }

    @Override
    public void update(Observable o, EventInfo arg) {
        // Calling equalsIgnoreCase on a literal tolerates a null event name, which then matches no
        // branch.
        if (arg == null) {
            return;
        }

        // Pendant changes and purchases only need the adapter's in-use markers redrawn; no data is
        // reloaded.
        if ("event_avatar_pendant_change".equalsIgnoreCase(arg.getEventName())
                || "event_coin_goods_buy_success".equalsIgnoreCase(arg.getEventName())) {
            if (mAdapter != null) {
                mAdapter.updateUsingView();
            }
        } else if("event_goods_list_new_click".equalsIgnoreCase(arg.getEventName())) {
            if (arg.getBundle() == null) {
                return;
            }

            if (mAdapter == null || mList == null) {
                return;
            }

            // For example, an event whose bundle holds id X under this key has GoodsClickHelper
            // update the new tags of the loaded goods for X, after which the adapter redraws its
            // new markers.
            String clickId = arg.getBundle().getString("event_goods_list_new_click_id");
            GoodsClickHelper.updateNewTag(mList.getData(), clickId);
            mAdapter.updateNewView();
        }
    }

    @Override
    protected PendantAllListAdapter getAdapter() {
        return new PendantAllListAdapter(mActivity, mList);
    }

    /**
     * Reads section and category again on each call; with no arguments the fields keep their
     * current values, which start at 0.
     */
    @Override
    protected GoodsList getList() {
        Bundle args = getArguments();
        if (args != null) {
            section = args.getInt(SECTION_KEY, 0);
            category = args.getInt(CATEGORY_KEY, 0);
        }
        return new GoodsList(section, category);
    }

    @Override
    protected IAdapterNativeAd getAdapterNativeAd() {
        // No native ads are mixed into this list.
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.common_base_list;
    }

    @Override
    protected boolean isCanLoadMore() {
        // Paging and pull-to-refresh are both enabled for this list.
        return true;
    }

    @Override
    protected boolean isCanRefresh() {
        return true;
    }
}
