package com.soldaren.common.ad;

/**
 * What a native ad shows: one image, a group of images, or a video.
 */
public enum EAdDataType {
    IMAGE,
    GROUP_IMAGE,
    VIDEO
}
