/*
 * A RelativeLayout that stacks a VideoView, a full-size cover image and a loading animation, and
 * plays a video muted until its first frame renders. loadVideo with a cover url binds the cover,
 * shows the cover and loader, routes the video url through MediaCacheServer and starts playback.
 * When prepared, the player starts at zero volume and gets an info listener. At rendering start
 * handleInfo asks OnVideoPlayListener whether to go on: if not, it pauses and leaves the cover up;
 * otherwise it unmutes and hides the cover and loader. Finished playback restarts with looping on,
 * and errors show a toast and count as handled.
 */
package com.soldaren.template.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import androidx.annotation.NonNull;

import com.soldaren.common.MediaCacheServer;
import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.template.R;

/**
 * 带封面和加载动画的简单视频播放view
 */
public class SimpleVideoView extends RelativeLayout {

    private static final String TAG = "SimpleVideoView";


    private VideoView videoView;
    private Context context;
    private OnVideoPlayListener videoPlayListener;
    private ImageView coverView;
    private ImageView loadingView;
    private String proxyUrl;

    /**
     * Static, so it is shared by every instance; each loadVideo(String) call sets it to the
     * current time in milliseconds.
     */
    public static long time;


    /**
     * At rendering start onPrepared is called first, then canPlay decides whether playback goes
     * on, and onVideoPlay is called only if it does.
     */
    public interface OnVideoPlayListener {
        /**
         * 是否可以播放
         *
         * @return 是否可以播放
         */
        boolean canPlay();

        /**
         * 视频开始渲染的时候回调
         */
        void onPrepared();

        /**
         * 视频可以播放的时候的回调
         */
        void onVideoPlay();
    }

    public SimpleVideoView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public SimpleVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public SimpleVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    public void onDestroy() {

    }

    /**
     * The order of addView sets the stacking: video at the bottom, cover above it, loader on top.
     */
    private void initViews() {
        coverView = new ImageView(context);
        videoView = new VideoView(context);
        loadingView = new ImageView(context);
        loadingView.setImageResource(R.drawable.template_progress_animlist2);

        LayoutParams videoParams = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        videoParams.addRule(CENTER_IN_PARENT);
        addView(videoView, videoParams);

        LayoutParams coverViewParams = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        videoParams.addRule(CENTER_IN_PARENT);
        addView(coverView, coverViewParams);
        coverView.setBackgroundColor(Color.TRANSPARENT);
        coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // This 60dp size is overridden in onLayout, which places the loader as a 25dp square.
        LayoutParams progressParams = new LayoutParams(
                (int) DensityUtils.dp2px(60f), (int) DensityUtils.dp2px(60f));
        progressParams.alignWithParent = true;
        progressParams.addRule(CENTER_IN_PARENT, RelativeLayout.TRUE);
        addView(loadingView, progressParams);


        // loadVideo(String) removes this controller again, so it only applies before the first
        // load.
        MediaController mediaController = new MediaController(context);
        videoView.setMediaController(mediaController);

        videoView.setOnPreparedListener(player -> {
            handlePrepared(player);
        });
        // Restarts the finished clip and turns looping on, so later loops happen inside the player
        // without reaching this listener.
        videoView.setOnCompletionListener(player -> {
            DDLog.d(TAG, "onCompletion: ");
            try {
                // 播放完成后重新开始并循环播放
                player.start();
                player.setLooping(true);
            } catch (Exception e) {
                e.printStackTrace();
            }

        });
        // Returning true marks the error as handled, so VideoView shows no error dialog of its
        // own.
        videoView.setOnErrorListener((player, what, extra) -> handleError(player, what, extra));
    }

    private void handlePrepared(MediaPlayer player) {
        DDLog.d(TAG, "onPrepared: ");
        // Starts muted; handleInfo turns the sound on only once a frame renders and the listener
        // allows playback.
        player.setVolume(0.0f, 0.0f);
        player.start();
        // Registered per prepared player, so each new load gets its own info listener.
        player.setOnInfoListener((player1, what, extra) -> handleInfo(player1, what, extra));
    }

    private boolean handleError(MediaPlayer player, int what, int extra) {
        if (videoView == null) {
            return true;
        }
        DDLog.d(TAG, "onError: ");
        ToastUtils.showShort("出现错误，该视频无法播放");
        return true;
    }

    private boolean handleInfo(MediaPlayer player, int what, int extra) {
        // The first rendered frame is the point where the cover can give way to the video.
        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            if (videoPlayListener != null) {
                videoPlayListener.onPrepared();
            }

            // A listener that refuses pauses playback and returns early, leaving the player muted
            // and the cover and loader visible.
            if (videoPlayListener != null && !videoPlayListener.canPlay()) {
                try {
                    if (videoView != null && videoView.isPlaying()) {
                        videoView.pause();
                    }
                } catch (Exception e) {
                    DDLog.e(TAG, "onPrepared: " + e.getMessage());
                }

                return true;
            }

            if (videoPlayListener != null) {
                videoPlayListener.onVideoPlay();
            }

            player.setVolume(1.0f, 1.0f);
            hideLoading();
            return true;
        }
        return false;
    }

    private void showLoading() {
        coverView.setVisibility(VISIBLE);
        loadingView.setVisibility(VISIBLE);
    }

    /**
     * Also forces the video visible, as it may have been hidden from outside this class.
     */
    private void hideLoading() {
        coverView.setVisibility(GONE);
        loadingView.setVisibility(GONE);
        videoView.setVisibility(VISIBLE);

    }

    /**
     * The cover and loader are shown before playback starts, so they hide the video until
     * handleInfo removes them.
     */
    public void loadVideo(Activity ctx, String videoUrl, String coverUrl) {
        GlideImageLoader.bindImage(ctx, coverUrl, coverView);
        // 直接加载视频
        showLoading();
        proxyUrl = MediaCacheServer.getProxyUrl(videoUrl);
        loadVideo(proxyUrl);
    }

    /**
     * Stops any earlier playback first, so calling it again swaps the video; only the three caught
     * exceptions turn into a toast.
     */
    public void loadVideo(String videoUrl) {
        try {
            time = System.currentTimeMillis();
            videoView.stopPlayback();
            videoView.setMediaController(null);

            Uri uri = Uri.parse(videoUrl);
            videoView.setVideoURI(uri);
            videoView.requestFocus();
            videoView.start();
        } catch (IllegalStateException e) {
            ToastUtils.showShort("准备播放视频失败。");
            e.printStackTrace();
        } catch (SecurityException e) {
            ToastUtils.showShort("准备播放视频失败。");
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            ToastUtils.showShort("准备播放视频失败。");
            e.printStackTrace();
        }

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Size is read before super.onLayout, and the cover is then laid out over the whole view.
        int width = getWidth();
        int height = getHeight();
        super.onLayout(changed, l, t, r, b);
        coverView.layout(0, 0, width, height);
        // 使loading动画居中显示
        int offsetX = (int) DensityUtils.dp2px(25f);
        int offsetY = (int) DensityUtils.dp2px(25f);
        // Centers a 25dp square: at 3 px per dp that is 75px, so a 1080px width gives px = (1080 -
        // 75) / 2 = 502.
        int px = (width - offsetX) / 2;
        int py = (height - offsetY) / 2;
        loadingView.layout(px, py, px + offsetX, py + offsetY);
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Brings the cover and loader back when the view is hidden; only handleInfo or hideLoading
        // hides them again.
        if (visibility != VISIBLE) {
            coverView.setVisibility(VISIBLE);
            loadingView.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (loadingView == null) {
            return;
        }
        // The loader image is an animation list, so it is started each time window focus changes;
        // other drawables are left alone.
        Drawable background = loadingView.getDrawable();
        if (background instanceof AnimationDrawable) {
            ((AnimationDrawable) background).start();
        }
    }

    public void setOnVideoPlayListener(OnVideoPlayListener playListener) {
        this.videoPlayListener = playListener;
    }

    /**
     * 停止视频预览并释放资源
     */
    public void stop() {
        // Stops playback, then clears the URI and ignores any exception from doing so.
        if (videoView != null) {
            videoView.stopPlayback();
            try {
                videoView.setVideoURI(null);
            } catch (Exception ignored) {
            }
        }
    }
}
