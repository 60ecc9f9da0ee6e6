/*
 * Shows the ranked list of contributing users for one circle tag, with pull-to-refresh and
 * load-more, and opens a user's page when a row is tapped. The tag id is stored in the fragment
 * arguments by newInstance and read back in getList to build the list source. While the view
 * exists, the fragment listens for follow-state change events. It registers in initViews and
 * unregisters in onDestroyView, and on each such event it asks the adapter to redraw its follow
 * views.
 */
package com.soldaren.wallpaper.ui.circles;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.soldaren.common.BaseApplication;
import com.soldaren.common.eventbus.EventInfo;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.eventbus.Observable;
import com.soldaren.common.eventbus.Observer;
import com.soldaren.common.statistics.BaseUmengEvent;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.adapter.IAdapterNativeAd;
import com.soldaren.common.ui.base.BaseListFragment;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.list.CirclesUserList;
import com.soldaren.wallpaper.listeners.CommonUserHeadClickListener;
import com.soldaren.wallpaper.model.UserContributionData;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.ui.community.adapter.UserContributionAdapter;

/**
 * 达人列表
 *
 */
@StatisticsPage("圈子达人榜")
public class CirclesUserListFragment extends BaseListFragment<CirclesUserList, UserContributionAdapter> implements Observer {

    /**
     * Bundle key written by newInstance and read by getList; if the arguments lack it,
     * Bundle.getInt returns 0 as the tag id.
     */
    private static final String KEY_CIRCLES_TAG_ID = "key_circles_tag_id";

    /**
     * Build the fragment through this factory so the tag id travels in the arguments, which the
     * framework keeps when it recreates the fragment.
     */
    public static CirclesUserListFragment newInstance(int tagId) {
        CirclesUserListFragment fragment = new CirclesUserListFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_CIRCLES_TAG_ID, tagId);
        fragment.setArguments(args);
        return fragment;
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
    protected void initViews() {
        super.initViews();
        EventManager.getInstance().registerEvent("event_user_follow_state_change", this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with the registration in initViews, so the event manager stops calling update
        // once this view is destroyed.
        EventManager.getInstance().unregisterEvent("event_user_follow_state_change", this);
    }

    @Override
    protected void onItemClick(View view, RecyclerView.ViewHolder holder, int pos) {
        super.onItemClick(view, holder, pos);
        // No list source means there is no row data to read, so the tap is ignored before any
        // statistics are logged.
        if (mList == null) {
            return;
        }

        BaseUmengEvent.logClickListItem("话题达人榜");
        StatisticsHelper.onEvent(BaseApplication.getContext(), "EVENT_CIRCLES_USER_LIST_CLICK");

        // Only the id, name and picture are copied into a fresh UserData, and that is all the
        // head-click handler receives from this screen.
        UserContributionData data = mList.getListData(pos);
        UserData userData = new UserData();
        userData.setSuid(data.getSuid());
        userData.setName(data.getUname());
        userData.setPic(data.getPic());

        new CommonUserHeadClickListener().setLogPage("圈子达人榜").onUserHeadClick(mActivity, userData);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.common_base_list;
    }

    @Override
    protected UserContributionAdapter getAdapter() {
        return new UserContributionAdapter(mActivity, mList);
    }

    @Override
    protected IAdapterNativeAd getAdapterNativeAd() {
        return null;
    }

    @Override
    protected CirclesUserList getList() {
        // Without arguments no list source is built and null is returned to the base class.
        Bundle bundle = getArguments();
        if (bundle == null) {
            return null;
        }
        return new CirclesUserList(bundle.getInt(KEY_CIRCLES_TAG_ID));
    }

    @Override
    public void update(Observable observable, EventInfo info) {
        // Event names are compared ignoring case, and events without a bundle are dropped even
        // though the bundle's contents are not read here.
        if ("event_user_follow_state_change".equalsIgnoreCase(info.getEventName())) {
            if(null == info.getBundle()){
                return;
            }

            if (mAdapter != null) {
                // The adapter can still be null if an event arrives before the base class has
                // created it.
                mAdapter.updateAttentionView();
            }
        }
    }

}
