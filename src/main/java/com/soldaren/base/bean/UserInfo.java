package com.soldaren.base.bean;

/**
 * The ringtone module's user: login state, phone number, and VIP / 彩铃 service state.
 */
public class UserInfo {
    /** loginStatus: never logged in. */
    public static final int LOGIN_STATUS_NONE = 0;
    /** loginStatus: logged in. */
    public static final int LOGIN_STATUS_LOGIN = 1;
    /** loginStatus: logged out. */
    public static final int LOGIN_STATUS_LOGOUT = 2;

    private String uid = "";
    private String userName = "";
    private String headPic = "";
    private String phoneNum = "";
    private int loginType;
    private int loginStatus = LOGIN_STATUS_NONE;
    /** 0: not a VIP; otherwise the kind of VIP. */
    private int vipType;
    /** 0: no 彩铃 service; otherwise the kind of service. */
    private int cailingType;

    public UserInfo() {
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getHeadPic() {
        return headPic;
    }

    public void setHeadPic(String headPic) {
        this.headPic = headPic;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public int getLoginStatus() {
        return loginStatus;
    }

    public void setLoginStatus(int loginStatus) {
        this.loginStatus = loginStatus;
    }

    public int getVipType() {
        return vipType;
    }

    public void setVipType(int vipType) {
        this.vipType = vipType;
    }

    public int getCailingType() {
        return cailingType;
    }

    public void setCailingType(int cailingType) {
        this.cailingType = cailingType;
    }

    public boolean isLogin() {
        return loginStatus == LOGIN_STATUS_LOGIN;
    }

    public boolean isVip() {
        return vipType != 0;
    }

    public boolean isCailingUser() {
        return cailingType != 0;
    }
}
