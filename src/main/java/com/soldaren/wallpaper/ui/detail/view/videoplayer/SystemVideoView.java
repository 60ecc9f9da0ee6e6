/*
 * Wraps an Android VideoView as an IVideoPlayer that plays a clip through a local cache proxy.
 * Each clip starts muted, and sound comes on only once the first frame renders and the listener
 * allows playback. loadVideo resets state and points the view at the proxy URL, and the prepared,
 * info, completion and error callbacks then drive the rest. The renderStarted flag is shared by
 * the info callback, start, stop and release, so start does nothing until a frame has been drawn
 * for the current load. A playback error on the proxy URL triggers one reload from the plain URL
 * before the error is reported to the listener and analytics.
 */
package com.soldaren.wallpaper.ui.detail.view.videoplayer;

import com.soldaren.wallpaper.view.videoplayer.IVideoPlayer;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.soldaren.common.MediaCacheServer;
import com.soldaren.common.download.DownloadManager;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.utils.CommonUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;

public class SystemVideoView implements IVideoPlayer {
    private final Context context;
    private final static String logTag = "SystemVideoView";
    /**
     * Created once in the constructor and reused for every load; getVideoView hands out this same
     * instance for the caller to place in a layout.
     */
    private VideoView videoView;
    /**
     * Holds the URL currently given to the view. start and onError act only when it is non-empty,
     * and onError compares it with videoData.url to tell whether the fallback has already been
     * tried.
     */
    private String proxyUrl;
    private VideoData videoData;
    /**
     * True only between the first rendered frame of the current load and the next loadVideo, stop
     * or release.
     */
    private boolean renderStarted = false;
    private OnVideoPlayListener playListener;

    public SystemVideoView(Context context) {
        this.context = context;
        initPlayer();
    }

    private void initPlayer() {
        videoView = new VideoView(context);
        videoView.setMediaController(new MediaController(context));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                DDLog.d(logTag, "onPrepared: ");
                // Starting at zero volume keeps the clip silent while buffering and until the
                // render check below decides whether it may actually play.
                mediaPlayer.setVolume(0f, 0f);
                mediaPlayer.start();
                // The info listener is installed only after preparation, and each new prepare
                // replaces it with a fresh one.
                videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
                        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                            if (playListener != null) {
                                playListener.onLoadingBegin();
                            }
                        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                            if (playListener != null) {
                                playListener.onLoadingEnd();
                            }
                        } else if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                            DDLog.d(logTag, "onInfo: MEDIA_INFO_VIDEO_RENDERING_START");
                            renderStarted = true;
                            if (playListener != null) {
                                playListener.onPrepared();
                            }
                            HashMap<String,String> map = new HashMap<>();
                            map.put("result", "success");
                            UmengEvent.logMelnoDexVideoPlayer(map);

                            // When the listener refuses playback, the video is paused and left
                            // muted. renderStarted stays true, so a later start call can resume it
                            // with sound.
                            if (playListener != null && !playListener.canPlay()) {
                                try {
                                    if (videoView != null && videoView.isPlaying()) {
                                        videoView.pause();
                                    }
                                } catch (Exception e) {
                                    DDLog.e(logTag, "onPrepared: "+e.getMessage());
                                }
                                return true;
                            }

                            // Sound is restored only here, so a clip is heard only after its first
                            // frame is on screen.
                            mediaPlayer.setVolume(1, 1);
                            if (playListener != null) {
                                playListener.onVideoPlay();
                            }
                            return true;
                        }
                        return false;
                    }
                });
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                DDLog.d(logTag, "onCompletion: ");
                try {
                    // Restarting from the completion callback and then enabling looping makes the
                    // clip repeat. From the second pass on, the looping flag keeps it going
                    // without this callback.
                    mp.start();
                    mp.setLooping(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        //错误监听
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                DDLog.d(logTag, "onError: what " + what + " , extra " + extra);
                // Errors that arrive while proxyUrl is empty are consumed with no retry, report or
                // toast.
                if (videoView != null && !StringUtils.isEmpty(proxyUrl)) {
                    // Example: loading plain URL U sets proxyUrl to the proxied form P. On the
                    // first error P differs from U, so this branch reloads U and proxyUrl becomes
                    // U. A second error then finds them equal and falls through to reporting,
                    // which gives one fallback per load.
                    if (videoData != null &&
                        !videoData.original &&
                        videoData.url != null &&
                        !videoData.url.equalsIgnoreCase(proxyUrl)) {
                        loadVideo(videoData.url, videoData);
                        // Must come after loadVideo, which sets proxyUrl to the proxied form;
                        // overwriting it with the plain URL is what marks the fallback as used.
                        proxyUrl = videoData.url;
                        // 删除本地的缓存文件及其下载记录
                        if (videoData.getDataid() > 0 && FileUtils.fileExists(videoData.path)) {
                            FileUtils.deleteFile(new File(videoData.path));
                            DownloadManager.getInstance().deleteDownload(CommonUtils.generateDatabaseDownCacheKey(videoData.url, videoData.getDataid()));
                        }
                        return true;
                    }
                    if (playListener != null) {
                        String errorStr = "what=" + what + "|extra=" + extra;
                        playListener.onError(errorStr);
                    }
                    HashMap<String,String> map = new HashMap<>();
                    map.put("result", "error");
                    map.put("error", "what=" + what +"|extra=" + extra);
                    UmengEvent.logMelnoDexVideoPlayer(map);

                    ToastUtils.showShort("出现错误，该视频无法播放");
                }
                // 返回true 不弹提示
                return true;
            }
        });

    }

    /**
     * Reaches the MediaPlayer in VideoView's private mMediaPlayer field by reflection, since
     * VideoView has no volume setter. If the field is missing, inaccessible or still null, the
     * call does nothing. The parameter shadows the field, and only a VideoView argument has an
     * effect.
     */
    private void setPlayerVolume(float volume, Object videoView) {
        try {
            Field field = Class.forName("android.widget.VideoView").getDeclaredField("mMediaPlayer");
            field.setAccessible(true);
            MediaPlayer player = (MediaPlayer) field.get(videoView);
            if (player != null) {
                player.setVolume(volume, volume);
            }
        } catch (Exception ignored){
        }
    }

    @Override
    public View getVideoView() {
        return videoView;
    }

    @Override
    public void loadVideo(String url, VideoData videoData) {
        // Every load goes through MediaCacheServer's proxy URL. renderStarted is cleared so that
        // start waits for the new clip's first frame.
        proxyUrl = MediaCacheServer.getProxyUrl(url);
        this.videoData = videoData;
        renderStarted = false;
        try {
            // Records the moment of the latest load in a static field shared by all instances.
            time = System.currentTimeMillis();
            videoView.stopPlayback();
            // After a load the view has no media controller, so the one attached in initPlayer is
            // not shown during playback.
            videoView.setMediaController(null);
            Uri uri = Uri.parse(proxyUrl);
            videoView.setVideoURI(uri);
            videoView.requestFocus();
            // This only requests playback; the real start, at zero volume, happens in onPrepared
            // once the stream is ready.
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
    public void onPause() {
    }

    @Override
    public void onResume() {

    }

    @Override
    public void release() {
        renderStarted = false;
        if (videoView != null) {
            try {
                videoView.stopPlayback();
                videoView.setVideoURI(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static long time = 0;

    @Override
    public void setOnVideoPlayListener(OnVideoPlayListener listener) {
        playListener = listener;
    }

    @Override
    public void start() {
        if (videoView != null && !StringUtils.isEmpty(proxyUrl)) {
            // 当渲染成功后才去开启音量
            if (renderStarted) {
                try {
                    // Volume goes through reflection because the MediaPlayer seen in onPrepared is
                    // not kept in a field.
                    setPlayerVolume(1f, videoView);
                    videoView.start();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                if (playListener != null) {
                    playListener.onVideoPlay();
                }
            }
        }

    }

    @Override
    public void stop() {
        // stop does the same work as release. Both clear renderStarted, so a later start call is
        // ignored until a new load renders.
        renderStarted = false;
        if (videoView != null) {
            try {
                videoView.stopPlayback();
                videoView.setVideoURI(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
