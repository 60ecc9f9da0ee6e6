/*
 * Shows a list of user contributions for the list id and label given to newInstance, and opens a
 * user's profile when a row is tapped. getList hands the arguments to the shared UserContribution
 * holder, and onDestroyView asks that holder to release its list once the view is gone.
 * Follow-state events registered in initViews make the adapter refresh its follow views.
 */
package com.soldaren.wallpaper.ui.community;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.soldaren.common.eventbus.EventInfo;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.eventbus.Observable;
import com.soldaren.common.eventbus.Observer;
import com.soldaren.common.statistics.BaseUmengEvent;
import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.adapter.IAdapterNativeAd;
import com.soldaren.common.ui.base.BaseListFragment;
import com.soldaren.common.ui.listener.BottomFragmentSwitchInter;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.list.UserContribution;
import com.soldaren.wallpaper.list.UserContributionList;
import com.soldaren.wallpaper.listeners.CommonUserHeadClickListener;
import com.soldaren.wallpaper.model.UserContributionData;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.ui.community.adapter.UserContributionAdapter;

@StatisticsPage(value = "壁纸大V")
public class UserContributionFragment extends BaseListFragment<UserContributionList, UserContributionAdapter>
        implements BottomFragmentSwitchInter, Observer {
    private static final String KEY_LIST_ID = "key_list_id";
    private static final String KEY_LABEL = "key_label";

    public static UserContributionFragment newInstance(int listId, String label) {
        UserContributionFragment fragment = new UserContributionFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_LIST_ID, listId);
        bundle.putString(KEY_LABEL, label);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected IAdapterNativeAd getAdapterNativeAd() {
        return null;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Paired with the unregister in onDestroyView; both lists of names must stay the same.
        EventManager.getInstance().registerEvent("event_user_follow_state_change", this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after the base teardown, so the holder's list is released only once the view is no
        // longer bound to it.
        UserContribution.Ins.releaseList();
        EventManager.getInstance().unregisterEvent("event_user_follow_state_change", this);
    }

    @Override
    protected void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
        super.onItemClick(view, holder, position);
        if (null == mList) {
            return;
        }
        // The click is logged under the page's own label, while the profile open below is logged
        // with a different page name.
        BaseUmengEvent.logClickListItem("壁纸大V");

        // Only suid, name and picture are copied into a fresh UserData; that is all the head-click
        // handler receives to open the profile.
        UserContributionData data = mList.getListData(position);
        UserData userData = new UserData();
        userData.setSuid(data.getSuid());
        userData.setName(data.getUname());
        userData.setPic(data.getPic());
        new CommonUserHeadClickListener().setLogPage("用户贡献榜").onUserHeadClick(mActivity, userData);
    }

    @Override
    public void reClick() {
        scrollToTopRefresh();
    }

    @Override
    public void update(Observable observable, EventInfo arg) {
        if ("event_user_follow_state_change".equalsIgnoreCase(arg.getEventName())) {
            // Any follow-state event carrying a bundle refreshes all follow views; the bundle
            // content is not read.
            if (arg.getBundle() == null) {
                return;
            }

            if (mAdapter != null) {
                mAdapter.updateAttentionView();
            }
        }
    }

    @Override
    public void show() {

    }

    @Override
    public void hide() {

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
    protected UserContributionAdapter getAdapter() {
        return new UserContributionAdapter(mActivity, mList);
    }

    @Override
    protected UserContributionList getList() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            return null;
        }
        // Missing keys give 0 and null, which are passed straight on to the holder.
        int listId = arguments.getInt(KEY_LIST_ID);
        String listLabel = arguments.getString(KEY_LABEL);
        // The list comes from the shared holder, which onDestroyView later asks to release it.
        return UserContribution.Ins.userList(listId, listLabel);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.common_base_list;
    }
}
