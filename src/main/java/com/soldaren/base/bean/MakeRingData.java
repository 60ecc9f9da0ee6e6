package com.soldaren.base.bean;

/**
 * A ring the user made (recorded or cut) on the phone, kept at localPath; rid is set once it has
 * been uploaded.
 */
public class MakeRingData extends RingData {
    /** How it was made (recorded, cut from a song...). */
    public int makeType;
    /** When it was made, as shown. */
    public String makeDate = "";
    /** Upload state of the ring. */
    public int upload;
    /** Upload progress in percent. */
    public int percent;

    public MakeRingData() {
    }
}
