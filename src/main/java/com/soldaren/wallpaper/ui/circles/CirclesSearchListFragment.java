/*
 * Shows the circles that match a search keyword and handles taps in one of two ways. newInstance
 * stores the keyword in the arguments, and getList builds the search list from it. Whether an
 * OnCirclesClickListener is set decides both the adapter type and what a tap does: pass the circle
 * to the listener, or route to it through RouterManger.circlesGroup. While the view exists, the
 * fragment observes follow-state change events and asks the follow-aware adapter to update.
 * Refresh is allowed and load-more is not.
 */
package com.soldaren.wallpaper.ui.circles;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.soldaren.common.eventbus.EventInfo;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.eventbus.Observable;
import com.soldaren.common.eventbus.Observer;
import com.soldaren.common.statistics.BaseUmengEvent;
import com.soldaren.common.ui.adapter.CommonAdapter;
import com.soldaren.common.ui.adapter.IAdapterNativeAd;
import com.soldaren.common.ui.base.BaseListFragment;
import com.soldaren.common.ui.view.recycler.FixLinearLayoutManager;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.list.CirclesSearchList;
import com.soldaren.wallpaper.manager.RouterManger;
import com.soldaren.wallpaper.model.CirclesData;
import com.soldaren.wallpaper.ui.circles.adapter.CirclesListAdapter;
import com.soldaren.wallpaper.ui.circles.adapter.UploadSearchCirclesAdapter;
import com.soldaren.wallpaper.utils.CommonUtils;

/**
 * 描述：圈子搜索列表界面
 */
public class CirclesSearchListFragment extends BaseListFragment<CirclesSearchList, CommonAdapter> implements Observer {
    private static final String KEY_SEARCH_KEYWORD = "key_search_keyword";

    /**
     * Stays null in browse mode. It must be set before getAdapter runs, because getAdapter picks
     * the adapter type from it.
     */
    private OnCirclesClickListener clickListener;

    public static CirclesSearchListFragment newInstance(String keyword) {
        CirclesSearchListFragment fragment = new CirclesSearchListFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_SEARCH_KEYWORD, keyword);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected CommonAdapter getAdapter() {
        if (clickListener != null) {
            return new UploadSearchCirclesAdapter(mActivity, mList);
        }
        return new CirclesListAdapter(mActivity, mList);
    }

    @Override
    protected void initViews() {
        super.initViews();
        setLayoutManager(new FixLinearLayoutManager(mActivity, RecyclerView.VERTICAL, false));
        // Registered here and unregistered in onDestroyView, so events are handled only while the
        // view exists.
        EventManager.getInstance().registerEvent("event_circles_follow_state_change", this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventManager.getInstance().unregisterEvent("event_circles_follow_state_change", this);
    }

    @Override
    protected void onItemClick(View v, RecyclerView.ViewHolder holder, int pos) {
        super.onItemClick(v, holder, pos);
        // After the base handling runs, taps that come in quick succession are ignored.
        if (CommonUtils.isFastClick()) {
            return;
        }

        // Skips positions past the end of the loaded list. For example, with 5 items, pos 5 fails
        // 5 > 5 and nothing happens.
        if (mList != null && mList.getListSize() > pos) {
            CirclesData circlesData = mList.getListData(pos);
            if (circlesData != null) {
                // Each branch logs its own click statistics, with the circle id and name, before
                // acting.
                if (clickListener != null) {
                    BaseUmengEvent.logClickListItem("上传选择标签搜索列表");
                    UmengEvent.logUploadSelectTagSearchListClick(circlesData.getId(), circlesData.getName());
                    clickListener.onClick(circlesData);
                } else {
                    BaseUmengEvent.logClickListItem("全部话题搜索列表");
                    UmengEvent.logAllCirclesSearchListClick(circlesData.getId(), circlesData.getName());
                    RouterManger.circlesGroup(mActivity, circlesData);
                }
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.common_base_list;
    }

    @Override
    protected CirclesSearchList getList() {
        Bundle bundle = getArguments();
        // Without arguments there is no keyword, so no list is built. newInstance always sets the
        // arguments.
        if (bundle == null) {
            return null;
        }
        // 获取参数
        String keyword = bundle.getString(KEY_SEARCH_KEYWORD);
        return new CirclesSearchList(keyword);
    }

    @Override
    protected IAdapterNativeAd getAdapterNativeAd() {
        return null;
    }

    @Override
    protected boolean isCanRefresh() {
        return true;
    }

    @Override
    protected boolean isCanLoadMore() {
        return false;
    }

    public void setOnCirclesClickListener(OnCirclesClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public void update(Observable o, EventInfo arg) {
        if ("event_circles_follow_state_change".equalsIgnoreCase(arg.getEventName())) {
            // Events without a bundle are ignored, though the bundle's contents are never read.
            // The update applies only when the adapter is the follow-aware CirclesListAdapter,
            // that is, in browse mode.
            if (arg.getBundle() == null) {
                return;
            }
            if (mAdapter instanceof CirclesListAdapter && mList != null) {
                ((CirclesListAdapter) mAdapter).updateFollowState();
            }
        }
    }

    /**
     * Select-mode callback that receives the tapped circle.
     */
    public interface OnCirclesClickListener {
        void onClick(CirclesData circlesData);
    }
}
