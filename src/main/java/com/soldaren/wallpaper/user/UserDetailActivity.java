/*
 * Shows a user's detail page from the UserData passed in the launching intent, with a header
 * driven by UserDetailHeadController and a tabbed ViewPager below it. onCreate first validates the
 * extra and stops early if it is unusable. Otherwise it builds the tabs, binds the MagicIndicator
 * to the pager, and registers for skin changes and four named event-bus events. Those callbacks,
 * and a successful edit-info result, are routed to the header controller. Because onCreate can
 * return before the controller exists, and onDestroy clears it, every callback null-checks
 * headController.
 */
package com.soldaren.wallpaper.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.soldaren.common.eventbus.EventInfo;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.eventbus.Observable;
import com.soldaren.common.eventbus.Observer;
import com.soldaren.common.skin.SkinData;
import com.soldaren.common.skin.SkinManager;
import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.wallpaper.model.TabFragmentData;
import com.soldaren.common.ui.adapter.TabStateAdapter;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.ui.community.UserPostListFragment;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;
import com.soldaren.wallpaper.view.indicator.NavigatorTabAdapter;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

/**
 * 用户信息详情-页面
 */

@StatisticsPage("用户详情页面")
public class UserDetailActivity extends BaseActivity implements Observer {

    /**
     * Intent extra key shared by start(), which writes it, and initVariables(), which reads it
     * back.
     */
    private static final String keyUser = "key_user";
    private List<TabFragmentData> tabs;
    private UserData userData;

    private UserDetailHeadController headController;

    /**
     * Returns false after showing a toast and calling finish() when the extra is absent, or when
     * it has neither a positive suid nor a non-empty utoken. For example, suid 0 with a token
     * passes, but suid 0 with an empty token fails; the caller must stop setup on false.
     */
    private boolean initVariables() {

        userData = getIntent().getParcelableExtra(keyUser);
        if (userData == null) {
            ToastUtils.showShort("无法打开页面！");
            finish();
            return false;
        }

        if (userData.getSuid() <= 0 && StringUtils.isEmpty(userData.getUtoken())) {
            ToastUtils.showShort("获取用户信息失败！");
            finish();
            return false;
        }

        // Each tab gets a lambda rather than a built fragment, and the lambdas read userData, so
        // userData must already be set here.
        tabs = new ArrayList<>();
        tabs.add(new TabFragmentData(999999990, "动态", () -> createPostFragment()));
        // The comments tab is added only when the displayed suid equals the logged-in user's id,
        // so another user's page has just one tab.
        if (userData.getSuid() == WallpaperLoginUtils.getInstance().getUserId()){
            tabs.add(new TabFragmentData(999999986, "评论", () -> createCommentFragment()));
        }

        return true;
    }

    private Fragment createPostFragment() {
        return UserPostListFragment.newInstance(userData.getSuid(), userData.getUtoken());
    }

    private Fragment createCommentFragment() {
        return UserCommentFragment.newInstance(userData.getSuid());
    }

    private void initTabs() {
        MagicIndicator indicator = findViewById(R.id.tab_view);
        ViewPager viewPager = findViewById(R.id.pager_view);

        CommonNavigator commonNavigator = new CommonNavigator(mActivity);
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new NavigatorTabAdapter(viewPager, tabs));

        indicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(indicator, viewPager);
        viewPager.setAdapter(new TabStateAdapter(getSupportFragmentManager(), tabs));

        // With a single tab there is nothing to switch between, so the indicator is hidden.
        if (tabs.size() <= 1) {
            indicator.setVisibility(View.GONE);
        }
    }

    /**
     * UserData travels as a parcelable extra, so it must be Parcelable to be put here and read
     * back with getParcelableExtra.
     */
    public static void start(Context context, UserData userData) {
        Intent intent = new Intent(context, UserDetailActivity.class);
        intent.putExtra(keyUser, userData);
        context.startActivity(intent);
    }

    @Override
    protected void initStatusBar() {
        setTranslucentStatusBar();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the edit-info screen triggers a fresh server fetch for the header.
        if (requestCode == UserEditInfoActivity.REQUEST_CODE_EDIT_USERINFO) {
            if (resultCode == Activity.RESULT_OK) {
                if (headController != null) {
                    headController.requestUserInfoFromServer();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // finish() has already been called on failure, so layout, controller and registrations are
        // all skipped.
        if (!initVariables()) return;

        setContentView(R.layout.wallpaperdd_activity_user_detail);

        headController = new UserDetailHeadController(this, userData);

        initTabs();

        // Each registration here is paired with a removal under the same name in onDestroy.
        SkinManager.getInstance().addSkinChangeListener(this);
        EventManager.getInstance().registerEvent("event_user_status_changed", this);
        EventManager.getInstance().registerEvent("event_avatar_pendant_change", this);
        EventManager.getInstance().registerEvent("event_user_wear_medal_change", this);
        EventManager.getInstance().registerEvent("event_user_follow_state_change", this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SkinManager.getInstance().removeSkinChangeListener(this);
        EventManager.getInstance().unregisterEvent("event_user_status_changed", this);
        EventManager.getInstance().unregisterEvent("event_avatar_pendant_change", this);
        EventManager.getInstance().unregisterEvent("event_user_wear_medal_change", this);
        EventManager.getInstance().unregisterEvent("event_user_follow_state_change", this);

        // Setting the field to null after onDestroy makes any later skin or event callback skip
        // the header.
        if (headController != null) {
            headController.onDestroy();
            headController = null;
        }
    }

    @Override
    public void onSkinChange(SkinManager sm, SkinData newSkin) {
        if (headController != null) {
            headController.updateHeadBgView();
        }
    }

    @Override
    public void update(Observable o, EventInfo arg) {
        // Names are compared case-insensitively, and both the status and pendant events refresh
        // the avatar pendant.
        if ("event_avatar_pendant_change".equalsIgnoreCase(arg.getEventName())
                || "event_user_status_changed".equalsIgnoreCase(arg.getEventName())) {
            if (headController != null) headController.updateAvatarPendant();
        } else if ("event_user_wear_medal_change".equalsIgnoreCase(arg.getEventName())) {
            if (headController != null) headController.updateWearMedalView();
        } else if ("event_user_follow_state_change".equalsIgnoreCase(arg.getEventName())) {
            // A follow event applies only if its bundle's suid matches this page's user. State 1
            // adds a follow and state 2 cancels it; any other state changes nothing, but the
            // attention view is still refreshed. For example, suid 42 with state 2 on user 42's
            // page calls cancelFollow, then updateAttentionView.
            if (arg.getBundle() == null) return;
            if (userData != null && userData.getSuid() == arg.getBundle().getInt("key_follow_change_suid")) {
                int newStage = arg.getBundle().getInt("key_follow_change_state");
                if (newStage == 1) {
                    if (headController != null) headController.addFollow();
                } else if (newStage == 2) {
                    if (headController != null) headController.cancelFollow();
                }
                if (headController != null) headController.updateAttentionView();
            }
        }
    }

}
