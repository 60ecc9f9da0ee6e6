// Stand-in for the Tencent IM SDK message classes (not served here: imsdk 5.1.62 has no com.tencent.imsdk.message): a custom (app-defined) element.
package com.tencent.imsdk.message;

public class CustomElement extends MessageBaseElement {
    private byte[] data;
    private byte[] extension;
    private byte[] sound;
    private String description;

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setExtension(byte[] extension) {
        this.extension = extension;
    }

    public void setSound(byte[] sound) {
        this.sound = sound;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
