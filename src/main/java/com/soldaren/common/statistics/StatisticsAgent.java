/*
 * Contract for a statistics backend. StatisticsHelper sends every call through one implementation
 * of it, which is UmengStatisticsAgent. The interface is package-private, so backends must live in
 * this package.
 */
package com.soldaren.common.statistics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

// 统计事件后端
interface StatisticsAgent {
    void preInit(Context context);
    void init(Context context);
    void init(Context context, String pushSecret);
    /**
     * The shorter init overloads in UmengStatisticsAgent pass null for the arguments they lack.
     */
    void init(Context context, String appKey, String channel, String pushSecret);
    void onPageStart(String pageName);
    void onPageEnd(String pageName);
    void onResume(Context context);
    void onPause(Context context);
    void setDebugMode(boolean isDebug);
    void onEvent(Context context, String eventId);
    void onEvent(Context context, String eventId, String tag);
    /**
     * StatisticsHelper passes the HashMap made by escapeReservedKeys here and to onEventValue.
     */
    void onEvent(Context context, String eventId, HashMap<String, String> attributes);
    void onEventValue(Context context, String eventId, Map<String, String> attributes, int value);
    void reportError(Context context, String error);
    void reportError(Context context, Throwable error);
    void onKillProcess(Context context);
}
