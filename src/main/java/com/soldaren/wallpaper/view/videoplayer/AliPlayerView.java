/*
 * Plays a looping video URL through AliPlayer onto a TextureView held in a FrameLayout, and
 * reports preparation, loading, playback and errors to an OnVideoPlayListener. loadVideo only
 * records the URL and attaches the view. The source is prepared once a surface texture becomes
 * available, and the prepared callback starts playback unless the player is paused or the
 * listener's canPlay refuses. The flags prepared, playing, paused and errorOccurred are shared by
 * the lifecycle methods and the player callbacks to decide which player calls may run. On an error
 * the player is rebuilt, either to switch to videoData.url or to retry a decode error without
 * hardware decoding.
 */
package com.soldaren.wallpaper.view.videoplayer;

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

public class AliPlayerView implements IVideoPlayer,
        TextureView.SurfaceTextureListener{
    private final String tag = "AliPlayerView";
    private String url = "";
    private VideoData videoData;
    private Surface surface;
    private AliPlayer player;
    private Context context;
    private FrameLayout container;
    private TextureView textureView;
    private OnVideoPlayListener playListener;
    /**
     * Set only by the prepared callback and cleared by stop, releasePlayer and surface
     * destruction; start, onPause and onResume touch the player only while it is true.
     */
    private boolean prepared;
    private boolean paused;
    /**
     * Set once an error has been reported, so later error callbacks skip the reporting path;
     * loadVideo, surface destruction and releasePlayer clear it.
     */
    private boolean errorOccurred;
    private boolean playing;
    /**
     * Records whether the current player was built with hardware decoding, so a decode error
     * retries in software only while it is on.
     */
    private boolean hardwareDecode;

    public AliPlayerView(Context context) {
        this.context = context;
        initView();
        // Hardware decoding starts on; the error listener may rebuild the player with it off.
        initPlayer(context, true);
    }

    @Override
    public View getVideoView() {
        return container;
    }

    @Override
    public void loadVideo(String url, VideoData videoData) {
        // Nothing is prepared here: the new url waits for onSurfaceTextureAvailable to call
        // prepareSource.
        this.url = url;
        this.videoData = videoData;
        errorOccurred = false;
        prepared = false;
        playing = false;
        if (null != container) {
            container.removeAllViews();
            container.addView(textureView);
        }
    }

    @Override
    public void onPause() {
        // paused is set even with no prepared player, so the prepared callback and start will not
        // begin playback later.
        paused = true;
        if (player != null && prepared && playing) {
            try {
                player.pause();
            } catch (Exception e) {
                e.printStackTrace();
            }
            playing = false;
        }
    }

    @Override
    public void onResume() {
        paused = false;
        // Returning early still leaves paused false, so a later start call may begin playback.
        if (playListener != null && !playListener.canPlay()) {
            return ;
        }
        if (player != null && prepared && !playing) {
            if (playListener != null) {
                // The listener hears onVideoPlay before start is called, and playing becomes true
                // even if start throws.
                playListener.onVideoPlay();
            }
            try {
                player.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
            playing = true;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        DDLog.d(tag, "onSurfaceTextureAvailable: ");
        // The Surface is kept so that error-time rebuilds can reattach it before preparing again.
        surface = new Surface(surfaceTexture);
        if (player != null) {
            player.setSurface(surface);
            prepareSource();
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        DDLog.d(tag, "onSurfaceTextureDestroyed: ");
        // With prepared cleared, start and onResume do nothing until a new texture arrives and the
        // source is prepared again.
        prepared = false;
        errorOccurred = false;
        playing = false;
        if (player != null) {
            try {
                player.stop();
                player.reset();
                player.setSurface(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        // Returning true lets the TextureView release the SurfaceTexture itself; the Surface
        // wrapper was released just above.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        DDLog.d(tag, "onSurfaceTextureSizeChanged: ");
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }

    @Override
    public void release() {
        releasePlayer();
    }

    @Override
    public void setOnVideoPlayListener(OnVideoPlayListener listener) {
        this.playListener = listener;
    }

    @Override
    public void start() {
        // Does nothing before preparation or while paused; in the first case onPrepared starts
        // playback itself.
        if (player != null && prepared && !paused) {
            try {
                player.start();
                playing = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void stop() {
        if (player != null) {
            try {
                // pause and stop are skipped when nothing is prepared, but reset and
                // setSurface(null) always run.
                if (prepared) {
                    player.pause();
                    player.stop();
                    prepared = false;
                }
                player.reset();
                player.setSurface(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The outcome arrives through the OnPreparedListener set in initPlayer; an exception is only
     * printed and leaves prepared false.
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
     * Does the same teardown as stop and then releases the player; it also clears playing and
     * errorOccurred before the error listener builds a replacement.
     */
    private void releasePlayer() {
        playing = false;
        errorOccurred = false;
        if (player != null) {
            try {
                if (prepared) {
                    player.pause();
                    player.stop();
                    prepared = false;
                }
                player.reset();
                player.setSurface(null);
                player.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initView() {
        container = new FrameLayout(context);
        textureView = new TextureView(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT
        );
        params.gravity = Gravity.CENTER;
        textureView.setLayoutParams(params);
        // This listener drives preparation: each available texture leads to prepareSource, and
        // each destroyed one resets the player.
        textureView.setSurfaceTextureListener(this);
    }

    /**
     * Each call creates a new AliPlayer and replaces the player field, so a caller that rebuilds
     * must set the surface and call prepareSource again, as the error listener does.
     */
    private void initPlayer(Context context, boolean enableHW) {
        this.hardwareDecode = enableHW;
        player = AliPlayerFactory.createAliPlayer(context);
        player.setScaleMode(IPlayer.ScaleMode.SCALE_ASPECT_FIT);
        CacheConfig cacheConfig = new CacheConfig();
        cacheConfig.mEnable = true;
        cacheConfig.mMaxDurationS = 100;
        // Caching goes to the external VIDEO cache directory, with a duration limit of 100 and a
        // size limit of 800, in the units the field names give.
        cacheConfig.mDir = DirManager.getInstance().getExternalCacheDir(EExternalCacheDir.VIDEO);
        cacheConfig.mMaxSizeMB = 800;
        player.setCacheConfig(cacheConfig);
        player.setLoop(true);
        player.enableHardwareDecoder(enableHW);
        player.setOnPreparedListener(new IPlayer.OnPreparedListener() {
            @Override
            public void onPrepared() {
                DDLog.d(tag, "onPrepared: ");
                // prepared is set before the canPlay check, so a later onResume or start can still
                // begin playback when canPlay refuses now.
                prepared = true;
                if (playListener != null) {
                    playListener.onPrepared();
                }
                if (playListener != null && !playListener.canPlay()) {
                    return ;
                }
                if (!paused) {
                    player.start();
                    playing = true;
                }
            }
        });
        player.setOnRenderingStartListener(new IPlayer.OnRenderingStartListener() {
            @Override
            public void onRenderingStart() {
                DDLog.d(tag, "onRenderingStart");
                HashMap<String ,String> map = new HashMap<>();
                map.put("result", "success");
                // Success is logged at the first rendered frame, not at preparation.
                UmengEvent.logAliVideoPlayer(map);
                if (playListener != null) {
                    playListener.onVideoPlay();
                }
            }
        });
        player.setOnLoadingStatusListener(new IPlayer.OnLoadingStatusListener() {
            @Override
            public void onLoadingBegin() {
                DDLog.d(tag, "onLoadingBegin");
                if (playListener != null) {
                    playListener.onLoadingBegin();
                }
            }

            @Override
            public void onLoadingProgress(int i, float v) {

            }

            @Override
            public void onLoadingEnd() {
                DDLog.d(tag, "onLoadingEnd");
                if (playListener != null) {
                    playListener.onLoadingEnd();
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
            public void onStateChanged(int newState) {
                DDLog.d(tag, "onStateChanged newState = " + newState);
            }
        });
        player.setOnErrorListener(new IPlayer.OnErrorListener() {
            @Override
            public void onError(ErrorInfo errorInfo) {
                DDLog.d(tag, "onError: " + errorInfo.getMsg() + ", extra: " + errorInfo.getCode());
                // First fallback: when the data is not original and its url differs from the one
                // that failed, switch to videoData.url and rebuild with hardware decoding. After
                // one switch url equals videoData.url, so a further error goes to the else branch.
                if (videoData != null && !videoData.original && videoData.url != null
                        && !videoData.url.equalsIgnoreCase(url)) {
                    url = videoData.url;
                    releasePlayer();
                    initPlayer(context, true);
                    if (surface != null) {
                        player.setSurface(surface);
                        prepareSource();
                    }
                    // After the switch, the file at videoData.path and its download record are
                    // removed when the data id is positive and the file exists.
                    if (videoData.getDataid() > 0 && FileUtils.fileExists(videoData.path)) {
                        FileUtils.deleteFile(new File(videoData.path));
                        DownloadManager.getInstance()
                                .deleteDownload(CommonUtils.generateDatabaseDownCacheKey(videoData.url,
                                        videoData.getDataid()));
                    }
                } else {
                    if (!errorOccurred) {
                        // Second fallback: a video decode error while hardware decoding is on
                        // rebuilds the player without it and logs the device model and SDK level;
                        // the listener hears nothing.
                        if (ErrorCode.ERROR_DECODE_VIDEO == errorInfo.getCode() && hardwareDecode) {
                            releasePlayer();
                            initPlayer(context, false);
                            if (surface != null) {
                                player.setSurface(surface);
                                prepareSource();
                            }
                            HashMap<String ,String> map = new HashMap<>();
                            map.put("errorModel", Build.MODEL);
                            map.put("os", String.valueOf(Build.VERSION.SDK_INT));
                            UmengEvent.logAliVideoPlayerHWEncodeError(map);
                        } else {
                            HashMap<String ,String> map = new HashMap<>();
                            map.put("result", "error");
                            map.put("error", "code=" + errorInfo.getCode() + "|msg=" + errorInfo.getMsg());
                            if (ErrorCode.ERROR_DECODE_VIDEO == errorInfo.getCode()) {
                                map.put("errorModel", Build.MODEL);
                                map.put("os", String.valueOf(Build.VERSION.SDK_INT));
                            }
                            UmengEvent.logAliVideoPlayer(map);
                            ToastUtils.showShort("出现错误，该视频无法播放");
                            // Only this branch sets errorOccurred, so the toast, event and onError
                            // happen once until a new load or surface reset.
                            errorOccurred = true;
                            if (playListener != null) {
                                String error = "code=" + errorInfo.getCode() + "|msg=" + errorInfo.getMsg();
                                playListener.onError(error);
                            }
                        }
                    }
                }
            }
        });
        player.setOnCompletionListener(new IPlayer.OnCompletionListener() {
            @Override
            public void onCompletion() {
                DDLog.d(tag, "onCompletion: ");
            }
        });
    }
}
