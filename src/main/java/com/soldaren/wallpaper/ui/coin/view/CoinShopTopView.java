/*
 * Header for the coin shop that shows the logged-in user's coin count and opens the coin task
 * screen from its button. The count is read from user data once after inflation, and again on each
 * coin-count-change event received while the view is attached to a window. Taps are dropped when
 * they come too fast or when the host activity is already destroyed. Accepted taps log a
 * statistics event before starting the task activity.
 */
package com.soldaren.wallpaper.ui.coin.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldaren.common.eventbus.EventInfo;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.eventbus.Observable;
import com.soldaren.common.eventbus.Observer;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.utils.ActivityUtils;
import com.soldaren.common.utils.ConvertUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.ui.coin.task.CoinTaskActivity;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

public class CoinShopTopView extends RelativeLayout implements Observer {
	private TextView coinCountView;
	private Button getCoinButton;

	public CoinShopTopView(Context context) {
		super(context);
	}

	public CoinShopTopView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CoinShopTopView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Paired with the unregister in onDetachedFromWindow, so a detached header stops receiving
		// count updates.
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
		getCoinButton = findViewById(R.id.get_coin_btn);
		// The views are looked up first because both the click binding and the initial count
		// refresh read these fields.
		bindClickListener();
		refreshCoinCount();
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

	private void bindClickListener() {
		// The click handler receives the button, but it only uses the view's own context.
		getCoinButton.setOnClickListener(this::onGetCoinClick);
	}

	private void onGetCoinClick(View view) {
		if (CommonUtils.isFastClick()) {
			return;
		}

		Activity activity = ActivityUtils.getActivityByContext(getContext());
		// No task screen is started when the context gives no usable activity.
		if (ActivityUtils.isDestroy(activity)) {
			return;
		}

		StatisticsHelper.onEvent(getContext(), "EVENT_COIN_CENTER_EARN_COIN_CLICK");
		CoinTaskActivity.start(activity);
	}

	private void refreshCoinCount() {
		UserData user = WallpaperLoginUtils.getInstance().getUserData();
		if (user != null && coinCountView != null) {
			// The stored count is converted with 0 as the default value and printed as a plain
			// integer; for example, 1250 is shown as 1250.
			long coinCount = ConvertUtils.convertToLong(user.getCoinCount(), 0L);
			coinCountView.setText(String.valueOf(coinCount));
		}
	}
}
