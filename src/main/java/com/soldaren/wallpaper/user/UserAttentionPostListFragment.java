/*
 * Container for the community "following" tab that swaps in one child fragment: a post feed when
 * the user is logged in and follows at least one user, and a recommended users list otherwise.
 * showContentView makes that choice from the current login state each time and replaces the child.
 * It runs on the first loadData, after login, after logout, and after a follow state change. A
 * follow change that arrives while the tab cannot refresh sets pendingReload instead, and show()
 * or setUserVisibleHint applies it later. isCanRefresh reads the base class flags isVisibleToUser,
 * isViewCreated and isDataLoaded. hide() and show() update isVisibleToUser.
 */
package com.soldaren.wallpaper.user;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.soldaren.common.eventbus.EventInfo;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.eventbus.Observable;
import com.soldaren.common.eventbus.Observer;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.base.BaseLazyFragment;
import com.soldaren.common.ui.listener.BottomFragmentSwitchInter;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.ui.community.PostListFragment;
import com.soldaren.wallpaper.ui.community.RecommendUserFragment;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

/**
 * 用户关注tab的容器
 */
@StatisticsPage(value = "社区_关注")
public class UserAttentionPostListFragment extends BaseLazyFragment implements BottomFragmentSwitchInter, Observer {
    private static final String TAG = UserAttentionPostListFragment.class.getSimpleName();

    /**
     * The child most recently placed in content_fl; reClick forwards to it.
     */
    private Fragment currentFragment;
    /**
     * Set when a follow change arrives while isCanRefresh is false, and cleared by every
     * showContentView call.
     */
    private boolean pendingReload = false;

    /**
     * 是否允许刷新当前页面
     */
    private boolean isCanRefresh() {
        // All three must hold: the tab is on screen, its view exists, and the first load has
        // happened.
        return this.isVisibleToUser && this.isViewCreated && this.isDataLoaded;
    }

    public static UserAttentionPostListFragment newInstance() {
        return new UserAttentionPostListFragment();
    }

    @Override
    public void hide() {
        // Once hidden, follow changes are deferred until the tab is shown again.
        isVisibleToUser = false;
    }

    @Override
    protected void initView(Bundle bundle) {
        // Subscriptions are removed in onDestroyView, so events only arrive while the view exists.
        EventManager.getInstance().registerEvent("event_login_success", this);
        EventManager.getInstance().registerEvent("event_user_status_changed", this);
        EventManager.getInstance().registerEvent("event_user_follow_state_change", this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wallpaperdd_fragment_user_attention_post_list;
    }

    @Override
    protected boolean isLazyLoadData() {
        return false;
    }

    @Override
    protected void loadData() {
        DDLog.d(TAG, "loadData:");
        // The first content is picked here from the login state at that moment.
        showContentView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Reset so a recreated view starts with no stale child and no deferred reload.
        currentFragment = null;
        pendingReload = false;

        EventManager.getInstance().unregisterEvent("event_login_success", this);
        EventManager.getInstance().unregisterEvent("event_user_status_changed", this);
        EventManager.getInstance().unregisterEvent("event_user_follow_state_change", this);
    }

    @Override
    public void reClick() {
        // A repeated tap on the tab goes to the child when the child handles it; otherwise it is
        // ignored.
        if (currentFragment instanceof BottomFragmentSwitchInter) {
            ((BottomFragmentSwitchInter) currentFragment).reClick();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        DDLog.d(TAG, "setUserVisibleHint: " + isVisibleToUser);
        // Applies a follow change that was deferred while the tab was hidden.
        if (isCanRefresh() && pendingReload) {
            showContentView();
        }
    }

    @Override
    public void show() {
        // Visibility is taken from the user visible hint instead of simply set to true.
        this.isVisibleToUser = getUserVisibleHint();
        if (isCanRefresh() && pendingReload) {
            showContentView();
        }
    }

    @Override
    public void update(Observable obj, EventInfo arg) {
        // 登录之后，只有数据加载过才刷新，防止用户没打开过关注tab却登录之后显示关注列表
        if("event_login_success".equalsIgnoreCase(arg.getEventName())) {
            // Visibility is not required here, only a created view and a finished first load.
            if (isViewCreated && isDataLoaded) {
                showContentView();
            }
        }else if("event_user_status_changed".equalsIgnoreCase(arg.getEventName())){
            Bundle bundle = arg.getBundle();
            if(bundle == null){
                return;
            }
            String oper = bundle.getString("key_user_status_changed");
            // Only the logout operation is handled; other status changes are ignored.
            if("oper_logout".equalsIgnoreCase(oper)){
                showContentView();
            }
        }else if("event_user_follow_state_change".equalsIgnoreCase(arg.getEventName())){
            Bundle bundle = arg.getBundle();
            if(bundle == null){
                return;
            }
            // Defaults to -1 when the key is missing, which matches neither handled state.
            int followChangeState = bundle.getInt("key_follow_change_state", -1);
            if(1 == followChangeState || 2 == followChangeState){
                DDLog.d(TAG, "isVisible: " + isVisibleToUser);
                if(isCanRefresh()){
                    showContentView();
                }else{
                    pendingReload = true;
                }
            }
        }
    }

    /**
     * 更新当前的展示内容
     */
    private void showContentView() {
        // Cleared first so a deferred reload is not repeated after this swap.
        pendingReload = false;
        DDLog.d(TAG, "showContentView:");
        UserData userData = WallpaperLoginUtils.getInstance().getUserData();
        // Following at least one user is required for the post feed; logged in but following
        // nobody still shows recommended users.
        if (WallpaperLoginUtils.getInstance().isLogin() && userData != null && userData.getFollowee_count() > 0) {
            Fragment postListFragment = PostListFragment.newInstance(WallpaperListManager.LID_USER_ATTENTION_POST_LIST, "社区_关注");
            currentFragment = postListFragment;
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(R.id.content_fl, currentFragment);
            // Allowing state loss lets the swap happen even when an event arrives after the
            // fragment's state has been saved; such a swap may not survive a restore.
            transaction.commitAllowingStateLoss();
        } else {
            Fragment recommendUserFragment = RecommendUserFragment.newInstance();
            currentFragment = recommendUserFragment;
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(R.id.content_fl, currentFragment);
            // Same replacement as above, with the recommended users list as the child.
            transaction.commitAllowingStateLoss();
        }
    }
}
