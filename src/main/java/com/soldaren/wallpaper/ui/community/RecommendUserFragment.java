/*
 * Shows the recommended-author list under two header views and keeps follow buttons in step with
 * follow changes made elsewhere. getList takes a shared list from the list manager, and initViews
 * adds a header whose content depends on login state, then a follow header, then registers for
 * follow-state events. update turns those events into a refresh of the adapter's follow views.
 * Taps on an author's head go through AttentionClickListener, which logs them and opens the user
 * page.
 */
package com.soldaren.wallpaper.ui.community;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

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
import com.soldaren.wallpaper.list.RecommendUserList;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.listeners.CommonUserHeadClickListener;
import com.soldaren.wallpaper.model.UserAttentionData;
import com.soldaren.wallpaper.ui.circles.view.CirclesFollowView;
import com.soldaren.wallpaper.ui.community.adapter.RecommendUserAdapter;
import com.soldaren.wallpaper.user.UserLoginActivity;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

import java.lang.ref.WeakReference;

public class RecommendUserFragment extends BaseListFragment<RecommendUserList, RecommendUserAdapter>
        implements BottomFragmentSwitchInter, Observer {
    private View createHeaderView() {
        // Inflated without a parent, so layout params are set explicitly to span the list width
        // and wrap the content height.
        View headerView = View.inflate(getContext(), R.layout.wallpaperdd_view_recommend_author_head_layout, null);
        headerView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        View noLoginRl=headerView.findViewById(R.id.no_login_rl);
        View noFollowTv=headerView.findViewById(R.id.no_follow_tv);

        // Login state is checked once, when the header is built: logged-in users see the no-follow
        // text, others the login prompt with a tap target to the login screen. Nothing here
        // rebuilds the header after a later login.
        if(WallpaperLoginUtils.getInstance().isLogin()){
            noLoginRl.setVisibility(View.GONE);
            noFollowTv.setVisibility(View.VISIBLE);
        }else{
            noLoginRl.setVisibility(View.VISIBLE);
            noFollowTv.setVisibility(View.GONE);
            headerView.findViewById(R.id.login_tv).setOnClickListener((view) -> onLoginClick(view));
        }
        return headerView;
    }

    private void onLoginClick(View view) {
        UserLoginActivity.start(mActivity);
    }

    public static RecommendUserFragment newInstance() {
        RecommendUserFragment fragment = new RecommendUserFragment();
        return fragment;
    }

    @Override
    protected IAdapterNativeAd getAdapterNativeAd() {
        return null;
    }

    @Override
    protected void initViews() {
        super.initViews();

        // Tells the RecyclerView that adapter changes never change its own size, so it can skip
        // relayout of itself.
        mListRv.setHasFixedSize(true);

        // Headers are added in this order, so the login/no-follow header sits above the follow
        // header.
        mAdapter.addHeaderView(createHeaderView());

        mAdapter.addHeaderView(new CirclesFollowView(getContext()));
        // The listener gets the activity, not the fragment, and keeps only a weak reference to it.
        mAdapter.setOnAttentionClickListener((new AttentionClickListener(mActivity)));
        EventManager.getInstance().registerEvent("event_user_follow_state_change", this);
    }

    @Override
    public void onDestroyView() {
        // The adapter's own cleanup runs before the base class tears down the view; the
        // registration made in initViews is removed after both.
        if (mAdapter != null) {
            mAdapter.destroy();
        }
        super.onDestroyView();
        EventManager.getInstance().unregisterEvent("event_user_follow_state_change", this);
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
    protected RecommendUserAdapter getAdapter() {
        return new RecommendUserAdapter(mActivity, mList);
    }

    @Override
    protected RecommendUserList getList() {
        // The cast assumes the manager stores a RecommendUserList under this id.
        return (RecommendUserList) WallpaperListManager.getInstance().getWallpaperList(999999970);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.common_base_list;
    }

    /**
     * Static, so it holds no reference to the fragment; the activity is held weakly so the
     * adapter's listener does not keep a finished activity alive.
     */
    private static class AttentionClickListener implements RecommendUserAdapter.OnAttentionClickListener {
        private WeakReference<Activity> activityRef = null;

        public AttentionClickListener(Activity activity) {
            activityRef = new WeakReference<Activity>(activity);
        }

        @Override
        public void onAuthorHeadClick(int position, UserAttentionData data) {
            if (data == null) {
                return;
            }

            // Clicks with no data, or after the activity has been garbage-collected, are ignored.
            if (activityRef == null || activityRef.get() == null) {
                return;
            }
            UmengEvent.logRecommendAuthorListClick("author_header", data.getSuid());
            BaseUmengEvent.logClickListItem("推荐作者");
            // Converts the recommendation row into user data and reuses the shared head-click
            // handler to open the profile.
            new CommonUserHeadClickListener().setLogPage("推荐作者").onUserHeadClick(activityRef.get(), data.convertUserData());
        }
    }
}
