/*
 * A video panel that stacks a centered VideoView, a full-size poster image and a loading
 * indicator. loadVideo(VideoData) shows the best cached thumbnail, picks a playback source and
 * passes it to loadVideo(String), which restarts playback. Playback begins muted. When the first
 * frame renders, the OnVideoPlayListener may veto it; otherwise the volume is raised, a view is
 * logged and the poster is hidden. An error retries once with the plain url, then reports the
 * failure and drops the downloaded file, and completion switches the player to looping.
 */
package com.soldaren.wallpaper.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import androidx.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.soldaren.common.MediaCacheServer;
import com.soldaren.common.download.DownloadManager;
import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.controller.origin.OriginManager;
import com.soldaren.wallpaper.kernel.App;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ImageLoaderUtils;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;
import com.soldaren.common.ui.view.jumpingbeans.JumpingBeans;

import java.io.File;
import java.lang.reflect.Field;

public class MyVideoWnd extends RelativeLayout {
    private static final String TAG = MyVideoWnd.class.getSimpleName();
    /**
     * Set to the wall-clock time of each loadVideo(String) call. Because it is static, it holds
     * the latest load across all instances.
     */
    public static long time = 0;
    private Context context;
    private ImageView posterView;
    private VideoView videoView;
    private View loadingView;
    private VideoData videoData;
    private JumpingBeans jumpingBeans;
    private OnVideoPlayListener playListener;
    private int listId;
    private TextView loadingText;
    private String currentUrl;
    /**
     * Set by onDestroy so that a late original-url callback does not start playback.
     */
    private boolean destroyed = false;
    /**
     * Any running text animation is stopped first, so at most one JumpingBeans exists at a time;
     * showing the indicator rebuilds it over the full current text of loadingText.
     */
    private void setLoadingVisible(boolean visible) {
        if (loadingView == null || loadingText == null) {
            return;
        }
        if (jumpingBeans != null) {
            jumpingBeans.stopJumping();
            jumpingBeans = null;
        }
        if (visible) {
            loadingView.setVisibility(VISIBLE);
            jumpingBeans = JumpingBeans.with(loadingText)
                    .makeTextJump(0, (loadingText.getText().length()))
                    .setIsWave(true)
                    .setLoopDuration(1000)
                    .build();
        } else {
            loadingView.setVisibility(GONE);
        }
    }
    
    //用于保证加载的封面和视频是匹配的。
    private int dataId = 0;
    /**
     * Sources in order: a negative dataid plays videoData.url as given, and an existing local path
     * plays that file. An original item that is unlocked or uploaded by the logged-in user waits
     * for an asynchronous url. Otherwise the preview url, or the url when the preview is empty, is
     * played through the MediaCacheServer proxy.
     */
    public void loadVideo(VideoData videoData) {
        if (videoData == null) {
            return;
        }
        this.videoData = videoData;
        dataId = videoData.getDataid();
        // The derived local path is written back into the passed VideoData object.
        if (this.videoData.path == null) {
            this.videoData.path = CommonUtils.getVideoFilePath(this.videoData.url);
        }
        // 加载缩略图
		File f = ImageLoaderUtils.findInCache(videoData.thumb_url);
		// Thumbnail lookup order: the app image cache, then the Glide-backed cache, then thumb_url
		// treated as a local file path.
		if (f == null) {
			f = GlideImageLoader.findInCache(videoData.thumb_url);
		}
		if (f != null) {
			DDLog.d(TAG, "cache thumb path: " + f.getAbsolutePath());
		}
		if (f == null && FileUtils.fileExists(videoData.thumb_url)) {
			f = new File(videoData.thumb_url);
		}
        Drawable db = null;
        if (f != null) {
            // An OutOfMemoryError while decoding leaves db null, so the shared loading drawable is
            // shown instead.
            try {
                db = Drawable.createFromPath(f.getAbsolutePath());
            } catch (OutOfMemoryError e) {
            }
        }

        if (db == null) {
            db = App.mLoadingDrawable;
        }
        posterView.setImageDrawable(db);

        // The poster and loading indicator stay up until the first video frame renders.
        showLoading();

        // 如果缓存中已经有了该视频文件，则使用本地缓存文件
        if (videoData.getDataid() < 0) {
            currentUrl = videoData.url;
            loadVideo(currentUrl);
        } else if (FileUtils.fileExists(videoData.path)) {
            currentUrl = videoData.path;
            loadVideo(currentUrl);
        } else {
            if (videoData.original) {
                if (OriginManager.getInstance().isUnLocked(videoData.getDataid()) ||
                        (videoData.suid > 0 && videoData.suid == WallpaperLoginUtils.getInstance().getUserId())) {
                    // The callback compares its dataId with the current field, so a result for an
                    // earlier item that arrives after another loadVideo call is dropped.
                    OriginManager.getInstance().checkOriginalUrl(videoData, true, ((dataId, url) -> {
                        if (!destroyed && this.dataId == dataId) {
                            currentUrl = MediaCacheServer.getProxyUrl(url);
                            loadVideo(currentUrl);
                        }
                    }));
                    return;
                }
            }
            //使用预览文件
            if ((videoData.preview_url != null) && (videoData.preview_url.length() > 0)) {
                // A non-empty preview is preferred, and both branches play through the local proxy
                // url.
                currentUrl = MediaCacheServer.getProxyUrl(videoData.preview_url);
            } else {
                currentUrl = MediaCacheServer.getProxyUrl(videoData.url);
            }
            loadVideo(currentUrl);
        }
    }
    
    /**
     * Stops the current playback and removes the media controller before setting the new uri and
     * starting. On the three caught exception types, a short failure toast is shown.
     */
    public void loadVideo(String vpath) {
        try {
            time = System.currentTimeMillis();

            videoView.stopPlayback();
            videoView.setMediaController(null);
            
            Uri url = Uri.parse(vpath);
            videoView.setVideoURI(url);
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
    
    public void onDestroy() {
        // Only marks the panel destroyed and stops the loading animation; it does not stop
        // playback, which stop() handles.
        destroyed = true;
        if (jumpingBeans != null) {
            jumpingBeans.stopJumping();
            jumpingBeans = null;
        }
    }
    
    protected void onLayout (boolean changed, int left, int top, int right, int bottom) {
        // The poster is laid out over the whole panel after the rule-based layout, using the size
        // read before super.onLayout.
        int width = getWidth();
        int height = getHeight();
        super.onLayout(changed, left, top, right, bottom);
        posterView.layout(0, 0, width, height);
    }
    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // When the panel is hidden or gone, the poster and loading indicator are restored, so the
        // next showing starts from the placeholder.
        if (visibility == VISIBLE) {
            return;
        }
        posterView.setVisibility(VISIBLE);
        setLoadingVisible(true);
    }
    public MyVideoWnd(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (loadingText != null) {
            // Re-applying the current loading visibility rebuilds the text animation on every
            // focus change.
            setLoadingVisible(loadingView != null && loadingView.getVisibility() == VISIBLE);
        }
    }
    
    public MyVideoWnd(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public MyVideoWnd(Context context) {
        super(context);
        this.context = context;
        initViews();
    }
    
    private void initViews() {
        posterView = new ImageView(context);
        videoView = new VideoView(context);
        videoView.setId(R.id.texture_view);
        loadingView = View.inflate(context, R.layout.wallpaperdd_video_wnd_loading, null);
        loadingText = (TextView) loadingView.findViewById(R.id.loading_tv);

        // Children draw in the order they are added: the video at the bottom, the poster above it
        // and the loading view on top.
        LayoutParams vp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        vp.addRule(CENTER_IN_PARENT);
        addView(videoView, vp);

        vp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(posterView, vp);
        // 0x0000 is fully transparent, so only the drawable shows.
        posterView.setBackgroundColor(0x0000);
        posterView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        vp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // -1 is RelativeLayout.TRUE, which turns the centering rule on.
        vp.addRule(CENTER_IN_PARENT, -1);
        addView(loadingView, vp);
        
        MediaController mediaController = new MediaController(context);
        // loadVideo(String) replaces this controller with null each time it runs.
        videoView.setMediaController(mediaController);
        
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                //设置静音
                DDLog.d(TAG, "onPrepared: ");
                // Playback runs muted until the first frame renders and the listener allows it.
                mp.setVolume(0, 0);
                mp.start();
                mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        // Only the first-rendered-frame event is handled; any other info code
                        // returns false.
                        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                            if (playListener != null) {
                                playListener.onPrepared();
                            }
                            if (playListener != null) {
                                // When canPlay() is false, the video is paused and stays muted,
                                // and the poster and loading view remain shown.
                                if (!playListener.canPlay()) {
                                    try {
                                        if (videoView != null && videoView.isPlaying()) {
                                            videoView.pause();
                                        }
                                    } catch (Exception e) {
                                        DDLog.e(TAG, "onPrepared: " + e.getMessage());
                                    }
                                    return true;
                                }
                            }
                            // A view is logged only for a positive data id, as in play().
                            if (videoData.getDataid() > 0) {
                                AppDepend.Ins.provideDataManager()
                                        .logVideoWPView(videoData.getDataid(), 1001, videoData.suid)
                                        .enqueue(null);
                            }

                            if (playListener != null) {
                                playListener.onVideoPlay();
                            }
                            //开启声音
                            mp.setVolume(1, 1);
                            showVideo();
                            return true;
                        }
                        return false;
                    }
                });
            }
        });
        
        // At the end, playback restarts and looping is turned on, so later ends loop inside the
        // player.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                DDLog.d(TAG, "onCompletion: ");
                try {
                    mp.start();
                    mp.setLooping(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (videoView == null || videoData == null) {
                    return true;
                }
                // 如果当前地址播放失败，则改用原始地址重试
                if (videoData.url != null && !videoData.url.equalsIgnoreCase(currentUrl)) {
                    // The failing source differed from videoData.url, ignoring case, so the plain
                    // url is tried. If that url fails too, currentUrl already equals it and the
                    // failure path below runs. Example: the proxied preview fails, the plain url
                    // is retried, it fails again, and the toast appears.
                    currentUrl = videoData.url;
                    loadVideo(videoData.url);
                    return true;
                }
                
                DDLog.d(TAG, "onError: ");

                ToastUtils.showShort("出现错误，该视频无法播放，请重新下载");
                // Failure reports and file cleanup apply only to a positive data id.
                if (videoData.getDataid() > 0) {
                    UmengEvent.logVideoPlay("error");
                    String info = "what=" + what + "|extra=" + extra;
                    UmengEvent.logVideoPlayFailed(videoData.getDataid(), info);
                    AppDepend.Ins.provideDataManager()
                            .logVideoPlayFailed(videoData.getDataid(), listId, info).enqueue(null);
                }
                // 视频播放失败时，删除下载好的文件及其下载记录
                if (videoData != null && videoData.getDataid() > 0 && FileUtils.fileExists(videoData.path)) {
                    // Deleting both the file and its download record makes the next loadVideo skip
                    // the local-file branch.
                    FileUtils.deleteFile(new File(videoData.path));
                    DownloadManager.getInstance().deleteDownload(
                            CommonUtils.generateDatabaseDownCacheKey(videoData.url, videoData.getDataid()));
                }
                return true;
            }
        });
    }
    
    /**
     * Starts the loaded video at full volume, logs and notifies the listener, and hides the
     * poster. It does nothing until loadVideo(VideoData) has set videoData.
     */
    public void play() {
        if (videoData == null || videoView == null) {
            return;
        }
        if (videoData.getDataid() > 0) {
            AppDepend.Ins.provideDataManager().logVideoWPView(videoData.getDataid(), 1001, videoData.suid).enqueue(null);
            UmengEvent.logVideoPlay("start");
        }
        if (playListener != null) {
            playListener.onVideoPlay();
        }
        // The volume is set on the underlying player because VideoView has no volume setter of its
        // own.
        setVolume(1.0f, videoView);
        videoView.start();
        showVideo();
    }

    public void setListid(int listid) {
        listId = listid;
    }
    
    private void showLoading() {
        posterView.setVisibility(VISIBLE);
        setLoadingVisible(true);
    }
    
    private void showVideo() {
        posterView.setVisibility(GONE);
        videoView.setVisibility(VISIBLE);
        setLoadingVisible(false);
    }

    public void setOnVideoPlayListener(OnVideoPlayListener listener){
        playListener = listener;
    }
    public interface OnVideoPlayListener{
        void onVideoPlay();
        boolean canPlay();
        void onPrepared();
    }
    
    /**
     * Reads VideoView's private mMediaPlayer field by reflection and sets both channels. Any
     * exception, including a null player before preparation, is caught and leaves the volume
     * unchanged.
     */
    public void setVolume(float currentVolume, Object object) {
        Class<?> videoViewClass = null;
        try {
            videoViewClass = Class.forName("android.widget.VideoView");
            Field f =  videoViewClass.getDeclaredField("mMediaPlayer");
            f.setAccessible(true);
            ((MediaPlayer) f.get(object)).setVolume(currentVolume, currentVolume);
        } catch (Exception e) {
        }
    }
    
    /**
     * Stops playback and clears the uri; an exception from clearing it is ignored.
     */
    public void stop(){
        if (videoView != null) {
            videoView.stopPlayback();
            try {
                videoView.setVideoURI(null);
            } catch (Exception e) {
            }
        }
    }
    
}
