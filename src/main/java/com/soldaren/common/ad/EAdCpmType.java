package com.soldaren.common.ad;

/**
 * AdData.isBidding() and isMultiStep() test against these values.
 */
public enum EAdCpmType {
    // general ad
    NORMAL,
    // bidding ad
    BIDDING,
    // multi-step ad request
    MULTISTAGE
}
