/*
 * Base activity for a lock screen shown over the keyguard. onCreate sets window flags for showing
 * when locked and drawing under transparent system bars, registers a call-state listener and a
 * broadcast receiver, then inflates the subclass layout and calls initView and initListener in
 * that order. The receiver finishes the activity on a home-key system-dialog broadcast, or on
 * user-present when LockScreenHelper reports a secure keyguard, and passes other actions to
 * onActionReceived. A ringing call also finishes it, onResume retries dismissing a non-secure
 * keyguard, and onDestroy unregisters both listeners.
 */
package com.soldaren.lockscreen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.soldaren.common.log.DDLog;
import com.soldaren.common.utils.ActivityUtils;
import com.soldaren.common.utils.ScreenUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

/**
 * 锁屏页面基类
 */
public abstract class BaseLockScreenActivity extends Activity {
    /**
     * Extra key and values carried by ACTION_CLOSE_SYSTEM_DIALOGS; only the home-key reason is
     * acted on, VALUE_RECENT_APPS is not read in this class.
     */
    private static final String EXTRA_REASON = "reason";
    private static final String VALUE_RECENT_APPS = "recentapps";
    private static final String VALUE_HOME_KEY = "homekey";
    private static final String TAG = BaseLockScreenActivity.class.getSimpleName();

    /**
     * Set when registration is attempted and reset on unregister; registerLockScreenReceiver uses
     * it as a guard against registering twice.
     */
    protected LockScreenReceiver2 mLockScreenReceiver;
    /**
     * Kept so releasePhoneListener can pass the same instance to listen with LISTEN_NONE and clear
     * its weak activity reference.
     */
    private PhoneCallListener phoneStateListener = null;
    /**
     * KitKat status bar spacer, remembered so repeated calls on focus changes do not stack
     * spacers; the parent check lets a new one be added if the old one was detached from the
     * content view.
     */
    private View statusBarSpacer = null;

    /**
     * Layout passed to setContentView in onCreate, before initView runs.
     */
    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initListener();

    /**
     * Gets every registered broadcast except close-system-dialogs and user-present, which the
     * receiver handles itself; empty actions are dropped before this call.
     */
    protected abstract void onActionReceived(String action, Intent intent);

    /**
     * Unsubscribes with LISTEN_NONE first, then clears the listener's weak reference so a late
     * callback finds no activity; telephony exceptions are printed and ignored.
     */
    private void releasePhoneListener() {
        try {
            TelephonyManager telephony = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephony != null) { // may be null on some devices
                telephony.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (phoneStateListener != null) {
            phoneStateListener.clearActivityRef();
            phoneStateListener = null;
        }
    }

    /**
     * Uses a KeyguardLock only when the keyguard has no PIN, pattern or password; a secure
     * keyguard is left in place.
     */
    private void disableKeyguard2() {
        KeyguardManager keyguardManager = (KeyguardManager) this.getSystemService(Context.KEYGUARD_SERVICE);

        if (keyguardManager != null) {
            try {
                if (!keyguardManager.isKeyguardSecure()) {
                    KeyguardManager.KeyguardLock keyguardLock = keyguardManager.newKeyguardLock("");
                    keyguardLock.disableKeyguard();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Lollipop and newer: lays content out under both bars, hides navigation with sticky immersive
     * mode and paints both bars transparent. KitKat: sets the translucent bar flags and appends a
     * transparent view of status-bar height to the content view. Older versions get no change.
     * Runs from onCreate via setupWindowFlags and again on every focus gain.
     */
    private void setupStatusBarTransparent() {
        Window window = this.getWindow();

        int statusBarHeight;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = window.getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(option);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Translucent flags must be cleared, or the transparent colors set below are not
            // applied to the bars.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);


            statusBarHeight = ScreenUtils.getStatusBarHeight();
            ViewGroup contentView;
            contentView = findViewById(android.R.id.content);
            // Adds the spacer only when the status bar height is known, the content view exists
            // and no spacer is attached to this content view.
            if (statusBarHeight > 0 && contentView != null
                    && (statusBarSpacer == null || statusBarSpacer.getParent() != contentView)) {
                View statusBarView = new View(this);// 增加 View, 以占用额外的空间
                statusBarSpacer = statusBarView;
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
                statusBarView.setLayoutParams(lp);// 设置宽高
                statusBarView.setBackgroundColor(Color.TRANSPARENT);
                contentView.addView(statusBarView);// 填充占位
            }
        }
    }

    /**
     * FLAG_SHOW_WHEN_LOCKED places the window above the keyguard and FLAG_DISMISS_KEYGUARD asks
     * for a non-secure keyguard to go away; onResume repeats this with the newer API calls.
     */
    private void setupWindowFlags() {
        Window window = getWindow();
        try {
            window.setFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS,
                    WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        } catch (Exception e) {
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
        );
        setupStatusBarTransparent();
    }

    /**
     * One receiver for time, battery, power, screen, user-present, system-dialog and connectivity
     * broadcasts; returns at once if a receiver already exists. The high priority only affects
     * ordering of ordered broadcasts.
     */
    private void registerLockScreenReceiver() {
        if (mLockScreenReceiver != null) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        // ACTION_BATTERY_CHANGED is sticky, so the current battery state reaches the receiver
        // right after registration.
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);

        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);

        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");

        mLockScreenReceiver = new LockScreenReceiver2();

        try {
            this.registerReceiver(mLockScreenReceiver, filter);
        } catch (Exception e) {
        }
    }

    /**
     * A null telephony service ends in an exception that is printed, leaving phoneStateListener
     * set but not listening.
     */
    private void registerPhoneListener() {
        try {
            phoneStateListener = new PhoneCallListener(this);

            TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            manager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The field is cleared even if unregistering throws, so a later registerLockScreenReceiver
     * call is not blocked by its guard.
     */
    private void unregisterLockScreenReceiver() {
        if (mLockScreenReceiver != null) {
            try {
                unregisterReceiver(mLockScreenReceiver);
            } catch (Exception e) {
            }
            mLockScreenReceiver = null;
        }
    }

    /**
     * Common exit for the call listener and the receiver; skips finish when ActivityUtils reports
     * the activity already destroyed.
     */
    public void closeLockActivity() {
        if (!ActivityUtils.isDestroy(BaseLockScreenActivity.this)) {
            finish();
        }
    }

    /**
     * Finds StatusBarManager.collapse on API 16 and below, or collapsePanels above, by reflection
     * and invokes it on the statusbar service to close the notification shade. Any failure, such
     * as a missing method or permission, is swallowed.
     */
    @SuppressLint({"WrongConstant", "DiscouragedPrivateApi"})
    public void disableStatusBar() {
        try {
            // 关闭下拉通知栏
            Object statusBarManager = getSystemService("statusbar");

            Method collapse;

            Class<?> statusBarManagerClass = Class.forName("android.app.StatusBarManager");

            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                collapse = statusBarManagerClass.getDeclaredMethod("collapse");
            } else {
                collapse = statusBarManagerClass.getDeclaredMethod("collapsePanels");
            }

            collapse.setAccessible(true);

            try {
                collapse.invoke(statusBarManager);
            } catch (Exception e2) {
                collapse.invoke(statusBarManagerClass);
            }
        } catch (Exception e) {
        }
    }

    /**
     * HOME events are consumed here by returning true without calling super; every other key goes
     * through normal dispatch and reaches onKeyDown.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return event.getKeyCode() == KeyEvent.KEYCODE_HOME || super.dispatchKeyEvent(event);
    }

    /**
     * Every finish call, whether from the swipe, a call, a home-key broadcast or
     * closeLockActivity, plays lockscreen_up_out as the exit animation with no enter animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.lockscreen_up_out);
    }

    /**
     * initView and initListener come after setContentView, so subclasses can look up views from
     * getLayoutId's layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DDLog.d(TAG, "onCreate()");
        setupWindowFlags();
        registerPhoneListener();
        registerLockScreenReceiver();
        setContentView(getLayoutId());
        initView();
        initListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DDLog.d(TAG, "onDestroy()");
        unregisterLockScreenReceiver();
        releasePhoneListener();
    }

    @Override
    protected void onPause() {
        super.onPause();
        DDLog.d(TAG, "onPause()");
    }

    /**
     * Each resume retries dismissal: the KeyguardLock path, then setShowWhenLocked on O_MR1 and
     * above, then requestDismissKeyguard on O and above only while a non-secure keyguard is
     * showing. The callback only logs the result, and any exception is printed while the activity
     * stays up.
     */
    @Override
    protected void onResume() {
        super.onResume();
        DDLog.d(TAG, "onResume()");

        try {
            this.disableKeyguard2();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                setShowWhenLocked(true);
            }

            KeyguardManager manager = (KeyguardManager) this.getSystemService(Context.KEYGUARD_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.isKeyguardLocked() && !manager.isKeyguardSecure()) {
                manager.requestDismissKeyguard(this, new KeyguardManager.KeyguardDismissCallback() {

                    @Override
                    public void onDismissCancelled() {
                        super.onDismissCancelled();
                        DDLog.d(TAG, "requestDismissKeyguard() onDismissCancelled");
                    }

                    @Override
                    public void onDismissError() {
                        super.onDismissError();
                        DDLog.d(TAG, "requestDismissKeyguard() onDismissError");
                    }

                    @Override
                    public void onDismissSucceeded() {
                        super.onDismissSucceeded();
                        DDLog.d(TAG, "requestDismissKeyguard() onDismissSucceeded");
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        DDLog.d(TAG, "onStart()");
    }

    @Override
    protected void onStop() {
        super.onStop();
        DDLog.d(TAG, "onStop()");
    }

    /**
     * Collapses the notification shade whether focus is gained or lost; bar transparency and
     * immersive flags are reapplied only on gaining focus.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        DDLog.d(TAG, "onWindowFocusChanged() hasFocus: " + hasFocus);

        disableStatusBar();
        if (hasFocus) {
            setupStatusBarTransparent();
        }
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Power, volume, camera, back, home and menu presses are swallowed by returning true; any
     * other key returns false without calling super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_POWER
                || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_CAMERA
                || keyCode == KeyEvent.KEYCODE_BACK
                || keyCode == KeyEvent.KEYCODE_HOME
                || keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Static, with a weak reference, so the telephony service holding this listener does not keep
     * a finished activity alive. Only the ringing state acts, by closing the lock screen; idle and
     * off-hook are only logged.
     */
    private static class PhoneCallListener extends PhoneStateListener {
        private WeakReference<BaseLockScreenActivity> activityRef = null;

        private PhoneCallListener(BaseLockScreenActivity activity) {
            activityRef = new WeakReference<BaseLockScreenActivity>(activity);
        }

        private void clearActivityRef() {
            if (activityRef != null) {
                activityRef.clear();
            }
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    // 无任何状态时
                    DDLog.d(TAG, "PhoneStateListener idle");
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    // 接听电话时
                    DDLog.d(TAG, "PhoneStateListener offhook");
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    // 电话进来时
                    DDLog.d(TAG, "PhoneStateListener ringing");
                    if (activityRef != null && activityRef.get() != null) {
                        activityRef.get().closeLockActivity();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Inner receiver so it can call closeLockActivity and onActionReceived on its activity.
     * Close-system-dialogs always returns here and finishes only for reason homekey, so recentapps
     * is ignored. User-present finishes only when LockScreenHelper reports a secure keyguard, and
     * every other non-empty action goes to onActionReceived.
     */
    private class LockScreenReceiver2 extends BroadcastReceiver {
        @Override
        public void onReceive(android.content.Context context, android.content.Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                // 按下home键时退出
                String reason = intent.getStringExtra(EXTRA_REASON);
                if (reason != null) {
                    if (reason.equals(VALUE_HOME_KEY)) {
                        closeLockActivity();
                        return;
                    }
                }
                return;
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                if (LockScreenHelper.isKeyguardSecure(BaseLockScreenActivity.this)) {
                    closeLockActivity();
                }
                return;
            }

            if (!TextUtils.isEmpty(action)) {
                onActionReceived(action, intent);
            }
        }
    }
}
