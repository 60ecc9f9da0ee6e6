package com.soldaren.common.statistics;

import android.content.Context;

import com.soldaren.common.BaseApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * Statistics events shared by all modules, sent through StatisticsHelper. The app's own events
 * are in its subclass (UmengEvent).
 */
public class BaseUmengEvent {
    private static final String EVENT_CLICK_LIST_ITEM = "EVENT_CLICK_LIST_ITEM";
    private static final String EVENT_CLICK_LIST_ITEM_PARAMS_NAME = "name";
    private static final String EVENT_PAGE_CREATE = "EVENT_PAGE_CREATE";
    private static final String EVENT_PAGE_CREATE_PARAMS_NAME = "name";
    private static final String EVENT_GLIDE_IMAGE_LOAD_ERROR = "EVENT_GLIDE_IMAGE_LOAD_ERROR";

    public static Context getContext() {
        return BaseApplication.getContext();
    }

    /** An item of the named list was clicked. */
    public static void logClickListItem(String listName) {
        HashMap<String, String> map = new HashMap<>();
        map.put(EVENT_CLICK_LIST_ITEM_PARAMS_NAME, listName);
        StatisticsHelper.onEvent(getContext(), EVENT_CLICK_LIST_ITEM, map);
    }

    /** A page with a @StatisticsPage name was shown for the first time. */
    public static void logPageCreate(String pageName) {
        HashMap<String, String> map = new HashMap<>();
        map.put(EVENT_PAGE_CREATE_PARAMS_NAME, pageName);
        StatisticsHelper.onEvent(getContext(), EVENT_PAGE_CREATE, map);
    }

    /** Image loads keep failing; the map holds the url and the message. */
    public static void logGlideImageLoadErrorAlways(Map<String, String> map) {
        StatisticsHelper.onEvent(getContext(), EVENT_GLIDE_IMAGE_LOAD_ERROR, map);
    }
}
