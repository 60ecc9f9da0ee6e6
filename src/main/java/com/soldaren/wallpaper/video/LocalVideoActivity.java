/*
 * Shows the device's local videos in two tabs, one listing all videos and one listing folders, and
 * fills both from a background scan of the media store. onCreate builds both tab fragments and
 * wires the pager, then starts MediaScanThread. The thread posts start, per-video, failure and
 * finish messages to ScanHandler, which runs on the UI thread, updates the scan banner and
 * forwards each message to both fragments. Tapping a folder calls showFolderVideos, which lays a
 * third list fragment over the tabs; finish removes that overlay first and closes the activity
 * only when none is shown. onDestroy clears the handler and fragment fields, so scan messages that
 * arrive later reach no view.
 */
package com.soldaren.wallpaper.video;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.common.Constants;
import com.soldaren.wallpaper.kernel.WallpaperLog;
import com.soldaren.wallpaper.utils.BitmapUtils;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.common.ui.view.FixViewPager;
import com.soldaren.common.ui.view.PagerSlidingTabStrip;
import com.soldaren.wallpaper.utils.WallpaperBaseActivity;

import java.util.List;

/**
 * 本地视频列表Activity
 */
public class LocalVideoActivity extends WallpaperBaseActivity {
    /**
     * Modes used by updateContentMode: the root mode shows only the tabs, and the folder mode adds
     * the overlay list for one directory.
     */
    private static final int MODE_ROOT_LIST = 1;
    private static final int MODE_FOLDER_LIST = 2;

    /**
     * Message codes shared with the fragments, which switch on them in handleListEvent and
     * handleScanMessage; for MSG_VIDEO_FOUND, arg1 carries a percentage and obj carries the
     * VideoData.
     */
    public static final int MSG_SCAN_START = 1;
    public static final int MSG_VIDEO_FOUND = 2;
    public static final int MSG_SCAN_FAILED = 3;
    public static final int MSG_SCAN_FINISHED = 4;

    /**
     * Its length sets the pager's page count, and its order must match getItem: 0 is videos, 1 is
     * folders.
     */
    private String[] tabTitles = null;

    private TextView titleView;
    private View scanView;
    private View scanLineView;
    private TextView scanProgressText;
    private LocalVideoListFragment videoListFragment = null;
    private LocalVideoFolderFragment folderFragment = null;
    /**
     * Non-null only while a folder's videos are overlaid; finish and updateContentMode use it to
     * tell the two modes apart.
     */
    private LocalVideoListFragment folderListFragment = null;

    private FrameLayout folderContainer;

    /**
     * Created on the main thread in initData, so messages sent from the scan thread are handled
     * there; onDestroy sets it to null, which the scan thread treats as its signal to stop.
     */
    private ScanHandler messageHandler = null;

    public static void start2(Context context) {
        Intent localIntent = new Intent(context, LocalVideoActivity.class);
        context.startActivity(localIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wallpaperdd_activity_localvideo_list);

        // Must run before initViews, because the pager adapter returns the fragments created here.
        initData();

        initViews();

        // Runs after the views exist, because the first handler messages touch the scan banner.
        startScan();
    }

    private void initData() {
        tabTitles = new String[]{"视频", "文件夹"};
        videoListFragment = LocalVideoListFragment.newInstance(null);
        folderFragment = LocalVideoFolderFragment.newInstance();

        messageHandler = new ScanHandler();
    }

    private void initViews() {
        PagerSlidingTabStrip indicatorView = (PagerSlidingTabStrip) findViewById(R.id.tab_view);
        FixViewPager viewPager = (FixViewPager) findViewById(R.id.pager_vp);

        scanView = findViewById(R.id.scan_rl);
        scanLineView = findViewById(R.id.line_scan_bottom_view);
        scanProgressText = (TextView) findViewById(R.id.scan_tv);

        folderContainer = (FrameLayout) findViewById(R.id.folder_video_list_fl);
        titleView = (TextView) findViewById(R.id.title_name_tv);

        // Runs before the pager is set up; folderListFragment is still null here, so this call
        // only sets the title and hides the overlay frame.
        updateContentMode(MODE_ROOT_LIST, null, null);

        indicatorView.setShouldExpand(true);
        indicatorView.setIndicatorWidthPadding(CommonUtils.dipToPx(20.0F));
        // The adapter hands out the fragment instances made in initData, or records the restored
        // ones, so scan messages reach the same objects the pager shows.
        viewPager.setAdapter(new FolderPagerAdapter(getSupportFragmentManager()));
        indicatorView.setViewPager(viewPager);
        viewPager.setCurrentItem(0);

        findViewById(R.id.title_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the overridden finish, so the back button leaves a folder overlay
                // before it closes the activity.
                finish();
            }
        });
    }

    private void startScan() {
        // Each call starts a new thread; onCreate is the only caller, so each activity instance
        // scans once.
        new MediaScanThread().start();
    }

    @Override
    protected void onDestroy() {
        titleView = null;
        scanView = null;
        scanLineView = null;
        scanProgressText = null;
        folderContainer = null;
        tabTitles = null;
        videoListFragment = null;
        folderFragment = null;
        folderListFragment = null;

        if (messageHandler != null) {
            // Drops messages the scan thread has already queued, so none are handled after the
            // fields above are cleared.
            messageHandler.removeCallbacksAndMessages(null);
            messageHandler = null;
        }

        super.onDestroy();
    }

    /**
     * 更新Activity内容显示模式，共2种模式：
     * 1.根数据列表。
     * 2.文件夹数据列表详情。
     */
    private void updateContentMode(int mode, String folderName, List<VideoData> videoList) {
        switch (mode) {
            case MODE_ROOT_LIST:
                titleView.setText("本地视频");
                folderContainer.setVisibility(View.GONE);

                if (folderListFragment != null) {
                    // commitAllowingStateLoss lets the removal go through even when finish runs
                    // after the state was saved, where a plain commit would throw; in that case
                    // the change can be lost on restore.
                    getSupportFragmentManager().beginTransaction().remove(folderListFragment).commitAllowingStateLoss();
                    folderListFragment = null;
                }

                break;
            case MODE_FOLDER_LIST:
                titleView.setText(folderName);
                folderContainer.setVisibility(View.VISIBLE);

                // Each call builds a new list fragment; replace drops any earlier one in the
                // overlay frame, so at most one folder list exists.
                folderListFragment = LocalVideoListFragment.newInstance(videoList);
                FragmentTransaction folderListFragmentTransaction = getSupportFragmentManager().beginTransaction();
                folderListFragmentTransaction.replace(R.id.folder_video_list_fl, folderListFragment, "mLocalVideoFolderListFragment");
                folderListFragmentTransaction.commitAllowingStateLoss();

                break;

            default:
                break;
        }
    }

    /**
     * 用户点击文件夹，显示文件夹列表
     */
    public void showFolderVideos(String folderPath, List<VideoData> videoList) {
        // An empty or null list opens nothing and leaves the current mode unchanged.
        if (videoList == null || videoList.size() == 0) {
            return;
        }

        String folderName = folderPath == null ? "" : folderPath;
        // Keeps the last path segment as the title: "/sdcard/Movies" becomes "Movies",
        // "/sdcard/Movies/" also gives "Movies" because split drops trailing empty strings, and a
        // null path gives an empty title.
        String[] nameParts = folderName.split("/");
        if (nameParts.length >= 1) {
            folderName = nameParts[nameParts.length - 1];
        }
        updateContentMode(MODE_FOLDER_LIST, folderName, videoList);
    }

    @Override
    public void finish() {
        // 优先返回文件夹列表
        if (folderListFragment != null) {
            // In root mode the activity stays open; a second finish closes it.
            updateContentMode(MODE_ROOT_LIST, null, null);
        } else {
            super.finish();
        }
    }

    /***********************************内部类****************************************/

    /**
     * 用于初始化视频文件
     */
    private class MediaScanThread extends Thread {

        @Override
        public void run() {
            // When external storage is not mounted, no query runs and the thread goes straight to
            // the finish message below.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                // If the inherited context is null, the thread returns without sending any
                // message, so the banner and fragments get no finish.
                if (context == null) {
                    return;
                }
                ContentResolver contentResolver = context.getApplicationContext().getContentResolver();

                // Asks for every column of all external videos sorted by title, so the rows and
                // their messages arrive in title order.
                Cursor cursor = contentResolver.query(uri, null, null, null, MediaStore.Video.Media.TITLE);

                // A null cursor ends the scan with only the failure message; no finish message
                // follows.
                if (cursor == null) {
                    messageHandler.sendEmptyMessage(MSG_SCAN_FAILED);
                    return;
                }
                boolean isScanStarted = false;
                // Starts at the row count and drops by one for each row whose file is gone. Only
                // existing files advance currentVideoCount, so the divisor stays at least as large
                // as that count and is above zero whenever it is used.
                int totalVideoCount = cursor.getCount();
                int currentVideoCount = 0;

                try {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
                    String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                    // Rows can point at deleted files; those rows are skipped and send no message.
                    if (!FileUtils.exists(path)) {
                        totalVideoCount--;
                        cursor.moveToNext();
                        continue;
                    }
                    long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                    // Size and duration are narrowed to int when they are stored in VideoData
                    // below.
                    long duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));

                    // The cached thumbnail is named after the video's file name and sits in the
                    // thumbnail folder under the base dir; when that file exists, no thumbnail
                    // work is done for this video.
                    String thumbnailPath = CommonUtils.getBaseDir() + Constants.VIDEO_THUMB_DIR + CommonUtils.getFileName(path);
                    if (!FileUtils.exists(thumbnailPath)) { // 从视频文件获取缩略图
                        // The start message, which shows the scan banner, is sent once, when the
                        // first thumbnail has to be built; if every thumbnail is already cached,
                        // the banner never appears.
                        if (!isScanStarted) {
                            ScanHandler startHandler = messageHandler;
                            if (startHandler == null) {
                                return;
                            }
                            startHandler.sendEmptyMessage(MSG_SCAN_START);
                            isScanStarted = true;
                        }

                        // 未获取到缩略图时，实时获取缩略图并保存
                        Bitmap bitmap = BitmapUtils.createVideoThumbnail(path,
                                300, 300, 1);
                        // Splits the cache path at its last slash and passes the directory and the
                        // name, leading slash included, to saveBitmap separately.
                        int thumbSeperator = thumbnailPath.lastIndexOf("/");
                        if (thumbSeperator > 0) {
                            FileUtils.saveBitmap(bitmap,
                                    thumbnailPath.substring(0, thumbSeperator),
                                    thumbnailPath.substring(thumbSeperator));
                        }
                    }

                    VideoData videoData = new VideoData();
                    videoData.name = title;
                    videoData.path = path;
                    videoData.size = (int) size;
                    videoData.duration = (int) duration;
                    // url holds the same file path as path; the folder tab groups by url.
                    videoData.url = path;
                    WallpaperLog.d(tag, "name=" + title + " path=" + path + " size=" + size + " duration=" + duration);

                    currentVideoCount++;
                    Message message = new Message();
                    message.what = MSG_VIDEO_FOUND;
                    // Integer percent against the current total: with 10 rows and 2 missing files
                    // met so far, the fourth video found gives 4 * 100 / 8 = 50.
                    message.arg1 = (currentVideoCount * 100) / totalVideoCount;
                    message.obj = videoData;
                    // Reads the field into a local once, because onDestroy may null it between a
                    // check and the send; a null means the activity is gone, and the scan stops.
                    ScanHandler handler = messageHandler;
                    if (handler == null) {
                        return;
                    }
                    handler.sendMessage(message);

                    // Advances only after the send; the early returns above leave closing the
                    // cursor to the finally block.
                    cursor.moveToNext();
                }
                } finally {
                    // Closes the cursor on every exit from the loop, including the returns and any
                    // thrown exception.
                    cursor.close();
                }
            }
            // Reached after a complete loop and also when storage is not mounted.
            ScanHandler finishHandler = messageHandler;
            if (finishHandler != null) {
                finishHandler.sendEmptyMessage(MSG_SCAN_FINISHED);
            }
        }
    }

    /**
     * 用于接收扫描过程，管理UI更新
     */
    @SuppressLint("HandlerLeak")
    private class ScanHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages that arrive after onDestroy has cleared the fragment fields are ignored.
            if (videoListFragment == null || folderFragment == null) {
                return;
            }
            switch (msg.what) {
                case MSG_SCAN_START:
                    // scanView, scanLineView and scanProgressText are set and cleared together, so
                    // checking one of them covers all three.
                    if (scanView != null) {
                        scanView.setVisibility(View.VISIBLE);
                        scanLineView.setVisibility(View.VISIBLE);
                        scanProgressText.setText("正在扫描... 0%");
                    }
                    videoListFragment.handleListEvent(msg.what, null);
                    folderFragment.handleScanMessage(msg.what, null);
                    break;
                case MSG_VIDEO_FOUND:
                    if (scanProgressText != null) {
                        scanProgressText.setText("正在扫描... " + msg.arg1 + "%");
                    }
                    // Both fragments receive the same VideoData object, so the list tab and the
                    // folder tab share entries.
                    if (msg.obj instanceof VideoData) {
                        videoListFragment.handleListEvent(msg.what, (VideoData) msg.obj);
                        folderFragment.handleScanMessage(msg.what, (VideoData) msg.obj);
                    }
                    break;
                case MSG_SCAN_FAILED:
                    if (scanView != null) {
                        scanView.setVisibility(View.GONE);
                        scanLineView.setVisibility(View.GONE);
                    }
                    Toast.makeText(context, "获取视频失败", Toast.LENGTH_SHORT).show();
                    videoListFragment.handleListEvent(msg.what, null);
                    folderFragment.handleScanMessage(msg.what, null);
                    break;
                case MSG_SCAN_FINISHED:
                    if (scanView != null) {
                        scanView.setVisibility(View.GONE);
                        scanLineView.setVisibility(View.GONE);
                    }
                    videoListFragment.handleListEvent(msg.what, null);
                    folderFragment.handleScanMessage(msg.what, null);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * 选项卡切换的Adapter
     */
    private class FolderPagerAdapter extends FragmentStatePagerAdapter {
        public FolderPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After the activity is recreated, FragmentStatePagerAdapter restores saved fragments
            // instead of calling getItem, so the fields are repointed to the instance the pager
            // actually holds.
            Object item = super.instantiateItem(container, position);
            if (position == 0 && item instanceof LocalVideoListFragment) {
                videoListFragment = (LocalVideoListFragment) item;
            } else if (position == 1 && item instanceof LocalVideoFolderFragment) {
                folderFragment = (LocalVideoFolderFragment) item;
            }
            return item;
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return videoListFragment;
            } else if (position == 1) {
                return folderFragment;
            } else {
                // getCount returns two, so only positions 0 and 1 are requested.
                return videoListFragment;
            }
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }
}
