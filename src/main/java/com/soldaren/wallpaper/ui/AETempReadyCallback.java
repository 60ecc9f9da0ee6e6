package com.soldaren.wallpaper.ui;

import android.app.Activity;

import com.melnodex.componentbase.slidevideo.SlideVideoComponent;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.wallpaper.utils.SlideLanSongUtils;

/**
 * The "photos to video" button of RecommendFragment: once the video module is ready, opens the
 * slide picture picker, unless another video is still being recorded.
 */
class AETempReadyCallback extends SlideLanSongUtils.AETempReadyListener {
    private final RecommendFragment fragment;

    AETempReadyCallback(RecommendFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected void onReady(boolean res) {
        if (SlideVideoComponent.Ins.service().isRecording()) {
            ToastUtils.showShort("正在录制其它视频");
            return;
        }
        Activity activity = fragment.getActivity();
        if (activity != null) {
            SlideProxyActivity.start(activity);
        }
    }
}
