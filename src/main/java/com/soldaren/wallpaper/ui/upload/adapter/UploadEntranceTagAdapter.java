/*
 * Shows the user's saved upload tag names in a grid and lets the user select up to three, add new
 * tags through a centered input popup, reorder them by dragging and delete them. Until expanded, a
 * long list is cut to two rows that end in a "more" cell; otherwise the last cell is an "add"
 * cell. Starting a drag puts every tag cell into delete mode, which lasts until exitDeleteView is
 * called. Each add, delete or completed reorder writes the whole list through the data manager.
 * Selection is held in selectedTags and reported through OnTagSelectStatusChangedListener.
 */
package com.soldaren.wallpaper.ui.upload.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.common.ui.view.dialog.DDAlertDialog;
import com.soldaren.common.ui.view.popup.CenterPopupWindow;
import com.soldaren.common.utils.ScreenUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.view.GridItemTouchHelperCallback;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class UploadEntranceTagAdapter extends GridItemTouchHelperCallback.GridDragableRecyclerViewAdapter<ViewHolder, String> {
	/**
	 * The last position is always VIEW_TYPE_MORE or VIEW_TYPE_ADD; every earlier position is a tag
	 * cell.
	 */
	private static final int VIEW_TYPE_MORE = 1;
	private static final int VIEW_TYPE_ADD = 2;
	private static final int VIEW_TYPE_TAG = 3;
	private static final int VIEW_TYPE_DEFAULT = VIEW_TYPE_TAG;
	/**
	 * Payload that makes onBindViewHolder only show or hide the delete icons instead of rebinding
	 * the whole cell.
	 */
	public static final String PAYLOADS_UPDATE_DELETE_VIEW = "payloads_update_delete_view";
	
	// mData数据列表中为标签的名称
	private Activity activity;
	/**
	 * Holds tag names equal to entries of mData; the tap handler and the add popup keep it at
	 * three or fewer.
	 */
	private Set<String> selectedTags;            // 用户选择的标签
	private OnTagSelectStatusChangedListener listener;
	/**
	 * Kept so that destory can dismiss an open popup; it is null whenever no popup is showing.
	 */
	private CenterPopupWindow popupWindow = null;
	/**
	 * Set only when the adapter attaches to a RecyclerView whose layout manager is a
	 * GridLayoutManager; otherwise it stays 0.
	 */
	private int spanCount;
	/**
	 * The most recently bound "more" or "add" cell, hidden while a drag is in progress and shown
	 * again when the drag ends.
	 */
	private View footerView;

	private boolean deleteMode; // 标签是否在删除模式
	private boolean expanded;   // 是否展开标签列表
	/**
	 * Set only when a drag actually moves a tag, so a drag that never moves one does not rewrite
	 * the stored list.
	 */
	private boolean hasPendingChanges = false;

	public UploadEntranceTagAdapter(Activity activity, List<String> data) {
		super(data);
		this.activity = activity;
		selectedTags = new TreeSet<>();
		expanded = false;
		deleteMode = false;
		hasPendingChanges = false;
	}

	/**
	 * A full refresh is needed because both the item count and the type of the last cell change.
	 */
	private void setExpanded(boolean expanded) {
		if (this.expanded ==  expanded) {
			return;
		}

		this.expanded = expanded;
		notifyDataSetChanged();
	}

	/**
	 * 判断是否需要显示更多
	 */
	private boolean shouldShowMore() {
		// With spanCount 4 and 9 tags, 9 > 8 gives true; with 8 tags every tag fits alongside the
		// "add" cell.
		return !expanded && mData.size() > (spanCount * 2);
	}

	/**
	 * 显示输入弹窗，添加标签
	 */
	private void showAddTagPopup() {
		popupWindow = new CenterPopupWindow.Builder(activity).build();
		View contentView = View.inflate(activity, R.layout.wallpaperdd_popup_upload_entrance_tag, null);
		// The popup content is 7/9 of the screen width.
		contentView.setLayoutParams(new ViewGroup.LayoutParams((int) (ScreenUtils.getScreenWidth() * 7f / 9f),
				ViewGroup.LayoutParams.WRAP_CONTENT));
		
		final EditText tagEditText = contentView.findViewById(R.id.tag_et);
		
		// 确认按钮的逻辑
		contentView.findViewById(R.id.confirm_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String newTag = tagEditText.getText().toString();
				if (newTag.trim().length() == 0) {
					ToastUtils.showShort("您还没有输入标签哦");
					return;
				}
				if (newTag.trim().contains("|")) {
					ToastUtils.showShort("标签不能包含\"|\"哦");
					return;
				}

				if (mData != null) {
					// 判断标签是否已存在
					for (String tag : mData) {
						// Both sides are trimmed and compared ignoring case, so " Cat" is rejected
						// when "cat" already exists.
						if (StringUtils.equalsIgnoreCase(tag.trim(), newTag.trim())) {
							ToastUtils.showShort("该标签已经存在");
							return;
						}
					}
				}

				// 保存标签数据
				int oldItemCount = getItemCount();
				// The trimmed name goes to the front of the list, and the item count is taken just
				// before this insert.
				mData.add(0, newTag.trim());
				saveUploadTags();
				// A new tag is selected automatically only while fewer than three are selected.
				if (selectedTags.size() < 3) {
					selectedTags.add(mData.get(0));
					if (listener != null) {
						listener.onTagSelectStatusChanged();
					}
				}
				// The count grows by one only when the list is not cut. With spanCount 4 and 9
				// collapsed tags, the count is 8 both before and after, so the whole list is
				// refreshed instead.
				if (getItemCount() == oldItemCount + 1) {
					notifyItemInserted(0);
					notifyItemRangeChanged(0, getItemCount(), "payloads_update_decoration");
				} else {
					notifyDataSetChanged();
				}
				popupWindow.dismiss();
				popupWindow = null;
				
				StatisticsHelper.onEvent(activity, "EVENT_UPLOAD_ADD_TAG");
			}
		});
		
		// 取消按钮，关闭popup
		contentView.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				popupWindow.dismiss();
				popupWindow = null;
			}
		});
		
		popupWindow.setContentView(contentView);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				CommonUtils.closeSoftKeyboard(activity);
			}
		});
		popupWindow.show();
		CommonUtils.showSoftKeyboard(tagEditText, activity);
	}

	/**
	 * 展示删除标签的确认对话框
	 */
	private void showDeleteConfirm(int pos) {
		// pos was read when the icon was clicked and may now be past the end of the list.
		if (mData == null || mData.size() <= pos) {
			return;
		}

		new DDAlertDialog.Builder(activity).setMessage("确定删除标签\"" + mData.get(pos) + "\"么？")
				.setLeftButton("确定", dialog -> {
					// The selection is updated before the removal because it looks the name up
					// through mData.get(pos).
					if (selectedTags != null && selectedTags.contains(mData.get(pos))) {
						selectedTags.remove(mData.get(pos));
						if (listener != null) {
							listener.onTagSelectStatusChanged();
						}
					}
					mData.remove(pos);
					saveUploadTags();
					notifyItemRemoved(pos);
					dialog.dismiss();
				})
				.setRightButton("取消", null)
				.show();
	}

	/**
	 * 保存标签数据
	 */
	private void saveUploadTags() {
		// Persists the whole list in its current order, so every add, delete and reorder goes
		// through here.
		AppDepend.Ins.provideDataManager().setUploadTags(mData);
	}

	/**
	 * 调用方需要在该方法在退出该选择界面时进行销毁处理
	 */
	public void destory() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			popupWindow = null;
		}
	}

	/**
	 * 退出删除标签模式
	 */
	public void exitDeleteView() {
		if (!deleteMode) {
			return;
		} else {
			deleteMode = false;
			// Only the delete icons are refreshed, through the delete-view payload.
			notifyItemRangeChanged(0, getItemCount(), PAYLOADS_UPDATE_DELETE_VIEW);
		}
	}

	@Override
	public int getItemCount() {
		// With spanCount 4: 10 collapsed tags give 8 cells (7 tags and "more"), while 10 expanded
		// tags give 11 cells (10 tags and "add").
		return shouldShowMore() ? spanCount * 2 : mData.size() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		if (position == getItemCount() - 1) {
			return shouldShowMore() ? VIEW_TYPE_MORE : VIEW_TYPE_ADD;
		} else {
			return VIEW_TYPE_DEFAULT;
		}
	}

	/**
	 * Returns the adapter's own set, so changes made by the caller affect the selection.
	 */
	public Set<String> getSelectTags() {
		return selectedTags;
	}

	@Override
	public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
		RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
		if (layoutManager instanceof GridLayoutManager) {
			spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
		}
	}

	// item拖动后的回调函数
	@Override
	public void onItemDragEnd(RecyclerView.ViewHolder viewHolder) {
		super.onItemDragEnd(viewHolder);
		if (footerView != null) {
			footerView.setVisibility(View.VISIBLE);
		}
		viewHolder.itemView.setPressed(false);
		// The list is saved once when the drag ends, not on every swap.
		if (hasPendingChanges) {
			saveUploadTags();
		}
	}

	@Override
	public void onItemDragMoving(RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
		int itemCount = getItemCount();
		// Moves from or onto the last cell are ignored, so the "more" or "add" cell never changes
		// place.
		if (source.getLayoutPosition() == itemCount - 1 || target.getLayoutPosition() == itemCount - 1) {
			return;
		}
		hasPendingChanges = true;
		super.onItemDragMoving(source, target);
	}

	// item开始拖动的回调函数
	@Override
	public void onItemDragStart(RecyclerView.ViewHolder viewHolder) {
		super.onItemDragStart(viewHolder);
		// The flag is cleared here so that only moves from this drag decide whether to save.
		hasPendingChanges = false;
		if (footerView != null) {
			footerView.setVisibility(View.GONE);
		}
		viewHolder.itemView.setPressed(true);
		// A 15 ms vibration confirms that the drag has started.
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null) {
			vibrator.vibrate(15);
		}

		// The first drag switches every tag cell into delete mode with a payload refresh.
		if (!deleteMode) {
			deleteMode = true;
			notifyItemRangeChanged(0, getItemCount(), "payloads_update_delete_view");
		}

	}

	public void setOnTagSelectListener(OnTagSelectStatusChangedListener l) {
		listener = l;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == VIEW_TYPE_MORE) {
			return ViewHolder.createViewHolder(activity, parent, R.layout.wallpaperdd_item_upload_entrance_tag_more);
		} else if (viewType == VIEW_TYPE_ADD) {
			return ViewHolder.createViewHolder(activity, parent, R.layout.wallpaperdd_item_upload_entrance_tag_add);
		} else {
			return ViewHolder.createViewHolder(activity, parent, R.layout.wallpaperdd_item_upload_entrance_tag);
		}
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
		// A decoration payload only redraws item decorations, so the holder itself is left as it
		// is.
		if (payloads != null && payloads.size() > 0 && payloads.get(0) != null
				&& payloads.get(0).toString().equalsIgnoreCase("payloads_update_decoration")) {
			// 如果是用payload update layout decoration view的话，就不需要再更新holder view了。其他的更新需要更新holder view
			return;
		}

		if (payloads != null && payloads.size() > 0
				&& payloads.get(0) != null && payloads.get(0).toString().equalsIgnoreCase(PAYLOADS_UPDATE_DELETE_VIEW)) {

            // Only tag cells have a delete icon; the "more" and "add" cells are skipped.
            if (getItemViewType(position) == VIEW_TYPE_TAG) {
                if (deleteMode) {
                    holder.setVisible(R.id.delete_iv, true);
                    holder.setOnClickListener(R.id.delete_iv, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The position is read at click time because dragging may have moved
                            // this cell.
                            showDeleteConfirm(holder.getLayoutPosition());
                        }
                    });
                } else {
                    holder.setVisible(R.id.delete_iv, false);
                }
            }
			return;
		}

		// Any other payload falls through to the parent's binding.
		super.onBindViewHolder(holder, position, payloads);
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, int position) {
		if (getItemViewType(position) == VIEW_TYPE_MORE) {
			holder.setOnClickListener(R.id.more_tv, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CommonUtils.closeSoftKeyboard(activity);
					setExpanded(true);
				}
			});
			// The view is kept so that drag start and drag end can hide and show it.
			footerView = holder.getConvertView();
		} else if (getItemViewType(position) == VIEW_TYPE_ADD) {
			holder.setOnClickListener(R.id.add_tv, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Repeated fast taps are ignored so that the popup is not opened twice.
					if (CommonUtils.isFastClick()) {
						return;
					}
					CommonUtils.closeSoftKeyboard(activity);
					showAddTagPopup();
				}
			});
			footerView = holder.getConvertView();
		} else {
			// Tag cells come before the footer cell, so the adapter position is also the index in
			// mData.
			final String tag = mData.get(position);
			holder.setText(R.id.name_tv, tag).setOnClickListener(R.id.name_tv, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Taps are ignored in delete mode, so the selection cannot change while tags
					// are being deleted.
					if (deleteMode) {
						return;
					}

					if (v.isSelected()) { // 取消选择
						v.setSelected(false);
						selectedTags.remove(tag);
					} else {
						// A fourth selection is refused with a toast and the cell stays
						// unselected.
						if (selectedTags.size() >= 3) {
							ToastUtils.showShort("最多选择3个标签");
							return;
						}
						v.setSelected(true);
						selectedTags.add(tag);
					}
					if (listener != null) {
						listener.onTagSelectStatusChanged();
					}
				}
			});

			// The selected state is set again from selectedTags because holders are reused for
			// other tags.
			holder.getView(R.id.name_tv).setSelected(selectedTags.contains(tag));
			if (deleteMode) {
				holder.setVisible(R.id.delete_iv, true);
				holder.setOnClickListener(R.id.delete_iv, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showDeleteConfirm(holder.getLayoutPosition());
					}
				});
			} else {
				holder.setVisible(R.id.delete_iv, false);
			}
		}
	}

	/**
	 * Called after every selection change made by the adapter: a tap, an automatic selection of a
	 * new tag, or a delete that removes a selected tag.
	 */
	public interface OnTagSelectStatusChangedListener {
		void onTagSelectStatusChanged();
	}
}
