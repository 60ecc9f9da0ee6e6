/*
 * Plays a video through the platform VideoView, routing the url through MediaCacheServer's proxy.
 * Playback starts muted once prepared. At the first rendered frame the listener is told, and sound
 * is turned on only if canPlay allows; otherwise the video is paused. Completion restarts the
 * video with looping on. An error first retries with videoData.url when it differs from the
 * current url, and is otherwise reported to the listener, logged and shown as a toast.
 */
package com.soldaren.wallpaper.view.videoplayer;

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

public class DDPlayerView implements IVideoPlayer {
    private static final String TAG = "DDPlayerView";
    private String url;
    private VideoData videoData;
    private VideoView videoView;
    private OnVideoPlayListener listener;
    private Context context;
    /**
     * Static, so every instance shares it; loadVideo stores the wall-clock time of the latest load
     * here.
     */
    public static long time;

    public DDPlayerView(Context context) {
        this.context = context;
        initVideoView();
    }

    /**
     * This player ignores onPause and onResume.
     */
    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public View getVideoView() {
        return videoView;
    }

    @Override
    public void loadVideo(String url, VideoData videoData) {
        // The stored url is the proxy form, and the error listener compares against it.
        this.url = MediaCacheServer.getProxyUrl(url);
        this.videoData = videoData;
        try {
            time = System.currentTimeMillis();
            // Stops earlier playback before the new uri is set; setMediaController(null) drops the
            // controller attached in initVideoView.
            videoView.stopPlayback();
            videoView.setMediaController(null);
            Uri uri = Uri.parse(this.url);
            videoView.setVideoURI(uri);
            videoView.requestFocus();
            // start is requested at once; the prepared listener also starts the player when it is
            // ready.
            videoView.start();
        } catch (IllegalStateException e){
            ToastUtils.showShort("准备播放视频失败。");
            e.printStackTrace();
        } catch (SecurityException e){
            ToastUtils.showShort("准备播放视频失败。");
            e.printStackTrace();
        } catch (IllegalArgumentException e){
            ToastUtils.showShort("准备播放视频失败。");
            e.printStackTrace();
        }
    }

    @Override
    public void release() {
        if (videoView != null) {
            try {
                videoView.stopPlayback();
                videoView.setVideoURI(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setOnVideoPlayListener(OnVideoPlayListener listener) {
        this.listener = listener;
    }

    @Override
    public void start() {
        // An empty url means nothing was loaded, so there is nothing to start.
        if (videoView == null || StringUtils.isEmpty(url)) {
            return ;
        }
        if (listener != null) {
            listener.onVideoPlay();
        }
        try {
            // Turns the sound on, undoing the mute applied in the prepared listener.
            setVolume(1, videoView);
            videoView.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void stop() {
        if (videoView != null) {
            try {
                videoView.stopPlayback();
                videoView.setVideoURI(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initVideoView() {
        videoView = new VideoView(context);
        videoView.setMediaController(new MediaController(context));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                DDLog.d(TAG, "onPrepared: ");
                // Starts muted so that no sound plays before the rendering-start check decides
                // whether playback is allowed.
                mp.setVolume(0, 0);
                mp.start();
                // The info listener is installed only once preparation has happened, so the
                // rendering-start handling applies from then on.
                videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                            DDLog.d(TAG, "onInfo: MEDIA_INFO_VIDEO_RENDERING_START");
                            if (listener != null) {
                                listener.onPrepared();
                            }
                            HashMap<String ,String> map = new HashMap<>();
                            map.put("result", "success");
                            UmengEvent.logMelnoDexVideoPlayer(map);
                            // When canPlay refuses, the video is paused and stays muted; returning
                            // true marks the info as handled.
                            if (listener != null && !listener.canPlay()) {
                                if (videoView != null) {
                                    try {
                                        if (videoView.isPlaying()) {
                                            videoView.pause();
                                        }
                                    } catch (Exception e) {
                                        DDLog.e(TAG, "onPrepared: " + e.getMessage());
                                    }
                                }
                                return true;
                            }
                            mp.setVolume(1, 1);
                            if (listener != null) {
                                listener.onVideoPlay();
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
                DDLog.d(TAG, "onCompletion: ");
                try {
                    // Restarting and turning on looping keeps the video repeating after its first
                    // completion.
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
                DDLog.d(TAG, "onError: what " + what + " , extra " + extra);
                // With no view or url there is nothing to retry or report; true still marks the
                // error as handled.
                if (videoView == null || StringUtils.isEmpty(url)) {
                    return true;
                }
                // url is the proxy form here, so it is compared against the proxy form of
                // videoData.url. loadVideo turns the fallback into a proxy url again.
                if (videoData != null && !videoData.original && videoData.url != null
                        && !url.equalsIgnoreCase(MediaCacheServer.getProxyUrl(videoData.url))) {
                    // After this retry url holds the proxy form of videoData.url, so a further
                    // error skips this branch and is reported.
                    url = videoData.url;
                    loadVideo(url, videoData);
                    if (videoData.getDataid() > 0 && FileUtils.fileExists(videoData.path)) {
                        FileUtils.deleteFile(new File(videoData.path));
                        DownloadManager.getInstance()
                                .deleteDownload(CommonUtils.generateDatabaseDownCacheKey(videoData.url,
                                        videoData.getDataid()));
                    }
                    return true;
                }
                if (listener != null) {
                    String error = "what=" + what + "|extra=" + extra;
                    listener.onError(error);
                }
                HashMap<String ,String> map = new HashMap<>();
                map.put("result", "error");
                map.put("error", "what=" + what + "|extra=" + extra);
                UmengEvent.logMelnoDexVideoPlayer(map);
                ToastUtils.showShort("出现错误，该视频无法播放");
                // Returning true marks the error as handled, so the platform skips its default
                // handling and the completion listener is not called.
                return true;
            }
        });
    }

    /**
     * Reads VideoView's private mMediaPlayer field by reflection and sets both channels to the
     * given volume; if the field is missing or null, or any step throws, the volume is left as it
     * was with no report.
     */
    private void setVolume(float volume,Object mVideoView){
        try {
            Class<?> renderCls = Class.forName("android.widget.VideoView");
            Field mMediaPlayerField = renderCls.getDeclaredField("mMediaPlayer");
            mMediaPlayerField.setAccessible(true);
            MediaPlayer mediaPlayer =(MediaPlayer)mMediaPlayerField.get(mVideoView);
            if(mediaPlayer != null){
                mediaPlayer.setVolume(volume,volume);
            }
        } catch (Exception e) {
        }
    }
}
