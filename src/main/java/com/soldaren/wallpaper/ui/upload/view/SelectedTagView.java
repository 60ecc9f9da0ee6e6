/*
 * Lets the user pick up to three tags for an upload, shown as a wrapping row of chosen tags above
 * a four-column grid of recommended and user-created tags. The constructor inflates the layout,
 * builds both adapters and starts the recommended-tag request. When that request ends,
 * refreshTagLists fills the grid list and syncSelectedTags swaps preset selections for the
 * matching grid instances. Tags are chosen by tapping the grid, by creating one in a popup, or
 * through onActivityResult, and are removed from either list. Custom tag names are saved through
 * the data manager after each create or delete.
 */
package com.soldaren.wallpaper.ui.upload.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.soldaren.common.BaseApplication;
import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.duoduolist.SimpleDDListListener;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.ui.adapter.AdapterListData;
import com.soldaren.common.ui.view.dialog.DDAlertDialog;
import com.soldaren.common.ui.view.popup.CenterPopupWindow;
import com.soldaren.common.ui.view.recycler.FixGridLayoutManager;
import com.soldaren.common.utils.ActivityUtils;
import com.soldaren.common.utils.ScreenUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.list.RecommendTagList;
import com.soldaren.wallpaper.model.CirclesData;
import com.soldaren.wallpaper.model.UploadTagData;
import com.soldaren.wallpaper.ui.circles.CirclesActivity;
import com.soldaren.wallpaper.ui.upload.adapter.SelectedTagAdapter;
import com.soldaren.wallpaper.ui.upload.adapter.UploadEntranceTagV2Adapter;
import com.soldaren.wallpaper.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NotifyDataSetChanged")
public class SelectedTagView extends RelativeLayout {
	/**
	 * Cap checked by the grid click handler and addSelectedTag; a fourth pick shows a toast
	 * instead of being added.
	 */
	private static final int MAX_SELECTED_TAGS = 3;
	private static final int GRID_SPAN_COUNT = 4;

	private Activity activity = null;

	/**
	 * Set once syncSelectedTags gets past its empty-list checks; after that every call returns at
	 * once.
	 */
	private boolean tagsSynced;

	/**
	 * syncSelectedTags can replace this with a new list, so a list returned earlier by
	 * getSelectedTagList then no longer tracks the selection.
	 */
	private List<UploadTagData> selectedTags;
	private SelectedTagAdapter selectedTagAdapter;

	/**
	 * Holds recommendTags followed by userTags; the popup rebuilds it in that order, and the grid
	 * adapter is built on this list.
	 */
	private List<UploadTagData> allTags;
	private List<UploadTagData> userTags;
	private List<UploadTagData> recommendTags;
	private UploadEntranceTagV2Adapter entranceTagAdapter;

	private CenterPopupWindow popupWindow;

	public SelectedTagView(Context context) {
		this(context, null);
	}

	public SelectedTagView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SelectedTagView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// Must run before initViews, whose findViewById calls need the inflated children.
		inflate(context, R.layout.wallpaperdd_view_selected_tag_layout, this);

		activity = ActivityUtils.getActivityByContext(getContext());

		// initViews comes first because initListeners uses selectedTagAdapter, which initViews
		// creates.
		initViews();
		initListeners();
	}

	/**
	 * Appends to the lists rather than replacing them; on a failed load the argument is null, yet
	 * stored custom tags are still added.
	 */
	private void refreshTagLists(ArrayList<UploadTagData> recommendTagList) {
		if (recommendTagList != null) {
			recommendTags.addAll(recommendTagList);
		}

		allTags.addAll(recommendTags);

		// Stored names become tags with the same true flag that the popup gives new tags.
		List<String> uploadTags = AppDepend.Ins.provideDataManager().getUploadTags();
		List<UploadTagData> customTags = new ArrayList<>();
		if (uploadTags != null) {
			for (String tag : uploadTags) {
				customTags.add(new UploadTagData(tag, true));
			}
		}
		if (customTags.size() > 0) {
			userTags.addAll(customTags);
			allTags.addAll(customTags);
		}

		// Runs after allTags is filled, because syncSelectedTags leaves its flag unset and retries
		// later if allTags is empty.
		syncSelectedTags();

		entranceTagAdapter.notifyDataSetChanged();
	}

	/**
	 * Used for the chosen-tag row: items flow left to right, wrap to new lines and align to the
	 * start.
	 */
	public static FlexboxLayoutManager getFlexboxLayoutManager(Context context) {
		FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(context);
		flexboxLayoutManager.setFlexDirection(FlexDirection.ROW);
		flexboxLayoutManager.setFlexWrap(FlexWrap.WRAP);
		flexboxLayoutManager.setAlignItems(AlignItems.FLEX_START);
		flexboxLayoutManager.setJustifyContent(JustifyContent.FLEX_START);
		return flexboxLayoutManager;
	}

	/**
	 * Acts only when the tag was in the selection; the tag stays in the grid list, which is
	 * redrawn to clear its highlight.
	 */
	private void removeSelectedTag(UploadTagData tag) {
		if (tag == null) {
			return;
		}

		// Matches by equals, so the instance need not be the one the adapter holds.
		if (selectedTags != null && selectedTags.remove(tag)) {
			// 更新已选标签.
			selectedTagAdapter.notifyDataSetChanged();

			entranceTagAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * For each selected tag, keeps the first equal item from allTags; unmatched ones are dropped.
	 * Example: selected [A, B], and allTags holds A2 equal to A but nothing equal to B, so the
	 * selection becomes [A2]. If nothing matches, the old selection stays, but the flag is still
	 * set.
	 */
	private synchronized void syncSelectedTags() {
		if (tagsSynced) {
			return;
		}

		if (selectedTags == null || selectedTags.size() <= 0) {
			return;
		}

		if (allTags == null || allTags.size() <= 0) {
			return;
		}

		List<UploadTagData> syncTags = new ArrayList<>();

		for (int i = 0; i < selectedTags.size(); i++) {
			UploadTagData selectedTag = selectedTags.get(i);
			if (selectedTag == null) {
				continue;
			}

			for (int j = 0; j < allTags.size(); j++) {
				if (selectedTag.equals(allTags.get(j))) {
					syncTags.add(allTags.get(j));
					break;
				}
			}
		}

		if (syncTags.size() > 0) {
			selectedTags = syncTags;
			// A new list object is handed to the adapter, since selectedTags now refers to
			// syncTags.
			selectedTagAdapter.setList(new AdapterListData<>(syncTags));
		}
		tagsSynced = true;
	}

	private void initListeners() {
		// The adapter reports a position in the chosen-tag list, which removeSelectedTagAt maps to
		// a tag.
		selectedTagAdapter.setOnDeleteClickListener(this::removeSelectedTagAt);

		findViewById(R.id.select_tag_rl)
				.setOnClickListener(this::onSelectTagClick);
	}

	private void initViews() {
		RecyclerView allTagRecyclerView = findViewById(R.id.all_tag_rv);
		RecyclerView selectedTagRecyclerView = findViewById(R.id.selected_tag_rv);

		allTags = new ArrayList<>();
		userTags = new ArrayList<>();
		recommendTags = new ArrayList<>();
		selectedTags = new ArrayList<>();

		selectedTagRecyclerView.setLayoutManager(getFlexboxLayoutManager(getContext()));
		selectedTagAdapter = new SelectedTagAdapter(activity, new AdapterListData<>(selectedTags));
		selectedTagRecyclerView.setAdapter(selectedTagAdapter);

		allTagRecyclerView.setLayoutManager(new FixGridLayoutManager(activity, GRID_SPAN_COUNT));
		entranceTagAdapter = new UploadEntranceTagV2Adapter(activity, allTags);
		entranceTagAdapter.setOnTagCallback(new UploadEntranceTagV2Adapter.OnTagCallback() {
			@Override
			public void onClick(View v, UploadTagData tag, int position) {
				// 点击标签.
				if (v.isSelected()) {
					v.setSelected(false);
					selectedTags.remove(tag);
					selectedTagAdapter.notifyDataSetChanged();
				} else {
					// Only adding is capped; deselecting is always allowed, and the tapped view's
					// selected state decides which branch runs.
					if (selectedTags.size() >= MAX_SELECTED_TAGS) {
						ToastUtils.showShort("最多选择" + MAX_SELECTED_TAGS + "个标签");
						return;
					}

					v.setSelected(true);
					selectedTags.add(tag);
					// The tag was appended, so the insert position is the last index of the
					// adapter's list.
					selectedTagAdapter.notifyDataItemInserted(selectedTagAdapter.getListSize() - 1);
				}
			}

			@Override
			public void onAddTag() {
				showAddTagPopup();
			}

			@Override
			public boolean isSelected(UploadTagData tag) {
				// The grid adapter asks this to decide highlighting; comparison is by equals.
				for (UploadTagData selected : selectedTags) {
					if (selected != null && selected.equals(tag)) {
						return true;
					}
				}

				return false;
			}

			@Override
			public void onDeleteTag(UploadTagData tag, int position) {
				showDeleteTagDialog(tag, position);
			}
		});
		allTagRecyclerView.setAdapter(entranceTagAdapter);

		loadTagData();
	}

	private void removeSelectedTagAt(int position) {
		if (selectedTagAdapter != null) {
			// The position indexes the chosen-tag adapter's list.
			UploadTagData tag = selectedTagAdapter.getListData(position);
			removeSelectedTag(tag);
		}
	}

	private void onSelectTagClick(View v) {
		Activity activity = ActivityUtils.getActivityByContext(getContext());
		if (activity != null) {
			StatisticsHelper.onEvent(BaseApplication.getContext(), "EVENT_UPLOAD_PAGE_SELECT_TAG_CLICK");
			CirclesActivity.start(activity, true);
		}
	}

	/**
	 * @param silent when true, no toast is shown if the selection is already full
	 */
	private void addSelectedTag(UploadTagData tagData, boolean silent) {
		// Duplicates are found by case-insensitive name, while removal uses equals; the "already
		// chosen" toast shows even when silent is true.
		if (tagData == null) {
			return;
		}

		if (selectedTags != null && selectedTags.size() < MAX_SELECTED_TAGS) {
			// 防止重复
			for (UploadTagData tag : selectedTags) {
				if (tag != null && StringUtils.equalsIgnoreCase(tag.getName(), tagData.getName())) {
					ToastUtils.showShort("已选择");
					return;
				}
			}

			selectedTags.add(tagData);
			selectedTagAdapter.notifyDataItemInserted(selectedTagAdapter.getListSize() - 1);
		} else if (!silent) {
			ToastUtils.showShort("最多选择" + MAX_SELECTED_TAGS + "个标签");
		}
	}

	private void showAddTagPopup() {
		popupWindow = new CenterPopupWindow.Builder(activity)
				.build();

		View view = View.inflate(activity, R.layout.wallpaperdd_popup_upload_entrance_tag, null);

		// Popup width is 7/9 of the screen, e.g. 1080 px gives 840 px.
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams((int) (ScreenUtils.getScreenWidth() * 7.0f / 9f), ViewGroup.LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(layoutParams);

		EditText tagEditText = view.findViewById(R.id.tag_et);
		view.findViewById(R.id.confirm_tv).setOnClickListener(new OnClickListener() {
			@SuppressLint("NotifyDataSetChanged")
			@Override
			public void onClick(View v) {
				String tagName = tagEditText.getText().toString();
				// Validation uses the trimmed text, but the tag is created from the untrimmed text
				// below.
				if (tagName.trim().length() == 0) {
					ToastUtils.showShort("您还没有输入标签哦");
					return;
				}

				if (tagName.trim().contains("|")) {
					ToastUtils.showShort("标签不能包含\"|\"哦");
					return;
				}

				// 不允许有#
				if (tagName.trim().contains("#")) {
					ToastUtils.showShort("标签不能包含\"#\"哦");
					return;
				}

				// Compares against recommended and custom tags alike, ignoring case and
				// surrounding spaces.
				for (UploadTagData item : allTags) {
					if (StringUtils.equalsIgnoreCase(item.getName().trim(), tagName.trim())) {
						ToastUtils.showShort("该标签已经存在");
						return;
					}
				}

				UploadTagData tag = new UploadTagData(tagName, true);
				// Inserted at the front, so the newest custom tag is listed first after the
				// recommended ones.
				userTags.add(0, tag);

				// Rebuilt from both lists to keep recommended-then-custom order with the new tag
				// included.
				allTags.clear();
				allTags.addAll(recommendTags);
				allTags.addAll(userTags);
				entranceTagAdapter.notifyDataSetChanged();

				// 新添加的直接显示在已选中的列表中.
				addSelectedTag(tag, true);

				// Persists after userTags has been updated, so the saved names include the new
				// tag.
				saveUserTags();

				// Cleared so the next showAddTagPopup builds a fresh popup.
				popupWindow.dismiss();
				popupWindow = null;

				StatisticsHelper.onEvent(activity, "EVENT_UPLOAD_ADD_TAG");
			}
		});
		view.findViewById(R.id.cancel_tv).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				popupWindow = null;
			}
		});

		popupWindow.setContentView(view);
		// Closes the keyboard whenever the popup is dismissed, including by the cancel button.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				CommonUtils.closeSoftKeyboard(activity);
			}
		});

		popupWindow.show();
		CommonUtils.showSoftKeyboard(tagEditText, activity);
	}

	private void showDeleteTagDialog(UploadTagData tag, int position) {
		if (tag == null) {
			return;
		}

		// The dialog opens only when position is inside allTags, since it is later passed to
		// notifyItemRemoved.
		if (allTags != null && allTags.size() > position) {
			new DDAlertDialog.Builder(activity)
					.setMessage("确定删除标签\"" + tag.getName() + "\"么？")
					.setLeftButton("确定", dialog -> {
						// Removal is by equals; a recommended tag is only in allTags, so removing
						// it from userTags does nothing.
						allTags.remove(tag);
						userTags.remove(tag);
						saveUserTags();

						if (entranceTagAdapter != null) {
							entranceTagAdapter.notifyItemRemoved(position);

							// Leaves delete mode once no custom tags remain.
							if (isShowDelete() && (userTags == null || userTags.size() == 0)) {
								entranceTagAdapter.exitDeleteView();
							}
						}

						dialog.dismiss();
					})
					.setRightButton("取消", null)
					.show();
		}
	}

	/**
	 * Writes names in userTags order, newest first; these are the strings refreshTagLists reads
	 * back.
	 */
	private void saveUserTags() {
		List<String> tags = new ArrayList<>();
		if (userTags != null) {
			for (UploadTagData data : userTags) {
				tags.add(data.getName());
			}
		}

		AppDepend.Ins.provideDataManager().setUploadTags(tags);
	}

	public void exitDeleteView() {
		if (entranceTagAdapter != null) {
			entranceTagAdapter.exitDeleteView();
		}
	}

	public List<UploadTagData> getSelectedTagList() {
		return selectedTags;
	}

	public boolean isShowDelete() {
		return entranceTagAdapter != null && entranceTagAdapter.isShowDelete();
	}

	/**
	 * Called from initViews during construction; the failure path skips the destroyed-activity
	 * check that the success path makes.
	 */
	public void loadTagData() {
		MelnodexList<UploadTagData> recommendTagList = new RecommendTagList();
		recommendTagList.addListener(new SimpleDDListListener() {
			@Override
			protected void onFail(boolean isEmptyList) {
				super.onFail(isEmptyList);
				refreshTagLists(null);
			}

			@SuppressWarnings({"rawtypes", "unchecked"})
			@Override
			protected void onSuccess(MelnodexList melnodexList, boolean isEmptyList) {
				super.onSuccess(melnodexList, isEmptyList);

				if (ActivityUtils.isDestroy(activity)) {
					return;
				}

				if (melnodexList instanceof RecommendTagList) {
					refreshTagLists(melnodexList.getData());
				}
			}
		});

		recommendTagList.retrieveData();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			// A successful result for request 1000 carries the chosen circle under
			// "key_select_circles_data".
			if (requestCode == 1000) {
				CommonUtils.closeSoftKeyboard(activity);

				if (data != null) {
					CirclesData tagData = data.getParcelableExtra("key_select_circles_data");
					if (tagData != null) {
						// 事先已经添加的tag.
						for (UploadTagData item : allTags) {
							// Matching by id reuses the grid's own instance, so the grid can
							// highlight it after the redraw.
							if (item != null && tagData.getId() == item.getId()) {
								addSelectedTag(item, false);
								entranceTagAdapter.notifyDataSetChanged();
								return;
							}
						}

						// 新选择的标签.
						UploadTagData uploadTagData = tagData.convertUploadTagData();
						addSelectedTag(uploadTagData, false);
					}
				}
			}
		}
	}

	/**
	 * Replaces the selection in place; the sync step only has an effect if it has not yet run past
	 * its checks.
	 */
	public void updateSelectedTagData(List<UploadTagData> tags) {
		if (tags == null || tags.size() == 0) {
			return;
		}

		if (selectedTags != null) {
			selectedTags.clear();
			selectedTags.addAll(tags);
			syncSelectedTags(); // 手动同步标签列表高亮
			selectedTagAdapter.notifyDataSetChanged();
		}
	}
}
