/*
 * Stand-in for the Qihoo-360 block SDK: a person's own card for a number.
 */
package com.qihoo360.mobilesafe.identify.number.data;

public class PersonalInfoSdk {
    public String imagePath;
    public String slogan;

    public PersonalInfoSdk(String imagePath, String slogan) {
        this.imagePath = imagePath;
        this.slogan = slogan;
    }
}
