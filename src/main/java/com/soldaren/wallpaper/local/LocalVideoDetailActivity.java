/*
 * Plays one local video, passed in the launching Intent, in a VideoView, and offers a button that
 * starts it as a live wallpaper. onCreate reads the VideoData first and stops early if it is
 * missing, so views and player are only set up for a valid item. On completion the listeners
 * restart the video with looping on, and a playback error shows a toast and pauses. Pausing the
 * activity saves the position and stops playback, and resuming seeks back to it.
 */
package com.soldaren.wallpaper.local;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.activity.WallpaperBaseActivity;
import com.soldaren.wallpaper.kernel.Logger;
import com.soldaren.wallpaper.utils.AppUtils;
import com.soldaren.wallpaper.utils.ConfigUtils;
import com.soldaren.wallpaper.utils.DownloadUtils;
import com.soldaren.wallpaper.utils.PrefUtils;
import com.soldaren.common.ui.view.DownloadProgressButton;
import com.soldaren.wallpaper.video.VideoData;
import com.soldaren.wallpaper.video.VideoLiveWallpaperService;

public class LocalVideoDetailActivity extends WallpaperBaseActivity {
    private static final String KEY_VIDEO_DATA = "key_video_data";

    private VideoData videoData;
    private VideoView videoView;
    private ImageView progressView;
    private DownloadProgressButton downloadButton;

    /**
     * Playback position in milliseconds, saved in onPause. A value of 0 means there is nothing to
     * restore, so a video paused at its very start is not resumed by onResume.
     */
    private int playbackPosition;

    public static void start(Context context, VideoData data) {
        Intent intent = new Intent(context, LocalVideoDetailActivity.class);
        intent.putExtra(KEY_VIDEO_DATA, data);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_video_detail);

        initData();
        // initData has already called finish when the data is missing; returning here keeps view
        // setup from reading a null videoData.
        if (videoData == null) {
            return;
        }
        initViews();
        setupPlayer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The position is saved only while the video is playing. stopPlayback releases the player,
        // which is why onResume calls resume before seeking.
        if (videoView != null && videoView.isPlaying()) {
            playbackPosition = videoView.getCurrentPosition();
            videoView.stopPlayback();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (playbackPosition != 0 && videoView != null) {
            videoView.resume();
            videoView.seekTo(playbackPosition);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressView != null) {
            // The progress image's drawable must be an AnimationDrawable; its frame animation is
            // stopped when the screen is destroyed.
            AnimationDrawable animationDrawable = (AnimationDrawable) progressView.getDrawable();
            animationDrawable.stop();
        }

        // Once these fields are cleared, the error listener below takes its null-view branch.
        videoView = null;
        progressView = null;
        downloadButton = null;
        videoData = null;
    }

    private void initData() {
        videoData = getIntent().getParcelableExtra(KEY_VIDEO_DATA);
        if (videoData == null) {
            Logger.error(tag, "initData：获取数据失败");
            finish();
        }
    }

    private void initViews() {
        videoView = (VideoView) findViewById(R.id.video_view);
        progressView = (ImageView) findViewById(R.id.progress_pb);
        downloadButton = (DownloadProgressButton) findViewById(R.id.download_dldbtn);

        TextView titleTV = (TextView) findViewById(R.id.title_tv);
        titleTV.setText(videoData.name);
        downloadButton.setCurrentText("设为壁纸");

        initVideoView();
        findViewById(R.id.back_ib).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAsWallpaper();
            }
        });
    }

    private void initVideoView() {
        videoView.setMediaController(new MediaController(context));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(final MediaPlayer player) {
                Logger.debug(tag, "onPrepared: ");
                player.start();
                player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        // Consumes the rendering-start event; every other info event returns
                        // false.
                        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                            return true;
                        }
                        return false;
                    }
                });
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(final MediaPlayer player) {
                Logger.debug(tag, "onCompletion: ");
                // If the player still reports playing, the restart waits 200 ms on a Handler tied
                // to this thread's looper, and any error there is only printed; otherwise it
                // restarts at once. Both branches turn looping on, so later passes loop inside the
                // player.
                if (player.isPlaying()) {
                    // 延时 200ms 后再循环播放
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                player.start();
                                player.setLooping(true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 200);
                } else {
                    player.start();
                    player.setLooping(true);
                }
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true marks the error as handled, so VideoView shows no default error
                // dialog and the completion listener is not called.
                if (videoView != null) {
                    Logger.debug(tag, "onError: ");
                    Toast.makeText(context, "出现错误，该视频无法播放", Toast.LENGTH_SHORT).show();
                    videoView.pause();
                    return true;
                } else {
                    return true;
                }
            }
        });
    }

    private void setupPlayer() {
        playVideo();
    }

    private void playVideo() {
        if (videoView != null) {
            Uri uri = Uri.parse(videoData.path);
            videoView.setMediaController(new MediaController(context));
            final MediaController mediaController = new MediaController(context);
            mediaController.setVisibility(View.GONE);
            // The last controller set is the one hidden with GONE, so no playback controls appear
            // over the video.
            videoView.setMediaController(mediaController);
            videoView.setVideoURI(uri);
            videoView.start();
        }
    }

    private void setAsWallpaper() {
        // The voice preference string is converted to a boolean with false as the default. After
        // the wallpaper start is requested, dataid is reported with action code 106.
        String paramState = PrefUtils.getString(context, "pref_live_wallpaper_voice");
        if (videoData != null) {
            VideoLiveWallpaperService.startLiveWallpaper(context, videoData.path, ConfigUtils.toBoolean(paramState, false), String.valueOf(videoData.dataid));
            DownloadUtils.reportAction(videoData.dataid, 106);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When request code 101 returns, the running check alone decides whether
        // onLiveWallpaperSet is called; the result code is not examined.
        if (requestCode == 101) {
            if (VideoLiveWallpaperService.isLiveWallpaperRunning(context)) {
                AppUtils.onLiveWallpaperSet(context);
            }
        }
    }
}
