// Stand-in for the Tencent IM SDK message classes (not served here: imsdk 5.1.62 has no com.tencent.imsdk.message): a voice element; the download fields are filled by reflection, so their names matter.
package com.tencent.imsdk.message;

public class SoundElement extends MessageBaseElement {
    private int soundFileSize;
    private int soundDuration;
    private int soundDownloadFlag;
    private String soundUUID;
    private String soundDownloadUrl;

    public void setSoundFileSize(int soundFileSize) {
        this.soundFileSize = soundFileSize;
    }

    public void setSoundDuration(int soundDuration) {
        this.soundDuration = soundDuration;
    }
}
