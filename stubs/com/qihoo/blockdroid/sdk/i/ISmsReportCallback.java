/*
 * Stand-in for the Qihoo-360 block SDK: the result code of a message report (0 sent, below 0 not).
 */
package com.qihoo.blockdroid.sdk.i;

public interface ISmsReportCallback {
    void onFinished(int resultCode);
}
