package com.soldaren.callshow.model;

import android.graphics.Bitmap;

/**
 * What the call-show window shows about the caller: contact name and photo, or the business and
 * mark the caller-ID library knows, with the number's location and carrier.
 */
public class ContactsInfo {
    private String phoneNumber;
    private String userName;
    private Bitmap userIcon;
    private Long contactId;
    private String mark;
    private String trade;
    private String phoneLocation;
    private String carrier;

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public Bitmap getUserIcon() {
        return userIcon;
    }

    public void setUserIcon(Bitmap userIcon) {
        this.userIcon = userIcon;
    }

    public void setContactId(Long contactId) {
        this.contactId = contactId;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public String getTrade() {
        return trade;
    }

    public void setTrade(String trade) {
        this.trade = trade;
    }

    public String getPhoneLocation() {
        return phoneLocation;
    }

    public void setPhoneLocation(String phoneLocation) {
        this.phoneLocation = phoneLocation;
    }

    public String getCarrier() {
        return carrier;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    /**
     * Frees the contact photo once the window no longer shows it.
     */
    public void release() {
        if (userIcon != null && !userIcon.isRecycled()) {
            userIcon.recycle();
        }
        userIcon = null;
    }
}
