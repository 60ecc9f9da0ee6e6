/*
 * Stand-in for the Qihoo-360 block SDK: one number to look up, with the call it came from.
 */
package com.qihoo360.mobilesafe.identify.number.data;

public class QueryNumSdk {
    public String number;
    public SimId simId;
    public int callType = -1;
    public long date = -1;
    public long during = -1;
    public int callLogType = -1;
    public String contactName;

    public enum SimId {
        SIMID1, SIMID2
    }
}
