/*
 * Shows the circles the user follows as a two-column grid with refresh, load-more and lazy
 * loading, backed by the follow list held in WallpaperListManager. Item taps go to a share
 * listener when one is set. Otherwise they log analytics and open the circle's group page. Between
 * initViews and onDestroyView, the fragment listens for follow-state events: an unfollow removes
 * the matching circle locally and switches to the empty state when none remain, while a follow
 * triggers a refresh. The empty view offers a button that opens the circles browsing screen.
 */
package com.soldaren.wallpaper.ui.circles;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.soldaren.common.eventbus.EventInfo;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.eventbus.Observable;
import com.soldaren.common.eventbus.Observer;
import com.soldaren.common.statistics.BaseUmengEvent;
import com.soldaren.common.ui.adapter.IAdapterNativeAd;
import com.soldaren.common.ui.base.BaseListFragment;
import com.soldaren.common.ui.view.recycler.CommonAdapterGridItemDecoration;
import com.soldaren.common.ui.view.recycler.FixGridLayoutManager;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.list.CirclesFollowList;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.manager.RouterManger;
import com.soldaren.wallpaper.model.CirclesData;
import com.soldaren.wallpaper.ui.circles.adapter.CirclesListNewAdapter;
import com.soldaren.wallpaper.ui.main.MainActivity;
import com.soldaren.wallpaper.ui.share.OnShareItemClickListener;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.view.CustomEmptyView;

public class CirclesFollowListFragment extends BaseListFragment<CirclesFollowList, CirclesListNewAdapter> implements Observer {

    /**
     * When set, taps are handed to this listener instead of opening the circle; it is cleared in
     * onDestroyView.
     */
    private OnShareItemClickListener shareListener;

    @Override
    protected int getLayoutId() {
        return R.layout.common_base_list;
    }

    /**
     * Replaces the base empty view with one carrying a follow-specific tip and a button that calls
     * onEmptyClick.
     */
    private void showEmptyView() {
        final View view = View.inflate(mActivity, R.layout.wallpaperdd_common_empty_view, null);
        CustomEmptyView customEmptyView = (CustomEmptyView) view;
        customEmptyView.setEmptyTip("您还没有关注任何圈子哦");
        customEmptyView.setEmptyClickListener("去关注", this::onEmptyClick);
        setEmptyView(customEmptyView);
    }

    private void onEmptyClick(View view) {
        // Ignores the tap when CommonUtils.isFastClick returns true, so repeated taps do not open
        // the screen twice.
        if (CommonUtils.isFastClick()) {
            return;
        }
        CirclesActivity.start(mActivity, false);
        if (mActivity != null && !(mActivity instanceof MainActivity)) {
            // 圈子页所在的容器Activity可能是MainActivity，如果是，则不需要关掉
            mActivity.finish();
        }
    }

    @Override
    protected boolean isCanRefresh() {
        return true;
    }

    @Override
    protected boolean isCanLoadMore() {
        return true;
    }

    @Override
    protected boolean isLazyLoadData() {
        return true;
    }

    @Override
    protected IAdapterNativeAd getAdapterNativeAd() {
        return null;
    }

    @Override
    protected CirclesFollowList getList() {
        return WallpaperListManager.getInstance().getFollowCirclesList();
    }

    @Override
    protected CirclesListNewAdapter getAdapter() {
        // The adapter is given mList itself, so removals made in update appear once the adapter is
        // notified.
        return new CirclesListNewAdapter(mActivity, mList);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // 8dp spacing between cells and 12dp padding on both sides of the list.
        int gap = (int) DensityUtils.dp2px(8);
        int gapPadding = (int) DensityUtils.dp2px(12);
        mListRv.setPadding(gapPadding, 0, gapPadding, 0);
        mListRv.setLayoutManager(new FixGridLayoutManager(mActivity, 2));
        mListRv.addItemDecoration(new CommonAdapterGridItemDecoration(gap, gap));
        showEmptyView();
        // Registered here and removed in onDestroyView, so follow events only reach the fragment
        // while its view exists.
        EventManager.getInstance().registerEvent("event_circles_follow_state_change", this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        shareListener = null;
        EventManager.getInstance().unregisterEvent("event_circles_follow_state_change", this);
    }

    @Override
    protected void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
        // The base handler runs before the fast-click check, so it still sees every tap.
        super.onItemClick(view, holder, position);
        if (CommonUtils.isFastClick()) {
            return;
        }
        // Acts only on positions inside the current list size; taps outside it, or on null
        // entries, are dropped.
        if (mList != null && mList.getListSize() > position) {
            final CirclesData data = mList.getListData(position);
            if (data != null) {
                // 优先处理从分享点过来的情况
                if (shareListener != null) {
                    // The share flow takes priority and skips both the analytics and the
                    // navigation.
                    shareListener.onCirclesClick(data);
                } else {
                    BaseUmengEvent.logClickListItem("圈子关注列表");
                    UmengEvent.logCirclesFollowListClick(data.getId(), data.getName());
                    RouterManger.circlesGroup(mActivity, data);
                }
            }
        }
    }

    public void setOnShareItemClickListener(OnShareItemClickListener listener) {
        shareListener = listener;
    }

    public static CirclesFollowListFragment newInstance() {
        return new CirclesFollowListFragment();
    }

    /**
     * 如果是取消关注，则从列表中将他删除
     */
    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void update(Observable observable, EventInfo arg) {
        // Events are matched by name ignoring case; other event names are ignored.
        if ("event_circles_follow_state_change".equalsIgnoreCase(arg.getEventName())) {
            // 获取bundle
            Bundle bundle = arg.getBundle();
            if (bundle == null) {
                return;
            }
            if (mList == null) {
                return;
            }
            // Only state 2 (unfollow) and state 1 (follow) are handled; any other value, including
            // the 0 returned for a missing key, does nothing.
            final int state = bundle.getInt("key_follow_change_state");
            final int circleId = arg.getBundle().getInt("key_follow_change_circle_id");
            // 2：取消关注，1：关注
            if (state == 2) {
                // Linear scan by id. Only the first match is removed, and break stops the loop
                // because remove shifts the later items down by one index.
                for (int i = 0; i < mList.getListSize(); i++) {
                    final CirclesData data = mList.getListData(i);
                    if (data == null) {
                        continue;
                    }
                    if (data.getId() == circleId) {
                        if (mList.getData() != null) {
                            // Edits the data inside mList, the same object handed to the adapter,
                            // so no reload is needed to drop the item.
                            mList.getData().remove(i);
                        }
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }
                        break;
                    }
                }
                // Once the last followed circle is removed, the base class's empty-list handling
                // takes over.
                if (mList.getListSize() == 0) {
                    onSuccessRetrieveDataForListEmpty();
                }
            } else if (state == 1) {
                // Only the state and id are read from the event, so a new follow is shown by
                // refreshing the list instead of inserting it.
                onRefresh();
            }
        }
    }
}
