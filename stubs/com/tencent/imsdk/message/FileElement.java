// Stand-in for the Tencent IM SDK message classes (not served here: imsdk 5.1.62 has no com.tencent.imsdk.message): a file element; the download fields are filled by reflection, so their names matter.
package com.tencent.imsdk.message;

public class FileElement extends MessageBaseElement {
    private String fileName;
    private String fileDownloadUrl;
    private String fileUUID;
    private int fileSize;
    private int fileDownloadFlag;

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
