package com.soldaren.common.ad;

/**
 * How a list's native ad is laid out: a full row (FULLLINE) or one block in the grid (PICBLOCK).
 */
public enum EAdStyle {
    FULLLINE,
    PICBLOCK
}
