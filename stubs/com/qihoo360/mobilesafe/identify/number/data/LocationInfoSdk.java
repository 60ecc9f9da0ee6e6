/*
 * Stand-in for the Qihoo-360 block SDK: where a number is registered.
 */
package com.qihoo360.mobilesafe.identify.number.data;

public class LocationInfoSdk {
    public String province;
    public String city;
    public String carrier;
    public String areaCode;

    public LocationInfoSdk(String province, String city, String carrier, String areaCode) {
        this.province = province;
        this.city = city;
        this.carrier = carrier;
        this.areaCode = areaCode;
    }
}
