/*
 * Stand-in for the Qihoo-360 block SDK: the avatar width to download with number info.
 */
package com.qihoo360.mobilesafe.identify.number;

public enum PhotoSize {
    SMALL(300), MIDDLE(400), LARGE(720);

    private final int size;

    PhotoSize(int size) {
        this.size = size;
    }

    public int getSize() {
        return size;
    }
}
