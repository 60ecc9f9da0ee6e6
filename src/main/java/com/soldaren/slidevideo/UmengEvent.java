package com.soldaren.slidevideo;

import com.soldaren.common.statistics.BaseUmengEvent;
import com.soldaren.common.statistics.StatisticsHelper;

import java.util.HashMap;

/**
 * Statistics events of the slide video (pictures to video) module.
 */
public class UmengEvent extends BaseUmengEvent {
    private static final String EVENT_SLIDE_PREVIEW_CREATE = "EVENT_SLIDE_PREVIEW_CREATE";
    private static final String EVENT_SLIDE_PREVIEW_CLICK = "EVENT_SLIDE_PREVIEW_CLICK";
    private static final String EVENT_SLIDE_PREVIEW_STATUS = "EVENT_SLIDE_PREVIEW_STATUS";
    private static final String EVENT_SLIDE_PREVIEW_BACK = "EVENT_SLIDE_PREVIEW_BACK";
    private static final String EVENT_SLIDE_TOTAL_TIME_SELECT = "EVENT_SLIDE_TOTAL_TIME_SELECT";
    private static final String EVENT_SLIDE_RECORD_FINISH = "EVENT_SLIDE_RECORD_FINISH";
    private static final String EVENT_SLIDE_ENCODE_ERROR = "EVENT_SLIDE_ENCODE_ERROR";
    private static final String EVENT_SLIDE_ADD_MUSIC_PREPARE = "EVENT_SLIDE_ADD_MUSIC_PREPARE";

    private static void log(String eventId, String key, String value) {
        HashMap<String, String> map = new HashMap<>();
        map.put(key, value);
        StatisticsHelper.onEvent(getContext(), eventId, map);
    }

    public static void logSlidePreviewCreate(String fromPage, String fromName, int fromId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("from", String.valueOf(fromPage));
        map.put("from_name", String.valueOf(fromName));
        map.put("from_id", String.valueOf(fromId));
        StatisticsHelper.onEvent(getContext(), EVENT_SLIDE_PREVIEW_CREATE, map);
    }

    public static void logSlidePreviewClick(String name) {
        log(EVENT_SLIDE_PREVIEW_CLICK, "name", name);
    }

    public static void logSlidePreviewStatus(String status) {
        log(EVENT_SLIDE_PREVIEW_STATUS, "status", status);
    }

    /**
     * @param recordState whether the user left before, during or after recording
     */
    public static void logSlidePreviewBack(String fromPage, String recordState) {
        HashMap<String, String> map = new HashMap<>();
        map.put("from", String.valueOf(fromPage));
        map.put("state", recordState);
        StatisticsHelper.onEvent(getContext(), EVENT_SLIDE_PREVIEW_BACK, map);
    }

    /**
     * @param time per picture, in ms
     */
    public static void logSlidePreviewTotalTimeSelect(int time) {
        log(EVENT_SLIDE_TOTAL_TIME_SELECT, "time", String.valueOf(time));
    }

    public static void logSlidePreviewRecordFinish(String fromPage, int picCount, int allTime, String resolution, String musicUrl) {
        HashMap<String, String> map = new HashMap<>();
        map.put("from", String.valueOf(fromPage));
        map.put("pic_count", String.valueOf(picCount));
        map.put("all_time", String.valueOf(allTime));
        map.put("resolution", String.valueOf(resolution));
        map.put("music", String.valueOf(musicUrl));
        StatisticsHelper.onEvent(getContext(), EVENT_SLIDE_RECORD_FINISH, map);
    }

    public static void logSlidePreviewEncodeError(int errorCode) {
        log(EVENT_SLIDE_ENCODE_ERROR, "error", String.valueOf(errorCode));
    }

    /**
     * @param state "prepare" when the music file could be read, else "not prepare"
     */
    public static void logSlideAddMusicPrepare(String state) {
        log(EVENT_SLIDE_ADD_MUSIC_PREPARE, "state", state);
    }
}
