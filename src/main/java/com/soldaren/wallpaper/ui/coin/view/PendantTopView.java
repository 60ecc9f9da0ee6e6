/*
 * Preview header for avatar pendants: it shows the user's avatar with a chosen or worn pendant,
 * plus a button that wears or removes the selected goods item through the data manager. updateView
 * stores the selected GoodsData, redraws the description and avatar, and sets the button text and
 * selected state from the owned and in-use flags. Button taps act only on owned goods and choose
 * cancel or wear from the in-use flag. Both requests show a loading dialog, dismiss it on either
 * outcome, toast the result and call updateView with the same goods object on success.
 */
package com.soldaren.wallpaper.ui.coin.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldaren.common.eventbus.EventInfo;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.eventbus.Observable;
import com.soldaren.common.eventbus.Observer;
import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.Call;
import com.soldaren.common.net.HttpCallback;
import com.soldaren.common.utils.ActivityUtils;
import com.soldaren.common.utils.SimpleLoadingUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.commonres.view.CustomAvatarView;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.model.coin.GoodsData;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

public class PendantTopView extends RelativeLayout implements Observer {
	private TextView descView;
	private CustomAvatarView avatarView;
	private TextView wearButton;

	/**
	 * Currently selected goods item; when it is null, the description is shown and the wear button
	 * is hidden.
	 */
	private GoodsData goodsData;

	/**
	 * Taps on goods the user does not own do nothing, so only owned items can be worn or removed.
	 */
	private final OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (goodsData == null || !goodsData.isOwned()) {
				return;
			}

			if (goodsData.isAvatarUsing()) {
				cancelPendant();
			} else {
				wearPendant();
			}
		}
	};

	public PendantTopView(Context context) {
		super(context);
	}

	public PendantTopView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PendantTopView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	private void showLoading() {
		Activity activity = ActivityUtils.getActivityByContext(getContext());
		// The loading dialog is skipped when the host activity is gone, but the request that
		// follows still runs.
		if (!ActivityUtils.isDestroy(activity)) {
			SimpleLoadingUtils.show(activity, "请稍等...");
		}
	}

	private void refreshViews() {
		// Returns early if called before onFinishInflate has found the views.
		if (descView == null || wearButton == null) {
			return;
		}

		if (goodsData != null) {
			descView.setVisibility(GONE);
			wearButton.setVisibility(VISIBLE);
		} else {
			descView.setVisibility(VISIBLE);
			wearButton.setVisibility(GONE);
		}

		// The not-worn tip depends only on the user's current pendant, not on the selected goods:
		// an empty head pendant shows the tip, and otherwise the text is cleared.
		UserData user = WallpaperLoginUtils.getInstance().getUserData();
		if (user == null || StringUtils.isEmpty(user.getHeadPendant())) {
			String desc = getContext().getString(R.string.wallpaperdd_avatar_pendant_top_not_wear_tip);
			descView.setText(desc);
		} else {
			descView.setText("");
		}
	}

	private void loadAvatar(String url) {
		if (avatarView == null) {
			return;
		}

		UserData user = WallpaperLoginUtils.getInstance().getUserData();
		if (user == null) {
			return;
		}

		// A non-empty url previews that pendant over the user's picture; otherwise the pendant
		// stored in user data is shown.
		if (!StringUtils.isEmpty(url)) {
			avatarView.display(getContext(), user.getPic(), url);
		} else {
			avatarView.display(getContext(), user.getPic(), user.getHeadPendant());
		}
	}

	private void wearPendant() {
		if (goodsData == null) {
			return;
		}

		showLoading();
		// The request is keyed by the goods order id, with false passed as the second argument.
		Call<String> call = AppDepend.Ins.provideDataManager().wearDecoration(goodsData.getOrderId(),
				false);
		call.enqueue(new HttpCallback<String>() {
			@Override
			public void onFail(String message, int code) {
				SimpleLoadingUtils.dismiss();
				if (!StringUtils.isEmpty(message)) {
					ToastUtils.showShort(message);
				} else {
					ToastUtils.showShort("佩戴失败");
				}
			}

			@Override
			public void onSuccess(ApiResponse<String> response) {
				SimpleLoadingUtils.dismiss();
				// Redraws from the stored goods object, reloading its icon as the previewed
				// pendant.
				updateView(goodsData);
				ToastUtils.showShort("佩戴成功");
			}
		});
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		EventManager.getInstance().registerEvent("event_avatar_pendant_change", this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		EventManager.getInstance().unregisterEvent("event_avatar_pendant_change", this);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		descView = findViewById(R.id.top_desc_tv);
		avatarView = findViewById(R.id.top_avatar_iv);
		wearButton = findViewById(R.id.wear_pendant_tv);

		// Enabled before the first loadAvatar call, so the setting applies from the first image
		// shown.
		avatarView.setFilterRepeatURL(true);

		refreshViews();
		// Passing null makes loadAvatar show the pendant stored in the user's data.
		loadAvatar(null);

		wearButton.setOnClickListener(clickListener);
	}

	@Override
	public void update(Observable o, EventInfo arg) {
		// On a pendant change, only user-derived parts are redrawn; the selected goods and the
		// button text stay as they are.
		if ("event_avatar_pendant_change".equalsIgnoreCase(arg.getEventName())) {
			refreshViews();
			loadAvatar(null);
		}
	}

	public void updateView(GoodsData data) {
		if (this.goodsData != data) {
			goodsData = data;
		}

		if (data != null) {
			refreshViews();
			loadAvatar(data.getIcon());

			// Text and selected state change only for owned goods; unowned goods leave the button
			// as the previous item set it.
			if (data.isOwned()) {
				if (data.isAvatarUsing()) {
					// Selected is false while the pendant is in use and true when it can be worn,
					// giving the layout two states to style.
					wearButton.setText("卸下挂件");
					wearButton.setSelected(false);
				} else {
					wearButton.setText("立即佩戴");
					wearButton.setSelected(true);
				}
			}
		} else {
			refreshViews();
			loadAvatar(null);
		}
	}

	public void cancelPendant() {
		if (goodsData == null) {
			return;
		}

		showLoading();
		// Removal is keyed by the goods type as a string, unlike wearing, which uses the order id.
		Call<String> call = AppDepend.Ins.provideDataManager().cancelDecoration(String.valueOf(goodsData.getType()));
		call.enqueue(new HttpCallback<String>() {
			@Override
			public void onFail(String message, int code) {
				SimpleLoadingUtils.dismiss();
				if (!StringUtils.isEmpty(message)) {
					ToastUtils.showShort(message);
				} else {
					ToastUtils.showShort("卸下失败");
				}
			}

			@Override
			public void onSuccess(ApiResponse<String> response) {
				SimpleLoadingUtils.dismiss();
				updateView(goodsData);
				ToastUtils.showShort("卸下成功");
			}
		});
	}
}
