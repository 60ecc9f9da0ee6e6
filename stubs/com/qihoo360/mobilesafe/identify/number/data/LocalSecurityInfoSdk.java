/*
 * Stand-in for the Qihoo-360 block SDK: the local attribution of a number (type and name).
 */
package com.qihoo360.mobilesafe.identify.number.data;

public class LocalSecurityInfoSdk {
    public int type;
    public String name;

    public LocalSecurityInfoSdk(int type, String name) {
        this.type = type;
        this.name = name;
    }
}
