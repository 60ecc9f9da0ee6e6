/*
 * Overlay layer of the lock screen: it inflates its own layout with a calendar view, a slide
 * prompt, a home button and, for display type 1, a voice toggle. A touch listener on the root
 * drags the calendar upward with the finger and finishes the hosting activity when the finger
 * lifts more than 200 pixels above where it went down, otherwise snapping the calendar back. The
 * activity forwards broadcasts to onActionReceived, where time changes refresh the calendar, and
 * hears voice toggles through OnControllerListener. setPreview turns off the statistics events.
 */
package com.soldaren.lockscreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleObserver;

import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.utils.ActivityUtils;
import com.soldaren.common.utils.ScreenUtils;

public class LockScreenController extends FrameLayout implements LifecycleObserver {
    private static final String TAG = LockScreenController.class.getSimpleName();

    private View rootView;
    private View statusBarView;
    private ImageView slideImageView;
    private TextView slideTextView;
    private ImageView homeImageView;
    private LockScreenCalenderView calenderView;
    private ImageView voiceImageView;

    /**
     * Raw screen Y at finger down and at lift; their difference decides whether the swipe closes
     * the lock screen.
     */
    private float touchDownY;
    private float touchUpY;

    /**
     * Calendar position at finger down; drags are applied relative to it, and lift or cancel
     * restores it.
     */
    private int startLeft;
    private int startTop;

    private OnControllerListener controllerListener;

    private boolean isPreview = false;

    public LockScreenController(@NonNull Context context) {
        this(context, null);
    }

    public LockScreenController(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * inflate attaches the layout to this frame before initViews looks up its children, and
     * listeners are bound last because they use those fields.
     */
    public LockScreenController(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(context, R.layout.lockscreen_controller_layout, this);

        initViews();

        bindListeners();
    }

    private void bindListeners() {
        rootView.setOnTouchListener(new SlideTouchListener());
        homeImageView.setOnClickListener(this::onHomeClick);
    }

    private class SlideTouchListener implements OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchDownY = event.getRawY();

                    if (calenderView != null) {
                        startLeft = calenderView.getLeft();
                        startTop = calenderView.getTop();
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    // Clamped to 0, so the calendar only follows upward drags: down at 900 and
                    // moved to 700 gives -200, laying it out 200 px higher; moved to 1000 gives
                    // +100, clamped to 0.
                    int top = (int) (event.getRawY() - touchDownY);
                    if (top > 0) {
                        top = 0;
                    }

                    if (calenderView != null) {
                        calenderView.layout(startLeft, startTop + top,
                                startLeft + calenderView.getWidth(), startTop + top + calenderView.getHeight());
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    // Calling performClick on lift lets click handling and accessibility see the
                    // touch, since this listener consumes every event.
                    v.performClick();
                    touchUpY = event.getRawY();
                    // Down at 900 and up at 650 gives 250, which is over 200, so the activity
                    // finishes; up at 750 gives 150 and the calendar snaps back. The distance is
                    // in raw pixels, so its size in dp depends on screen density.
                    if ((touchDownY - touchUpY > 200.f)) {//上滑
                        Activity activity = getActivity();
                        if (activity != null) {
                            activity.finish();
                        }
                    } else {
                        if (calenderView != null) {
                            calenderView.layout(startLeft, startTop,
                                    startLeft + calenderView.getWidth(), startTop + calenderView.getHeight());
                        }
                    }
                    break;

                // A cancelled gesture always restores the calendar and never closes the screen.
                case MotionEvent.ACTION_CANCEL:
                    if (calenderView != null) {
                        calenderView.layout(startLeft, startTop,
                                startLeft + calenderView.getWidth(), startTop + calenderView.getHeight());
                    }
                    break;
            }
            // Returning true consumes every event, so the root keeps receiving MOVE and UP after
            // DOWN.
            return true;
        }
    }

    /**
     * On KitKat and newer, the status bar view is sized to the status bar height so controls stay
     * clear of the translucent bar.
     */
    private void initViews() {
        rootView = findViewById(R.id.root_view);
        statusBarView = findViewById(R.id.control_status_bar);
        slideImageView = findViewById(R.id.slide_iv);
        slideTextView = findViewById(R.id.slide_prompt_tv);
        homeImageView = findViewById(R.id.home_iv);
        voiceImageView = findViewById(R.id.voice_iv);
        calenderView = findViewById(R.id.calender_control_view);

        initVoiceButton();

        Typeface typeface = LockScreenHelper.getLockScreenFont(getContext());
        if (typeface != null) {
            slideTextView.setTypeface(typeface);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ViewGroup.LayoutParams layoutParams = statusBarView.getLayoutParams();
            layoutParams.height = ScreenUtils.getStatusBarHeight();
            statusBarView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Shown only for display type 1, the value LockScreenActivity treats as video; its selected
     * state mirrors the stored voice setting, and only then is the click listener attached.
     */
    private void initVoiceButton() {
        if (LockScreenParamsData.getInstance().getDisplayType() != 1) {
            voiceImageView.setVisibility(GONE);
        } else {
            voiceImageView.setVisibility(VISIBLE);
            voiceImageView.setSelected(LockScreenParamsData.getInstance().isHasVoice());
            voiceImageView.setOnClickListener(this::onVoiceClick);
        }
    }

    private void onHomeClick(View view) {
        if (!isPreview) {
            StatisticsHelper.onEvent(getContext(), "EVENT_LOCK_SCREEN_HOME_CLICK");
        }

        Activity activity = getActivity();
        if (activity != null) {
            Util.startWallpaperApp(activity);
        }
    }

    /**
     * Flips the stored setting, updates the button, then gives the listener the new value, which
     * the activity turns into a mute flag.
     */
    private void onVoiceClick(View view) {
        if (!isPreview) {
            StatisticsHelper.onEvent(getContext(), "EVENT_LOCK_SCREEN_VOICE_CLICK");
        }

        boolean isHasVoice = !LockScreenParamsData.getInstance().isHasVoice();
        LockScreenParamsData.getInstance().setHasVoice(isHasVoice);
        voiceImageView.setSelected(isHasVoice);

        if (controllerListener != null) {
            controllerListener.onHasVoice(isHasVoice);
        }
    }

    /**
     * May return null if the context is not backed by an activity; each caller checks before using
     * it.
     */
    public Activity getActivity() {
        return ActivityUtils.getActivityByContext(getContext());
    }

    /**
     * The empty check also guards the string switch, which throws on null. Actions map to a type,
     * -1 when unknown, and only types 0 to 2 (tick, time set, time zone) act, by refreshing the
     * calendar.
     */
    public void onActionReceived(String action, Intent intent) {
        if (TextUtils.isEmpty(action)) {
            return;
        }

        int type = -1;
        switch (action) {
            case Intent.ACTION_TIME_TICK:
                type = 0;
                break;
            case Intent.ACTION_TIME_CHANGED:
                type = 1;
                break;
            case Intent.ACTION_TIMEZONE_CHANGED:
                type = 2;
                break;
            case Intent.ACTION_BATTERY_CHANGED:
                type = 3;
                break;
            case Intent.ACTION_POWER_CONNECTED:
                type = 4;
                break;
            case Intent.ACTION_POWER_DISCONNECTED:
                type = 5;
                break;
            case Intent.ACTION_SCREEN_OFF:
                type = 6;
                break;
            case Intent.ACTION_SCREEN_ON:
                type = 7;
                break;
            case "android.net.conn.CONNECTIVITY_CHANGE":
                type = 8;
                break;
        }

        switch (type) {
            case 0:
            case 1:
            case 2:
                if (calenderView != null) {
                    calenderView.updateTime();
                }
                break;
        }
    }

    public void setOnControllerListener(OnControllerListener controllerListener) {
        this.controllerListener = controllerListener;
    }

    public interface OnControllerListener {
        void onHasVoice(boolean isHasVoice);
    }

    public void setPreview(boolean preview) {
        isPreview = preview;
    }
}
