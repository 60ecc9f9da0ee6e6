/*
 * Shows the logged-in user's medal wall. start() sends a logged-out caller to login instead of
 * opening the page; otherwise it puts the got-medal dialog flag in the Intent. onCreate reads the
 * flag back and places a UserMedalListFragment in the content container. It then hands the
 * fragment a listener through which the fragment asks for the flag; the other callbacks do nothing
 * or return fixed values.
 */
package com.soldaren.wallpaper.ui.medal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaren.common.BaseApplication;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.common.utils.ScreenUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.manager.RouterManger;
import com.soldaren.wallpaper.model.medal.MedalData;
import com.soldaren.wallpaper.model.medal.MedalDetailData;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 新版的勋章墙详情页面
 *
 */
public class UserMedalV2Activity extends BaseActivity {
	private static final String EXTRA_SHOW_GOT_DIALOG = "extra_is_show_got_dialog";// 是否在页面加载完成打开获得勋章dialog
	private ImageView titleBackView;// ImageBar返回
	private TextView titleNameView;// ImageBar标题
	private UserMedalListFragment medalListFragment;// 获取到的勋章列表
	private boolean showGotDialog;// 是否可以打开获得勋章dialog
	
	/**
	 * 打开我的勋章详情页，默认在页面加载完成后忽略是否有新勋章亮化打开获得勋章dialog
	 *
	 * @param context context
	 */
	public static void start(Activity context) {
		// Passes true, so the one-argument form always allows the got-medal dialog.
		start(context, true);
	}
	
	/**
	 * 打开我的勋章详情页，并提供是否在页面加载完成后打开获得勋章dialog参数
	 *
	 * @param context       context
	 * @param isShowGotDialog 是否需要在页面加载完成后打开获得勋章dialog
	 */
	public static void start(Activity context, boolean isShowGotDialog) {
		// A logged-out caller is routed to login and no Intent is built, so the page is not opened
		// without a session.
		if(!WallpaperLoginUtils.getInstance().isLogin()) {
			RouterManger.login(context);
			return;
		}
		Intent intent = new Intent(context, UserMedalV2Activity.class);
		intent.putExtra(EXTRA_SHOW_GOT_DIALOG, isShowGotDialog);
		context.startActivity(intent);
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wallpaperdd_activity_user_medal_v2);
		
		// The show event is logged before the login check, so it is counted even when the page
		// finishes at once.
		StatisticsHelper.onEvent(BaseApplication.getContext(), "EVENT_USER_MEDAL_DETAIL_PAGE_SHOW");
		
		// 检测登录状态，如果未登录关闭详情页；如果已经登录，加载勋章信息
		if(!WallpaperLoginUtils.getInstance().isLogin()){
			// finish() does not end onCreate; skipping setupViews and bindListeners is what keeps
			// the views and fragment from being set up.
			finish();
		} else {
			Intent intent = getIntent();
			if(intent != null) {
				// The default true matches start(Activity), so a missing extra still allows the
				// dialog; with a null Intent the field keeps its default false.
				showGotDialog = intent.getBooleanExtra(EXTRA_SHOW_GOT_DIALOG, true);
			}
			setupViews();
			bindListeners();
		}
	}
	
	private void setupViews() {
		titleBackView = findViewById(R.id.title_back_iv);
		titleNameView = findViewById(R.id.title_name_tv);
		titleNameView.setText("我的勋章墙");
		medalListFragment = UserMedalListFragment.newInstance();
		// replace removes any fragment already in content_fl, and commitAllowingStateLoss lets the
		// commit run even after state has been saved.
		getSupportFragmentManager().beginTransaction().replace(R.id.content_fl, medalListFragment).commitAllowingStateLoss();
	}
	
	/**
	 * Must run after setupViews, because titleBackView and medalListFragment are assigned there.
	 */
	private void bindListeners() {
		titleBackView.setOnClickListener(v -> finish());
		medalListFragment.setDataListener(new UserMedalListFragment.OnDataListener() {
			@Override
			public boolean isShowGotDialog() {
				// Read on each call, so the fragment sees the value taken from the Intent in
				// onCreate.
				return showGotDialog;
			}
			
			@Override
			public void onLoadData(MedalDetailData data) {}

			// This page opens no wear popup (only UserMedalActivity calls showCheckMedalView), so
			// no medal is checked or worn from here.
			@Override
			public void checkMedal(MedalData medalData) {}

			@Override
			public void updateWearMedal() {}

			@Override
			public List<MedalData> getCheckedMedalList() {
				// A new empty list on every call, so nothing is ever reported as checked and
				// nothing added to it is kept.
				return new ArrayList<>();
			}

			@Override
			public int getCheckViewHeight() {
				// Reports the full screen height in place of a measured check view.
				return ScreenUtils.getScreenHeight();
			}
		});
	}
}
