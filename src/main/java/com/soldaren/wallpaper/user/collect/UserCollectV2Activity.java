/*
 * Shows the user's collections as five tabs in a ViewPager bound to a MagicIndicator: videos,
 * images, albums, originals and posts. onCreate must call createTabs before initView, because the
 * adapters and the first tab-show log read tabDataList. bindListeners must come after initView,
 * because it uses topBar and viewPager. currentFragment and currentTabId follow the selected page
 * and decide what the top bar's back and right-hand buttons do. The right button's label and
 * visibility change with the tab.
 */
package com.soldaren.wallpaper.user.collect;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.statistics.StatisticsPage;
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
public class UserCollectV2Activity extends BaseActivity {
	/**
	 * These ids are stored in each TabFragmentData and compared in onPageSelected. createTabs adds
	 * the tabs in id order, so each id equals its page position.
	 */
	private static final int TAB_VIDEO = 0;
	private static final int TAB_IMAGE = 1;
	private static final int TAB_ALBUM = 2;
	private static final int TAB_ORIGINAL = 3;
	private static final int TAB_POST = 4;
	private DDTopBar topBar;
	private MagicIndicator magicIndicator;
	private FixViewPager viewPager;
	private List<TabFragmentData> tabDataList;

	/**
	 * A single listener is shared by the video and image fragments. It relabels the right button
	 * between "取消" (cancel) and "编辑" (edit).
	 */
	private UserCollectFragment.OnEditModeChangeListener editModeListener;

	private Fragment currentFragment;

	/**
	 * Starts at TAB_VIDEO, which matches page 0 and the currentFragment that createTabs sets.
	 */
	private int currentTabId = TAB_VIDEO;

	private void initView() {
		topBar = findViewById(R.id.top_bar);
		magicIndicator = findViewById(R.id.tab_view);
		viewPager = findViewById(R.id.pager_vp);
		topBar.setTitle("我的收藏");
		topBar.setRightText("编辑");

		// With five pages, a limit of four on each side keeps every tab's page alive while
		// switching.
		viewPager.setOffscreenPageLimit(4);
		viewPager.setAdapter(new TabAdapter(getSupportFragmentManager(), tabDataList));
		viewPager.setCurrentItem(0);

		CommonNavigator commonNavigator = new CommonNavigator(mActivity);
		commonNavigator.setAdjustMode(true);

		CommonNavigatorAdapter adapter = new NavigatorTabAdapter(viewPager, tabDataList);
		adapter.setOnTabClickListener(new OnTabClickListener() {
			@Override
			public void onClick(int position) {
				// Positions outside the list, or a list already cleared by onDestroy, are ignored
				// before the click is logged.
				if (tabDataList == null || position < 0 || position >= tabDataList.size()) {
					return;
				}
				TabFragmentData tabData = tabDataList.get(position);
				if (tabData != null) {
					UmengEvent.logMyCollectNavigatorTabClick(tabData.getName());
				}
			}

			@Override
			public void onReClick(int position) {

			}
		});

		commonNavigator.setAdapter(adapter);

		magicIndicator.setNavigator(commonNavigator);
		ViewPagerHelper.bind(magicIndicator, viewPager);

		// The page-change listener is added later and is not called for the initially selected
		// page, so the first tab's show event is logged here.
		UmengEvent.logMyCollectTabPageShow(tabDataList.get(0).getName());
	}


	public static void start(Context context) {
		Intent intent = new Intent(context, UserCollectV2Activity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wallpaperdd_activity_user_collect);

		tabDataList = createTabs();
		initView();
		bindListeners();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Fields are cleared on destroy. The back-key handler and the edit-mode listener both
		// check topBar for null before using it.
		topBar = null;
		viewPager = null;
		magicIndicator = null;
		currentFragment = null;
		editModeListener = null;
		if (tabDataList != null) {
			tabDataList.clear();
			tabDataList = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes through the top bar's back button so it behaves like a tap, and
		// returning true consumes it. Once topBar is null, default handling applies.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (topBar != null) {
				topBar.getLeftBackIv().performClick();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private void bindListeners() {
		topBar.setLeftBackClickListener(v -> {
			// On video and image tabs the fragment handles back. On every other tab the activity
			// finishes.
			if (currentFragment instanceof UserCollectFragment) {
				((UserCollectFragment) currentFragment).clickBack();
			} else {
				finish();
			}
		});

		topBar.setRightTvClickListener(v -> {
			if (currentFragment instanceof UserCollectFragment) {
				// Only the video and image tabs are UserCollectFragment, so the label is "video"
				// on the video tab and "image" on the image tab.
				StatisticsHelper.onEvent(mActivity, "EVENT_MINE_PAGE_CLICK_EDIT", currentTabId == UserCollectV2Activity.TAB_VIDEO ? "video" : "image");
				((UserCollectFragment) currentFragment).clickEdit();
			} else if (currentFragment instanceof UserAlbumFragment) {
				((UserAlbumFragment) currentFragment).clear();
			} else if (currentFragment instanceof UserPostFragment) {
				((UserPostFragment) currentFragment).clear();
			}
		});
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				super.onPageSelected(position);
				// Edit mode is left on the outgoing tab before currentFragment is switched to the
				// new one. For example, swiping from video (0) to albums (2) exits video edit
				// mode, sets currentTabId to 2 and relabels the button "清空".
				if (currentFragment instanceof UserCollectFragment) {
					((UserCollectFragment) currentFragment).exitEditMode();
				}
				if (position >= 0 && position < tabDataList.size()) {
					TabFragmentData tabData = tabDataList.get(position);
					if (tabData != null) {
						currentTabId = tabData.getId();
						currentFragment = tabData.getInstance();

						UmengEvent.logMyCollectTabPageShow(tabData.getName());

						// The originals tab has no right action. Albums and posts get "清空", which
						// maps to clear(). Video and image get "编辑", which maps to clickEdit().
						if (currentTabId == TAB_ORIGINAL) {
							topBar.getRightTv().setVisibility(View.GONE);
						} else if (currentTabId == TAB_ALBUM || currentTabId == TAB_POST) {
							topBar.setRightText("清空");
							topBar.getRightTv().setVisibility(View.VISIBLE);
						} else {
							topBar.setRightText("编辑");
							topBar.getRightTv().setVisibility(View.VISIBLE);
						}
					}
				}
			}
		});
	}

	private List<TabFragmentData> createTabs() {
		// The lambda can run when topBar is null, before initView assigns it or after onDestroy
		// clears it, hence the check.
		editModeListener = editMode -> {
			if (topBar != null) {
				topBar.setRightText(editMode ? "取消" : "编辑");
			}
		};
		List<TabFragmentData> tabDataList = new ArrayList<>();
		UserCollectFragment videoFragment = UserCollectFragment.newInstance(true, true);
		videoFragment.setOnEditModeChangeListener(editModeListener);
		tabDataList.add(new TabFragmentData(TAB_VIDEO, "视频", videoFragment));

		UserCollectFragment wallpaperFragment = UserCollectFragment.newInstance(false, true);
		wallpaperFragment.setOnEditModeChangeListener(editModeListener);
		tabDataList.add(new TabFragmentData(TAB_IMAGE, "图片", wallpaperFragment));

		UserAlbumFragment userAlbumFragment = new UserAlbumFragment();
		tabDataList.add(new TabFragmentData(TAB_ALBUM, "套图", userAlbumFragment));

		// 原创作品
		UserMediaFragment userMediaFragment = UserMediaFragment.newInstance(101);
		tabDataList.add(new TabFragmentData(TAB_ORIGINAL, "原创", userMediaFragment));

		// 收藏帖子
		UserPostFragment userPostFragment = new UserPostFragment();
		tabDataList.add(new TabFragmentData(TAB_POST, "帖子", userPostFragment));

		// The video fragment sits at page 0, so it is the starting current fragment.
		currentFragment = videoFragment;
		return tabDataList;
	}

	@Override
	protected boolean isThemeStatusBar() {
		return true;
	}
}
