/*
 * Shows local media grouped by parent folder. onCreate seeds a list of folder keys and a
 * key-to-items map with the all-items root key plus this app's own directories, chosen from the
 * data type bits. onCreateView hands both collections to LocalFolderListAdapter, so
 * addDataToFolders can grow them in place and then send range notifications. Clicking row 0 asks
 * the host LocalDataActivity for the root view, while any other row passes its folder key and item
 * list to the activity. Most methods do nothing when called before onCreate or onCreateView has
 * filled the fields they need.
 */
package com.soldaren.wallpaper.ui.local;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.base.BaseFragment;
import com.soldaren.common.ui.view.recycler.FixLinearLayoutManager;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.data.file.cache.DirManager;
import com.soldaren.wallpaper.data.file.cache.EExternalFileDir;
import com.soldaren.wallpaper.data.file.cache.EStorageDir;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;

@StatisticsPage("本地文件文件夹列表")
public class LocalFolderFragment extends BaseFragment {
	/**
	 * 所有的文件
	 */
	public static String ROOT_ALL_DIR = "";
	/**
	 * 本应用缓存的外部目录地址
	 */
	public static final String OWNER_SLIDE_DIR = DirManager.getInstance().getExternalFileDir(EExternalFileDir.USER_SLIDE);
	public static final String OWNER_IMAGE_DIR = DirManager.getInstance().getExternalFileDir(EExternalFileDir.USER_IMAGE);
	public static final String OWNER_VIDEO_DIR = DirManager.getInstance().getExternalFileDir(EExternalFileDir.USER_VIDEO);

	/**
	 * 本应用存储的外部目录地址
	 */
	public static final String OWNER_SLIDE_STORAGE_DIR = DirManager.getInstance().getStorageDir(EStorageDir.USER_SLIDE);
	public static final String OWNER_VIDEO_STORAGE_DIR = DirManager.getInstance().getStorageDir(EStorageDir.USER_VIDEO);
	public static final String OWNER_IMAGE_STORAGE_DIR = DirManager.getInstance().getStorageDir(EStorageDir.USER_IMAGE);
	/**
	 * 本应用自己的目录，封面显示本应用的图标
	 */
	private final ArrayList<String> ownerDirs = new ArrayList<>();

	/**
	 * 指示是否已经完成页面的初始化，如果为true，则 onCreateView() 方法已经执行完成
	 */
	private boolean hasInit = false;

	private LocalFolderListAdapter folderAdapter;

	/**
	 * 文件夹地址的列表
	 */
	private ArrayList<String> folderPaths;

	/**
	 * 本地文件map，本地文件夹为key，文件夹下的文件列表为value
	 */
	private HashMap<String, ArrayList<BaseData>> folderDataMap;

	private View emptyPromptView;
	private LocalDataOption dataOption;

	/**
	 * Row 0 is always ROOT_ALL_DIR, because onCreate adds it first and later folders are only
	 * appended, so that row goes to the root view instead of a folder lookup.
	 */
	private void onFolderItemClick(AdapterView<?> parent, View view, final int position, long id) {
		if ((folderPaths == null) || (folderDataMap == null)) {
			return;
		}
		if (position == 0) {
			// 所有图片
			((LocalDataActivity)mActivity).intoRoot();
		} else {
			openFolder(folderPaths.get(position));
		}
	}

	/**
	 * If the map exists but has no entry for the path, nothing opens. If the map is still null,
	 * the lookup is retried after 100 ms through openFolderLater, and the two keep handing off to
	 * each other until the map is set.
	 */
	private void openFolder(final String path) {
		if (folderDataMap != null) {
			final ArrayList<BaseData> folderData = folderDataMap.get(path);
			if (folderData != null) {
				((LocalDataActivity)mActivity).intoFolder(path, folderData);
			}
		} else {
			CommonUtils.postDelayed(()->openFolderLater(path),100);
		}
	}

	private void openFolderLater(final String path) {
		if (folderDataMap != null) {
			final ArrayList<BaseData> folderData = folderDataMap.get(path);
			if (folderData != null) {
				((LocalDataActivity)mActivity).intoFolder(path, folderData);
			}
		} else {
			openFolder(path);
		}
	}

	public static LocalFolderFragment newInstance(LocalDataOption dataOption, String wallpaperIndex) {
		// ROOT_ALL_DIR is static, so every instance shares the key from the last newInstance call;
		// for index "2" it becomes "root_all_dir/2".
		ROOT_ALL_DIR = "root_all_dir/" + wallpaperIndex;
		Bundle args = new Bundle();
		args.putParcelable("key_local_data_option", dataOption);
		LocalFolderFragment fragment = new LocalFolderFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Groups items under the directory part of their path and also appends the whole batch to the
	 * ROOT_ALL_DIR list, then tells the adapter which rows were added or changed.
	 */
	void addDataToFolders(ArrayList<BaseData> datas, int startPosition, int count) {
		if ((folderDataMap == null) || (folderPaths == null) || (folderAdapter == null)) {
			return;
		}
		if (datas == null) {
			return;
		}
		int addFolderCnt = 0;
		boolean folderSizeChanged = false;
		String localPath = null;
		for (BaseData baseData : datas) {
			if (baseData instanceof VideoData) {
				VideoData videoData = (VideoData) baseData;
				localPath = videoData.path;
			} else if (baseData instanceof WallpaperData) {
				WallpaperData wallpaperData = (WallpaperData) baseData;
				localPath = wallpaperData.localPath;
			}
			if (StringUtils.isEmpty(localPath)) {
				continue;
			}
			// The folder key keeps its trailing slash: for "/sdcard/DCIM/a.jpg" lastIndexOf gives
			// 12, the increment makes 13, and the key is "/sdcard/DCIM/". A path with no slash is
			// skipped.
			int lastSplit = localPath.lastIndexOf("/");
			if (lastSplit < 0) {
				continue;
			}
			lastSplit++;
			String ownerPath = localPath.substring(0, lastSplit);
			ArrayList<BaseData> listData = folderDataMap.get(ownerPath);
			// A new key is appended to both folderPaths and the map, so row order is insertion
			// order and new rows always land at the end.
			if (listData == null) {
				listData = new ArrayList<>();
				listData.add(baseData);
				folderDataMap.put(ownerPath, listData);
				folderPaths.add(ownerPath);
				addFolderCnt++;
			} else {
				listData.add(baseData);
				folderSizeChanged = true;
			}
		}

		// The root list receives every item of the batch, including those skipped above for having
		// no usable path.
		ArrayList<BaseData> listData = folderDataMap.get(ROOT_ALL_DIR);
		if (listData == null) {
			listData = new ArrayList<>(datas);
			folderDataMap.put(ROOT_ALL_DIR, listData);

		} else {
			listData.addAll(datas);
		}

		// New folders were appended, so they fill the last addFolderCnt rows; with 10 rows after
		// adding 3, the inserted range starts at 7 and covers 3 rows.
		if (addFolderCnt > 0) {
			folderAdapter.notifyItemRangeInserted(folderAdapter.getItemCount() - addFolderCnt, addFolderCnt);
		}
		if (folderSizeChanged) {
			// Growth of an existing folder rebinds every row with the count payload, which redraws
			// only the counts and not the thumbnails.
			folderAdapter.notifyItemRangeChanged(0, folderAdapter.getItemCount(), LocalFolderListAdapter.NOTIFY_COUNT);
		}
	}

	/**
	 * Hides the prompt whatever size is passed.
	 */
	void hideEmptyPrompt(int size) {
		if (emptyPromptView != null) {
			emptyPromptView.setVisibility(View.GONE);
		}
	}

	/**
	 * Only ever makes the prompt visible, and only when the root list is missing or empty; hiding
	 * it is left to hideEmptyPrompt.
	 */
	void showEmptyPrompt() {
		if ((folderDataMap != null) && (emptyPromptView != null)) {
			ArrayList<BaseData> allData = folderDataMap.get(ROOT_ALL_DIR);
			if ((allData == null) || allData.isEmpty()) {
				emptyPromptView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * True from the end of onCreateView until onDestroyView.
	 */
	public boolean isHasInit() {
		return hasInit;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dataOption = getArguments().getParcelable("key_local_data_option");
		if (dataOption == null) {
			dataOption = new LocalDataOption();
		}
		if (dataOption.containWallpaperCache) {
			// (dataType | 0xfe) == 254 holds only when bit 0 is clear and no bit above bit 7 is
			// set: 254 and 252 pass, while 253 gives 255 and fails. Slide and video directories
			// are therefore added for 254 and 252.
			if ((dataOption.dataType | 0xfe) == 254) {
				ownerDirs.add(OWNER_SLIDE_DIR);
				ownerDirs.add(OWNER_SLIDE_STORAGE_DIR);
				ownerDirs.add(OWNER_VIDEO_DIR);
				ownerDirs.add(OWNER_VIDEO_STORAGE_DIR);
			}
			// The same test on bit 1: 253 and 252 pass, while 254 gives 255 and fails, so image
			// directories are added for 253 and 252.
			if ((dataOption.dataType | 0xfd) == 253) {
				ownerDirs.add(OWNER_IMAGE_DIR);
				ownerDirs.add(OWNER_IMAGE_STORAGE_DIR);
			}
		}

		folderDataMap = new HashMap<>();

		// The root goes in first so it sits at row 0. Owner directories follow with empty lists,
		// so they show as rows before any data arrives.
		folderPaths = new ArrayList<>();
		folderPaths.add(ROOT_ALL_DIR);
		folderDataMap.put(ROOT_ALL_DIR, new ArrayList<BaseData>());

		for (String ownerDir : ownerDirs) {
			folderPaths.add(ownerDir);
			folderDataMap.put(ownerDir, new ArrayList<BaseData>());
		}
	}


	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.wallpaperdd_fragment_local_folder, container, false);
		RecyclerView folderListRv = root.findViewById(R.id.list_rv);
		emptyPromptView = root.findViewById(R.id.empty_prompt_rl);
		TextView emptyPromptTv = root.findViewById(R.id.empty_prompt_tv);
		// Any other dataType value keeps the prompt text set in the layout.
		switch (dataOption.dataType) {
			case 252:
				emptyPromptTv.setText("没有找到本地图片和视频");
				break;
			case 254:
				emptyPromptTv.setText("没有找到本地视频");
				break;
			case 253:
				emptyPromptTv.setText("没有找到本地图片");
				break;
		}
		// onCreate has already put the root key in the map, so the prompt starts hidden and
		// showEmptyPrompt reveals it after loading.
		emptyPromptView.setVisibility(folderDataMap.size() == 0 ? View.VISIBLE : View.GONE);

		// The adapter stores these same list and map objects, so changes made here appear on its
		// next bind.
		folderAdapter = new LocalFolderListAdapter(mActivity, ownerDirs, folderPaths, folderDataMap);
		folderAdapter.setOnItemClickListener((a, v, p, d) -> onFolderItemClick(a, v, p, d));

		folderListRv.setLayoutManager(new FixLinearLayoutManager(mActivity));
		folderListRv.setAdapter(folderAdapter);

		// The map already exists here, so the default folder opens at once if its key has an
		// entry, and nothing happens otherwise.
		if (!StringUtils.isEmpty(dataOption.defaultFolderPath)) {
			openFolder(dataOption.defaultFolderPath);
		}
		// Set last, so isHasInit reports true only once the adapter and prompt view exist.
		hasInit = true;
		return root;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Cleared so callers of isHasInit treat the views as gone; the folder list and map are
		// kept by the fragment.
		hasInit = false;
	}

	// 文件夹列表不需要处理此通知
	void updateFolder(String path, int position) {}

	// 加载结束（含失败）时，没有任何文件夹则显示空提示
	void onLoadFinished(String tag, int datasSize) {
		showEmptyPrompt();
	}
}
