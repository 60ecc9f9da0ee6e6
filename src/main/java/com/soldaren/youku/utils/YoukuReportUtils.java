/*
 * Sends analytics through the data manager from AppDepend.Ins, queuing each request with a null
 * callback, so no response or failure is handled here. Integer-video reports go through postEvent
 * with an event name, a source tag and a content string. That string is empty for the click,
 * expose and visit helpers and JSON text for playback reports. String-id reports go through
 * reportEvent with a numeric code and the current time in seconds, and reportUrls fetches each
 * given URL.
 */
package com.soldaren.youku.utils;

import android.text.TextUtils;

import com.soldaren.youku.AppDepend;

import java.util.List;

public class YoukuReportUtils {
    /**
     * 上报广告点击数据
     */
    public static void reportAdClick(int vid, String from) {
        reportWithType(vid, "ad_click", from);
    }

    /**
     * 上报广告曝光数据
     */
    public static void reportAdExpose(int vid, String from) {
        reportWithType(vid, "ad_expose", from);
    }

    /**
     * 上报点击数据
     */
    public static void reportClick(int vid, String from) {
        reportWithType(vid, "click", from);
    }

    /**
     * 上报曝光数据
     */
    public static void reportExpose(int vid, String from) {
        reportWithType(vid, "expose", from);
    }

    /**
     * 上报访问数据
     */
    public static void reportVisit(int vid, String from) {
        reportWithType(vid, "visit", from);
    }

    /**
     * 上报连接列表
     */
    public static void reportUrls(List<String> urls) {
        // A null or empty list sends nothing; each URL becomes its own request.
        if (urls != null && urls.size() > 0) {
            for (String url : urls
                    ) {
                AppDepend.Ins.provideDataManager().fetchUrl(url)
                        .enqueue(null);
            }

        }
    }

    private static void reportEvent(String vid, String code) {
        // An empty or null id drops the event silently.
        if (TextUtils.isEmpty(vid)) {
            return;
        }
        // Milliseconds are divided down to whole Unix seconds.
        AppDepend.Ins.provideDataManager().reportEventData(vid, code, System.currentTimeMillis() / 1000)
                .enqueue(null);
    }

    private static void postEvent(int vid, String event, String from, String content) {
        AppDepend.Ins.provideDataManager().reportData(vid, event, from, content)
                .enqueue(null);
    }

    public static void reportEvent1002(String vid) {
        reportEvent(vid, "1002");
    }

    public static void reportEvent1003(String vid) {
        reportEvent(vid, "1003");
    }

    public static void reportEvent6(String vid) {
        reportEvent(vid, "6");
    }

    private static void reportWithType(int vid, String interactType, String from) {
        postEvent(vid, interactType, from, "");
    }


    public static void reportEvent1004(String vid) {
        reportEvent(vid, "1004");
    }

    public static void reportEvent1005(String id) {
        reportEvent(id, "1005");
    }

    /**
     * 上报播放进度
     */
    public static void reportPlayProgress(int voideoId, int duration, int currentPlayTime, String pid) {
        // Builds the JSON by hand, with every value quoted as a string and pid inserted as is. For
        // example, duration 60000, position 1500 and pid abc give
        // {"total":"60000","current":"1500","vid":"abc"}.
        String msg = new StringBuffer()
                .append("{")
                .append("\"total\":").append("\"").append(duration).append("\",")
                .append("\"current\":").append("\"").append(currentPlayTime).append("\",")
                .append("\"vid\":").append("\"").append(pid).append("\"")
                .append("}")
                .toString();
        postEvent(voideoId, "ts", "play_page", msg);
    }


    /**
     * 上报播放事件
     */
    public static void reportPlayVv(int voideoId, int duration, String pid) {
        // Same layout as the progress report, without the current field.
        String msg = new StringBuffer()
                .append("{")
                .append("\"total\":").append("\"").append(duration).append("\",")
                .append("\"vid\":").append("\"").append(pid).append("\"")
                .append("}")
                .toString();
        postEvent(voideoId, "vv", "play_page", msg);

    }

    /**
     * 上报播放页面访问事件
     */
    public static void reportPlayVisit(int voideoId) {
        reportWithType(voideoId, "visit", "play_page");
    }
}
