/*
 * Shows a list of original authors that can refresh and load more, through OriginAuthorRankAdapter
 * backed by an OriginAuthorList. initViews attaches a head-tap handler to the adapter and
 * subscribes to follow-state change events, and onDestroyView drops that subscription, so updates
 * reach the adapter only while the view exists. When such an event carries a bundle, the adapter
 * redraws its follow views.
 */
package com.soldaren.wallpaper.ui.original.author;

import com.soldaren.common.eventbus.EventInfo;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.eventbus.Observable;
import com.soldaren.common.eventbus.Observer;
import com.soldaren.common.statistics.BaseUmengEvent;
import com.soldaren.common.ui.adapter.IAdapterNativeAd;
import com.soldaren.common.ui.base.BaseListFragment;
import com.soldaren.common.ui.listener.BottomFragmentSwitchInter;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.list.OriginAuthorList;
import com.soldaren.wallpaper.listeners.CommonUserHeadClickListener;
import com.soldaren.wallpaper.model.UserAttentionData;
import com.soldaren.wallpaper.ui.original.adapter.OriginAuthorRankAdapter;

/**
 * 原创人气作者列表
 */
public class OriginAuthorListFragment extends BaseListFragment<OriginAuthorList, OriginAuthorRankAdapter> implements BottomFragmentSwitchInter, Observer {

    public static OriginAuthorListFragment newInstance() {
        return new OriginAuthorListFragment();
    }

    @Override
    protected OriginAuthorRankAdapter getAdapter() {
        return new OriginAuthorRankAdapter(mActivity, mList);
    }

    @Override
    protected void initViews() {
        super.initViews();

        // mAdapter is used right after super.initViews(), so it must already exist at this point;
        // the attached listener handles taps on author heads.
        mAdapter.setOnAttentionClickListener(new AttentionClickListener());

        EventManager.getInstance().registerEvent("event_user_follow_state_change", this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Uses the same event name as the registration in initViews, so update is no longer called
        // once the views are torn down.
        EventManager.getInstance().unregisterEvent("event_user_follow_state_change", this);
    }

    @Override
    protected boolean isCanLoadMore() {
        return true;
    }

    @Override
    protected boolean isCanRefresh() {
        return true;
    }

    @Override
    public void show() {
    }

    @Override
    public void hide() {
    }

    @Override
    public void reClick() {
        // A repeated click from the bottom switcher scrolls the list to the top and refreshes it.
        scrollToTopRefresh();
    }

    @Override
    protected IAdapterNativeAd getAdapterNativeAd() {
        return null;
    }

    @Override
    protected OriginAuthorList getList() {
        return new OriginAuthorList(90001, "author");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.common_base_list;
    }

    @Override
    public void update(Observable observable, EventInfo eventInfo) {
        if ("event_user_follow_state_change".equalsIgnoreCase(eventInfo.getEventName())) {
            // Only the bundle's presence is checked, not its contents, and the adapter redraws all
            // follow views rather than one row.
            if (eventInfo.getBundle() == null) {
                return;
            }
            if (mAdapter != null) {
                mAdapter.updateAttentionView();
            }
        }
    }

    private class AttentionClickListener implements OriginAuthorRankAdapter.OnAttentionClickListener {
        @Override
        public void onAuthorHeadClick(int idx, UserAttentionData item) {
            // Null rows are skipped; otherwise the tap is logged twice, once as a generic list
            // click and once with the author's suid, before the shared head-click handler opens
            // the user built by item.convertUserData().
            if (item == null) {
                return;
            }

            BaseUmengEvent.logClickListItem("人气作者");
            UmengEvent.logOriginalAuthorListClick("author_header", item.getSuid());
            new CommonUserHeadClickListener().setLogPage("人气作者")
                    .onUserHeadClick(mActivity, item.convertUserData());
        }
    }
}
