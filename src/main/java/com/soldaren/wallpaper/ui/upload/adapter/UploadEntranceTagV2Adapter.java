/*
 * Lays out UploadTagData items in the same collapsible grid, with a trailing "more" or "add" cell.
 * It holds no selection and stores nothing itself: adding, deleting, tag taps and each tag's
 * selected state are all passed to OnTagCallback. A long press on a tag enters delete mode, and
 * the delete icon is shown only on tags whose isLocal() is true. Callers must call
 * setOnTagCallback before tag cells are bound and destroy when leaving the screen.
 */
package com.soldaren.wallpaper.ui.upload.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.common.ui.view.popup.CenterPopupWindow;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.model.UploadTagData;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.view.GridItemTouchHelperCallback;

import java.util.List;

public class UploadEntranceTagV2Adapter extends GridItemTouchHelperCallback.GridDragableRecyclerViewAdapter<ViewHolder, UploadTagData> {
	private static final int VIEW_TYPE_MORE = 1;
	private static final int VIEW_TYPE_ADD = 2;
	private static final int VIEW_TYPE_TAG = 3;
	public static final String PAYLOADS_UPDATE_DELETE_VIEW = "payloads_update_delete_view";

	/**
	 * Must be set before any tag cell is bound, because binding calls isSelected on it without a
	 * null check.
	 */
	private OnTagCallback tagCallback;
	private Activity activity;

	private CenterPopupWindow popupWindow = null;
	private int spanCount;
	private boolean deleteMode; // 标签是否在删除模式
	private boolean expanded;   // 是否展开标签列表

    /**
     * 回调接口
     */
    public interface OnTagCallback {

		void onAddTag();

		void onDeleteTag(UploadTagData tagData, int position);

		void onClick(View view, UploadTagData uploadTagData, int position);

		boolean isSelected(UploadTagData uploadTagData);
	}

	public UploadEntranceTagV2Adapter(Activity activity, List<UploadTagData> data) {
		super(data);
		this.activity = activity;
		expanded = false;
		deleteMode = false;
	}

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
		// The same rule as the string adapter: with spanCount 3, seven or more items are cut to
		// two rows.
		return !expanded && mData.size() > (spanCount * 2);
	}

	/**
	 * 调用方需要在该方法在退出该选择界面时进行销毁处理
	 */
	public void destroy() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			popupWindow = null;
		}
	}

	/**
	 * 退出删除标签
	 */
	public void exitDeleteView() {
		if (!deleteMode) {
			return;
		} else {
			deleteMode = false;
			notifyItemRangeChanged(0, getItemCount(), PAYLOADS_UPDATE_DELETE_VIEW);
		}
	}

	/**
	 * Tells callers whether delete mode is on, so they can decide whether to call exitDeleteView.
	 */
	public boolean isShowDelete() {
		return this.deleteMode;
	}

	@Override
	public int getItemCount() {
		// With spanCount 3: 7 collapsed items give 6 cells (5 tags and "more"), while 7 expanded
		// items give 8 cells.
		return shouldShowMore() ? spanCount * 2 : mData.size() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		if (position == getItemCount() - 1) {
			return shouldShowMore() ? VIEW_TYPE_MORE : VIEW_TYPE_ADD;
		} else {
			return VIEW_TYPE_TAG;
		}
	}

	@Override
	public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
		RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
		if (layoutManager instanceof GridLayoutManager) {
			spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
		}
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
		if (payloads != null && payloads.size() > 0 && payloads.get(0) != null
				&& payloads.get(0).toString().equalsIgnoreCase("payloads_update_decoration")) {
			// 如果是用payload update layout decoration view的话，就不需要再更新holder view了。其他的更新需要更新holder view
			return;
		}

		if (payloads != null && payloads.size() > 0
				&& payloads.get(0) != null && payloads.get(0).toString().equalsIgnoreCase(PAYLOADS_UPDATE_DELETE_VIEW)) {

			if (getItemViewType(position) == VIEW_TYPE_TAG) {
				UploadTagData tagData = mData.get(position);
				// Only local tags get a delete icon, even in delete mode.
				if (deleteMode && tagData.isLocal()) {
					holder.setVisible(R.id.delete_iv, true);
					holder.setOnClickListener(R.id.delete_iv, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (tagCallback != null) {
								// The position is read at click time so that it matches the cell's
								// current place.
								tagCallback.onDeleteTag(tagData, holder.getLayoutPosition());
							}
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
	public void onBindViewHolder(ViewHolder holder, int position) {
		if (getItemViewType(position) == VIEW_TYPE_MORE) {
			holder.setOnClickListener(R.id.more_tv, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CommonUtils.closeSoftKeyboard(activity);
					setExpanded(true);
				}
			});
		} else if (getItemViewType(position) == VIEW_TYPE_ADD) {
			holder.setOnClickListener(R.id.add_tv, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (CommonUtils.isFastClick()) {
						return;
					}
					CommonUtils.closeSoftKeyboard(activity);
					if (tagCallback != null) {
						// Adding a tag is left entirely to the callback, and no input popup is
						// opened here.
						tagCallback.onAddTag();
					}
				}
			});
		} else {
			final UploadTagData tagData = mData.get(position);
			// Tags for which isCircles() is true are shown with a leading "#".
			holder.setText(R.id.name_tv, tagData.isCircles() ? "#" + tagData.getName() : tagData.getName()).setOnClickListener(R.id.name_tv, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (deleteMode) {
						return;
					}
					if (tagCallback != null) {
						// The position is read at click time so it reflects any moves since this
						// holder was bound.
						tagCallback.onClick(v, tagData, holder.getLayoutPosition());
					}
				}
			}).setOnLongClickListener(R.id.name_tv, new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// The long press is always consumed, so it does not also trigger the tap
					// handler.
					if (deleteMode) {
						return true;
					}
					deleteMode = true;
					// Only the delete icons are refreshed here, not the whole cells.
					notifyItemRangeChanged(0, getItemCount(), PAYLOADS_UPDATE_DELETE_VIEW);
					return true;
				}
			});

			// The selected state comes from the callback because this adapter keeps no selection
			// of its own.
			holder.getView(R.id.name_tv).setSelected(tagCallback.isSelected(tagData));
			// The same check as in the payload branch, so full binds and payload binds agree on
			// which icons are shown.
			if (deleteMode && tagData.isLocal()) {
				holder.setVisible(R.id.delete_iv, true);
				holder.setOnClickListener(R.id.delete_iv, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (tagCallback != null) {
							tagCallback.onDeleteTag(tagData, holder.getLayoutPosition());
						}
					}
				});
			} else {
				holder.setVisible(R.id.delete_iv, false);
			}
		}
	}

	public void setOnTagCallback(OnTagCallback listener) {
		this.tagCallback = listener;
	}

}
