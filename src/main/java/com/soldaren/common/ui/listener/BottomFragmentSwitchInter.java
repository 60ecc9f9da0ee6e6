package com.soldaren.common.ui.listener;

/**
 * A page of the bottom navigation: told when it is switched to (show), away from (hide), and when
 * its tab is tapped again while it is showing (reClick, e.g. to scroll to top and refresh).
 */
public interface BottomFragmentSwitchInter {
    void show();

    void hide();

    void reClick();
}
