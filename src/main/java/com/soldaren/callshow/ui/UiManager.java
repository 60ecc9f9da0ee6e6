/*
 * Drives the call-show overlay for an incoming call as a single shared instance. show() reads
 * global and per-number settings, builds a CallShowView from the content, info and button layouts
 * they name, and posts the window display 150 ms later; it also starts the flashlight when the
 * settings allow. As button listener it answers or rejects through the interact package and closes
 * the window. callDismiss() and releaseUi() tear down flashlight and window, the latter also
 * dropping the cached window and view so the next show rebuilds them.
 */
package com.soldaren.callshow.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;

import androidx.annotation.NonNull;

import com.soldaren.callshow.FlashLightCompat;
import com.soldaren.callshow.model.CallShowInfo;

/**
 * File: UiManager
 * Description: 来电秀 UI 显示和管理类
 */

public final class UiManager implements BasePhoneButtonLayout.PhoneButtonListener, CallShowView.CloseListener {
    private static final String TAG = "UiManager";

    private WindowCompat windowCompat;
    private CallShowView callShowView;
    private Handler handler;
    /**
     * Pending task that shows the window; kept so dismissWindow and a later show can cancel it
     * before it runs.
     */
    private Runnable dismissRunnable;
    private FlashLightCompat flashLight;

    private UiManager() {
        handler = new Handler(Looper.getMainLooper());
    }

    private static class InstanceHolder {
        /**
         * Holder idiom: the instance is created on the first getInstance call.
         */
        @SuppressLint("StaticFieldLeak")
        private static UiManager INSTANCE = new UiManager();
    }

    public static UiManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private void dismissWindow() {
        if (dismissRunnable != null) {
            // Cancelling first keeps a queued show from reopening the window right after it is
            // closed.
            handler.removeCallbacks(dismissRunnable);
        }
        if (windowCompat != null && windowCompat.isShowing()) {
            windowCompat.dismiss();
        }
    }

    private void releaseFlashLight() {
        if (flashLight != null) {
            flashLight.release();
            flashLight = null;
        }
    }
    
    @Override
    public void onAccept(Context context) {
        com.soldaren.callshow.interact.PhoneUtil.accept(context);
        dismissWindow();
    }

    @Override
    public void onClickCloseButton() {
        dismissWindow();
    }

    @Override
    public void onReject(Context context) {
        boolean rejectResult = com.soldaren.callshow.interact.PhoneUtil.reject(context);
        // The window is closed here only when rejection failed; after a successful reject it stays
        // until callDismiss or another dismiss runs.
        if (!rejectResult) {
            dismissWindow();
        }
    }

    private int getWindowFlags() {
        int flags;
        // Picks one of two fixed flag sets depending on whether the device runs KitKat or newer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            flags = 220726152;
        } else {
            flags = 19432840;
        }
        return flags;
    }

    private CallShowInfo obtainCallShowInfo(@NonNull Context context, String phoneNumber, int callState) {
        CallShowInfo globalSettings = ContactLookup.getGlobalSettings(context);
        CallShowInfo personalSettings = ContactLookup.getPersonalSettings(context, phoneNumber);
        Log.d(TAG, "obtainCallShowInfoIfEnable: " + globalSettings + " , personal - " + personalSettings);

        // No settings at all means no call show.
        if (globalSettings == null && personalSettings == null) {
            return null;
        }
        // Either settings object being disabled vetoes the display, so a disabled global setting
        // also hides personal shows.
        if (globalSettings != null && !globalSettings.isEnable()) {
            return null;
        }
        if (personalSettings != null && !personalSettings.isEnable()) {
            return null;
        }

        // The flashlight may start here even when setCallShowViews later returns false for a
        // missing content view.
        updateFlashState(context, globalSettings, personalSettings);
        CallShowInfo callShowInfo;
        // Personal settings win when present; global settings get the number set so the info view
        // can show it via getPhone.
        if (personalSettings == null) {
            globalSettings.setPhone(phoneNumber);
            callShowInfo = globalSettings;
        } else {
            callShowInfo = personalSettings;
        }
        return callShowInfo;
    }

    private void ensureCallShowView(@NonNull Context context) {
        if (callShowView == null) {
            callShowView = new CallShowView(context);
            callShowView.setCloseListener(this);
        }
    }

    private boolean setupContentView(Context context, CallShowInfo info, int callState) {
        String contentName = info.getContentView(callState);
        String contentConfig = info.getContentConfig(callState);
        // An empty name for this call state falls back to the layout configured for state 2,
        // together with its config.
        if (TextUtils.isEmpty(contentName)) {
            contentName = info.getContentView(2);
            contentConfig = info.getContentConfig(2);
        }
        
        // A null result fails the whole setup, since content has no default view.
        BaseCallShowLayout contentView = (BaseCallShowLayout) UiHelper.createView(context, contentName);
        if (contentView != null) {
            callShowView.setCallShowLayout(contentView);
            contentView.setUiConfig(contentConfig);
            return true;
        }
        return false;
    }

    private void setupInfoView(Context context, CallShowInfo info, int callState) {
        String infoName = info.getInfoView(callState);
        String infoConfig = info.getInfoConfig(callState);
        if (TextUtils.isEmpty(infoName)) {
            infoName = info.getInfoView(2);
            infoConfig = info.getInfoConfig(2);
        }
        
        BaseInfoLayout infoView = (BaseInfoLayout) UiHelper.createView(context, infoName);
        // Unlike content, a missing info view falls back to DefaultInfoView, which gets the number
        // but no config string.
        if (infoView == null) {
            infoView = new DefaultInfoView(context);
            infoView.setPhoneNumber(info.getPhone());
            callShowView.setInfoLayout(infoView);
        } else {
            infoView.setPhoneNumber(info.getPhone());
            callShowView.setInfoLayout(infoView);
            infoView.setUiConfig(infoConfig);
        }
    }

    private void setupButtonView(Context context, CallShowInfo info, int callState) {
        String buttonName = info.getButtonView(callState);
        String buttonConfig = info.getButtonConfig(callState);
        if (TextUtils.isEmpty(buttonName)) {
            buttonName = info.getButtonView(2);
            buttonConfig = info.getButtonConfig(2);
        }
        
        BasePhoneButtonLayout buttonLayout = (BasePhoneButtonLayout) UiHelper.createView(context, buttonName);
        // A missing button view falls back to PhoneBounceButton without config; the listener is
        // set in both branches so accept and reject reach this manager.
        if (buttonLayout == null) {
            buttonLayout = new PhoneBounceButton(context);
            callShowView.setPhoneButtonLayout(buttonLayout);
            buttonLayout.setPhoneButtonListener(this);
        } else {
            callShowView.setPhoneButtonLayout(buttonLayout);
            buttonLayout.setUiConfig(buttonConfig);
            buttonLayout.setPhoneButtonListener(this);
        }
    }

    private void ensureWindow(@NonNull Context context) {
        if (windowCompat == null) {
            // Created once and reused; the size is set only when both screen sides are known,
            // otherwise WindowCompat keeps WRAP_CONTENT.
            windowCompat = new WindowCompat(context)
                    .setGravity(Gravity.CENTER)
                    .setFlags(getWindowFlags());
            
            int smallerSide = UiHelper.getSmallerSide(context);
            int largerSide = UiHelper.getLargerSide(context);
            if (smallerSide > 0 && largerSide > 0) {
                windowCompat.setSize(smallerSide, largerSide);
            }
        }
    }

    private boolean setCallShowViews(@NonNull Context context, String phoneNumber, int callState) {
        // From Marshmallow on, drawing over other apps needs the overlay permission; without it
        // nothing is built.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
            return false;
        }
        
        CallShowInfo callShowInfo = obtainCallShowInfo(context, phoneNumber, callState);
        Log.d(TAG, "setCallShowViews: " + callShowInfo);
        if (callShowInfo == null) {
            return false;
        }

        ensureWindow(context);
        ensureCallShowView(context);

        // Info and buttons are set up only after the content layer succeeded.
        if (!setupContentView(context, callShowInfo, callState)) {
            return false;
        }
        setupInfoView(context, callShowInfo, callState);
        setupButtonView(context, callShowInfo, callState);
        return true;
    }

    private void startFlashLight(Context context) {
        // The guard keeps a second show from starting another flashlight while one is active.
        if (flashLight == null) {
            flashLight = new FlashLightCompat(context);
            flashLight.start();
        }
    }

    private void updateFlashState(@NonNull Context context, CallShowInfo globalSettings, CallShowInfo personalSettings) {
        // Global only: flash follows global. Both present: both must allow it. Personal only:
        // flash stays off.
        if (globalSettings != null && personalSettings == null) {
            if (globalSettings.isFlashEnable()) {
                startFlashLight(context);
            }
        } else if (personalSettings != null && globalSettings != null) {
            if (personalSettings.isFlashEnable() && globalSettings.isFlashEnable()) {
                startFlashLight(context);
            }
        }
    }

    /**
     * 展示来电秀 UI
     * 
     * @param context       ctx
     * @param phoneNumber   来电号码
     * @param callState     来电状态
     */
    public void show(@NonNull final Context context, final String phoneNumber, final int callState) {
        if (windowCompat != null && windowCompat.isShowing()) {
            // While the window is visible, a repeated call with state 2 is ignored; other states
            // rebuild the layers in the visible view without posting a new show.
            if (callState == 2) {
                return;
            }
            setCallShowViews(context, phoneNumber, callState);
            return;
        }

        boolean setDataSuccess = setCallShowViews(context, phoneNumber, callState);
        if (!setDataSuccess) {
            return;
        }
        
        if (windowCompat == null || callShowView == null) {
            return;
        }
        
        if (dismissRunnable != null) {
            handler.removeCallbacks(dismissRunnable);
        }
        
        // The show is delayed 150 ms and rechecks isShowing; a later show inside that gap removes
        // this task and posts its own.
        dismissRunnable = new Runnable() {
            @Override
            public void run() {
                if (windowCompat != null && !windowCompat.isShowing()) {
                    windowCompat.show(callShowView);
                }
            }
        };
        handler.postDelayed(dismissRunnable, 150);
    }

    /**
     * 来电结束，释放相关资源
     */
    public void callDismiss() {
        // Flashlight first, then window; the cached window and view are kept for reuse.
        releaseFlashLight();
        dismissWindow();
    }

    /**
     * 清除所有 ui 相关数据，释放资源
     */
    public void releaseUi() {
        dismissWindow();
        // Dropping the references makes ensureWindow and ensureCallShowView create new ones on the
        // next show.
        windowCompat = null;
        callShowView = null;
        releaseFlashLight();
    }
}
