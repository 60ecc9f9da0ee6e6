// Stand-in for the Tencent IM SDK message classes (not served here: imsdk 5.1.62 has no com.tencent.imsdk.message): an image element (original, large, thumbnail); filled by reflection, so the field names matter.
package com.tencent.imsdk.message;

public class ImageElement extends MessageBaseElement {
    private String UUID;
    private int imageFormat;

    private String originImageUUID;
    private int originImageHeight;
    private int originImageWidth;
    private int originImageFileSize;
    private String originImageUrl;

    private String largeImageUUID;
    private int largeImageHeight;
    private int largeImageWidth;
    private int largeImageFileSize;
    private String largeImageUrl;

    private String thumbImageUUID;
    private int thumbImageHeight;
    private int thumbImageWidth;
    private int thumbImageFileSize;
    private String thumbImageUrl;
}
