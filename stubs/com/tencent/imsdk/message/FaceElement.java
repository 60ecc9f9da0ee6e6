// Stand-in for the Tencent IM SDK message classes (not served here: imsdk 5.1.62 has no com.tencent.imsdk.message): an emoji (face) element.
package com.tencent.imsdk.message;

public class FaceElement extends MessageBaseElement {
    private int faceIndex;
    private byte[] faceData;

    public void setFaceIndex(int faceIndex) {
        this.faceIndex = faceIndex;
    }

    public void setFaceData(byte[] faceData) {
        this.faceData = faceData;
    }
}
