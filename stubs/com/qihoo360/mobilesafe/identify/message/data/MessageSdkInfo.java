/*
 * Stand-in for the Qihoo-360 block SDK (identify.message.data): one SMS to check.
 */
package com.qihoo360.mobilesafe.identify.message.data;

public class MessageSdkInfo {
    public String number;
    public String content;
    public String serviceCenter;
    public int simId;
    public long date;
}
