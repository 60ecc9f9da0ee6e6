/*
 * Implements the component's video service contract by returning a new YkChannelFragment on each
 * getFragment call, so callers never share one instance.
 */
package com.soldaren.youku;

import androidx.fragment.app.Fragment;

import com.melnodex.componentbase.youkuvideo.service.IYoukuVideoService;
import com.soldaren.youku.ui.YkChannelFragment;

public class YoukuVideoService
        implements IYoukuVideoService {
    @Override
    public Fragment getFragment() {
        return YkChannelFragment.newInstance();
    }
}
