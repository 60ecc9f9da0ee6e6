/*
 * Turns ad event tags into analytics events and forwards them through DDAdSdk.Ins.sendUMLog.
 * Subclasses fill the shared static sAdLogMap from addAdLog, which the constructor calls. So at
 * least one subclass instance must exist before the static send methods can emit anything. Tags
 * without a mapped, non-empty event name are dropped silently.
 */
package com.soldaren.common.ad;

import android.text.TextUtils;
import com.soldaren.common.log.DDLog;

import java.util.HashMap;

public abstract class AdLog {
    private static final String TAG = "AdLog";
    /**
     * Static and shared by every subclass, so a later instance adds to or overwrites earlier
     * entries for the same tag.
     */
    protected static final HashMap<Integer, String> sAdLogMap = new HashMap<>();

    public AdLog() {
        addAdLog();
    }

    protected abstract void addAdLog();

    public static void sendLog(String posName, EAdSource adSource, String requestId, int adEventTag, boolean isFail) {
        if (TextUtils.isEmpty(posName) || adSource == null || TextUtils.isEmpty(requestId)) {
            return;
        }
        String event = sAdLogMap.get(adEventTag);
        if (TextUtils.isEmpty(event)) return;

        HashMap<String, String> map = new HashMap<>();
        String src = adSource.getSource();
        String key = isFail ? "_fail" : "";
        // The key is the source code, the request ID and an optional fail suffix. For example,
        // TOUTIAO with request r1 that failed gives the key tt_r1_fail, mapped to the position
        // name.
        map.put(src + "_" + requestId + key, posName);
        DDAdSdk.Ins.sendUMLog(event, map);
        DDLog.d(TAG, adSource.getSource() + "_" + adEventTag + "_" + requestId + ": " + posName);
    }

    public static void sendShowLog(EAdSource adSource, String name, int adEventTag) {
        if (adSource == null || TextUtils.isEmpty(name)) {
            return;
        }
        String event = sAdLogMap.get(adEventTag);
        if (TextUtils.isEmpty(event)) return;

        HashMap<String, String> map = new HashMap<>();
        String src = adSource.getSource();
        map.put("show_percent", src + "_" + name);
        DDAdSdk.Ins.sendUMLog(event, map);
    }

    public static void sendShowStatus(int adEventTag, String name) {
        String event = sAdLogMap.get(adEventTag);
        if (TextUtils.isEmpty(event)) return;

        HashMap<String, String> map = new HashMap<>();
        map.put("show_status", name);
        DDAdSdk.Ins.sendUMLog(event, map);
        DDLog.d(TAG, "eventId: " + event + " name: " + name);
    }
}
