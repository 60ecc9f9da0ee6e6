/*
 * Shows a full-screen popup that lists share targets in a grid anchored at the bottom of the
 * screen, set up through the nested Builder. Builder.show creates the window and calls its private
 * show. That method inflates the layout and fills a RecyclerView with one ShareMediaAdapter cell
 * per entry of the builder's media array. It then anchors the window at the bottom of either the
 * given location view or the activity's content view. A tap on a cell goes to the builder's
 * OnMediaSelectListener along with this window, and a tap anywhere else on the content view
 * dismisses the window.
 */
package com.soldaren.wallpaper.view.popup;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.soldaren.common.share.ShareMedia;
import com.soldaren.common.ui.base.popup.BasePopupWindow;
import com.soldaren.common.ui.view.recycler.FixGridLayoutManager;
import com.soldaren.wallpaper.R;

import java.util.Arrays;
import java.util.List;

public class ShareBottomPopupWindow extends BasePopupWindow {

	private View contentView;
	private RecyclerView mediaRecyclerView;
	private Builder builder;

	/**
	 * Selecting a target does not close the window by itself, so the listener receives the window
	 * and can dismiss it.
	 */
	public interface OnMediaSelectListener {
		void onMediaSelect(ShareBottomPopupWindow popupWindow, ShareMedia media);
	}

	private void show() {
		// Returns without inflating or showing anything when there is no activity to inflate from
		// or anchor to.
		if (builder != null && builder.activity != null) {
			contentView = View.inflate(builder.activity, R.layout.wallpaperdd_bottom_share_popupwindow, null);
			mediaRecyclerView = contentView.findViewById(R.id.media_rv);

			// The media array's length is handed to the layout manager, so the grid is sized to
			// the entries: four by default and five after showImShare.
			mediaRecyclerView.setLayoutManager(new FixGridLayoutManager(builder.activity, builder.mediaList.length));
			// The anonymous subclass supplies onMediaClick and forwards the tap with this window;
			// when no listener is set, a tap does nothing.
			mediaRecyclerView.setAdapter(new ShareMediaAdapter(builder.activity, Arrays.asList(builder.mediaList)) {
				@Override
				protected void onMediaClick(ShareMedia media) {
					if (builder.mediaSelectListener != null) {
						builder.mediaSelectListener.onMediaSelect(ShareBottomPopupWindow.this, media);
					}
				}
			});
			// The window fills the screen and ignores outside touches, so a tap on the content
			// view itself, not on a cell, is the way to close it.
			contentView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});

			setContentView(contentView);
			setWidth(WindowManager.LayoutParams.MATCH_PARENT);
			setHeight(WindowManager.LayoutParams.MATCH_PARENT);
			setTouchable(true);
			setFocusable(true);
			setOutsideTouchable(false);
			// A default ColorDrawable is transparent, so the layout's own colors show through.
			setBackgroundDrawable(new ColorDrawable());
			setAnimationStyle(R.style.Common_Animation_PopupWindow_Bottom);
			setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

			// The anchor is the location view when one is set and otherwise the activity's content
			// frame; either way the gravity is BOTTOM with no offset.
			if (builder.locationView != null) {
				showAtLocation(builder.locationView, Gravity.BOTTOM, 0, 0);
			} else {
				showAtLocation((View) builder.activity.findViewById(android.R.id.content), Gravity.BOTTOM, 0, 0);
			}
		}
	}

	public static class Builder {
		private Activity activity;
		private View locationView;
		/**
		 * Default targets in display order; setMediaList and showImShare each replace the whole
		 * array.
		 */
		private ShareMedia[] mediaList = new ShareMedia[]{ShareMedia.QZONE, ShareMedia.QQ, ShareMedia.WEIXIN_CIRCLE, ShareMedia.WEIXIN};
		private OnMediaSelectListener mediaSelectListener;

		public Builder(@NonNull Activity activity) {
			this.activity = activity;
		}

		public ShareBottomPopupWindow build() {
			return new ShareBottomPopupWindow(this);
		}

		public Builder setLocationView(View locationView) {
			this.locationView = locationView;
			return this;
		}

		/**
		 * The array is stored as given, not copied, and its order is the order shown.
		 */
		public Builder setMediaList(ShareMedia... media) {
			this.mediaList = media;
			return this;
		}

		public Builder setOnMediaSelectListener(OnMediaSelectListener mediaSelectListener) {
			this.mediaSelectListener = mediaSelectListener;
			return this;
		}

		/**
		 * Builds a new window on every call, so each call shows a separate popup.
		 */
		public void show() {
			build().show();
		}

		/**
		 * Preset that puts IM ahead of the four default targets; it overwrites an earlier
		 * setMediaList, and a later setMediaList overwrites it.
		 */
		public Builder showImShare() {
			mediaList = new ShareMedia[]{ShareMedia.IM, ShareMedia.QZONE, ShareMedia.QQ, ShareMedia.WEIXIN_CIRCLE, ShareMedia.WEIXIN};
			return this;
		}
	}

	private ShareBottomPopupWindow(Builder builder) {
		super(builder.activity);
		this.builder = builder;
	}

	@Override
	protected boolean isDimAmount() {
		return true;
	}

	/**
	 * Left abstract so the popup can supply click handling as an anonymous subclass, while binding
	 * fills each cell's title and icon from its ShareMedia value.
	 */
	abstract static class ShareMediaAdapter extends RecyclerView.Adapter<ShareMediaAdapter.ShareMediaViewHolder> {
		private Activity activity;
		private List<ShareMedia> media;

		public ShareMediaAdapter(Activity activity, List<ShareMedia> media) {
			this.activity = activity;
			this.media = media;
		}

		@Override
		public void onBindViewHolder(@NonNull ShareMediaViewHolder holder, int position) {
			final ShareMedia shareMedia = media.get(position);
			// Only the five listed values set a title and icon; any other value leaves the cell as
			// inflated, or as last bound if the holder was recycled.
			switch (shareMedia) {
				case QQ:
					holder.titleView.setText("QQ好友");
					holder.iconView.setImageResource(R.drawable.wallpaperdd_icon_share_qq);
					break;
				case QZONE:
					holder.titleView.setText("QQ空间");
					holder.iconView.setImageResource(R.drawable.wallpaperdd_icon_share_qzone);
					break;
				case WEIXIN:
					holder.titleView.setText("微信好友");
					holder.iconView.setImageResource(R.drawable.wallpaperdd_icon_share_weixin);
					break;
				case WEIXIN_CIRCLE:
					holder.titleView.setText("微信朋友圈");
					holder.iconView.setImageResource(R.drawable.wallpaperdd_icon_share_weixin_circle);
					break;
				case IM:
					holder.titleView.setText("站内分享");
					holder.iconView.setImageResource(R.drawable.wallpaperdd_icon_share_im);
					break;
			}
			// A new listener is attached on each bind and replaces the one from the holder's
			// earlier position, so a tap reports the medium now shown.
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onMediaClick(shareMedia);
				}
			});
		}

		@NonNull
		@Override
		public ShareMediaViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			// The view is inflated with no parent, so the layout_width and layout_height of the
			// item layout's root are not applied.
			View view = View.inflate(activity, R.layout.wallpaperdd_item_bottom_share_popupwindow, null);
			return new ShareMediaViewHolder(view);
		}

		@Override
		public int getItemCount() {
			return media.size();
		}

		protected abstract void onMediaClick(ShareMedia media);

		static class ShareMediaViewHolder extends RecyclerView.ViewHolder {
			TextView titleView;
			ImageView iconView;

			public ShareMediaViewHolder(@NonNull View itemView) {
				super(itemView);
				titleView = itemView.findViewById(R.id.title_tv);
				iconView = itemView.findViewById(R.id.icon_iv);
			}
		}
	}
}
