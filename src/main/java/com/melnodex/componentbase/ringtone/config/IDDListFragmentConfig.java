package com.melnodex.componentbase.ringtone.config;

import android.app.Activity;

/**
 * What the ringtone module needs from the host app: where rings are kept, the host's login (the
 * ringtone module signs users in with their phone number) and which carriers' 彩铃 to offer.
 */
public interface IDDListFragmentConfig {

    /** Result of phoneLoginOrBind. */
    interface OnPhoneLoginOrBindListener {
        /** @param phone the phone number now bound to the host's user */
        void onSuccess(String phone);

        void onFailed();
    }

    /** Result of sendSmsCode. */
    interface OnSendSmsCodeListener {
        void onSuccess();

        void onFailed();
    }

    /** Directory of the ringtone module's files. */
    String getRingHomePath();

    /** Opens the install page of the standalone ringtone app. */
    void installRingToneApp();

    boolean isLogin();

    /** The logged-in user's phone number, "" if none is bound. */
    String getLoginPhone();

    boolean isShowCailing();

    /** 移动彩铃 */
    boolean isShowCMCailing();

    /** 电信彩铃 */
    boolean isShowCTCailing();

    /** 联通彩铃 */
    boolean isShowCUCailing();

    /** Signs in with the phone number, or binds it to the user already signed in. */
    void phoneLoginOrBind(Activity activity, String phone, OnPhoneLoginOrBindListener listener);

    /** Sends an SMS verification message to the phone. */
    void sendSmsCode(String phone, String type, OnSendSmsCodeListener listener);
}
