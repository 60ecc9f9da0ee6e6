/*
 * Renders the coin center header with the user's coin balance and an earn-coins button. Its views
 * are bound in onFinishInflate, so it works only when inflated from a layout that contains
 * coin_num_tv and get_coin_btn. The balance is refreshed once at inflation, and again whenever the
 * coin-count-change event arrives. It listens for that event only while attached to a window.
 */
package com.soldaren.wallpaper.ui.coin.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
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
import com.soldaren.wallpaper.ui.coin.CoinTaskActivity;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

/**
 * 金币中心顶部
 */
public class CoinCenterTopView extends RelativeLayout implements Observer {

    /**
     * Stays null until onFinishInflate; none of the constructors bind views.
     */
    private Button getCoinButton;
    private TextView coinCountText;

    public CoinCenterTopView(Context context) {
        super(context);
    }

    public CoinCenterTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CoinCenterTopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void setupClickListener() {
        getCoinButton.setOnClickListener(v -> {
            // Rapid repeat taps are dropped so the task screen is not opened twice.
            if (CommonUtils.isFastClick()) {
                return;
            }
            Activity activity = ActivityUtils.getActivityByContext(getContext());
            // The context may not resolve to a live activity; starting a screen from a destroyed
            // one is skipped.
            if (ActivityUtils.isDestroy(activity)) {
                return;
            }
            StatisticsHelper.onEvent(getContext(), "EVENT_COIN_CENTER_EARN_COIN_CLICK");
            CoinTaskActivity.start(activity);
        });
    }

    /**
     * Converts the stored coin count to a long with 0 as the fallback, so "120" shows as 120 and
     * an unparsable value shows as 0. Nothing is updated when no user is logged in or before the
     * text view is bound.
     */
    private void refreshCoinCount() {
        UserData userData = WallpaperLoginUtils.getInstance().getUserData();
        if (userData != null && coinCountText != null) {
            coinCountText.setText(String.valueOf(ConvertUtils.convertToLong(userData.getCoinCount(), 0L)));
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is paired with the detach method so the event manager does not keep a
        // detached view as an observer.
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
        coinCountText = (TextView) findViewById(R.id.coin_num_tv);
        getCoinButton = (Button) findViewById(R.id.get_coin_btn);
        setupClickListener();
        refreshCoinCount();
    }

    @Override
    public void update(Observable observable, EventInfo eventInfo) {
        if (eventInfo == null) {
            return;
        }
        // Matches the event name ignoring case; other events reaching this observer are ignored.
        if ("event_user_coin_count_change".equalsIgnoreCase(eventInfo.getEventName())) {
            refreshCoinCount();
        }
    }
}
