/*
 * Lists the four states of a slide preview: loading data, previewing, encoding and failed.
 */
package com.soldaren.wallpaper.slide;

public enum ESlidePreviewStatus {
    /**
     * 加载数据中
     */
    LOADING,
    /**
     * 预览中
     */
    PREVIEW,
    /**
     * 编码中
     */
    ENCODING,
    /**
     * 失败
     */
    FAILED
}
