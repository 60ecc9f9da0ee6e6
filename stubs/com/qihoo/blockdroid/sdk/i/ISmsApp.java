/*
 * Stand-in for the Qihoo-360 block SDK: the SMS identification interface.
 */
package com.qihoo.blockdroid.sdk.i;

import com.qihoo360.mobilesafe.identify.message.data.MessageSdkInfo;
import com.qihoo360.mobilesafe.identify.message.data.MessageSdkResult;

import java.util.List;

public interface ISmsApp {
    /** Local rules, then the cloud; waits at most timeoutMillis. */
    MessageSdkResult query(MessageSdkInfo info, long timeoutMillis) throws Exception;

    /** Local rules only. */
    MessageSdkResult queryLocal(MessageSdkInfo info, long timeoutMillis) throws Exception;

    void reportMsg(List<MessageSdkInfo> messages, ISmsReportCallback callback) throws Exception;
}
