/*
 * Static facade for statistics. Each method lazily gets the single backend and forwards the call
 * to it. Page start and end are also written to the debug log, and event attribute maps are first
 * copied through escapeReservedKeys. getConfigParams answers from a fixed local table and never
 * calls the backend.
 */
package com.soldaren.common.statistics;

import android.content.Context;

import com.soldaren.common.log.DDLog;

import java.util.HashMap;
import java.util.Map;

// 统计功能外观类
public class StatisticsHelper {
    private static final String TAG = "StatisticsHelper";
    /**
     * Created on the first getBackend call; every use goes through that synchronized getter, so
     * concurrent first calls share one instance.
     */
    private static StatisticsAgent backend = null;  // 统计后端

    private static synchronized StatisticsAgent getBackend() {
        if (backend == null) {
            backend = new UmengStatisticsAgent();
        }
        return backend;
    }

    // 预初始化
    public static void preInit(Context context) {
        getBackend().preInit(context);
    }

    // 正式初始化
    public static void init(Context context, boolean debugMode) {
        // Each init overload sends the debug flag to the backend before forwarding the init call.
        setDebugMode(debugMode);
        getBackend().init(context);
    }

    public static void init(Context context, String pushSecret, boolean debugMode) {
        setDebugMode(debugMode);
        getBackend().init(context, pushSecret);
    }

    public static void init(Context context, String appKey, String channel, String pushSecret, boolean debugMode) {
        setDebugMode(debugMode);
        getBackend().init(context, appKey, channel, pushSecret);
    }

    // 启动一项页面统计
    public static void onPageStart(String pageName) {
        DDLog.d(TAG, pageName + "  onPageStart");
        getBackend().onPageStart(pageName);
    }

    // 结束一项页面统计
    public static void onPageEnd(String pageName) {
        DDLog.d(TAG, pageName + "  onPageEnd");
        getBackend().onPageEnd(pageName);
    }

    // 启动页面统计
    public static void onResume(Context context) {
        getBackend().onResume(context);
    }

    // 结束页面统计
    public static void onPause(Context context) {
        getBackend().onPause(context);
    }

    // 启用/禁用调试模式
    public static void setDebugMode(boolean isDebug) {
        getBackend().setDebugMode(isDebug);
    }

    // 记录一个统计事件
    // 用此方法可以记录一次性事件
    public static void onEvent(Context context, String eventId) {
        getBackend().onEvent(context, eventId);
    }

    // 记录一个统计事件
    // 用此方法记录一次性事件，并按照标签自动统计
    public static void onEvent(Context context, String eventId, String tag) {
        // A null tag is sent as an empty string.
        if (tag == null) {
            tag = "";   // 不能为null
        }
        getBackend().onEvent(context, eventId, tag);
    }

    // 记录一个统计事件
    // 用此方法记录一次性事件，并可以用attributes携带一些附加信息
    public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
        // Null attributes become an empty map, so the backend always receives a map.
        getBackend().onEvent(context, eventId, escapeReservedKeys(attributes));
    }

    // 记录一个统计事件，附带一个数值
    public static void onEventValue(
        Context context, String eventId, Map<String, String> attributes, int value){
        getBackend().onEventValue(context, eventId, escapeReservedKeys(attributes), value);
    }

    // 报告错误
    public static void reportError(Context context, String error) {
        getBackend().reportError(context, error);
    }

    // 报告错误
    public static void reportError(Context context, Throwable error) {
        getBackend().reportError(context, error);
    }

    // 杀进程的时候调用
    public static void onKillProcess(Context context) {
        getBackend().onKillProcess(context);
    }

    // 获取配置参数
    public static String getConfigParams(Context context, String key) {
        // Keys match case-insensitively. A null or unknown key falls through every branch and
        // returns null. Some values contain $name$-style markers that this method leaves as they
        // are.
        if ("second_base_url".equalsIgnoreCase(key)) {
            return "http://cdn.example";
        } else if ("bdimg_search_url".equalsIgnoreCase(key)) {
            return "http://image.baidu.com/i?tn=wiseala&ie=utf8&from=index&fmpage=search&pos=top&active=1&word=%s#!search";
        } else if ("upload_desc_hint_text".equalsIgnoreCase(key)) {
            return "写句话，更容易进热帖哦~";
        } else if ("test_url".equalsIgnoreCase(key)) {
            return "http://ringcdn.example/wallpaper/thumb/t_31500.jpg";
        } else if ("duo_ad_jar_url".equalsIgnoreCase(key)) {
            return "http://ads.example/jar/ad_0_10.jpg";
        } else if ("share_pic_title".equalsIgnoreCase(key)) {
            return "竟然还有$name$这样的好图";
        } else if ("share_pic_content".equalsIgnoreCase(key)) {
            return "我发现了一张美图“$name$”，点我设置成壁纸，很拉风哒";
        } else if ("share_album_title".equalsIgnoreCase(key)) {
            return "$name$";
        } else if ("share_album_content".equalsIgnoreCase(key)) {
            return "不好看算我输！高清套图“$name$”，全套$count$张。来自@示例应用";
        } else if ("share_post_title".equalsIgnoreCase(key)) {
            return "点开有惊喜 $name$";
        } else if ("share_post_content".equalsIgnoreCase(key)) {
            return "$uploader$发布了一个新动态。来自@示例应用";
        } else if ("share_video_title".equalsIgnoreCase(key)) {
            return "我分享的$name$，绝对好看！";
        } else if ("share_video_content".equalsIgnoreCase(key)) {
            return "这个$name$超好看，点我还能设置成桌面>>";
        } else if ("share_comment_title".equalsIgnoreCase(key)) {
            return "$username$又发了一条神评，快来围观";
        } else if ("share_comment_content".equalsIgnoreCase(key)) {
            return "$username$又发了一条神评，快来围观吧";
        } else if ("share_medal_title".equalsIgnoreCase(key)) {
            return "$name$";
        } else if ("share_medal_content".equalsIgnoreCase(key)) {
            return "$username$得到了一枚勋章，快来围观吧";
        }
        return null;
    }

    // 避免使用Umeng事件参数的一些保留名字，保留名字前加 "_"，并丢弃key或value为null的项
    private static HashMap<String, String> escapeReservedKeys(Map<String, String> params) {
        HashMap<String, String> ret = new HashMap<String, String>();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getValue() == null) {
                    // 不允许null
                    continue;
                }
                // The null-key check must come before the switch below, because switching on a
                // null String throws a NullPointerException.
                if (entry.getKey() == null) {
                    // 不允许null
                    continue;
                }
                String key = entry.getKey();
                switch (key) {
                    case "$!deeplink":
                        key = "_$!deeplink";
                        break;
                    case "du":
                        key = "_du";
                        break;
                    case "id":
                        key = "_id";
                        break;
                    case "ts":
                        key = "_ts";
                        break;
                    case "$stfl":
                        key = "_$stfl";
                        break;
                    case "$!link":
                        key = "_$!link";
                        break;
                    default:
                        break;
                }
                ret.put(key, entry.getValue());
            }
        }
        return ret;
    }
}
