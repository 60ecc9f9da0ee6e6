/*
 * Stand-in for the Qihoo-360 block SDK: everything known about one number.
 */
package com.qihoo360.mobilesafe.identify.number.data;

import java.util.ArrayList;

public class NumberInfoSdk {
    public String number;
    public ArrayList<CloudMarkInfoSdk> markInfos;
    public PersonalInfoSdk personalInfo;
    public TradeInfoSdk tradeInfo;
    public LocationInfoSdk locationInfo;

    public NumberInfoSdk(String number, ArrayList<CloudMarkInfoSdk> markInfos, PersonalInfoSdk personalInfo,
                         TradeInfoSdk tradeInfo, LocationInfoSdk locationInfo) {
        this.number = number;
        this.markInfos = markInfos;
        this.personalInfo = personalInfo;
        this.tradeInfo = tradeInfo;
        this.locationInfo = locationInfo;
    }
}
