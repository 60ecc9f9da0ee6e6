/*
 * Stand-in for the Qihoo-360 block SDK: the data-file update switch and schedule.
 */
package com.qihoo.blockdroid.sdk.i;

public interface IUpdate {
    void setAutoUpdate(boolean autoUpdate);

    boolean isAutoUpdate();

    boolean isUpdateOnlyByWifi();

    void setAutoUpdateInterval(long intervalMillis);

    long getAutoUpdateInterval();

    void doUpdate();
}
