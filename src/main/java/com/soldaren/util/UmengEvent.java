package com.soldaren.util;

import com.soldaren.App;
import com.soldaren.common.statistics.StatisticsHelper;

import java.util.HashMap;

/**
 * Statistics events of the ring-back tone (彩铃) flows.
 */
public final class UmengEvent {
    private UmengEvent() {
    }

    /**
     * @param carrier "cm", "ct" or "cu"
     * @param result  "success" or "failed"
     */
    public static void logSetColorRingtoneResult(String carrier, String result) {
        log("SET_COLOR_RINGTONE_RESULT", carrier, result);
    }

    public static void logOpenColorRingtoneVipResult(String carrier, String result) {
        log("OPEN_COLOR_RINGTONE_VIP_RESULT", carrier, result);
    }

    private static void log(String event, String carrier, String result) {
        HashMap<String, String> map = new HashMap<>();
        map.put("carrier", carrier);
        map.put("result", result);
        map.put("carrier_result", carrier + "_" + result);
        StatisticsHelper.onEvent(App.getContext(), event, map);
    }
}
