/*
 * Wraps an AliPlayer behind IVideoPlayer and renders it into a TextureView held in a FrameLayout
 * that the caller puts on screen. loadVideo only records the source and attaches the TextureView;
 * the data source is set and prepared once the surface becomes available, and playback starts in
 * the prepared callback unless the host is paused or the listener's canPlay says no. The flags
 * isPrepared, isPlaying and isPaused are shared by the callbacks and the lifecycle methods, so
 * start and pause calls made before preparation do nothing. On a playback error it first retries
 * with videoData.url when that differs from the loaded source. It next rebuilds the player with
 * software decoding after a hardware decode failure, and only otherwise reports the error once to
 * the listener.
 */
package com.soldaren.wallpaper.ui.detail.view.videoplayer;

import com.soldaren.wallpaper.view.videoplayer.IVideoPlayer;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import com.aliyun.player.AliPlayer;
import com.aliyun.player.AliPlayerFactory;
import com.aliyun.player.IPlayer;
import com.aliyun.player.bean.ErrorCode;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.nativeclass.CacheConfig;
import com.aliyun.player.source.UrlSource;
import com.soldaren.common.download.DownloadManager;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.wallpaper.data.file.cache.DirManager;
import com.soldaren.wallpaper.data.file.cache.EExternalCacheDir;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.utils.CommonUtils;

import java.io.File;
import java.util.HashMap;

public class AliVideoView implements IVideoPlayer, TextureView.SurfaceTextureListener {
    private final String TAG = "AliPlayerView";
    private OnVideoPlayListener listener;
    /**
     * True after player.start() has been issued. onPause and onResume check it so they never pause
     * or start twice in a row.
     */
    private boolean isPlaying;
    /**
     * Set only by the prepared callback and cleared by loadVideo, releasePlayer, stop and surface
     * destruction. While it is false, start, onPause and onResume leave the player alone.
     */
    private boolean isPrepared;
    private AliPlayer player;
    private final Context context;
    private TextureView textureView;
    /**
     * Source currently handed to the player; the error handler may replace it with videoData.url
     * before rebuilding.
     */
    private String url = "";
    private FrameLayout container;
    /**
     * Makes an unrecoverable error produce a single toast, analytics event and listener callback
     * per load. It is reset by loadVideo, releasePlayer and surface destruction.
     */
    private boolean hasError;
    /**
     * Host pause state. No reload clears it, so a video that becomes prepared while the host is
     * paused waits for onResume.
     */
    private boolean isPaused;
    /**
     * Decoder mode of the current player instance. A decode error falls back to software decoding
     * only while this is true, so the fallback happens at most once per hardware-decoding player.
     */
    private boolean hardwareDecode;
    /**
     * Kept so a player rebuilt in the error handler can be attached straight away instead of
     * waiting for another surface callback.
     */
    private Surface surface;
    private VideoData videoData;

    /**
     * Builds the views and a hardware-decoding player at once. Nothing is prepared until loadVideo
     * attaches the TextureView and its surface becomes available.
     */
    public AliVideoView(Context context) {
        this.context = context;
        createViews();
        setupPlayer(context, true);
    }

    /**
     * Overwrites the player field with a new instance and installs every callback on it, so an
     * existing player must be released first, as both error paths do.
     */
    private void setupPlayer(Context context, boolean hardwareDecode) {
        this.hardwareDecode = hardwareDecode;
        player = AliPlayerFactory.createAliPlayer(context);
        player.setScaleMode(IPlayer.ScaleMode.SCALE_ASPECT_FIT);

        CacheConfig cacheConfig = new CacheConfig(); //缓存配置相关
        cacheConfig.mEnable = true;
        cacheConfig.mMaxDurationS = 100; //缓存的文件最大时长(秒)
        cacheConfig.mDir = DirManager.getInstance().getExternalCacheDir(EExternalCacheDir.VIDEO);//设置缓存目录
        cacheConfig.mMaxSizeMB = 800; //设置缓存大小，单位为MB
        player.setCacheConfig(cacheConfig);
        // With looping on, the end of a clip restarts playback, so completion changes no flags
        // here.
        player.setLoop(true);
        player.enableHardwareDecoder(hardwareDecode);
        player.setOnPreparedListener(new IPlayer.OnPreparedListener() {
            @Override
            public void onPrepared() {
                DDLog.d(TAG, "onPrepared: ");
                // Set before the listener runs, so a start() issued from inside
                // listener.onPrepared already passes its isPrepared check.
                isPrepared = true;
                if (listener != null) {
                    listener.onPrepared();
                }
                // A canPlay veto leaves the player prepared but idle; a later start() or onResume
                // begins playback.
                if (listener != null && !listener.canPlay()) {
                    return;
                }
                // While paused, starting is left to onResume, which finds isPrepared true and
                // isPlaying false.
                if (!isPaused) {
                    player.start();
                    isPlaying = true;
                }
            }
        });
        player.setOnRenderingStartListener(new IPlayer.OnRenderingStartListener() {
            @Override
            public void onRenderingStart() {
                DDLog.d(TAG, "onRenderingStart");
                HashMap<String, String> map = new HashMap<>();
                map.put("result", "success");
                UmengEvent.logAliVideoPlayer(map);
                if (listener != null) {
                    listener.onVideoPlay();
                }
            }
        });

        player.setOnLoadingStatusListener(new IPlayer.OnLoadingStatusListener() {
            @Override
            public void onLoadingBegin() {
                DDLog.d(TAG, "onLoadingBegin");
                if (listener != null) {
                    listener.onLoadingBegin();
                }
            }

            @Override
            public void onLoadingProgress(int i, float v) {

            }

            @Override
            public void onLoadingEnd() {
                DDLog.d(TAG, "onLoadingEnd");
                if (listener != null) {
                    listener.onLoadingEnd();
                }
            }
        });
        player.setOnInfoListener(new IPlayer.OnInfoListener() {
            @Override
            public void onInfo(InfoBean infoBean) {
            }
        });
        player.setOnStateChangedListener(new IPlayer.OnStateChangedListener() {
            @Override
            public void onStateChanged(int i) {
                DDLog.d(TAG, "onStateChanged newState = " + i);
            }
        });

        player.setOnErrorListener(new IPlayer.OnErrorListener() {
            @Override
            public void onError(ErrorInfo errorInfo) {
                DDLog.d(TAG, "onError: " + errorInfo.getMsg() + ", extra: " + errorInfo.getCode());
                // First fallback: if the item is not marked original and videoData.url differs
                // from the loaded source, the player is rebuilt on videoData.url. For example, a
                // local path fails, url becomes videoData.url, and any further error now skips
                // this branch because the two are equal.
                if (videoData != null && !videoData.original && videoData.url != null && !videoData.url.equalsIgnoreCase(url)) {
                    url = videoData.url;
                    releasePlayer();
                    setupPlayer(AliVideoView.this.context, true);
                    // Without a surface, onSurfaceTextureAvailable prepares the new source once
                    // the texture is ready.
                    if (surface != null) {
                        player.setSurface(surface);
                        prepareSource();
                    }
                    // For server items with a positive id, the file at videoData.path and its
                    // download record are both deleted.
                    if (videoData.getDataid() > 0) {
                        if (FileUtils.fileExists(videoData.path)) {
                            FileUtils.deleteFile(new File(videoData.path));
                            DownloadManager.getInstance().deleteDownload(CommonUtils.generateDatabaseDownCacheKey(videoData.url, videoData.getDataid()));
                        }
                    }
                } else {
                    // Second fallback: a decode error under hardware decoding rebuilds the player
                    // with software decoding. hardwareDecode is then false, so another decode
                    // error goes to the reporting branch.
                    if (!hasError &&
                            (ErrorCode.ERROR_DECODE_VIDEO == errorInfo.getCode()) &&
                            AliVideoView.this.hardwareDecode) {
                        releasePlayer();
                        setupPlayer(AliVideoView.this.context, false);
                        if (surface != null) {
                            player.setSurface(surface);
                            prepareSource();
                        }
                        HashMap<String, String> map = new HashMap<>();
                        map.put("errorModel", Build.MODEL);
                        map.put("os", String.valueOf(Build.VERSION.SDK_INT));
                        UmengEvent.logAliVideoPlayerHWEncodeError(map);
                    } else if (!hasError) {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("result", "error");
                        map.put("error", "code=" + errorInfo.getCode() + "|msg=" + errorInfo.getMsg());
                        if (ErrorCode.ERROR_DECODE_VIDEO == errorInfo.getCode()) {
                            map.put("errorModel", Build.MODEL);
                            map.put("os", String.valueOf(Build.VERSION.SDK_INT));
                        }
                        UmengEvent.logAliVideoPlayer(map);
                        ToastUtils.showShort("出现错误，该视频无法播放");
                        hasError = true;
                        if (listener != null) {
                            listener.onError("code=" + errorInfo.getCode() + "|msg=" + errorInfo.getMsg());
                        }
                    }
                }
            }
        });

        player.setOnCompletionListener(new IPlayer.OnCompletionListener() {
            @Override
            public void onCompletion() {
                DDLog.d(TAG, "onCompletion: ");
            }
        });
    }

    /**
     * The TextureView is only created here; loadVideo adds it to the container.
     */
    private void createViews() {
        container = new FrameLayout(context);

        textureView = new TextureView(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        textureView.setLayoutParams(layoutParams);
        textureView.setSurfaceTextureListener(this);
    }

    /**
     * Any exception is printed and swallowed, so isPrepared stays false and start and resume calls
     * remain no-ops.
     */
    private void prepareSource() {
        try {
            UrlSource urlSource = new UrlSource();
            urlSource.setUri(url);
            player.setDataSource(urlSource);
            player.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pauses and stops only a prepared player, then resets it, detaches the surface and releases
     * it. The field still refers to the released instance until setupPlayer replaces it.
     */
    private void releasePlayer() {
        isPlaying = false;
        hasError = false;
        if (player != null) {
            try {
                // isPaused is not touched here, so a paused host stays paused across a rebuild.
                if (isPrepared) {
                    player.pause();
                    player.stop();
                    isPrepared = false;
                }
                player.reset();
                player.setSurface(null);
                player.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public View getVideoView() {
        return container;
    }

    /**
     * Resets per-load flags and re-adds the TextureView. Once the container is attached to a
     * window, this leads to onSurfaceTextureAvailable, which prepares the new URL.
     */
    @Override
    public void loadVideo(String url, VideoData videoData) {
        this.url = url;
        this.videoData = videoData;
        hasError = false;
        isPrepared = false;
        isPlaying = false;

        if (container != null) {
            container.removeAllViews();
            container.addView(textureView);
        }
    }

    /**
     * isPaused is set even when nothing is playing, so a later prepared callback does not start
     * playback.
     */
    @Override
    public void onPause() {
        isPaused = true;
        if (player != null && isPrepared && isPlaying) {
            try {
                player.pause();
            } catch (Exception e) {
                e.printStackTrace();
            }
            isPlaying = false;
        }
    }

    /**
     * Clears isPaused before the canPlay check, so a prepared callback that arrives later can
     * still start playback even when playback is vetoed now.
     */
    @Override
    public void onResume() {
        isPaused = false;
        if (listener != null && !listener.canPlay()) {
            return;
        }
        if (player != null && isPrepared && !isPlaying) {
            if (listener != null) {
                // Raises the same onVideoPlay the rendering-start callback uses, so the host hides
                // its loading state when playback resumes.
                listener.onVideoPlay();
            }
            try {
                player.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
            isPlaying = true;
        }
    }

    /**
     * Normally the only place a source is prepared; the wrapped Surface is kept for rebuilds in
     * the error handler.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        DDLog.d(TAG, "onSurfaceTextureAvailable: ");
        this.surface = new Surface(surface);
        if (player != null) {
            player.setSurface(this.surface);
            prepareSource();
        }
    }

    /**
     * Stops and resets the player but does not release it, so it can be reused with the next
     * surface. Returning true lets the TextureView release the SurfaceTexture.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        DDLog.d(TAG, "onSurfaceTextureDestroyed: ");
        isPrepared = false;
        hasError = false;
        isPlaying = false;
        if (player != null) {
            try {
                player.stop();
                player.reset();
                player.setSurface(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (this.surface != null) {
            this.surface.release();
            this.surface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        DDLog.d(TAG, "onSurfaceTextureSizeChanged: ");
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    @Override
    public void release() {
        releasePlayer();
    }

    @Override
    public void setOnVideoPlayListener(OnVideoPlayListener listener) {
        this.listener = listener;
    }

    /**
     * Respects isPaused. It is ignored before preparation, in which case the prepared callback
     * starts playback itself.
     */
    @Override
    public void start() {
        if (player != null && isPrepared && !isPaused) {
            try {
                player.start();
                isPlaying = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Like releasePlayer, but it keeps the player instance alive (no release()) and leaves
     * isPlaying and hasError as they are.
     */
    @Override
    public void stop() {
        if (player != null) {
            try {
                if (isPrepared) {
                    player.pause();
                    player.stop();
                    isPrepared = false;
                }
                player.reset();
                player.setSurface(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
