/*
 * Shows what the logged-in user follows in two swipeable tabs: followed users and followed
 * circles. onCreate sets the layout, then initVariables reads the user from WallpaperLoginUtils.
 * Without a user or a positive suid it shows a toast and finishes. Otherwise initView builds the
 * tab list, gives it to the pager adapter, and links the tab indicator to the pager.
 * createNavigator reads the viewPager and tabDataList fields, so it only works after initView has
 * set them.
 */
package com.soldaren.wallpaper.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.adapter.TabAdapter;
import com.soldaren.wallpaper.model.TabFragmentData;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.common.ui.view.FixViewPager;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.commonres.view.DDTopBar;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.ui.circles.CirclesFollowListFragment;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;
import com.soldaren.wallpaper.view.indicator.NavigatorTabAdapter;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

@StatisticsPage(value = "用户关注页面")
public class UserAttentionActivity extends BaseActivity{
    /**
     * Set in initVariables; initView relies on it being non-null with a positive suid.
     */
    private UserData userData;
    private FixViewPager viewPager;
    /**
     * Each entry pairs a tab id and title with its page fragment; the pager adapter and the
     * indicator both read this one list, so their tabs line up.
     */
    private List<TabFragmentData> tabDataList;

    private CommonNavigator createNavigator(){
        CommonNavigator commonNavigator = new CommonNavigator(mActivity);
        // In MagicIndicator's adjust mode the tabs share the bar width equally instead of
        // scrolling.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new NavigatorTabAdapter(viewPager, tabDataList));
        return commonNavigator;
    }

    private void onBackClick(View v){
        finish();
    }

    /**
     * No extras are passed; the user always comes from the login state in onCreate.
     */
    public static void start(Context context){
        Intent intent = new Intent(context, UserAttentionActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected boolean isThemeStatusBar() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_activity_tab_pager);
        if(!initVariables()){
            finish();
            // Returning here keeps initView from running without a user.
            return;
        }
        initView();
    }

    private boolean initVariables(){
        userData = WallpaperLoginUtils.getInstance().getUserData();
        // A suid of zero or less is handled the same as no login.
        if(userData == null || userData.getSuid() <= 0){
            ToastUtils.showShort("请重新登录");
            return false;
        }
        return true;
    }

    private void initView(){
        DDTopBar topBar = findViewById(R.id.top_bar);
        topBar.setTitle("我的关注");
        topBar.setLeftBackClickListener(v -> onBackClick(v));

        MagicIndicator tabIndicator = findViewById(R.id.tab_view);
        viewPager = findViewById(R.id.pager_vp);
        tabDataList = new ArrayList<>();
        // The users tab is built from the logged-in user's suid and token, so it lists that user's
        // follows.
        tabDataList.add(new TabFragmentData(1, "用户", UserAttentionFragment.newAttentionInstance(userData.getSuid(), userData.getUtoken())));
        tabDataList.add(new TabFragmentData(2, "圈子", CirclesFollowListFragment.newInstance()));
        viewPager.setAdapter(new TabAdapter(getSupportFragmentManager(), tabDataList));
        // Opens on the users tab.
        viewPager.setCurrentItem(0);

        tabIndicator.setNavigator(createNavigator());
        // Keeps the indicator highlight in step with pager swipes.
        ViewPagerHelper.bind(tabIndicator, viewPager);
    }
}
