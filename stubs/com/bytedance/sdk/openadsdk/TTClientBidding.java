// Stand-in for the Pangle (bytedance) ad SDK (not served here): bidding results sent back for a loaded ad (none loads here).
package com.bytedance.sdk.openadsdk;

public interface TTClientBidding {
    void setPrice(Double price);

    void win(Double price);

    void loss(Double price, String reason, String winBidder);
}
