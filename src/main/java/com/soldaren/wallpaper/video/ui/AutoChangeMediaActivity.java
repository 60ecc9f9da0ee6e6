/*
 * Screen for choosing media for automatic wallpaper changes, shown as two tabs, video and image,
 * with the current wallpaper's media type placed first. Each entry point (creation, a new intent,
 * and the result for request 1001) goes through requestStoragePermission. For older plugin
 * versions, storage permission is requested first, and tabs are built only when it is granted.
 * Because setupTabs can run more than once, clearFragmentState empties the support
 * FragmentManager's fragment bookkeeping before a new adapter is attached.
 */
package com.soldaren.wallpaper.video.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;

import androidx.annotation.Nullable;

import com.soldaren.common.permission.PermissionDeniedDialog;
import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.adapter.TabAdapter;
import com.soldaren.wallpaper.model.TabFragmentData;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.common.ui.view.FixViewPager;
import com.soldaren.common.ui.view.dialog.DDAlertDialog;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.video.LiveWallpaperModule;
import com.soldaren.wallpaper.video.PluginHelper;
import com.soldaren.wallpaper.view.indicator.AutoChangeNavigatorAdapter;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.Permission;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

@StatisticsPage("自动更换视频壁纸")
public class AutoChangeMediaActivity extends BaseActivity {

	/**
	 * Ids of the two top-level tabs; they are given to TabFragmentData alongside the title and the
	 * fragment factory.
	 */
	public static final int PAGE_FRAGMENT_VIDEO = 401;
	public static final int PAGE_FRAGMENT_WALLPAPER = 402;

	private static final String KEY_RECOMMEND_VIDEO_LIST = "key_recommend_video_list";
	private static final String KEY_RECOMMEND_VIDEO_POSITION = "key_recommend_video_position";

	private MagicIndicator magicIndicator;
	private FixViewPager viewPager;

	/**
	 * The no-argument entry point passes a null list and position -1.
	 */
	public static void start(Context context) {
		start(context, null, -1);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wallpaperdd_activity_autochangelivewallpaperlist);

		// 统计代码
		AppDepend.Ins.provideDataManager().logPluginAutoChangeLiveWallpaperPageOpen().enqueue(null);

		findViewById(R.id.title_back_iv).setOnClickListener(this::onBackClick);
		viewPager = findViewById(R.id.pager_vp);
		magicIndicator = findViewById(R.id.tab_view);
		requestStoragePermission();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		requestStoragePermission();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1001) {
			requestStoragePermission();
		}
	}

	public static void start(Context context, ArrayList<VideoData> videoList, int curPosition) {
		Intent startIntent = new Intent(context, AutoChangeMediaActivity.class);
		// A non-Activity context has no task to join, so starting an activity from it requires
		// FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity)) {
			startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		startIntent.putParcelableArrayListExtra(KEY_RECOMMEND_VIDEO_LIST, videoList);
		startIntent.putExtra(KEY_RECOMMEND_VIDEO_POSITION, curPosition);
		context.startActivity(startIntent);
	}

	private void requestStoragePermission() {
		int versionCode = PluginHelper.getPluginVersionCode();
		// 旧版插件需要先申请存储权限
		if (versionCode >= 0 && versionCode < 2090) {
			AndPermission.with(this)
					.runtime()
					.permission(Permission.Group.STORAGE)
					.onGranted(AutoChangeMediaActivity.this::onPermissionGranted)
					.onDenied(AutoChangeMediaActivity.this::showPermissionDeniedDialog)
					.start();
		} else {
			setupTabs();
		}
	}

	private void onPermissionGranted(List<String> permissions) {
		setupTabs();
	}

	private void showPermissionDeniedDialog(List<String> permissions) {
		new PermissionDeniedDialog.Builder(AutoChangeMediaActivity.this)
				.setCancelable(false)
				.setMessage("当前状态无法读取文件，请在设置应用权限中允许使用存储权限")
				.permission(PermissionDeniedDialog.PERMISSTION_STORAGE)
				.setOnCancelClickListener(AutoChangeMediaActivity.this::onPermissionDialogCancel)
				.show();
	}

	/**
	 * Cancelling the denied-permission dialog closes the screen, since without the permission no
	 * tabs are ever built.
	 */
	private void onPermissionDialogCancel(DDAlertDialog dialog) {
		finish();
	}

	private void onBackClick(View v) {
		finish();
	}

	private void setupTabs() {
		List<TabFragmentData> tabData = new ArrayList<>();
		// 当前为图片类型时图片页签在前
		if (LiveWallpaperModule.getCurrentMediaType() == LiveWallpaperModule.MEDIA_TYPE_IMAGE) {
			tabData.add(new TabFragmentData(PAGE_FRAGMENT_WALLPAPER, "图片",
					() -> AutoChangeMediaFragment.newInstance(false)));
			tabData.add(new TabFragmentData(PAGE_FRAGMENT_VIDEO, "视频",
					() -> AutoChangeMediaFragment.newInstance(true)));
		} else {
			tabData.add(new TabFragmentData(PAGE_FRAGMENT_VIDEO, "视频",
					() -> AutoChangeMediaFragment.newInstance(true)));
			tabData.add(new TabFragmentData(PAGE_FRAGMENT_WALLPAPER, "图片",
					() -> AutoChangeMediaFragment.newInstance(false)));
		}

		// Must run before the new adapter is set, because it checks whether an older adapter
		// already exists.
		clearFragmentState();
		TabAdapter adapter = new TabAdapter(getSupportFragmentManager(), tabData);
		viewPager.setAdapter(adapter);
		CommonNavigator commonNavigator = new CommonNavigator(mActivity);
		AutoChangeNavigatorAdapter navigatorAdapter = new AutoChangeNavigatorAdapter(viewPager, tabData);
		commonNavigator.setAdapter(navigatorAdapter);
		magicIndicator.setNavigator(commonNavigator);
		ViewPagerHelper.bind(magicIndicator, viewPager);
	}

	/**
	 * Only acts when an adapter was already attached, which means this is a repeat setupTabs call.
	 * It clears the support FragmentManager's private mAdded list and mActive SparseArray by
	 * reflection, so the new TabAdapter builds fresh fragments. getDeclaredField looks only at the
	 * runtime class. Any missing field or failed cast is printed and ignored.
	 */
	private void clearFragmentState() {
		if (viewPager.getAdapter() != null) {
			try {
				Field mAddedField = getSupportFragmentManager().getClass().getDeclaredField("mAdded");
				mAddedField.setAccessible(true);
				List mAdded = (ArrayList) mAddedField.get(getSupportFragmentManager());
				if (mAdded != null) {
					mAdded.clear();
				}

				Field mActiveField = getSupportFragmentManager().getClass().getDeclaredField("mActive");
				mActiveField.setAccessible(true);
				Object mActive = (SparseArray) mActiveField.get(getSupportFragmentManager());
				if (mActive != null) {
					((SparseArray) mActive).clear();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
