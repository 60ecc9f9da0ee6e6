/*
 * Shows the user's collections as four swipeable tabs under a top bar with a back button and a
 * right-hand text button. The pager's selected position is copied into defaultType as a tab id,
 * and getCurrentFragment uses that id to find the active tab's fragment. The back key and the
 * right button are forwarded to that fragment. Video and image tabs hold UserCollectFragment
 * instances that report edit-mode changes through one shared listener, which relabels the button;
 * album and post tabs are cleared directly. Tab clicks and page shows are logged to analytics.
 */
package com.soldaren.wallpaper.user.collect;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.adapter.SimpleTabData;
import com.soldaren.common.ui.adapter.TabAdapter;
import com.soldaren.wallpaper.model.TabFragmentData;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.common.ui.view.FixViewPager;
import com.soldaren.commonres.view.DDTopBar;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.view.indicator.NavigatorTabAdapter;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.OnTabClickListener;

@StatisticsPage("我的收藏")
public class UserCollectActivity extends BaseActivity {
    /**
     * Tab ids. createTabData adds the tabs in this order, so each id also equals its tab's pager
     * position.
     */
    public final static int TAB_TYPE_VIDEO = 0; //视频
    public final static int TAB_TYPE_IMAGE = 1; //图片
    public final static int TAB_TYPE_ALBUM = 2; //套图
    public final static int TAB_TYPE_POST = 3; //帖子

    /**
     * Intent extra key that carries the starting tab id from start() to onCreate.
     */
    private final static String defaultTypeKey = "key_tag_default_type";

    private FixViewPager viewPager;
    private MagicIndicator magicIndicator;
    private List<TabFragmentData> tabDataList;
    /**
     * Id of the tab now shown. It starts as the intent's value, is updated on every page
     * selection, and is read by the button label, the edit event and getCurrentFragment.
     */
    private int defaultType = 0;
    private DDTopBar topBar;
    private UserCollectFragment.OnEditModeChangeListener editModeListener;

    /**
     * Opens the screen on the given tab id. ViewPager.setCurrentItem clamps a value past the last
     * tab, and onPageSelected then stores the real position.
     */
    public static void start(Context context, int type){
        Intent intent = new Intent(context, UserCollectActivity.class);
        intent.putExtra(defaultTypeKey, type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.wallpaperdd_activity_user_collect);

        Intent intent = getIntent();
        if (intent != null) {
            defaultType = intent.getIntExtra(defaultTypeKey, 0);
        }

        // The list must exist before initView, which hands it to both the pager adapter and the
        // indicator adapter.
        tabDataList = createTabData();

        initView();

        bindListeners();

        // Runs after bindListeners so the page listener is already attached. Moving away from page
        // 0 fires onPageSelected, which logs the page and updates the label.
        viewPager.setCurrentItem(defaultType);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        topBar = null;
        viewPager = null;
        magicIndicator = null;
        defaultType = 0;
        editModeListener = null;

        // Clearing removes this activity's references to each tab entry and its fragment.
        if (tabDataList != null) {
            tabDataList.clear();
            tabDataList = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed through the top bar's back button so it takes the same path as a tap: an
        // edit-capable tab first leaves edit mode, and any other tab finishes the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && topBar != null) {
            topBar.getLeftBackIv().performClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected boolean isThemeStatusBar() {
        return true;
    }

    private void initView() {
        topBar = findViewById(R.id.top_bar);
        magicIndicator = findViewById(R.id.tab_view);
        viewPager = findViewById(R.id.pager_vp);

        topBar.setTitle("我的收藏");
        // Sets the first label from the intent's tab id, before any page selection has run.
        updateRightButtonText();

        // With four tabs, a limit of 3 keeps every tab's page alive, so no tab fragment is torn
        // down when the user swipes between tabs.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(new TabAdapter(getSupportFragmentManager(), tabDataList));

        CommonNavigator navigator = new CommonNavigator(mActivity);
        navigator.setAdjustMode(true);

        CommonNavigatorAdapter adapter = new NavigatorTabAdapter(viewPager, tabDataList);
        adapter.setOnTabClickListener(new OnTabClickListener() {
            @Override
            public void onClick(int position) {
                if (tabDataList != null && position >= 0 && position < tabDataList.size()) {
                    SimpleTabData tabData = tabDataList.get(position);
                    if (tabData != null) {
                        UmengEvent.logMyCollectNavigatorTabClick(tabData.getName());
                    }
                }
            }

            @Override
            public void onReClick(int position) {
            }
        });
        navigator.setAdapter(adapter);

        magicIndicator.setNavigator(navigator);

        ViewPagerHelper.bind(magicIndicator, viewPager);

        // Logs the first tab shown, because opening on a tab is not a tab click. Any other
        // starting tab is logged by onPageSelected when setCurrentItem moves to it.
        if (defaultType == 0) {
            UmengEvent.logMyCollectTabPageShow(tabDataList.get(defaultType).getName());
        }
    }

    private void bindListeners() {
        topBar.setLeftBackClickListener(this::onLeftBackClick);
        topBar.setRightTvClickListener(this::onRightClick);

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // This lookup runs before defaultType is updated below, so it returns the fragment
                // of the tab being left, which is then taken out of edit mode.
                Fragment current = getCurrentFragment();
                if (current instanceof UserCollectFragment) {
                    ((UserCollectFragment)current).exitEditMode();
                }

                if (position >= 0 && position < tabDataList.size()) {
                    SimpleTabData tabData = tabDataList.get(position);
                    if (tabData != null) {
                        // Stores the id, not the position. The two agree only because
                        // createTabData adds the tabs in id order.
                        defaultType = tabData.getId();
                        UmengEvent.logMyCollectTabPageShow(tabData.getName());

                        updateRightButtonText();
                    }
                }
            }
        });
    }

    private void updateRightButtonText() {
        // Album and post tabs, whose right button clears their list in onRightClick, get the 清空
        // label. Video and image tabs start on 编辑.
        if (defaultType == TAB_TYPE_ALBUM || defaultType == TAB_TYPE_POST) {
            topBar.setRightText("清空");
        }
        else {
            topBar.setRightText("编辑");
        }
    }

    /**
     * Called through the shared edit-mode listener. It shows 取消 while a tab is in edit mode and 编辑
     * after the tab leaves it.
     */
    private void updateRightText(boolean isEdit) {
        if (topBar != null) {
            topBar.setRightText(isEdit ? "取消" : "编辑");
        }
    }

    /**
     * UserCollectFragment.clickBack finishes the activity itself once it has no edit mode to exit.
     * Every other tab finishes here.
     */
    private void onLeftBackClick(View view) {
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof UserCollectFragment) {
            ((UserCollectFragment)fragment).clickBack();
        }
        else {
            finish();
        }
    }

    private void onRightClick(View view) {
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof UserCollectFragment) {
            // Only the video and image tabs hold a UserCollectFragment, so defaultType here is
            // TAB_TYPE_VIDEO, logged as video, or TAB_TYPE_IMAGE, logged as image.
            StatisticsHelper.onEvent(mActivity, "EVENT_MINE_PAGE_CLICK_EDIT", defaultType == TAB_TYPE_VIDEO ? "video" : "image");
            ((UserCollectFragment)fragment).clickEdit();
        }
        else if (fragment instanceof UserAlbumFragment) {
            ((UserAlbumFragment)fragment).clear();
        }
        else if (fragment instanceof UserPostFragment) {
            ((UserPostFragment)fragment).clear();
        }
    }

    private List<TabFragmentData> createTabData() {
        // One listener serves both edit-capable tabs. Any page change exits edit mode on the tab
        // being left.
        editModeListener = new UserCollectFragment.OnEditModeChangeListener() {
            @Override
            public void onEditModeChange(boolean editMode) {
                updateRightText(editMode);
            }
        };

        List<TabFragmentData> list = new ArrayList<>();

        // The first flag selects a video list (true) or an image list (false). The second flag
        // makes the tab open on the media child rather than the auto-change list.
        UserCollectFragment fragmentVideo = UserCollectFragment.newInstance(true, true);
        fragmentVideo.setOnEditModeChangeListener(editModeListener);
        list.add(new TabFragmentData(TAB_TYPE_VIDEO, "视频", fragmentVideo));

        UserCollectFragment fragmentImg = UserCollectFragment.newInstance(false, true);
        fragmentImg.setOnEditModeChangeListener(editModeListener);
        list.add(new TabFragmentData(TAB_TYPE_IMAGE, "图片", fragmentImg));
        list.add(new TabFragmentData(TAB_TYPE_ALBUM, "套图", new UserAlbumFragment()));
        list.add(new TabFragmentData(TAB_TYPE_POST, "帖子", new UserPostFragment()));
        return list;
    }

    /**
     * Finds the tab by matching its id to defaultType rather than by indexing with a position.
     * Returns null when no tab matches.
     */
    private Fragment getCurrentFragment() {
        for (int i = 0; i < tabDataList.size(); i++) {
            TabFragmentData tabFragmentData = tabDataList.get(i);
            if (tabFragmentData != null && tabFragmentData.getId() == defaultType) {
                return tabFragmentData.getInstance();
            }
        }
        return null;
    }
}
