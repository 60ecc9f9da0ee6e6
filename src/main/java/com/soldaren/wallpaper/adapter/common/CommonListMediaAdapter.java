/*
 * Binds media items (videos or wallpapers) to a CommonMediaView and overlays batch-selection check
 * marks taken from an optional BatchSetDataManager. Partial updates use payloads: one hides the
 * "new" logo and one refreshes only the check state, for a single item or the whole shown range.
 * butchMediaClick toggles an item in the batch selection and triggers the check-state payload for
 * that row.
 */
package com.soldaren.wallpaper.adapter.common;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.alibaba.android.vlayout.LayoutHelper;
import com.soldaren.common.ui.adapter.AdapterData;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.common.ui.vlayout.CommonVLAdapter;
import com.soldaren.common.utils.ListUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.video.batch.BatchSetDataManager;
import com.soldaren.wallpaper.view.CommonMediaView;

import java.util.List;

public class CommonListMediaAdapter extends CommonVLAdapter<BaseData> {
	/**
	 * Payload keys matched without regard to case against the first payload's toString.
	 */
	private static final String PAYLOAD_NEW_MESSAGE = "payload_update_new_message";
	private static final String PAYLOAD_CHECK_STATE = "payload_update_check_state";


	/**
	 * Null means no batch mode: every item gets updateCheckState(false, false).
	 */
	private BatchSetDataManager batchSetManager;

	public CommonListMediaAdapter(Activity activity, LayoutHelper layoutHelper, int cardSpanSize, int viewTypeItem,
								  @NonNull AdapterData<BaseData> data) {
		super(activity, layoutHelper, R.layout.wallpaperdd_item_common_type_media, cardSpanSize, viewTypeItem, data);
	}

	@Override
	protected void convert(final ViewHolder holder, BaseData element, int pos) {
		CommonMediaView mediaView = holder.getView(R.id.media_view);

		mediaView.convert(element);
		bindCheckState(mediaView, element);
	}

	@Override
	protected void convert(ViewHolder holder, BaseData element, int pos, List<Object> paylaods) {
		// Only the first payload is examined; an empty list or an unknown key leads to a full
		// rebind by super.
		if (!ListUtils.isEmpty(paylaods)
				&& (paylaods.get(0) != null)
				&& (PAYLOAD_NEW_MESSAGE.equalsIgnoreCase(paylaods.get(0).toString()))) {
			CommonMediaView mediaView = holder.getView(R.id.media_view);
			mediaView.setNewLogoVisible(false);
		} else if (!ListUtils.isEmpty(paylaods)
				&& (paylaods.get(0) != null)
				&& (PAYLOAD_CHECK_STATE.equalsIgnoreCase(paylaods.get(0).toString()))) {
			CommonMediaView mediaView = holder.getView(R.id.media_view);
			bindCheckState(mediaView, element);
		} else {
			super.convert(holder, element, pos, paylaods);
		}
	}

	// 批量设置类型：102 为视频，101 为壁纸
	private void bindCheckState(CommonMediaView mediaView, BaseData element) {
		// A check box is shown only when the item's class matches the current batch type; its
		// checked state comes from contains.
		if (mediaView != null && element != null) {
			if (batchSetManager != null) {
				int type = batchSetManager.getBatchSetType();

				if (type == 102 && (element instanceof VideoData)) {
					mediaView.updateCheckState(true, batchSetManager.contains(element));
				} else if (type == 101 && (element instanceof WallpaperData)) {
					mediaView.updateCheckState(true, batchSetManager.contains(element));
				} else {
					mediaView.updateCheckState(false, false);
				}
			} else {
				mediaView.updateCheckState(false, false);
			}
		}
	}

	/**
	 * Returns true when the tap was taken by batch selection, so the caller can skip normal
	 * handling. It returns false with no manager or when the item type does not match the batch
	 * type.
	 */
	public boolean butchMediaClick(BaseData target, int pos) {
		if (batchSetManager == null) {
			return false;
		}

		int type = batchSetManager.getBatchSetType();
		boolean isHandle = false;
		if (type == 102 && (target instanceof VideoData)) {
			isHandle = true;
			batchSetManager.addOrRemove(target);
		} else if (type == 101 && (target instanceof WallpaperData)) {
			isHandle = true;
			batchSetManager.addOrRemove(target);
		}

		if(isHandle && target != null) {
			setPayloadUpdateCheckState(pos);
		}

		return isHandle;
	}

	public void payloadUpdateNewMessage(int index) {
		notifyDataItemChanged(index, PAYLOAD_NEW_MESSAGE);
	}

	/**
	 * Drops the activity and the manager, after which binds show no check boxes.
	 */
	public void release() {
		mActivity = null;
		if(batchSetManager != null) {
			batchSetManager = null;
		}
	}

	public void setBatchSetDataManager(BatchSetDataManager manager) {
		this.batchSetManager = manager;
	}

	public void setPayloadUpdateCheckState(int index) {
		notifyDataItemChanged(index, PAYLOAD_CHECK_STATE);
	}

	/**
	 * Refreshes the check state of every shown item, from 0 to getShowCount.
	 */
	public void setPayloadUpdateCheckState() {
		notifyDataItemRangeChanged(0, getShowCount(), PAYLOAD_CHECK_STATE);
	}
}
