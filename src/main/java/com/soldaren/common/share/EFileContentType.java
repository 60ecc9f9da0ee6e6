package com.soldaren.common.share;

/**
 * What a local share carries; getType() is the MIME type given to the share Intent.
 */
public enum EFileContentType {
    TEXT("text/plain"),
    IMAGE("image/*"),
    AUDIO("audio/*"),
    VIDEO("video/*"),
    FILE("*/*");

    private final String type;

    EFileContentType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
