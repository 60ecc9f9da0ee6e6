/*
 * Shows a full-screen popup whose share grid slides up from below while the background darkens,
 * then slides back down before the window is dismissed. Builder.show creates the window and runs
 * showPopup. showPopup inflates the share layout, attaches a grid backed by
 * UpgradeMediaSelectAdapter and starts animateSlide(true). A background tap and a selection made
 * through the adapter both run animateSlide(false), which calls dismiss once the slide-out reaches
 * its end.
 */
package com.soldaren.wallpaper.view.popup;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.soldaren.common.share.ShareMedia;
import com.soldaren.common.ui.view.recycler.FixGridLayoutManager;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.utils.CommonUtils;

import java.util.Arrays;
import java.util.List;

public class UpgradePopupWindow extends PopupWindow {
	/**
	 * Package-visible so UpgradeMediaSelectAdapter can read the listener through it.
	 */
	Builder builder;



	private void showPopup(){
		// Returns without showing anything when no activity is available to inflate from and
		// anchor to.
		if (builder == null || builder.activity == null){
			return;
		}

		final View contentView = View.inflate(builder.activity, R.layout.wallpaperdd_bottom_share_popupwindow, null);
		final RecyclerView recyclerView = contentView.findViewById(R.id.media_rv);

		// The count passed is fixed at 4, whatever the media array holds.
		recyclerView.setLayoutManager(new FixGridLayoutManager(builder.activity, 4));
		recyclerView.setAdapter(new UpgradeMediaSelectAdapter(this, builder.activity, Arrays.asList(builder.mediaList), recyclerView, contentView));
		// The slide-in starts before the window is shown, so the grid and background are animated
		// from the moment the window appears.
		animateSlide(true, recyclerView, contentView);
		// A background tap slides the grid out instead of dismissing at once; the dismissal
		// follows when the slide ends.
		contentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				animateSlide(false, recyclerView, contentView);
			}
		});

		setContentView(contentView);
		setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		setHeight(WindowManager.LayoutParams.MATCH_PARENT);
		setTouchable(true);
		setFocusable(true);
		setOutsideTouchable(false);
		// A transparent default background; the dark scrim comes from the background color that
		// animateSlide sets on the content view.
		setBackgroundDrawable(new ColorDrawable());

		showAtLocation((View) builder.activity.findViewById(android.R.id.content), Gravity.BOTTOM, 0, 0);
	}

	public interface OnMediaSelectListener {
		void onMediaSelect(UpgradePopupWindow popupWindow, ShareMedia media);
	}

	public static class Builder {
		private Activity activity;
		private ShareMedia[] mediaList = new ShareMedia[]{ShareMedia.QZONE, ShareMedia.QQ, ShareMedia.WEIXIN_CIRCLE, ShareMedia.WEIXIN};
		OnMediaSelectListener mediaSelectListener;

		public Builder(@NonNull Activity activity) {
			this.activity = activity;
		}

		public UpgradePopupWindow build() {
			return new UpgradePopupWindow(this);
		}

		public Builder setMediaList(ShareMedia... media) {
			this.mediaList = media;
			return this;
		}

		public Builder setOnMediaSelectListener(OnMediaSelectListener mediaSelectListener) {
			this.mediaSelectListener = mediaSelectListener;
			return this;
		}

		public void show() {
			build().showPopup();
		}
	}

	private UpgradePopupWindow(Builder builder) {
		this.builder = builder;
	}

	/**
	 * Inner, non-static adapter, so any subclass needs an enclosing UpgradePopupWindow. It binds
	 * like ShareMediaAdapter but handles only four targets.
	 */
	abstract class UpgradeMediaAdapter extends RecyclerView.Adapter<UpgradeMediaAdapter.UpgradeMediaViewHolder> {
		private Activity activity;
		private List<ShareMedia> media;

		public UpgradeMediaAdapter(Activity activity, List<ShareMedia> media) {
			this.activity = activity;
			this.media = media;
		}

		@Override
		public void onBindViewHolder(@NonNull UpgradeMediaViewHolder holder, int position) {
			final ShareMedia shareMedia = media.get(position);
			// IM has no case here, so an IM entry keeps the item layout's defaults, or a recycled
			// holder's last title and icon.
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
			}
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onMediaClick(shareMedia);
				}
			});
		}

		@NonNull
		@Override
		public UpgradeMediaViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			View view = View.inflate(activity, R.layout.wallpaperdd_item_bottom_share_popupwindow, null);
			return new UpgradeMediaViewHolder(view);
		}

		@Override
		public int getItemCount() {
			return media.size();
		}

		protected abstract void onMediaClick(ShareMedia media);

		class UpgradeMediaViewHolder extends RecyclerView.ViewHolder {
			TextView titleView;
			ImageView iconView;

			public UpgradeMediaViewHolder(@NonNull View itemView) {
				super(itemView);
				titleView = itemView.findViewById(R.id.title_tv);
				iconView = itemView.findViewById(R.id.icon_iv);
			}
		}
	}


	/**
	 * Slides the given view vertically between its resting place and 160dp below it over 400ms,
	 * and ties the alpha of the content view's black background to the offset. rate is 0.4 at rest
	 * and 1 at full offset, and alpha = 255 - 255*rate. At offset 0 alpha is 255 - 102 = 153,
	 * halfway rate is 0.7 and alpha is 76, and at 160dp alpha is 0.
	 */
	final void animateSlide(final boolean slideIn, final View view, final View contentView) {

		 if (slideIn) {
			 //如果是展开动画
			ObjectAnimator translat = ObjectAnimator.ofFloat(view, "translationY", CommonUtils.dip2px(160f), 0);
			translat.setDuration(400);
			translat.setInterpolator(new AccelerateDecelerateInterpolator());
			translat.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float value = (float) animation.getAnimatedValue();
					float rate = 0.4f + value / CommonUtils.dip2px(160f) * 0.6f;
					contentView.setBackgroundColor(Color.argb((int) (255 - (255 * rate)), 0, 0, 0));
				}
			});
			translat.start();
		} else {
			 //如果是收起动画
			ObjectAnimator translat = ObjectAnimator.ofFloat(view, "translationY", 0, CommonUtils.dip2px(160f));
			translat.setDuration(400);
			translat.setInterpolator(new AccelerateDecelerateInterpolator());
			translat.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float value = (float) animation.getAnimatedValue();
					float rate = 0.4f + value / CommonUtils.dip2px(160f) * 0.6f;
					contentView.setBackgroundColor(Color.argb((int) (255 - (255 * rate)), 0, 0, 0));
					// Dismisses only once the offset has reached the full 160dp, the end value of
					// the slide-out, so the window closes after the grid is out of view.
					if (Float.compare(value, (float) CommonUtils.dip2px(160f)) == 0) {
						dismiss();
					}
				}
			});

			translat.start();
		}

	}

}
