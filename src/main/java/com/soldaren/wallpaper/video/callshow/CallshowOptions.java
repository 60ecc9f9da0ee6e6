package com.soldaren.wallpaper.video.callshow;

import java.util.ArrayList;

/**
 * What the user chose when setting a call show: the SIM slot (0, 1, or 2 for both), whether the
 * video's sound also becomes the ringtone (ring type 1 yes, 2 no), and the contacts it is for
 * (empty or null: everyone).
 */
public class CallshowOptions {
    private int slot = 2;
    private int ringType = 1;
    private ArrayList<SimpleContact> contactList;

    public int getSlot() {
        return slot;
    }

    public void setSlot(int slot) {
        this.slot = slot;
    }

    public int getRingType() {
        return ringType;
    }

    public void setRingType(int ringType) {
        this.ringType = ringType;
    }

    public ArrayList<SimpleContact> getContactList() {
        return contactList;
    }

    public void setContactList(ArrayList<SimpleContact> contactList) {
        this.contactList = contactList;
    }
}
