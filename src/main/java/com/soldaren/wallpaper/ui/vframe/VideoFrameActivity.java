/*
 * Lets the user pick a cover frame from a local video and returns the saved image path to the
 * caller. startForResult passes the video path in the Intent. Once the player reports it is
 * prepared, the seek bar range is set to the duration and VideoFrameHelper decodes eleven evenly
 * spaced thumbnails into a fixed strip. Dragging the seek bar moves the player. Save extracts the
 * frame at the current player position on the disk I/O executor, writes it under the VIDEO_THUMB
 * cache directory, and finishes with RESULT_OK and the path.
 */
package com.soldaren.wallpaper.ui.vframe;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soldaren.common.AppExecutors;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.common.ui.view.recycler.FixLinearLayoutManager;
import com.soldaren.common.utils.BitmapUtils;
import com.soldaren.common.utils.CacheUtils;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.common.utils.SimpleLoadingUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.videoplayer.ZVideoView;
import com.soldaren.videoplayer.constant.ConstantKeys.PlayState;
import com.soldaren.videoplayer.listener.OnStateChangeListener;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.data.file.cache.DirManager;
import com.soldaren.wallpaper.data.file.cache.EExternalCacheDir;
import com.soldaren.wallpaper.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频关键帧选取
 */
public class VideoFrameActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = VideoFrameActivity.class.getSimpleName();

    private static final String EXTRA_KEY_VIDEO_PATH = "extra_key_video_path";
    public static final String EXTRA_KEY_VIDEO_THUMB_PATH = "extra_key_video_thumb_path";

    /**
     * Number of thumbnails in the strip. It also divides the strip width in updateItemWidth and
     * the duration in VideoFrameHelper.loadThumbs, so changing it changes both item width and
     * sample times.
     */
    private static final int THUMB_COUNT = 11;

    private RecyclerView thumbList;
    private SeekBar seekBar;
    private ZVideoView videoView;

    private VideoFrameHelper frameHelper;
    private VideoFrameAdapter frameAdapter;
    private List<Bitmap> bitmaps;
    private String videoPath;// 视频路径
    private String thumbPath;// 封面图路径

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The path is read before setContentView, so a missing or nonexistent video finishes the
        // activity without inflating the layout or touching the player.
        if (!initVariables()) {
            ToastUtils.showShort("获取数据失败");
            this.finish();
            return;
        }

        setContentView(R.layout.wallpaperdd_activity_video_thumb_select);

        initViews();
        initListeners();
    }

    @Override
    protected void initStatusBar() {
    }

    private void initViews() {
        thumbList = findViewById(R.id.seek_bar_rv);
        seekBar = findViewById(R.id.seek_bar_line);
        videoView = findViewById(R.id.video_view);

        TextView titleNameTv =  findViewById(R.id.title_name_tv);
        titleNameTv.setText("选封面");

        bitmaps = new ArrayList<>();
        frameAdapter = new VideoFrameAdapter(bitmaps);
        // 关闭滑动效果
        FixLinearLayoutManager linearLayoutManager = new FixLinearLayoutManager(this,
                LinearLayoutManager.HORIZONTAL,
                false){
            // Horizontal scrolling is disabled because updateItemWidth sizes every item to one
            // eleventh of the list width, so the whole strip is meant to fit in view.
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        };
        thumbList.setLayoutManager(linearLayoutManager);
        thumbList.setAdapter(frameAdapter);
        // Posted so the width is read after the list has been laid out. For example, a 1080 px
        // list gives 1080 / 11 = 98 px per item, and integer division drops the remainder.
        thumbList.post(() -> updateItemWidth());

        frameHelper = new VideoFrameHelper();
        frameHelper.setOnProgressListener(new ThumbProgressListener());

        videoView.setVideoPath(videoPath);
        videoView.setBgColor(Color.TRANSPARENT);
        videoView.setPlayOnPrepared(false);
        videoView.setOnStateChangeListener(new OnStateChangeListener(){
            @Override
            public void onPlayStateChanged(int playbackState) {
                super.onPlayStateChanged(playbackState);

                // 3: 视频已准备好
                if (playbackState == PlayState.STATE_PREPARED) {
                    // The seek bar range is set to the player's duration value, so seekTo receives
                    // positions in the same unit. The same value feeds loadThumbs, which requests
                    // thumbnails of 50 dp.
                    int maxProgress = (int) videoView.getDuration();
                    // frameHelper is set to null in onDestroy, so a prepared callback arriving
                    // after that loads nothing.
                    if (seekBar != null && frameHelper != null) {
                        seekBar.setMax(maxProgress);
                        frameHelper.loadThumbs(videoPath, maxProgress, THUMB_COUNT, (int) DensityUtils.dp2px(50));
                    }
                }
            }
        });
        videoView.start();
    }

    private boolean initVariables() {
        videoPath = getIntent().getStringExtra(EXTRA_KEY_VIDEO_PATH);
        return FileUtils.fileExists(videoPath);
    }

    private void initListeners() {
        findViewById(R.id.title_back_iv).setOnClickListener(view -> onBackClick(view));
        findViewById(R.id.save_tv).setOnClickListener(this);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek the player; programmatic progress changes such as setMax do
                // not trigger a seek.
                if (fromUser && videoView != null) {
                    videoView.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private void onBackClick(View view) {
        this.finish();
    }

    private void updateItemWidth() {
        if (frameAdapter != null) {
            int width = thumbList.getWidth() / THUMB_COUNT;
            frameAdapter.setItemWidth(width);
        }
    }

    /**
     * Runs on the disk I/O executor from startSaveThumb. It extracts the frame at the player's
     * current position, then moves to the main thread to hide the loading dialog and either report
     * failure or return the path.
     */
    private void saveThumb() {
        // 开始保存封面图
        String thumbDir = DirManager.getInstance().getExternalCacheDir(EExternalCacheDir.VIDEO_THUMB);
        if (!FileUtils.fileExists(thumbDir)) {
            FileUtils.createDir(thumbDir);
        }
        // The file name is a cache key derived from the current time plus ".jpg", appended
        // directly to the directory string.
        thumbDir = thumbDir + CacheUtils.generateCacheKey(System.currentTimeMillis() + ".jpg", false);
        thumbPath = null;
        // The position is multiplied by 1000, as loadThumbs does with its duration-based times,
        // and 640 is passed as the output size. The returned path is checked below.
        thumbPath = BitmapUtils.getVideoThumbnail(videoPath, thumbDir, videoView.getCurrentPosition() * 1000L, 640);

        AppExecutors.getInstance().mainThread().execute(new Runnable() {
            @Override
            public void run() {
                SimpleLoadingUtils.dismiss();

                // Failure is judged by whether the returned path names an existing file. On
                // failure the activity stays open, so the user can pick another frame.
                if (!FileUtils.fileExists(thumbPath)) {
                    ToastUtils.showShort("封面图获取失败");
                    return;
                }

                Intent data = new Intent();
                data.putExtra(EXTRA_KEY_VIDEO_THUMB_PATH, thumbPath);
                setResult(Activity.RESULT_OK, data);

                VideoFrameActivity.this.finish();
            }
        });
    }

    private void startSaveThumb() {
        // The dialog is shown on the main thread before the work is queued. It is dismissed in
        // saveThumb's main-thread callback, or in onDestroy if the activity goes away first.
        SimpleLoadingUtils.show(this,"封面图获取中...");

        AppExecutors.getInstance().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                saveThumb();
            }
        });

    }

    @Override
    public void onClick(View v) {
        // isFastClick drops rapid repeat taps so that one tap does not start two extractions.
        if (v.getId() == R.id.save_tv && !CommonUtils.isFastClick()) {
            startSaveThumb();
        }
    }

    /**
     * Called on the main thread, since VideoFrameHelper posts each progress callback there. Frames
     * are appended in arrival order, so the strip fills from left to right.
     */
    private class ThumbProgressListener implements VideoFrameHelper.OnProgressListener {

        @Override
        public void onProgress(Bitmap bitmap, long duration) {
            if (bitmaps != null) {
                bitmaps.add(bitmap);
            }
            frameAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SimpleLoadingUtils.dismiss();
        if (bitmaps != null) {
            bitmaps.clear();
            bitmaps = null;
        }
        if (frameHelper != null) {
            // With both listeners cleared, callbacks the helper has already posted find a null
            // listener and do nothing.
            frameHelper.setOnCompletedListener(null);
            frameHelper.setOnProgressListener(null);
            frameHelper = null;
        }
    }

    /**
     * The result Intent carries the saved cover path under EXTRA_KEY_VIDEO_THUMB_PATH with
     * RESULT_OK.
     */
    public static void startForResult(Activity page, int requestCode, String videoPath) {
        Intent intent = new Intent(page, VideoFrameActivity.class);
        intent.putExtra(EXTRA_KEY_VIDEO_PATH, videoPath);
        page.startActivityForResult(intent, requestCode);
    }

}
