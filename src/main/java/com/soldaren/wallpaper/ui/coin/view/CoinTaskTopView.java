/*
 * Header for the coin task screen that shows the logged-in user's avatar, name, numeric id and
 * coin count, plus a recharge link that opens the recharge screen. Profile fields are filled once
 * after inflation. The coin count is also refreshed on each coin-count-change event received while
 * the view is attached. Recharge taps pass a fast-click guard and a destroyed-activity check, then
 * log a statistics event and start the recharge activity.
 */
package com.soldaren.wallpaper.ui.coin.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldaren.common.eventbus.EventInfo;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.eventbus.Observable;
import com.soldaren.common.eventbus.Observer;
import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.utils.ActivityUtils;
import com.soldaren.common.utils.ConvertUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.ui.coin.recharge.RechargeActivity;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

import java.util.Locale;

public class CoinTaskTopView extends RelativeLayout implements Observer {
	private TextView coinCountView;
	private TextView rechargeView;

	public CoinTaskTopView(Context context) {
		super(context);
	}

	public CoinTaskTopView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CoinTaskTopView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Paired with the unregister in onDetachedFromWindow, so only attached headers react to
		// count changes.
		EventManager.getInstance().registerEvent("event_user_coin_count_change", this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		EventManager.getInstance().unregisterEvent("event_user_coin_count_change", this);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		coinCountView = findViewById(R.id.coin_num_tv);
		// Lookups come before binding and the first refresh because both read these fields.
		rechargeView = findViewById(R.id.get_coin_tv);
		bindRechargeClick();

		refreshCoinCount();

		// 设置用户信息
		UserData user = WallpaperLoginUtils.getInstance().getUserData();
		// Without logged-in user data, the avatar, name and id views keep their layout defaults,
		// while the coin count is also left untouched by refreshCoinCount.
		if (user != null) {
			GlideImageLoader.bindImage(getContext(), user.getPicurl(), (ImageView) findViewById(R.id.author_iv));
			TextView tv = findViewById(R.id.author_name_tv);
			tv.setText(user.getName());
			tv = findViewById(R.id.author_id_tv);
			// The id is formatted as a decimal integer with the device locale and placed after the
			// label text.
			tv.setText(String.format(Locale.getDefault(), "多多ID: %d", user.getSuid()));
		}
	}

	@Override
	public void update(Observable o, EventInfo arg) {
		if (arg == null) {
			return;
		}

		if ("event_user_coin_count_change".equalsIgnoreCase(arg.getEventName())) {
			refreshCoinCount();
		}
	}

	private void bindRechargeClick() {
		// Binding is skipped when the layout has no view with this id.
		if (rechargeView != null) {
			rechargeView.setOnClickListener(this::onRechargeClick);
		}
	}

	private void onRechargeClick(View view) {
		if (CommonUtils.isFastClick()) {
			return;
		}

		Activity activity = ActivityUtils.getActivityByContext(getContext());
		// The recharge screen is opened only for a live host activity resolved from the view's
		// context.
		if (ActivityUtils.isDestroy(activity)) {
			return;
		}

		StatisticsHelper.onEvent(getContext(), "EVENT_COIN_CENTER_RECHARGE_BTN_CLICK");
		RechargeActivity.start(activity);
	}

	private void refreshCoinCount() {
		UserData user = WallpaperLoginUtils.getInstance().getUserData();
		if (user != null && coinCountView != null) {
			// A count that cannot be converted shows 0, the default passed here; otherwise the
			// number is printed without separators.
			long coinCount = ConvertUtils.convertToLong(user.getCoinCount(), 0L);
			coinCountView.setText(String.valueOf(coinCount));
		}
	}
}
