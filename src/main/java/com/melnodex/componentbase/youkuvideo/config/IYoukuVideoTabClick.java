package com.melnodex.componentbase.youkuvideo.config;

/**
 * A Youku video page told that its tab was tapped; reClick (tapped again while showing) does the
 * same unless the page handles it itself.
 */
public interface IYoukuVideoTabClick {
    void onTabClick();

    default void reClick() {
        onTabClick();
    }
}
