/*
 * Lets the user pick up to three upload tags from three flexbox lists: the current selection,
 * recently used tags, and a recommended list built from server tags followed by locally saved
 * custom tags. It starts with the tags passed in the launching intent. Tapping the top bar's
 * confirm text returns the selection as a parcelable list under KEY_TAGS with RESULT_OK. onCreate
 * must run initView before initData, because initData calls setList on adapters that initView
 * creates. The recommended list also has a long-press delete mode, in which only custom tags can
 * be removed, and an add-tag popup whose new tags are saved through the data manager.
 */
package com.soldaren.wallpaper.ui.upload;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.soldaren.common.BaseApplication;
import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.duoduolist.SimpleDDListListener;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.adapter.AdapterListData;
import com.soldaren.common.ui.adapter.CommonAdapter;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.common.ui.view.dialog.DDAlertDialog;
import com.soldaren.common.ui.view.popup.CenterPopupWindow;
import com.soldaren.common.utils.ActivityUtils;
import com.soldaren.common.utils.ScreenUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.commonres.view.DDTopBar;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.list.RecommendTagList;
import com.soldaren.wallpaper.model.CirclesData;
import com.soldaren.wallpaper.model.UploadTagData;
import com.soldaren.wallpaper.ui.circles.CirclesSearchActivity;
import com.soldaren.wallpaper.ui.upload.adapter.SelectedTagAdapter;
import com.soldaren.wallpaper.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择上传壁纸的标签的界面。
 */
@StatisticsPage("选择标签")
public class UploadSelectTagActivity extends BaseActivity {
	/**
	 * 用于打开当前页面传递标签数据的key。
	 */
	public static final String KEY_TAGS = "key_tags";

	/**
	 * Request code that start passes to startActivityForResult, so the caller can match the
	 * returned result against it.
	 */
	public static final int REQUEST_CODE = 102;

	/**
	 * Upper bound on selectedTags, enforced in addSelectedTag; a fourth pick is refused with a
	 * toast unless it comes from the dialog.
	 */
	private static final int MAX_TAG_COUNT = 3;

	private CenterPopupWindow tagPopupWindow;

	private TextView recentTagTv;

	private SelectedTagAdapter selectedTagAdapter;

	private SelectedTagAdapter historyTagAdapter;

	private SelectedTagAdapter recommendTagAdapter;

	/**
	 * 已经选中的标签列表。
	 */
	private ArrayList<UploadTagData> selectedTags;

	/**
	 * 最近使用的标签列表。
	 */
	private List<UploadTagData> historyTags;

	/**
	 * 显示在推荐标签列表的标签，由{@link #localTags}和{@link #serverTags}构成。
	 */
	private List<UploadTagData> recommendTags;

	/**
	 * 服务器上的标签列表，限于最开始获取的那些标签，不包括用户自定义添加或者删除的。
	 */
	private List<UploadTagData> serverTags;

	/**
	 * 用户自定义添加的标签，每次保存到本地，也显示在推荐标签列表中。
	 */
	private List<UploadTagData> localTags;

	/**
	 * Tags flow left to right and wrap onto new lines, aligned to the start. Each list gets a
	 * fresh instance because a RecyclerView layout manager can be attached to only one
	 * RecyclerView.
	 */
	public static FlexboxLayoutManager getFlexboxLayoutManager(Context context) {
		FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(context);
		layoutManager.setFlexDirection(FlexDirection.ROW);
		layoutManager.setFlexWrap(FlexWrap.WRAP);
		layoutManager.setAlignItems(AlignItems.FLEX_START);
		layoutManager.setJustifyContent(JustifyContent.FLEX_START);

		return layoutManager;
	}

	private void initView() {
		DDTopBar topBar = findViewById(R.id.top_bar);
		topBar.setTitle("选择标签");
		topBar.setRightText("确定");
		topBar.getRightTv().setTextColor(ContextCompat.getColor(mActivity, R.color.common_theme_color));
		topBar.setLeftBackClickListener(v -> {
			finish();
		});

		// 点击确认，返回数据
		topBar.setRightTvClickListener(v -> {
			Intent intent = new Intent();
			// This handler calls setResult before the overridden finish, so if delete mode is
			// showing, the result is already set but the screen stays open until finish is called
			// again.
			intent.putParcelableArrayListExtra(KEY_TAGS, selectedTags);
			setResult(RESULT_OK, intent);
			finish();
		});

		// 点击搜索
		findViewById(R.id.search_ll).setOnClickListener(v -> {
			if (CommonUtils.isFastClick()) {
				return;
			}
			StatisticsHelper.onEvent(BaseApplication.getContext(), "EVENT_UPLOAD_SELECT_TAG_SEARCH_CLICK");
			CirclesSearchActivity.start(mActivity, true);
		});

		// 点击空白，退出删除视图
		findViewById(R.id.scroll_view).setOnClickListener(v -> {
			if (CommonUtils.isFastClick()) {
				return;
			}
			if (recommendTagAdapter == null) {
				return;
			}
			// Tapping empty space only leaves delete mode; it never adds or removes tags.
			if (recommendTagAdapter.isShowDelete()) {
				recommendTagAdapter.exitDeleteView();
			}
		});

		// 初始化已经选中的标签列表
		RecyclerView selectedTagRv = findViewById(R.id.selected_tag_rv);
		selectedTagRv.setNestedScrollingEnabled(false);
		selectedTagRv.setLayoutManager(getFlexboxLayoutManager(mActivity));

		// selectedTags is still null here because initData runs after initView; initData later
		// fills it and passes it in through setList.
		selectedTagAdapter = new SelectedTagAdapter(mActivity, new AdapterListData<>(selectedTags), 101);
		selectedTagRv.setAdapter(selectedTagAdapter);
		selectedTagAdapter.setOnItemClickListener(new CommonAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
				// 处理删除标签事件
				UmengEvent.logUploadSelectTagListClick("已选标签");

				// Clicking an already selected tag removes it from the selection.
				UploadTagData uploadTagData = selectedTagAdapter.getListData(position);
				removeSelectedTag(uploadTagData);
			}

			@Override
			public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
				return false;
			}
		});

		// 最近使用
		recentTagTv = findViewById(R.id.recent_tag_tv);
		recentTagTv.setVisibility(View.GONE); // 默认隐藏最近使用，但是有旧数据的时候会显示

		// 初始化最近使用的标签列表
		RecyclerView historyTagRv = findViewById(R.id.history_tag_rv);
		historyTagRv.setNestedScrollingEnabled(false);

		historyTagRv.setLayoutManager(getFlexboxLayoutManager(mActivity));

		// historyTags is also null at this point; initData assigns it and the recent-tags callback
		// hands it to the adapter.
		historyTagAdapter = new SelectedTagAdapter(mActivity, new AdapterListData<>(historyTags), 102);
		historyTagRv.setAdapter(historyTagAdapter);
		historyTagAdapter.setOnItemClickListener(new CommonAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
				UmengEvent.logUploadSelectTagListClick("最近使用");

				UploadTagData uploadTagData = historyTagAdapter.getListData(position);
				addSelectedTag(uploadTagData, false);
			}

			@Override
			public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
				return false;
			}
		});

		RecyclerView recommendTagRv = findViewById(R.id.recommend_tag_rv);
		recommendTagRv.setNestedScrollingEnabled(false);
		recommendTagRv.setLayoutManager(getFlexboxLayoutManager(mActivity));
		// recommendTags is null until applyRecommendTags runs, which happens whether the request
		// succeeds or fails.
		recommendTagAdapter = new SelectedTagAdapter(mActivity, new AdapterListData<>(recommendTags), 103);
		recommendTagAdapter.setOnItemClickListener(new CommonAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
				if (recommendTagAdapter == null) {
					return;
				}

				// 判断点击的是否是添加视图
				if (recommendTagAdapter.isAddPosition(position)) {
					showAddTagPopup();
				} else {
					UmengEvent.logUploadSelectTagListClick("推荐标签");
					// 推荐标签的点击事件可以用于添加标签和删除标签
					UploadTagData tagData = recommendTagAdapter.getListData(position);
					if (recommendTagAdapter.isShowDelete()) { // 处于可删除状态
						if (localTags != null && localTags.contains(tagData)) { // 只能删除自定义的标签
							// The position is passed on so the dialog can remove that same index
							// from recommendTags and notify that exact row.
							showDeleteTagDialog(tagData, position);
						}
					} else {
						addSelectedTag(tagData, false);
					}
				}
			}

			@Override
			public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
				// Long-pressing any real tag, server or custom, switches the whole list into
				// delete mode. The add cell returns false so its long press is not consumed.
				if (recommendTagAdapter.isAddPosition(position)) {
					return false;
				} else {
					if (!recommendTagAdapter.isShowDelete()) {
						recommendTagAdapter.setShowDelete(true);
					}
					return true;
				}
			}
		});
		recommendTagRv.setAdapter(recommendTagAdapter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wallpaperdd_activity_select_tag);

		// initView must come first, because initData calls setList on selectedTagAdapter and
		// historyTagAdapter, which initView creates.
		initView();
		initData();
	}

	/**
	 * @param activity     activity
	 * @param selectedTags 当前的已经选中的tag
	 */
	public static void start(Activity activity, ArrayList<UploadTagData> selectedTags) {
		Intent intent = new Intent(activity, UploadSelectTagActivity.class);
		intent.putParcelableArrayListExtra(KEY_TAGS, selectedTags);
		// Launched for a result so the caller's onActivityResult receives the confirmed tags under
		// KEY_TAGS with REQUEST_CODE.
		activity.startActivityForResult(intent, REQUEST_CODE);
	}

	@Override
	protected boolean isThemeStatusBar() {
		return true;
	}

	/**
	 * Both the back arrow and the confirm text go through here, so the first call only leaves
	 * delete mode and a second call closes the screen.
	 */
	@Override
	public void finish() {
		// 如果有删除视图，则退出删除视图
		if (recommendTagAdapter != null && recommendTagAdapter.isShowDelete()) {
			recommendTagAdapter.exitDeleteView();
			return;
		}
		super.finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			// 选择圈子标签
			if (requestCode == 1000) {
				if (data != null) {
					CirclesData circlesData = data.getParcelableExtra("key_select_circles_data");
					if (circlesData != null) {
						addSelectedTag(circlesData.convertUploadTagData(), false);
					}
				}
			}
		}
	}

	/**
	 * A new list and listener are created on each call. The failure path still calls
	 * applyRecommendTags with null, so the stored custom tags show without any server tags.
	 */
	public void requestRecommendTag() {
		MelnodexList<UploadTagData> mRecommendTagList = new RecommendTagList();
		mRecommendTagList.addListener(new SimpleDDListListener() {
			@Override
			protected void onFail(boolean firstPage) {
				super.onFail(firstPage);
				applyRecommendTags((ArrayList<UploadTagData>) null);
			}

			@Override
			protected void onSuccess(MelnodexList list, boolean firstPage) {
				super.onSuccess(list, firstPage);

				// A response that arrives after the activity is destroyed is dropped, so no
				// adapter of a finished screen gets updated.
				if (ActivityUtils.isDestroy(UploadSelectTagActivity.this)) {
					return;
				}
				if (list instanceof RecommendTagList) {
					applyRecommendTags(list.getData());
				}
			}
		});
		mRecommendTagList.retrieveData();
	}

	/**
	 * 显示添加标签的弹窗
	 */
	private void showAddTagPopup() {
		tagPopupWindow = new CenterPopupWindow.Builder(mActivity).build();
		View contentView = View.inflate(mActivity, R.layout.wallpaperdd_popup_upload_entrance_tag, null);
		// The popup is seven ninths of the screen width, so a 1080 px wide screen gives an 840 px
		// popup; its height wraps the content.
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				(int) (ScreenUtils.getScreenWidth() * 7.0f / 9), ViewGroup.LayoutParams.WRAP_CONTENT);
		contentView.setLayoutParams(layoutParams);

		EditText tagEt = contentView.findViewById(R.id.tag_et);
		contentView.findViewById(R.id.confirm_tv).setOnClickListener(v -> {
			// Confirm does nothing before the recommended tags have loaded or after the popup has
			// been cleared.
			if (recommendTags == null || tagPopupWindow == null) {
				return;
			}

			// Trimmed input is rejected when it is empty or contains | or #. It is then compared
			// case-insensitively with every recommended tag, server or custom, so "Cat" and "cat"
			// count as the same tag.
			String tagName = tagEt.getText().toString().trim();
			if (tagName.length() == 0) {
				ToastUtils.showShort("您还没有输入标签哦");
				return;
			} else if (tagName.contains("|")) {
				ToastUtils.showShort("标签不能包含\"|\"哦");
				return;
			} else if (tagName.contains("#")) {
				ToastUtils.showShort("标签不能包含#哦");
				return;
			}
			for (UploadTagData tag : recommendTags) {
				if (tag != null && StringUtils.equalsIgnoreCase(tag.getName(), tagName)) {
					ToastUtils.showShort("该标签已经存在");
					return;
				}
			}

			UploadTagData tagData = new UploadTagData(tagName, true);
			// The new custom tag goes to the front of localTags. recommendTags is then rebuilt in
			// place as server tags followed by custom tags, so the new tag shows first in the
			// custom part.
			localTags.add(0, tagData);
			recommendTags.clear();
			recommendTags.addAll(serverTags);
			recommendTags.addAll(localTags);
			recommendTagAdapter.notifyDataSetChanged();
			// 添加标签到已选列表中
			addSelectedTag(tagData, true);

			// 保存本地标签
			saveLocalTags();

			tagPopupWindow.dismiss();
			tagPopupWindow = null;

			StatisticsHelper.onEvent(mActivity, "EVENT_UPLOAD_ADD_TAG");
		});

		contentView.findViewById(R.id.cancel_tv).setOnClickListener(v -> {
			tagPopupWindow.dismiss();
			tagPopupWindow = null;
		});

		tagPopupWindow.setContentView(contentView);
		// However the popup is dismissed, the soft keyboard opened right after show is closed.
		tagPopupWindow.setOnDismissListener(() -> CommonUtils.closeSoftKeyboard(mActivity));
		tagPopupWindow.show();
		CommonUtils.showSoftKeyboard(tagEt, mActivity);
	}

	/**
	 * 保存本地标签
	 */
	private void saveLocalTags() {
		// Only the names are stored, in localTags order with the newest first; applyRecommendTags
		// turns each one back into a custom UploadTagData on load.
		List<String> localTags = new ArrayList<>();

		if (this.localTags != null) {
			for (UploadTagData tagData : this.localTags) {
				localTags.add(tagData.getName());
			}
		}

		AppDepend.Ins.provideDataManager().setUploadTags(localTags);
	}

	/**
	 * 初始化页面数据
	 */
	@SuppressLint("NotifyDataSetChanged")
	private void initData() {
		// 初始化已选中的标签
		this.selectedTags = new ArrayList<>();
		Intent intent = getIntent();
		if (intent != null) {
			// Tags passed to start are copied into a new list that this screen owns and later
			// returns.
			ArrayList<UploadTagData> uploadTagData = intent.getParcelableArrayListExtra(KEY_TAGS);
			if (uploadTagData != null) {
				this.selectedTags.addAll(uploadTagData);
			}
		}
		this.selectedTagAdapter.setList(new AdapterListData<>(this.selectedTags));

		// 获取最近使用标签
		historyTags = new ArrayList<>();
		// The recent section header becomes visible only when the callback delivers a non-null
		// list, even an empty one; a null result leaves the section hidden.
		UploadTagHelper.getRecentUploadTags(tags -> {
			if (tags == null || historyTags == null || historyTagAdapter == null) {
				return;
			}

			if (recentTagTv != null) {
				recentTagTv.setVisibility(View.VISIBLE);
			}
			historyTags.addAll(tags);
			historyTagAdapter.setList(new AdapterListData<>(historyTags));
		});

		requestRecommendTag();
	}

	/**
	 * 获取到推荐的标签，在推荐标签栏中显示。
	 */
	private void applyRecommendTags(ArrayList<UploadTagData> tags) {
		// 初始化所有标签为空列表
		localTags = new ArrayList<>();
		serverTags = new ArrayList<>();
		recommendTags = new ArrayList<>();

		// 更新服务端标签
		if (tags != null) {
			this.serverTags.addAll(tags);
		}
		recommendTags.addAll(serverTags);

		// 更新本地标签
		List<String> labels = AppDepend.Ins.provideDataManager().getUploadTags();
		List<UploadTagData> tagList = new ArrayList<>();
		if (labels != null) {
			for (String item : labels) {
				tagList.add(new UploadTagData(item, true));
			}
		}
		if (tagList.size() > 0) {
			localTags.addAll(tagList);
			recommendTags.addAll(tagList);
		}
		recommendTagAdapter.setList(new AdapterListData<>(recommendTags));
	}

	/**
	 * 添加已选中的标签
	 */
	private void addSelectedTag(UploadTagData tagData, boolean fromDialog) {
		if (tagData == null) {
			return;
		}

		// Duplicates are checked by name, ignoring case, so a recent tag and a recommended tag
		// with the same name cannot both be selected.
		if (selectedTags != null && selectedTags.size() < MAX_TAG_COUNT) {
			// 先判断，后续处理，selectedTags中不可以存在相同的标签
			for (UploadTagData data : selectedTags) {
				if (data != null && StringUtils.equalsIgnoreCase(data.getName(), tagData.getName())) {
					ToastUtils.showShort("已选择");
					return;
				}
			}

			selectedTags.add(tagData);
			// The new tag is appended last, so with two tags already selected it is announced as
			// inserted at index 2.
			selectedTagAdapter.notifyDataItemInserted(selectedTagAdapter.getListSize() - 1);
		} else {
			if (!fromDialog) {
				ToastUtils.showShort("最多选择" + MAX_TAG_COUNT + "个标签");
			}
		}
	}

	/**
	 * 主要是删除已经选中的标签。
	 */
	@SuppressLint("NotifyDataSetChanged")
	private void removeSelectedTag(UploadTagData tagData) {
		// A tag that is not in the selection is ignored, and the adapter is left untouched.
		if (selectedTags == null || !selectedTags.contains(tagData)) {
			return;
		}

		if (selectedTags.remove(tagData)) {
			selectedTagAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 显示删除标签的对话框
	 */
	@SuppressLint("NotifyDataSetChanged")
	private void showDeleteTagDialog(UploadTagData tagData, int position) {
		// Nothing is deleted until the user confirms. The tag is removed from localTags by
		// equality and from recommendTags by the clicked index, then that row is notified and the
		// remaining custom names are saved.
		new DDAlertDialog.Builder(mActivity).setMessage("确定删除标签\"" + tagData.getName() + "\"么？")
				.setLeftButton("取消", null).setRightButton("确定", dialog -> {
					// 把localTags和recommendTags中的删除
					if (this.localTags != null) {
						this.localTags.remove(tagData);
					}
					// Removing by index relies on the clicked position still matching
					// recommendTags when the user confirms.
					this.recommendTags.remove(position);

					if (recommendTagAdapter != null) {
						recommendTagAdapter.notifyDataItemRemoved(position);
						if (recommendTagAdapter.isShowDelete()) {
							// 已经没有自定义标签，退出删除状态
							if (localTags == null || localTags.size() == 0) {
								recommendTagAdapter.exitDeleteView();
							}
						}
					}

					// 保存本地标签
					saveLocalTags();
					dialog.dismiss();
				}).show();
	}
}
