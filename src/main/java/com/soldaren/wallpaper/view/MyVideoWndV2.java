/*
 * Plays a wallpaper video inside a layout that stacks the player view, a full-size cover image and
 * a centered loading indicator, in that order from bottom to top. The player implementation is
 * chosen once from server config when the view is built. loadVideo shows the cover, picks a source
 * (remote URL, local file or an asynchronously fetched original URL) and hands it to the player.
 * Player callbacks toggle the loading indicator and swap the cover for the video on first
 * playback, and forward events to an optional outside listener. The host must call onPause,
 * onResume and onDestroy; after onDestroy the player is released and loadVideo does nothing.
 */
package com.soldaren.wallpaper.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import androidx.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.controller.origin.OriginManager;
import com.soldaren.wallpaper.data.global.GlobalData;
import com.soldaren.wallpaper.kernel.App;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.kernel.ServerConfig;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtils;
import com.soldaren.wallpaper.utils.ImageLoaderUtils;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;
import com.soldaren.common.ui.view.jumpingbeans.JumpingBeans;
import com.soldaren.wallpaper.view.videoplayer.AliPlayerView;
import com.soldaren.wallpaper.view.videoplayer.DDPlayerView;
import com.soldaren.wallpaper.view.videoplayer.IVideoPlayer;

import java.io.File;

public class MyVideoWndV2 extends RelativeLayout {
    private static final String TAG = MyVideoWndV2.class.getSimpleName();
    private ImageView coverView; // 封面
    private View loadingView;
    private JumpingBeans loadingAnimation;
    private IVideoPlayer videoPlayer;
    private VideoData videoData;
    /**
     * Id of the video most recently passed to loadVideo; an original-URL callback whose id differs
     * is ignored because a newer video has been loaded since.
     */
    private int dataId = 0; // 当前的壁纸id
    /**
     * Set only by onDestroy, and checked in the original-URL callback so a late response does not
     * reach the released player.
     */
    private boolean destroyed = false;
    private OnVideoPlayListener playListener;
    private TextView loadingText;
    private int listId;
    private Context context;

    public interface OnVideoPlayListener {
        /**
         * 判断当前条目是否可以播放视频
         */
        boolean canPlay();

        /**
         * 播放器开始播放了，真正出界面了
         */
        void onVideoPlay();

        void onPrepared();
    }

    public MyVideoWndV2(Context context) {
        super(context);
        this.context = context;
        initPlayer();
    }

    public MyVideoWndV2(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPlayer();
    }

    public MyVideoWndV2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initPlayer();
    }

    /**
     * Does nothing unless both loading views exist. Any running animation is stopped first, so
     * each call leaves at most one animation, restarted from the start when shown.
     */
    private void setLoadingVisible(boolean isVisible) {
        if (loadingView != null && loadingText != null) {
            if (loadingAnimation != null) {
                loadingAnimation.stopJumping();
                loadingAnimation = null;
            }

            if (isVisible) {
                loadingView.setVisibility(VISIBLE);
                loadingAnimation = JumpingBeans.with(loadingText)
                        .makeTextJump(0, loadingText.getText().length())
                        .setIsWave(true)
                        .setLoopDuration(1000)  // ms
                        .build();
            } else {
                loadingView.setVisibility(GONE);
            }
        }
    }

    public void loadVideo(VideoData vd) {
        // videoPlayer is null after onDestroy, so a destroyed view ignores further loads.
        if (vd == null || videoPlayer == null) {
            return;
        }
        videoData = vd;
        dataId = videoData.getDataid();
        // Derives a local file path from the URL when none is set; the path is reused on later
        // loads of the same object.
        if (videoData.path == null) {
            videoData.path = CommonUtils.getVideoFilePath(videoData.url);
        }

        Drawable d = null;
        // Cover lookup order: the first image cache, then the Glide disk cache, then thumb_url
        // itself taken as a local file path.
        File file = ImageLoaderUtils.findInCache(vd.thumb_url);
        if (file == null) {
            file = GlideImageLoader.findInCache(vd.thumb_url);
        }

        if (file != null) {
            DDLog.d(TAG, "cache thumb path: " + file.getAbsolutePath());
        }

        if (file == null && FileUtils.fileExists(vd.thumb_url)) {
            file = new File(vd.thumb_url);
        }

        if (file != null) {
            try {
                d = Drawable.createFromPath(file.getAbsolutePath());
            } catch (OutOfMemoryError error) {
                d = null;
            }
        }

        if (d == null) {
            d = App.mLoadingDrawable;
        }
        coverView.setImageDrawable(d);
        showCover();

        // Negative ids always stream the remote URL and return early, as does a path whose local
        // file exists; neither reaches the view report below.
        if (videoData.getDataid() < 0) {
            videoPlayer.loadVideo(videoData.url, videoData);
            return;
        } else if (FileUtils.fileExists(videoData.path)) {
            videoPlayer.loadVideo(videoData.path, videoData);
            return;
        } else {
            if (vd.original) {
                // 已解锁或自己上传的原创作品，需获取原始地址
                if (OriginManager.getInstance().isUnLocked(vd.getDataid())
                        || (vd.suid > 0 && vd.suid == WallpaperLoginUtils.getInstance().getUserId())) {
                    OriginManager.getInstance().checkOriginalUrl(vd, true, (dataid, url) -> {
                        if (!destroyed) {
                            // Example: load id 7, then id 9 before id 7's URL arrives; dataId is
                            // now 9, so the late id 7 answer is dropped.
                            if (dataId == dataid) {
                                videoPlayer.loadVideo(url, videoData);
                            }
                        }
                    });
                } else {
                    videoPlayer.loadVideo(videoData.url, videoData);
                }
            } else {
                videoPlayer.loadVideo(videoData.url, videoData);
            }
        }

        // Reached only on the remote and original-URL branches; for the original-URL case the
        // report is sent before the URL has arrived. Id 0 is never reported.
        if (videoData != null && videoData.getDataid() > 0) {
            //上报视频播放量
            AppDepend.Ins.provideDataManager()
                    .logVideoWPView(videoData.getDataid(), 1001, videoData.suid)
                    .enqueue(null);
            UmengEvent.logVideoPlay("start");
        }
    }

    public void onDestroy() {
        // Marked first so a pending original-URL callback sees it even if it arrives after the
        // player is released.
        destroyed = true;
        if (loadingAnimation != null) {
            loadingAnimation.stopJumping();
            loadingAnimation = null;
        }
        if (videoPlayer != null) {
            videoPlayer.release();
            videoPlayer = null;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Size is read before super.onLayout, then the cover is forced to fill the whole view.
        int w = getWidth();
        int h = getHeight();
        super.onLayout(changed, l, t, r, b);
        if (coverView != null) {
            coverView.layout(0, 0, w, h);
        }
    }

    public void onPause() {
        if (videoPlayer != null) {
            videoPlayer.onPause();
        }
    }

    public void onResume() {
        if (videoPlayer != null) {
            videoPlayer.onResume();
        }
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // When the view is hidden, cover and loading indicator are restored, so on return the
        // cover stays up until the player calls onVideoPlay again.
        if (visibility != View.VISIBLE) {
            if (coverView != null) {
                coverView.setVisibility(View.VISIBLE);
            }
            setLoadingVisible(true);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (loadingText != null && loadingView != null) {
            // Reapplies the current visibility; when the indicator is shown, this restarts its
            // animation.
            setLoadingVisible(loadingView.getVisibility() == VISIBLE);
        }
    }

    public void play() {
        if (videoPlayer != null) {
            videoPlayer.start();
        }
    }

    public void setListid(int listid) {
        listId = listid;
    }

    public void setOnVideoPlayListener(OnVideoPlayListener listener) {
        playListener = listener;
    }

    public void stop() {
        if (videoPlayer != null) {
            videoPlayer.stop();
        }
    }

    /**
     * Cover and loading indicator stay until the player reports playback through onVideoPlay,
     * which calls showVideo.
     */
    private void showCover() {
        coverView.setVisibility(View.VISIBLE);
        setLoadingVisible(true);
    }

    private void showVideo() {

        coverView.setVisibility(View.GONE);
        View view = videoPlayer.getVideoView();
        if (view != null) {
            view.setVisibility(VISIBLE);
        }

        setLoadingVisible(false);
    }


    private void initPlayer() {
        coverView = new ImageView(context);
        // Read only for logging; the selection below reads the config again with its own default.
        String player = ConvertUtils.convertToString(ServerConfig.getInstance().getConfig("video_player"), "");
        DDLog.d(TAG, "player==" + player);
        // Only an exact match with the Ali player name selects AliPlayerView. A missing config
        // defaults to the MELNODEX name, giving DDPlayerView.
        if (GlobalData.VideoPlayer.Ali.getPlayer().equals(ConvertUtils.convertToString(ServerConfig.getInstance().getConfig("video_player"), GlobalData.VideoPlayer.MELNODEX.getPlayer()))) {
            videoPlayer = new AliPlayerView(context);
        } else {
            videoPlayer = new DDPlayerView(context);
        }

        loadingView = View.inflate(context, R.layout.wallpaperdd_video_wnd_loading, null);
        loadingText = loadingView.findViewById(R.id.loading_tv);

        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_IN_PARENT);
        // Added first, so the cover and loading views added after it are drawn above the video.
        addView(videoPlayer.getVideoView(), lp);

        lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        coverView.setBackgroundColor(Color.TRANSPARENT);
        coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(coverView, lp);

        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_IN_PARENT, TRUE);
        addView(loadingView, lp);

        videoPlayer.setOnVideoPlayListener(new IVideoPlayer.OnVideoPlayListener() {
            @Override
            public boolean canPlay() {
                // Without an outside listener the player is told it may not play.
                return playListener != null && playListener.canPlay();
            }

            @Override
            public void onError(final String msg) {
                // Failures for ids of 0 or below are not reported.
                if (videoData != null && videoData.getDataid() > 0) {
                    UmengEvent.logVideoPlay("error");
                    UmengEvent.logVideoPlayFailed(videoData.getDataid(), msg);
                    AppDepend.Ins.provideDataManager().logVideoPlayFailed(videoData.getDataid(), listId, msg).enqueue(null);
                }
            }

            @Override
            public void onLoadingBegin() {
                setLoadingVisible(true);
            }

            @Override
            public void onLoadingEnd() {
                setLoadingVisible(false);
            }

            @Override
            public void onPrepared() {
                if (playListener != null) {
                    playListener.onPrepared();
                }
            }

            @Override
            public void onVideoPlay() {
                // First real playback hides the cover and loading indicator, then notifies the
                // outside listener.
                showVideo();

                if (playListener != null) {
                    playListener.onVideoPlay();
                }
            }
        });
    }

}
