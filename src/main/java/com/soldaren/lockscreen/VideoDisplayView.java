/*
 * Video form of the lock-screen display. It builds a full-screen, centered video view and maps
 * BaseDisplayView's lifecycle hooks onto playback: it pauses muted, resumes with sound according
 * to the stored voice setting, and seeks near the start on stop. setPath starts looping playback.
 */
package com.soldaren.lockscreen;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.soldaren.videoplayer.ZVideoView;

public class VideoDisplayView extends BaseDisplayView {
    private ZVideoView videoView;

    public VideoDisplayView(@NonNull Context context) {
        super(context);
    }

    @Override
    protected View onCreateView(Context context) {
        // videoView is assigned only here, so every other method checks it for null in case it is
        // called before the view is created.
        videoView = new ZVideoView(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        videoView.setLayoutParams(params);
        return videoView;
    }

    @Override
    protected void onDestroy() {
        if (videoView != null) {
            videoView.release();
        }
    }

    @Override
    protected void onPause() {
        // Muting is applied before the pause and is lifted again only by onResume or setPath.
        setNeedMute(true);
        if (videoView != null) {
            videoView.pause();
        }
    }

    @Override
    protected void onResume() {
        setNeedMute(!LockScreenParamsData.getInstance().isHasVoice());
        if (videoView != null) {
            videoView.restart();
        }
    }

    @Override
    protected void onStop() {
        if (videoView != null) {
            // 回到视频开头
            videoView.seekTo(1);
        }
    }

    public void setNeedMute(boolean enable) {
        if (videoView != null) {
            videoView.setNeedMute(enable);
        }
    }

    @Override
    public void setPath(String path) {
        if (videoView != null) {
            videoView.setVideoPath(path);
            videoView.setLooping(true);
            // Mute is the inverse of the stored isHasVoice flag, the same rule that onResume
            // applies.
            videoView.setNeedMute(!LockScreenParamsData.getInstance().isHasVoice());
            videoView.start();
        }
    }
}
