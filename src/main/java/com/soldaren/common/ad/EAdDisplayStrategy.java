package com.soldaren.common.ad;

/**
 * NORMAL is the baseline; the other two shift how many ads appear.
 */
public enum EAdDisplayStrategy {
    /* 默认 */
    NORMAL,
    /* 展示更多广告 */
    MORE_DISPLAY,
    /* 展示更少广告 */
    LESS_DISPLAY
}
