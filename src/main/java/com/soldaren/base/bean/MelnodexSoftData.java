package com.soldaren.base.bean;

/**
 * One app of the family's app list (the "more apps" wall).
 */
public class MelnodexSoftData {
    public String mSoftName = "";
    public String mSoftIntro = "";
    public String mSoftURL = "";
    public String mPicURL = "";

    public MelnodexSoftData() {
    }
}
