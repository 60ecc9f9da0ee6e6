/*
 * Stand-in for the Qihoo-360 block SDK: a user's mark on a number, to upload.
 */
package com.qihoo360.mobilesafe.identify.number.data;

public class UploadInfoSdk {
    public String number;
    public String type;
    public long time;
    public long duration;
    public int inoutType;
}
