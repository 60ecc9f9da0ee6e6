package com.soldaren.youku.ui;

import androidx.viewpager.widget.ViewPager;

import com.soldaren.youku.model.YoukuChannelData;
import com.soldaren.youku.utils.YoukuReportUtils;

/**
 * Reports a visit of each channel page the user turns to.
 */
class ChannelPageChangeListener implements ViewPager.OnPageChangeListener {
    private final YkChannelFragment fragment;

    ChannelPageChangeListener(YkChannelFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        if (fragment.channels == null || position < 0 || position >= fragment.channels.size()) {
            return;
        }
        YoukuChannelData channel = fragment.channels.get(position);
        if (channel != null) {
            YoukuReportUtils.reportVisit(channel.getChannel_key(), channel.getTrack_info());
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
