// Stand-in for the Tencent IM SDK message classes (not served here: imsdk 5.1.62 has no com.tencent.imsdk.message): a video element with its snapshot; filled mostly by reflection, so the field names matter.
package com.tencent.imsdk.message;

public class VideoElement extends MessageBaseElement {
    private int snapshotDownloadFlag;
    private int snapshotHeight;
    private int snapshotWidth;
    private int snapshotFileSize;
    private String snapshotUUID;
    private String snapshotDownloadUrl;

    private int videoDownloadFlag;
    private int videoDuration;
    private int videoFileSize;
    private String videoUUID;
    private String videoDownloadUrl;

    public void setVideoDuration(int videoDuration) {
        this.videoDuration = videoDuration;
    }
}
