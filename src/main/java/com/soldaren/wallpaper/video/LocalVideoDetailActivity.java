/*
 * Plays one local video in a loop and lets the user set it as the live wallpaper. The VideoData
 * arrives as a parcelable extra from start; without it the activity finishes before any view is
 * set up. initViews sets up the player listeners through initPlayer, then loadVideo starts
 * playback, and onPause and onResume stop and restart it around a saved position. The button
 * passes the video path to VideoLiveWallpaperService and, when that service is running, shows a
 * bottom popup that links to the settings tutorial.
 */
package com.soldaren.wallpaper.video;

import com.soldaren.common.ui.view.DownloadProgressButton;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.kernel.App;
import com.soldaren.wallpaper.kernel.WallpaperLog;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtils;
import com.soldaren.wallpaper.utils.PrefUtils;
import com.soldaren.wallpaper.utils.StatisticsUtils;
import com.soldaren.wallpaper.utils.WallpaperBaseActivity;

/**
 * 本地视频详情页Activity
 */
public class LocalVideoDetailActivity extends WallpaperBaseActivity {
    /**
     * Key under which start stores the parcelable VideoData and initData reads it back.
     */
    private final static String KEY_VIDEO_DATA = "key_video_data";

    private VideoData videoData;

    private VideoView videoView;
    private ImageView progressView;
    private DownloadProgressButton downloadButton;

    private View rootView;

    /**
     * Playback position in milliseconds taken in onPause; it stays zero when nothing was playing
     * at pause, and onResume then restores nothing.
     */
    private int savedPosition;

    public static void start(Context context, VideoData videoData) {
        Intent intent = new Intent(context, LocalVideoDetailActivity.class);
        intent.putExtra(KEY_VIDEO_DATA, videoData);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_local_video_detail);

        initData();
        // initData has already called finish; returning here keeps initViews and loadVideo from
        // reading the null data.
        if (videoData == null) {
            return;
        }

        initViews();

        loadVideo();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only a playing video is saved and stopped; a paused video keeps the earlier
        // savedPosition.
        if (videoView != null && videoView.isPlaying()) {
            savedPosition = videoView.getCurrentPosition();
            videoView.stopPlayback();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (savedPosition != 0 && videoView != null) {
            // resume reopens the stopped video, and VideoView applies a seek requested before
            // preparation once the player is prepared; onPrepared then starts playback from that
            // point.
            videoView.resume();
            videoView.seekTo(savedPosition);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Assumes the progress view's drawable is an AnimationDrawable; stopping it ends the frame
        // animation.
        if (progressView != null) {
            ((AnimationDrawable) progressView.getDrawable()).stop();
        }

        videoView = null;
        progressView = null;
        downloadButton = null;
        videoData = null;
    }

    private void initData() {
        // Returns null when the extra is missing, and the activity then finishes.
        videoData = getIntent().getParcelableExtra(KEY_VIDEO_DATA);
        if (videoData == null) {
            WallpaperLog.e(tag, "initData：获取数据失败");
            finish();
        }
    }

    private void initViews() {
        rootView = findViewById(R.id.root_view);

        videoView = (VideoView) findViewById(R.id.video_view);
        progressView = (ImageView) findViewById(R.id.progress_pb);

        downloadButton = (DownloadProgressButton) findViewById(R.id.download_dldbtn);
        ((TextView) findViewById(R.id.title_tv)).setText(videoData.name);

        downloadButton.setCurrentText("设为壁纸");

        initPlayer();

        findViewById(R.id.back_ib).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setAsWallpaper();
            }
        });
    }

    private void initPlayer() {
        videoView.setMediaController(new MediaController(context));

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                WallpaperLog.d(tag, "onPrepared: ");
                // 视频加载结束，准备好，开始播放

                mediaPlayer.start();

                // 由于这里加载视频需要时间，故设置一个设置OnInfoListener来监听状态
                mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
                        // Marks the info event as handled only for the first rendered frame; every
                        // other info code returns false.
                        return what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START;
                    }
                });
            }
        });

        // 监听视频播放完毕
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(final MediaPlayer mp) {
                WallpaperLog.d(tag, "onCompletion: ");
                // If the player still reports playing at completion, the restart waits 200 ms on a
                // Handler, and any failure there is only printed; otherwise it restarts at once.
                // In both cases looping is switched on, so later ends are handled by the player
                // itself.
                if (mp.isPlaying()) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                mp.start();
                                mp.setLooping(true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 200);
                } else {
                    mp.start();
                    mp.setLooping(true);
                }

            }
        });

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                // Skips the toast and pause when onDestroy has already cleared the field.
                if (videoView != null) {
                    WallpaperLog.d(tag, "onError: ");
                    Toast.makeText(context, "出现错误，该视频无法播放", Toast.LENGTH_SHORT).show();
                    videoView.pause();
                }
                // Returning true marks the error as handled, so VideoView does not show its own
                // error dialog.
                return true;
            }
        });
    }

    private void loadVideo() {
        playVideo();
    }

    private void playVideo() {
        if (videoView != null) {
            Uri uri = Uri.parse(videoData.url);
            videoView.setMediaController(new MediaController(context));

            // The controller set last is hidden, so the video plays with no visible controls; it
            // replaces the one set in initPlayer.
            MediaController mediaController = new MediaController(context);
            mediaController.setVisibility(View.GONE);
            videoView.setMediaController(mediaController);
            videoView.setVideoURI(uri);

            // A start requested before preparation is recorded by VideoView; onPrepared also calls
            // start once the video is ready.
            videoView.start();
        }
    }

    private void setAsWallpaper() {
        // When the running wallpaper already plays this same path (compared ignoring case),
        // nothing is reapplied and only the prompt is shown.
        if (VideoLiveWallpaperService.isRunning(context)
                && videoData.url.equalsIgnoreCase(VideoLiveWallpaperService.getVideoPath(context))) {
            showSettingsPrompt();
        } else {
            String liveWallpaperVoice = PrefUtils.getString(context, "pref_live_wallpaper_voice");
            // Voice defaults to off when the preference is missing or cannot be converted.
            boolean isVoiceOn = ConvertUtils.convertToBoolean(liveWallpaperVoice, false);

            if (videoData != null) {
                VideoLiveWallpaperService.setVideoWallpaper(context, videoData.url, isVoiceOn, String.valueOf(videoData.id));

                StatisticsUtils.reportVideoEvent(videoData.id, 106);
            }

            // The prompt appears only if the service reports running after the change.
            if (VideoLiveWallpaperService.isRunning(context)) {
                showSettingsPrompt();
            }
        }
    }

    private void showSettingsPrompt() {
        try {
            View contentView = View.inflate(context, R.layout.video_detail_setting_prompt, null);

            TextView messageTv = (TextView) contentView.findViewById(R.id.message_tv);
            SpannableString string = new SpannableString("如果使用中遇到问题，请点击此处查看设置教程");
            // The clickable part runs from character 11 to the string's length of 21, covering
            // "点击此处查看设置教程".
            string.setSpan(new LiveWallpaperLinkSpan(), 11, 21, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            messageTv.setText(string);
            // LinkMovementMethod is what lets the span receive taps.
            messageTv.setMovementMethod(LinkMovementMethod.getInstance());

            contentView.findViewById(R.id.back_home_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonUtils.goHome(context);
                }
            });

            // Full screen width and 220 dp high, anchored to the bottom of the root view.
            PopupWindow settingsPrompt = new PopupWindow(contentView, App.screenWidth,
                    CommonUtils.dipToPx(220.0F));
            settingsPrompt.setBackgroundDrawable(new ColorDrawable());
            settingsPrompt.setOutsideTouchable(false);
            settingsPrompt.setFocusable(true);
            settingsPrompt.setAnimationStyle(R.style.wallpaperdd_popup_bottom_anim_style);
            settingsPrompt.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        } catch (Exception e) {
            // Any failure while building or showing the popup is logged, and no prompt is shown.
            WallpaperLog.e(tag, ConvertUtils.convertToString(e.getMessage(), ""));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When a result for request code 101 comes back and the service is running, the prompt is
        // shown again.
        if (requestCode == 101) {
            if (VideoLiveWallpaperService.isRunning(context)) {
                showSettingsPrompt();
            }
        }
    }

    /**
     * One onClick method serves both the span's callback and the View.OnClickListener interface,
     * and it opens the settings activity.
     */
    class LiveWallpaperLinkSpan extends ClickableSpan implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            context.startActivity(new Intent(context, LiveWallpaperSettingsActivity.class));
        }
    }
}
