/*
 * Binds each media kind to one IMetadata implementation instance, created once when the enum
 * initializes and shared by every caller of getMetadataImpl.
 */
package com.soldaren.wallpaper.utils.metadata;

/**
 * 多媒体内容
 */
public enum DMetadata {
    IMAGE(new ImageMetadataImpl()),
    VIDEO(new VideoMetadataImpl());

    private IMetadata metadataImpl;

    DMetadata(IMetadata metadataImpl) {

        this.metadataImpl = metadataImpl;
    }

    public IMetadata getMetadataImpl() {
        return metadataImpl;
    }
}
