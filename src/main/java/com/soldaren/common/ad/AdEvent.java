/*
 * Sends ad-related analytics events through StatisticsHelper using the application context, so
 * these static methods need no Context from the caller. Each method maps to one private event ID
 * constant. Only the dex-load method attaches parameters, which it builds as a string map.
 */
package com.soldaren.common.ad;

import com.soldaren.common.BaseApplication;
import com.soldaren.common.statistics.StatisticsHelper;

import java.util.HashMap;

/**
 * 广告相关的事件
 * 方法名和EventID按照下面的写法对应起来，方便阅读。
 */
public class AdEvent {

    // 百度广告请求
    private static final String requestBaiduAdEvent = "EVENT_REQUEST_BAIDU_AD";
    // 百度广告请求成功
    private static final String requestBaiduAdSuccessEvent = "EVENT_REQUEST_BAIDU_AD_SUCCESS";
    // 百度广告请求失败
    private static final String requestBaiduAdFailedEvent = "EVENT_REQUEST_BAIDU_AD_FAILED";
    // 百度广告返回无效
    private static final String requestBaiduAdInvalidEvent = "EVENT_REQUEST_BAIDU_AD_INVALID";

    // 加载广告dex文件
    private static final String loadDuoAdDexEvent = "EVENT_LOAD_DUO_AD_DEX";


    /**
     * Keys of the string map attached to the dex-load event.
     */
    private static final String typeKey = "type";
    private static final String resKey = "res";
    private static final String errcodeKey = "errcode";


    /**
     * 广告dex加载事件
     * @param type 广告类型
     * @param res 加载结果
     * @param errcode 错误码
     */
    public static void logLoadDuoAdDex(String type, String res, int errcode) {
        HashMap<String, String> map = new HashMap<>();

        map.put(typeKey, type);
        map.put(resKey, res);
        // The map holds only strings, so the numeric error code is converted; an errcode of -1 is
        // sent as "-1".
        map.put(errcodeKey, String.valueOf(errcode));
        StatisticsHelper.onEvent(BaseApplication.getContext(), loadDuoAdDexEvent, map);
    }

    /**
     * 请求百度广告事件
     */
    public static void logRequestBaiduAd() {
        // The request, success, failed and invalid methods send bare events with no parameter map.
        StatisticsHelper.onEvent(BaseApplication.getContext(), requestBaiduAdEvent);
    }

    public static void logRequestBaiduAdFailed() {
        StatisticsHelper.onEvent(BaseApplication.getContext(), requestBaiduAdFailedEvent);
    }

    public static void logRequestBaiduAdInvalid() {
        StatisticsHelper.onEvent(BaseApplication.getContext(), requestBaiduAdInvalidEvent);
    }

    public static void logRequestBaiduAdSuccess() {
        StatisticsHelper.onEvent(BaseApplication.getContext(), requestBaiduAdSuccessEvent);
    }
}
