/*
 * Stand-in for the Qihoo-360 block SDK: the business a number belongs to.
 */
package com.qihoo360.mobilesafe.identify.number.data;

public class TradeInfoSdk {
    public String name;
    public String logoPath;
    public String description;

    public TradeInfoSdk(String name, String logoPath, String description) {
        this.name = name;
        this.logoPath = logoPath;
        this.description = description;
    }
}
