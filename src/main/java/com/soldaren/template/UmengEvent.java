package com.soldaren.template;

import com.soldaren.common.statistics.BaseUmengEvent;
import com.soldaren.common.statistics.StatisticsHelper;

import java.util.HashMap;

/**
 * Statistics events of the template module: so download, template download, record and edit.
 */
public class UmengEvent extends BaseUmengEvent {
    private static final String EVENT_AETEMP_SO_DOWNLOAD = "EVENT_AETEMP_SO_DOWNLOAD";
    private static final String EVENT_AETEMP_DOWNLOAD = "EVENT_AETEMP_DOWNLOAD";
    private static final String EVENT_AETEMP_RECORD = "EVENT_AETEMP_RECORD";
    private static final String EVENT_VIDEO_EDIT = "EVENT_VIDEO_EDIT";
    private static final String EVENT_AETEMP_MUSIC_PREPARE = "EVENT_AETEMP_MUSIC_PREPARE";

    private static final String PARAM_STATE = "state";
    private static final String PARAM_ID = "id";
    private static final String PARAM_ERROR = "error";

    private static void log(String eventId, String state, int id, String error) {
        HashMap<String, String> map = new HashMap<>();
        map.put(PARAM_STATE, state);
        map.put(PARAM_ID, String.valueOf(id));
        if (error != null) {
            map.put(PARAM_ERROR, error);
        }
        StatisticsHelper.onEvent(getContext(), eventId, map);
    }

    /**
     * @param state     download_start, download_failed, download_success, unzip_start...
     * @param failMsg   download failure message, or null
     * @param unzipMsg  unzip failure message, or null
     */
    public static void logAETempSoDownload(String state, String failMsg, String unzipMsg) {
        HashMap<String, String> map = new HashMap<>();
        map.put(PARAM_STATE, state);
        if (failMsg != null) {
            map.put(PARAM_ERROR, failMsg);
        } else if (unzipMsg != null) {
            map.put(PARAM_ERROR, unzipMsg);
        }
        StatisticsHelper.onEvent(getContext(), EVENT_AETEMP_SO_DOWNLOAD, map);
    }

    public static void logAETempDownloadStart(int templateId) {
        log(EVENT_AETEMP_DOWNLOAD, "start", templateId, null);
    }

    public static void logAETempDownloadFinish(int templateId) {
        log(EVENT_AETEMP_DOWNLOAD, "finish", templateId, null);
    }

    public static void logAETempDownloadError(int templateId, String error) {
        log(EVENT_AETEMP_DOWNLOAD, "error", templateId, error);
    }

    public static void logAETempRecordStart(int templateId) {
        log(EVENT_AETEMP_RECORD, "start", templateId, null);
    }

    public static void logAETempRecordFinish(int templateId) {
        log(EVENT_AETEMP_RECORD, "finish", templateId, null);
    }

    public static void logAETempRecordError(int templateId, String error) {
        log(EVENT_AETEMP_RECORD, "error", templateId, error);
    }

    public static void logVideoEditStart(int videoId) {
        log(EVENT_VIDEO_EDIT, "start", videoId, null);
    }

    public static void logVideoEditFinish(int videoId) {
        log(EVENT_VIDEO_EDIT, "finish", videoId, null);
    }

    public static void logVideoEditError(int videoId, String error) {
        log(EVENT_VIDEO_EDIT, "error", videoId, error);
    }

    /**
     * @param state "prepare" when the music file could be read, else "not prepare"
     */
    public static void logAeTempMusicPrepare(String state) {
        HashMap<String, String> map = new HashMap<>();
        map.put(PARAM_STATE, state);
        StatisticsHelper.onEvent(getContext(), EVENT_AETEMP_MUSIC_PREPARE, map);
    }
}
