/*
 * An activity that lists the device's local images and videos for browsing or selection. onCreate
 * takes a ViewModel that keeps option and folderPath across recreation, reuses or builds the list
 * and folder fragments, wires the views and asks for storage permission. When permission is
 * granted, ScanLocalDataTask starts and its ScanUiListener passes each batch to the root list, the
 * folder popup and any open folder list. It holds batches back until those fragments report they
 * are initialized. selectFinish either crops the first selected image through UCrop or returns the
 * selection as the result. finish is overridden to close the popup first and to confirm before a
 * selection is dropped.
 */
package com.soldaren.wallpaper.ui.local;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;

import com.soldaren.common.permission.PermissionDialog;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.common.ui.view.dialog.DDAlertDialog;
import com.soldaren.common.utils.FileProviderUtils;
import com.soldaren.common.utils.ScreenUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.common.utils.UserPermissionUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.data.file.cache.DirManager;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.yalantis.ucrop.UCrop;
import com.yanzhenjie.permission.Action;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 本地壁纸、视频的界面
 */
public class LocalDataActivity extends BaseActivity {
	/**
	 * Extra key for the LocalDataOption parcel read in initFragments.
	 */
	public static final String KEY_LOCAL_DATA_OPTION = "key_local_data_option";
	/**
	 * Result extra key under which selectFinish returns the selected items.
	 */
	public static final String KEY_SELECT_DATAS = "key_select_datas";

	/**
	 * Request code for the UCrop screen. onActivityResult finishes with RESULT_OK only for this
	 * code.
	 */
	public static final int REQUEST_CODE_CROP = 1002;

	/**
	 * 当前所处文件夹级别。1：根目录，2：某个文件夹
	 */
	private static final int LEVEL_ROOT = 1;
	private static final int LEVEL_FOLDER = 2;

	private TextView scanTextView;
	private View scanLayout;
	private View scanBottomLine;
	private TextView titleNameView;
	private ImageView titleExpandIcon;

	private FrameLayout folderPopLayout;
	private RelativeLayout folderPopRoot;

	private FrameLayout folderListLayout;

	private LocalListFragment rootListFragment = null;
	private LocalFolderFragment folderFragment = null;
	private LocalListFragment folderListFragment = null;

	/**
	 * Created in initFragments during onCreate, so onPause and onResume can use it without a null
	 * check.
	 */
	private ScanLocalDataTask scanTask = null;
	/**
	 * Started lazily by the first scanned VideoData and cancelled in onDestroy.
	 */
	private VideoProcessThread videoProcessThread = null;

	private LocalDataViewModel viewModel;

	public static void start(Context context, LocalDataOption option) {
		Intent intent = new Intent(context, LocalDataActivity.class);
		intent.putExtra(KEY_LOCAL_DATA_OPTION, option);
		context.startActivity(intent);
	}

	public static void startForResult(Fragment fragment, int requestCode, LocalDataOption option) {
		Intent intent = new Intent(fragment.getActivity(), LocalDataActivity.class);
		intent.putExtra(KEY_LOCAL_DATA_OPTION, option);
		fragment.startActivityForResult(intent, requestCode);
	}

	public static void startForResult(Activity activity, int requestCode, LocalDataOption option) {
		Intent intent = new Intent(activity, LocalDataActivity.class);
		intent.putExtra(KEY_LOCAL_DATA_OPTION, option);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wallpaperdd_activity_local_list);
		viewModel = ViewModelProviders.of(this).get(LocalDataViewModel.class);
		initFragments();
		initViews();
		requestPermissionAndScan();
	}

	@Override
	protected boolean isThemeStatusBar() {
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Tells the scan task whether the activity is in the foreground. onResume and startScan
		// set it back to true.
		scanTask.setForeground(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		scanTask.setForeground(true);
	}

	@Override
	protected void onDestroy() {
		if (scanTask != null) {
			scanTask.destory();
		}
		if (videoProcessThread != null) {
			videoProcessThread.cancel();
			videoProcessThread = null;
		}
		rootListFragment = null;
		folderFragment = null;
		folderListFragment = null;
		System.gc();
		super.onDestroy();
	}

	private void initFragments() {
		// The ViewModel outlives recreation, so the intent extra is read only once. A missing
		// extra falls back to a default option.
		if (viewModel.option == null) {
			viewModel.option = getIntent().getParcelableExtra(KEY_LOCAL_DATA_OPTION);
			if (viewModel.option == null) {
				viewModel.option = new LocalDataOption();
			}
		}
		if (viewModel.folderPath == null) {
			// dataType 253 gives the "all images" title, 254 gives "all videos", and any other
			// value gives "all images and videos".
			switch (viewModel.option.dataType) {
				case 253:
					viewModel.folderPath = "全部图片";
					break;
				case 254:
					viewModel.folderPath = "全部视频";
					break;
				default:
					viewModel.folderPath = "全部图片和视频";
					break;
			}
		}

		scanTask = new ScanLocalDataTask(mActivity, viewModel.option.dataType);
		// After recreation the FragmentManager restores fragments itself. They are matched by the
		// tag in their arguments so that no duplicates are added.
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		for (Fragment fragment : fragments) {
			if (fragment instanceof LocalListFragment) {
				if (LocalListFragment.equalsByTag("mLocalListFragment", fragment.getArguments())) {
					rootListFragment = (LocalListFragment) fragment;
				} else if (LocalListFragment.equalsByTag("mLocalFolderListFragment", fragment.getArguments())) {
					folderListFragment = (LocalListFragment) fragment;
				}
			} else if (fragment instanceof LocalFolderFragment) {
				folderFragment = (LocalFolderFragment) fragment;
			}
		}
		if (rootListFragment == null) {
			// The second argument takes the same slot that switchLevel fills from
			// getJustLookAtOneData. The root list has no folder path and no preset data.
			rootListFragment = LocalListFragment.newInstance(
					viewModel.option,
					11,
					null,
					"mLocalListFragment",
					null,
					viewModel.option.selectDatas);
		}
		if (folderFragment == null) {
			folderFragment = LocalFolderFragment.newInstance(
					viewModel.option,
					viewModel.folderPath);
		}
	}

	private void initViews() {
		scanTextView = findViewById(R.id.scan_tv);
		scanLayout = findViewById(R.id.scan_rl);
		scanBottomLine = findViewById(R.id.line_scan_bottom_view);
		titleNameView = findViewById(R.id.title_name_tv);
		titleExpandIcon = findViewById(R.id.title_expend_iv);
		folderPopLayout = findViewById(R.id.folder_pop_fl);
		folderPopRoot = findViewById(R.id.folder_pop_rl);
		folderListLayout = findViewById(R.id.folder_list_fl);

		ViewGroup.LayoutParams ivParams = folderPopLayout.getLayoutParams();
		if (ivParams != null) {
			// The folder popup takes five sevenths of the screen height, for example 1000 px on a
			// 1400 px screen.
			ivParams.height = ScreenUtils.getScreenHeight() * 5 / 7;
			folderPopLayout.setLayoutParams(ivParams);
		}

		findViewById(R.id.title_back_iv).setOnClickListener(this::onBackClick);
		findViewById(R.id.title_name_ll).setOnClickListener(this::onTitleClick);
		folderPopRoot.setOnClickListener(this::onFolderPopClick);

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.root_list_fl, rootListFragment);
		ft.replace(R.id.folder_pop_fl, folderFragment);
		ft.commitAllowingStateLoss();
		// Begins at the root level, titled with the folderPath label chosen in initFragments.
		switchLevel(LEVEL_ROOT, viewModel.folderPath, null, null);
	}

	private boolean isFolderPopShowing() {
		return folderPopRoot != null && folderPopRoot.getVisibility() == View.VISIBLE;
	}

	private void showFolderPop() {
		if (folderPopRoot == null || folderPopLayout == null || titleExpandIcon == null) {
			return;
		}
		if (folderPopRoot.getVisibility() != View.VISIBLE) {
			folderPopRoot.setVisibility(View.VISIBLE);
			folderPopLayout.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.dd_menu_in));
			titleExpandIcon.setImageResource(R.drawable.wallpaperdd_icon_local_folder_collapse);
		}
	}

	private void hideFolderPop() {
		if (folderPopRoot == null || folderPopLayout == null || titleExpandIcon == null) {
			return;
		}

		if (folderPopRoot.getVisibility() == View.VISIBLE) {
			folderPopRoot.setVisibility(View.GONE);
			folderPopLayout.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.dd_menu_out));
			titleExpandIcon.setImageResource(R.drawable.wallpaperdd_icon_local_folder_expend);
		}
	}

	/**
	 * 切换文件夹级别，即从根目录文件夹——到某个子目录文件夹
	 */
	private void switchLevel(int level, String folderName, String folderPath, ArrayList<BaseData> datas) {
		// Does nothing until the views and the root fragment exist.
		if (viewModel == null || titleNameView == null || folderListLayout == null || rootListFragment == null) {
			return;
		}
		switch (level) {
			case LEVEL_ROOT:
				titleNameView.setText(viewModel.folderPath);
				folderListLayout.setVisibility(View.GONE);
				if (folderListFragment != null) {
					// Leaving a folder removes its list fragment. Its just-look-at setting is
					// copied back to the root list, and the root list refreshes its selection
					// marks so that picks made inside the folder show up.
					getSupportFragmentManager().beginTransaction().remove(folderListFragment).commitAllowingStateLoss();
					rootListFragment.setJustLookAtVideo(folderListFragment.getJustLookAtOneData());
					rootListFragment.notifySelectDatas();
					folderListFragment = null;
				}
				break;
			case LEVEL_FOLDER:
				titleNameView.setText(folderName);
				folderListLayout.setVisibility(View.VISIBLE);
				// A new folder list is built on every entry. It inherits the root's filter and the
				// shared selectDatas list, and it replaces whatever sat in folder_list_fl.
				folderListFragment = LocalListFragment.newInstance(
						viewModel.option,
						rootListFragment.getJustLookAtOneData(),
						folderPath,
						"mLocalFolderListFragment",
						datas,
						viewModel.option.selectDatas);
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				ft.replace(R.id.folder_list_fl, folderListFragment, folderListFragment.getClass().getName());
				ft.commitAllowingStateLoss();
				break;
		}
	}

	public void intoFolder(String folderPath, ArrayList<BaseData> datas) {
		if (datas == null) {
			return;
		}
		if (folderPath == null) {
			folderPath = "";
		}
		// The last path segment becomes the title, so "/storage/DCIM/Camera" gives "Camera". split
		// drops trailing empty strings, so "a/b/" gives "b", and an empty path gives an empty
		// name.
		String[] split = folderPath.split("/");
		String folderName = "";
		if (split != null && split.length >= 1) {
			folderName = split[split.length - 1];
		}
		switchLevel(LEVEL_FOLDER, folderName, folderPath, datas);
		hideFolderPop();
	}

	public void intoRoot() {
		switchLevel(LEVEL_ROOT, viewModel.folderPath, null, null);
		hideFolderPop();
	}

	private void requestPermissionAndScan() {
		// 动态权限申请
		// 权限申请的回调
		Action<List<String>> action = data -> startScan(data);
		UserPermissionUtils.requestStoragePermission(mActivity, new UserPermissionUtils.PermissionListener() {
			@Override
			public String getReasonText() {
				return PermissionDialog.ACTION_MESSAGE_LOCAL_SCAN;
			}

			@Override
			public void onDenied(List<String> data) {
				// Refusing storage permission cancels the result and closes the screen.
				setResult(Activity.RESULT_CANCELED);
				finish();
			}

			@Override
			public void onGranted(List<String> data) {
				action.onAction(null);
			}

			@Override
			public String getDeniedText() {
				return "访问本地图片、视频需要存储权限，请您授予该权限";
			}
		});
	}

	private void onBackClick(View view) {
		finish();
	}

	private void onTitleClick(View view) {
		if (isFolderPopShowing()) {
			hideFolderPop();
		} else {
			showFolderPop();
		}
	}

	private void onFolderPopClick(View view) {
		hideFolderPop();
	}

	@Override
	public void finish() {
		// Back first closes an open folder popup instead of leaving.
		if (isFolderPopShowing()) {
			hideFolderPop();
			return;
		}
		// In crop mode the activity closes without a dialog and without setting a result here.
		if (viewModel.option.needCrop) {
			super.finish();
		} else {
			// A non-empty selection needs confirmation before it is discarded. With an empty
			// selection the activity cancels and closes at once.
			if (viewModel.option.selectDatas != null && viewModel.option.selectDatas.size() > 0) {
				new DDAlertDialog.Builder(mActivity)
						.setMessage("确定不保存当前操作？")
						.setLeftButton("确定", dialog -> finishWithoutSave(dialog))
						.setRightButton("取消", null)
						.show();
			} else {
				setResult(Activity.RESULT_CANCELED);
				super.finish();
			}
		}
	}

	private void finishWithoutSave(DDAlertDialog dialog) {
		setResult(Activity.RESULT_CANCELED);
		// super.finish is called so that the overridden finish, and its dialog, is not entered
		// again.
		super.finish();
		dialog.dismiss();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1001 triggers a fresh permission request and scan.
		if (requestCode == 1001) {
			requestPermissionAndScan();
		} else if (requestCode == REQUEST_CODE_CROP && resultCode == Activity.RESULT_OK) {
			setResult(Activity.RESULT_OK, null);
			// A successful crop reaches the overridden finish. needCrop is true on this path, so
			// it closes directly.
			finish();
		}
	}

	/**
	 * 选择完图片或视频后进行的操作
	 */
	public void selectFinish() {
		// Works only on pages opened in SELECT mode.
		if (viewModel == null || viewModel.option.pageType != LocalDataOption.EPageType.SELECT) {
			return;
		}

		if (viewModel.option.needCrop) {
			// Cropping needs at least one selection whose first item is an image. Otherwise
			// nothing happens.
			if (viewModel.option.selectDatas == null || viewModel.option.selectDatas.size() == 0 ||
					(!(viewModel.option.selectDatas.get(0) instanceof WallpaperData))) {
				return;
			}
			UCrop.Options cropOptions = viewModel.option.cropOptions;
			Uri cropUri = viewModel.option.cropUri;
			if (cropOptions != null && cropUri != null) {
				// 裁剪选中的第一张图片
				Uri sourceUri = FileProviderUtils.getUriForFile23(new File(((WallpaperData) viewModel.option.selectDatas.get(0)).url));
				if (sourceUri != null) {
					UCrop.of(sourceUri, cropUri)
							.withOptions(cropOptions)
							.start(this, REQUEST_CODE_CROP);
				}
			}
		} else {
			Intent intent = new Intent();
			// The selection list is returned as the result. An empty selection gives
			// RESULT_CANCELED, still with an empty intent.
			if (viewModel.option.selectDatas != null && viewModel.option.selectDatas.size() != 0) {
				intent.putParcelableArrayListExtra(KEY_SELECT_DATAS, viewModel.option.selectDatas);
				setResult(Activity.RESULT_OK, intent);
			} else {
				setResult(Activity.RESULT_CANCELED, intent);
			}
			// Calls super.finish so that the discard confirmation in finish is skipped.
			super.finish();
		}
	}


	private void startScan(List<String> data) {
		// Makes sure the storage directory exists before the scan begins.
		DirManager.getInstance().checkStorageDir();

		if (scanTask == null) {
			return;
		}

		scanTask.setScanLocalDataListener(new ScanUiListener());
		scanTask.setContainWallpaperCache(viewModel.option.containWallpaperCache);
		scanTask.setUploadPage(viewModel.option.upload);
		scanTask.setOriginal(viewModel.option.original);
		// With selectExclude, the items already selected are passed to the task as data to
		// exclude.
		if (viewModel.option.selectExclude) {
			scanTask.setExcludeData(viewModel.option.selectDatas);
		}
		scanTask.setForeground(true);
		scanTask.start();
	}


	/**
	 * isScanning records whether any batch has reached the fragments. Batches that arrive too
	 * early are kept in pendingData. retryCount limits how long onFinish waits for the fragments.
	 */
	private class ScanUiListener extends ScanLocalDataTask.ScanListener {
		private boolean isScanning = false;

		private ArrayList<BaseData> pendingData;
		private int retryCount = 0;

		@Override
		void showToast(String msg, int total) {
			super.showToast(msg, total);
			if (scanLayout != null && scanBottomLine != null) {
				scanLayout.setVisibility(View.GONE);
				scanBottomLine.setVisibility(View.GONE);
			}
			ToastUtils.showShort("获取数据失败");
			if (rootListFragment != null && folderFragment != null) {
				rootListFragment.onLoadFinished(msg, total);
				folderFragment.onLoadFinished(msg, total);
			}
			if (folderListFragment != null) {
				folderListFragment.onLoadFinished(msg, total);
			}
		}

		@Override
		void onFinish() {
			super.onFinish();
			// If no batch was ever delivered, the buffered data still has to reach the fragments,
			// so retryCheck polls before finishing. Otherwise the progress bar is hidden, the
			// empty prompts are updated and the buffer state is reset.
			if (!isScanning) {
				retryCheck();
			} else {
				if (scanLayout != null && scanBottomLine != null) {
					scanLayout.setVisibility(View.GONE);
					scanBottomLine.setVisibility(View.GONE);
				}
				if (rootListFragment != null && folderFragment != null) {
					rootListFragment.updateEmptyPrompt();
					folderFragment.showEmptyPrompt();
				}
				if (folderListFragment != null) {
					folderListFragment.updateEmptyPrompt();
				}
				isScanning = false;
				pendingData = null;
				retryCount = 0;
			}
		}

		@Override
		void onData(ArrayList<BaseData> data, int total, int progress) {
			// A batch is buffered when total is 0 or when either fragment is missing or not yet
			// initialized.
			if (total == 0 || rootListFragment == null || folderFragment == null || !rootListFragment.isHasInit() || !folderFragment.isHasInit()) {
				if (pendingData == null) {
					pendingData = new ArrayList<>();
				}
				pendingData.addAll(data);
				return;
			} else {
				isScanning = true;
				// Buffered items are put before the new batch so that scan order is kept. For
				// example, pending [a,b] plus data [c] gives [a,b,c]. The identity check stops
				// retryCheck's own replay of pendingData from adding it twice.
				if (pendingData != null && data != pendingData) {
					if (data == null) {
						data = new ArrayList<>();
					}
					data.addAll(0, pendingData);
					pendingData = null;
				}
			}
			if (scanTextView != null) {
				// For example, progress 30 of total 120 shows "正在扫描... (30/120)".
				scanTextView.setText(String.format(Locale.getDefault(), "正在扫描... (%d/%d)", progress, total));
			}
			if (data != null && data.size() > 0) {
				for (BaseData ins : data) {
					if (ins instanceof VideoData) {
						// A single background thread is shared by every scanned video. It is
						// created on the first video, and each VideoData is queued to it.
						if (videoProcessThread == null) {
							videoProcessThread = new VideoProcessThread();
							videoProcessThread.start();
						}
						videoProcessThread.addData((VideoData) ins);
					}
				}
				// The same batch goes to the root list, the folder grouping and any folder list
				// that is open.
				rootListFragment.addDatas(data, total, progress);
				folderFragment.addDataToFolders(data, total, progress);
				if (folderListFragment != null) {
					folderListFragment.addDatas(data, total, progress);
				}
			}
		}

		@Override
		void onProgress(int total) {
			super.onProgress(total);
			if (scanLayout != null && scanBottomLine != null && scanTextView != null) {
				scanLayout.setVisibility(View.VISIBLE);
				scanBottomLine.setVisibility(View.VISIBLE);
				// Shows the progress bar at 0 of total as soon as the total count is known.
				scanTextView.setText(String.format(Locale.getDefault(), "正在扫描... (%d/%d)", 0, total));
			}
			if (rootListFragment != null && folderFragment != null) {
				rootListFragment.hideEmptyPrompt(total);
				folderFragment.hideEmptyPrompt(total);
				if (folderListFragment != null) {
					folderListFragment.hideEmptyPrompt(total);
				}
			}
		}

		// 等待fragment初始化完成后，再处理缓存的数据并结束扫描
		void retryCheck() {
			retryCount++;
			// After 10 polls of 200 ms, about 2 seconds, the scan is ended anyway. onFinish then
			// clears pendingData, so buffered items are not shown.
			if (retryCount > 10) {
				// retry次数太多，直接结束掉
				isScanning = true;
				onFinish();
				return;
			}
			// Polls again in 200 ms while either fragment is missing or not initialized.
			if (viewModel == null || rootListFragment == null || folderFragment == null || !rootListFragment.isHasInit() || !folderFragment.isHasInit()) {
				CommonUtils.postDelayed(this::retryCheck, 200L);
			} else {
				if (pendingData != null && pendingData.size() > 0) {
					// Replays the buffer with total and progress both set to its size, so the
					// counter reads complete.
					onData(pendingData, pendingData.size(), pendingData.size());
				}
				isScanning = true;
				onFinish();
			}
		}
	}
}
