package com.tencent.qcloud.tim.uikit;

import android.content.Context;

import com.soldaren.component.chat.App;
import com.tencent.imsdk.local.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMSDKListener;
import com.tencent.qcloud.tim.uikit.base.IMEventListener;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.config.TUIKitConfigs;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationManagerKit;
import com.tencent.qcloud.tim.uikit.utils.TUIKitLog;

import java.util.ArrayList;
import java.util.List;

/**
 * TUIKit 入口：初始化 IM、登录登出
 */
public class TUIKit {
    private static final String TAG = TUIKit.class.getSimpleName();

    /**
     * Listeners for messages that arrive from other accounts. The IM service here keeps one
     * account logged in at a time and nothing is pushed to it, so it reports none.
     */
    private static final List<IMEventListener> sIMEventListeners = new ArrayList<>();

    public static void init(Context context, int sdkAppID, TUIKitConfigs configs) {
        V2TIMManager.getInstance().initSDK(context, sdkAppID, configs.getSdkConfig(), new V2TIMSDKListener() {
            @Override
            public void onConnectSuccess() {
                TUIKitLog.i(TAG, "IM connected");
            }

            @Override
            public void onConnectFailed(int code, String error) {
                TUIKitLog.e(TAG, "IM connect failed, code = " + code + ", desc = " + error);
            }
        });
        ConversationManagerKit.getInstance().init();
    }

    public static void unInit() {
        ConversationManagerKit.getInstance().destroyConversation();
        V2TIMManager.getInstance().unInitSDK();
    }

    public static void login(String userid, String usersig, final IUIKitCallBack callback) {
        V2TIMManager.getInstance().login(userid, usersig, new V2TIMCallback() {
            @Override
            public void onError(int code, String desc) {
                callback.onError(TAG, code, desc);
            }

            @Override
            public void onSuccess() {
                callback.onSuccess(null);
            }
        });
    }

    public static void logout(final IUIKitCallBack callback) {
        V2TIMManager.getInstance().logout(new V2TIMCallback() {
            @Override
            public void onError(int code, String desc) {
                callback.onError(TAG, code, desc);
            }

            @Override
            public void onSuccess() {
                callback.onSuccess(null);
            }
        });
    }

    public static boolean isLogin() {
        return V2TIMManager.getInstance().getLoginStatus() == V2TIMManager.V2TIM_STATUS_LOGINED;
    }

    /**
     * True when logged in to IM; otherwise the app's login is asked for and false returned.
     */
    public static boolean checkLogin(Context context) {
        if (isLogin()) {
            return true;
        }
        App.getConfig().config().checkLogin(context);
        return false;
    }

    public static void addIMEventListener(IMEventListener listener) {
        if (listener != null && !sIMEventListeners.contains(listener)) {
            sIMEventListeners.add(listener);
        }
    }
}
