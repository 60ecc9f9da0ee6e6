// Stand-in for Banner 1.x (not served by any registry here): click on a banner page.
package com.youth.banner.listener;

public interface OnBannerListener {
    /** position is the index in the list given to setImages/update. */
    void OnBannerClick(int position);
}
