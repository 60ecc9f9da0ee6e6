/*
 * Stand-in for the Qihoo-360 block SDK (identify.number.data): one cloud mark of a number, e.g.
 * markType "骚扰电话" marked by markCount users.
 */
package com.qihoo360.mobilesafe.identify.number.data;

public class CloudMarkInfoSdk {
    public String markType;
    public int markCount;
    public String markSource;

    public CloudMarkInfoSdk(String markType, int markCount, String markSource) {
        this.markType = markType;
        this.markCount = markCount;
        this.markSource = markSource;
    }
}
