/*
 * Declares the operations of a ring-back web SDK wrapper: initialization and default-ring queries
 * reported through a RequestHandler, opening the order, management and membership pages, handing
 * its WebView to an Activity, and teardown, with isInited and reset for checking and clearing its
 * state.
 */
package com.soldaren.util.cmcc;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.soldaren.base.bean.RingData;
import com.soldaren.util.cailing.RequestHandler;

public interface IChinaMobileUtils {
    // 彩铃SDK初始化
    void initWebSDK(RequestHandler requestHandler, String numId, boolean isFinish);

    // 查询回铃数据
    void queryDefaultRingByApp(RequestHandler requestHandler);

    // 取得默认回铃信息
    RingData getDefaultRing();

    // 去订购回铃页面
    void toOrderRingView(Context context, @NonNull RingData ring, @NonNull String extraData);

    // 不管是否已经初始化，都尝试一次初始化并订阅。
    void toInitAndOrderRingView(Context context, String phone, @NonNull RingData ring, String from);

    // 去管理已订购回铃页面
    void toRingManagerView();

    // 进入开通会员页面
    void toOpenVipView();

    // 取彩铃SDK的WebView
    WebView getWebView(Activity activity);

    // 销毁彩铃SDK
    void destroy();

    void reset();

    boolean isInited();
}
