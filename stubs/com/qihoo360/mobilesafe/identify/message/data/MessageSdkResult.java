/*
 * Stand-in for the Qihoo-360 block SDK: verdict on one SMS. riskLevel and subScore come from the
 * cloud (-1 when it did not answer); mode is the SDK's decision, 0 or 1 meaning not spam.
 */
package com.qihoo360.mobilesafe.identify.message.data;

public class MessageSdkResult {
    public int riskLevel = -1;
    public int subScore = -1;
    public int mode;

    public MessageSdkResult() {
    }

    public MessageSdkResult(int riskLevel, int subScore, int mode) {
        this.riskLevel = riskLevel;
        this.subScore = subScore;
        this.mode = mode;
    }
}
