package com.soldaren.common.eventbus;

import android.os.Bundle;

/**
 * 事件信息：事件名和携带的数据
 */
public class EventInfo {
    private final String eventName;
    private final Bundle bundle;

    public EventInfo(String eventName, Bundle bundle) {
        this.eventName = eventName;
        this.bundle = bundle;
    }

    public String getEventName() {
        return eventName;
    }

    /** The data sent with the event, or null when the event was sent without any. */
    public Bundle getBundle() {
        return bundle;
    }

    @Override
    public String toString() {
        return "EventInfo{eventName=" + eventName + ", bundle=" + bundle + '}';
    }
}
