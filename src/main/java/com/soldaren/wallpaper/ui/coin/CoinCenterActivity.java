/*
 * Shows the coin center screen: a collapsing app bar, a horizontal row of goods-type tabs and a
 * goods list fragment below them. The start method sends signed-out users to login and otherwise
 * passes a free-ad flag. The view model supplies the tab list and the selected tab id through live
 * data. Clicking a tab collapses the app bar and asks the fragment to scroll to that type. An app
 * bar offset listener fades in the toolbar background and blends the title and icon colors, and
 * the view model holds the toolbar height and status bar mode it needs.
 */
package com.soldaren.wallpaper.ui.coin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import com.google.android.material.appbar.AppBarLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaren.common.log.DDLog;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.adapter.AdapterListData;
import com.soldaren.common.ui.adapter.CommonAdapter;
import com.soldaren.common.ui.adapter.SimpleTabData;
import com.soldaren.common.ui.base.BaseVMActivity;
import com.soldaren.common.utils.ColorUtils;
import com.soldaren.common.utils.ListUtils;
import com.soldaren.common.utils.ScreenUtils;
import com.soldaren.common.utils.StatusBarUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.ui.coin.adapter.GoodsTopTabAdapter;
import com.soldaren.wallpaper.user.UserLoginActivity;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

import java.util.ArrayList;
import java.util.List;

@StatisticsPage("金币中心")
public class CoinCenterActivity extends BaseVMActivity<CoinCenterViewModel> {
	private static final String TAG = CoinCenterActivity.class.getSimpleName();
	/**
	 * Intent key for the boolean read in onCreate; when it is true, the free-ad screen opens after
	 * the first tab list arrives.
	 */
	private static final String EXTRA_FIRST_FREE_AD = "extra_first_free_ad";
	private Toolbar toolbar;
	private View toolbarBgView;
	private ImageView backView;
	private TextView titleView;
	private TextView rightTextView;

	private RecyclerView tabRecyclerView;
	private AppBarLayout appBarLayout;

	private GoodsTopTabAdapter tabAdapter;
	private List<SimpleTabData> tabList;
	private boolean firstFreeAd = false;
	/**
	 * Kept so that tab clicks can drive the list; it is cleared in onDestroy, and after that the
	 * click handler skips scrolling.
	 */
	GoodsListFragment goodsListFragment;

	public static void start(Activity activity) {
		start(activity,false);
	}

	public static void start(Activity activity,boolean isFreeAd) {
		// Signed-out users get the login screen, and the coin center is not started.
		if (!WallpaperLoginUtils.getInstance().isLogin()) {
			UserLoginActivity.start(activity);
		} else {
			Intent intent = new Intent(activity, CoinCenterActivity.class);
			intent.putExtra(EXTRA_FIRST_FREE_AD,isFreeAd);
			activity.startActivity(intent);
		}
	}

	@Override
	protected void initStatusBar() {
		// Above KITKAT the status bar is made translucent so content draws under it;
		// adjustToolbarHeight uses the same check to add the status bar height.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
			Window localWindow = this.getWindow();
			localWindow.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			localWindow.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setStatusBarColor(Color.TRANSPARENT);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wallpaperdd_activity_coin_center);
		Intent intent = getIntent();
		if(intent != null){
			firstFreeAd = intent.getBooleanExtra(EXTRA_FIRST_FREE_AD,false);
		}
		initViews();
		bindClickListeners();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		goodsListFragment = null;
	}
	/**
	 * 绑定点击事件监听
	 */
	private void bindClickListeners() {
		backView.setOnClickListener((v ) -> finish());
		rightTextView.setOnClickListener((v) -> {
			StatisticsHelper.onEvent(mActivity, "EVENT_COIN_CENTER_BUY_HISTORY_CLICK");
			OrderActivity.start(mActivity);
		});
	}

	private void initTabList(){
		tabList = new ArrayList();
		tabRecyclerView.setVisibility(View.GONE);
		tabRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
		tabAdapter = new GoodsTopTabAdapter(this, new AdapterListData<>(tabList));
		tabAdapter.setOnItemClickListener(new CommonAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
				// Ignores clicks that arrive after onDestroy, and positions outside the current
				// tab list, which observeLiveData may have replaced.
				if(goodsListFragment != null && appBarLayout != null
						&& tabList != null && position >= 0 && position < tabList.size()
				) {
					SimpleTabData tabData = tabList.get(position);
					if (tabData != null) {
						UmengEvent.logCoinCenterGoodsTypeClick(tabData.getName());
						// Highlights the tab, collapses the app bar, then scrolls the goods list
						// to the section with the same id.
						tabAdapter.setSelectId(tabData.getId());
						appBarLayout.setExpanded(false);
						goodsListFragment.scrollType(tabData.getId(), false);
					}
				}
			}

			@Override
			public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
				return false;
			}
		});
		tabRecyclerView.setAdapter(tabAdapter);
	}

	private void adjustToolbarHeight() {
		// Stored in the view model because the offset listener subtracts it from the app bar
		// scroll range.
		mViewModel.toolbarHeight = getResources().getDimensionPixelSize(R.dimen.common_title_bar_height);
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
			ViewGroup.LayoutParams layoutParams = toolbar.getLayoutParams();
			mViewModel.toolbarHeight += ScreenUtils.getStatusBarHeight();
			layoutParams.height = mViewModel.toolbarHeight;
			toolbar.setLayoutParams(layoutParams);
		}
	}

	private void addAppBarOffsetListener(){
		appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
			@Override
			public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
				if(mActivity == null || titleView == null || rightTextView == null
						|| backView == null || mViewModel == null
				) {
					return;
				}
				// Example: a scroll range of 600 and a toolbar height of 200 give a fade distance
				// of 400; an offset of -200 gives a fraction of 0.5, and an offset of -400 or
				// beyond gives 1.
				int alphaTotalDistance = appBarLayout.getTotalScrollRange()-mViewModel.toolbarHeight;
				float fraction = 0;
				// If the fade distance is zero or negative, this branch is always taken and the
				// toolbar is fully opaque.
				if(Math.abs(verticalOffset) >= alphaTotalDistance){
					fraction = 1;
					if(!mViewModel.statusBarLight){
						// Light mode is requested only while the flag is false, and the flag
						// stores whether the call reported success, so the request is not repeated
						// on each further offset.
						mViewModel.statusBarLight = StatusBarUtils.setStatusBarLightMode(mActivity);
					}
				} else {
					// Only a fully expanded bar switches back to dark mode, and the flag is
					// cleared only if that call succeeds; partial offsets leave the status bar
					// mode unchanged.
					if(Math.abs(verticalOffset) == 0){
						fraction = 0;
						if(mViewModel.statusBarLight){
							mViewModel.statusBarLight = !StatusBarUtils.setStatusBarDarkMode(mActivity);
						}
					}else {
						fraction = Math.abs(verticalOffset)*1f / alphaTotalDistance;
					}
				}
				DDLog.d(TAG,"fraction == "+fraction);
				toolbarBgView.setAlpha(fraction);

				// The title and right text move from the white color at fraction 0 to the black
				// text color at fraction 1.
				int computeTitleColor = ColorUtils.computeColor(
						ContextCompat.getColor(mActivity,R.color.wallpaperdd_white),
						ContextCompat.getColor(mActivity,R.color.wallpaperdd_text_black_1_color),
						fraction);
				titleView.setTextColor(computeTitleColor);
				rightTextView.setTextColor(computeTitleColor);

				Drawable backViewDrawable = backView.getDrawable();
				if(backViewDrawable != null) {
					// The back icon tint follows the same fraction, from white to the gray
					// rgb(153,157,167).
					DrawableCompat.setTint(backViewDrawable,
							ColorUtils.computeColor(
									Color.rgb(255,255,255),
									Color.rgb(153,157,167),
									fraction)
					);
				}
			}
		});
	}

	@Override
	protected void observeLiveData() {
		super.observeLiveData();
		mViewModel.getTabLiveData().observe(this, tabs -> {
			// For a non-empty list, the first tab is preselected and tabList is swapped, so clicks
			// index into the same list the adapter shows.
			if(!ListUtils.isEmpty(tabs)){
				SimpleTabData firstVal = tabs.get(0);
				if(firstVal != null){
					tabAdapter.setSelectId(firstVal.getId());
				}
				tabList = tabs;
				tabAdapter.setList(new AdapterListData<>(tabs));
				tabAdapter.notifyDataSetChanged();
				tabRecyclerView.setVisibility(View.VISIBLE);
				// Opened for the first free-ad offer: show it once the tabs have loaded
				if(!tabLoaded && firstFreeAd){
					CommonUtils.postDelayed(()->{
						FreeAdActivity.start(mActivity);
					},400L);
				}
				tabLoaded = true;
			} else {
				// A null or empty list hides the tab row.
				tabRecyclerView.setVisibility(View.GONE);
			}
		});

		mViewModel.getSelectTabLiveData().observe(this,id -> {
			if(tabAdapter != null){
				// Keeps the highlighted tab in step with any selected id posted to the view model.
				tabAdapter.setSelectId(id);
			}
		});
	}

	/**
	 * Becomes true after the first non-empty tab list, so the free-ad screen opens at most once
	 * per activity instance.
	 */
	private boolean tabLoaded = false;
	private void initViews() {
		tabRecyclerView = findViewById(R.id.tab_rv);
		toolbar = findViewById(R.id.toolbar);
		appBarLayout = findViewById(R.id.appbar_view);
		toolbarBgView = findViewById(R.id.toolbar_bg_view);

		backView = findViewById(R.id.title_back_iv);
		titleView = findViewById(R.id.title_name_tv);
		rightTextView = findViewById(R.id.title_right_tv);

		titleView.setText("多多币中心");
		rightTextView.setText("购买记录");
		initTabList();
		// Runs before the offset listener is added, so the listener reads the final height.
		adjustToolbarHeight();
		// A new window starts without light status bar mode, so the offset listener applies it again.
		mViewModel.statusBarLight = false;
		addAppBarOffsetListener();

		// replace swaps out whatever fragment content_fl already holds, and
		// commitAllowingStateLoss does not throw if the state has already been saved.
		goodsListFragment = GoodsListFragment.newInstance();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_fl, goodsListFragment, GoodsListFragment.class.getSimpleName())
				.commitAllowingStateLoss();
	}

}
