package com.melnodex.componentbase.youkuvideo.service;

import androidx.fragment.app.Fragment;

/**
 * What the Youku video module offers the app: its video page.
 */
public interface IYoukuVideoService {
    /** A new Youku video page, or null when the module is not there. */
    Fragment getFragment();

    default Fragment newYoukuVideoFragment() {
        return getFragment();
    }
}
