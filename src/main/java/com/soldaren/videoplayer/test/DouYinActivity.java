/*
 * Shows a vertical, one-page-at-a-time list of 30 videos in which the page in view plays
 * automatically. onCreate fills the path list, hands it to DouYinAdapter on a RecyclerView driven
 * by ViewPagerLayoutManager, and registers a page listener. The first layout and each page
 * selection start the video in the first attached child. A page release frees the shared player if
 * it belongs to the checked child. Back presses and lifecycle events go to the VideoPlayerManger
 * singleton, which holds the active video view for every page.
 */
package com.soldaren.videoplayer.test;

import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import com.soldaren.common.log.DDLog;
import com.soldaren.videoplayer.DDVideoView;
import com.soldaren.videoplayer.R;
import com.soldaren.videoplayer.listener.OnViewPagerListener;
import com.soldaren.videoplayer.manage.VideoPlayerManger;
import com.soldaren.videoplayer.manage.ViewPagerLayoutManager;
import com.soldaren.videoplayer.test.adapter.DouYinAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 抖音样式列表页面（单页滑动）
 */
public class DouYinActivity extends AppCompatActivity{

    private static final String TAG = DouYinActivity.class.getSimpleName();

    /**
     * Filled in onCreate with 30 entries cycling through the three URLs below; the adapter is
     * given this same list object.
     */
    private List<String> videoPaths = new ArrayList<>();
    private String[] videoUrls = new String[]{
            "http://9890.vod.myqcloud.com/9890_4e292f9a3dd011e6b4078980237cc3d3.f20.mp4",
            "http://play.g3proxy.lecloud.com/vod/v2/MjQ5LzM3LzIwL2xldHYtdXRzLzE0L3Zlcl8wMF8yMi0xMTA3NjQxMzkwLWF2Yy00MTk4MTAtYWFjLTQ4MDAwLTUyNjExMC0zMTU1NTY1Mi00ZmJjYzFkNzA1NWMyNDc4MDc5OTYxODg1N2RjNzEwMi0xNDk4NTU3OTYxNzQ4Lm1wNA==?b=479&mmsid=65565355&tm=1499247143&key=98c7e781f1145aba07cb0d6ec06f6c12&platid=3&splatid=345&playid=0&tss=no&vtype=13&cvid=2026135183914&payff=0&pip=08cc52f8b09acd3eff8bf31688ddeced&format=0&sign=mb&dname=mobile&expect=1&tag=mobile&xformat=super",
            "http://clips.vorwaerts-gmbh.de/big_buck_bunny.mp4"};

    private RecyclerView recyclerView;

    @Override
    public void onBackPressed() {
        // The manager gets the first chance at a back press; the screen closes only when it
        // reports the press unhandled.
        if (VideoPlayerManger.getInstance().onBackPressed()) return;
        super.onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_activity_rvlist);
        // i % 3 repeats the three URLs in order, so item 4 gets index 1, the second URL, and item
        // 29 gets index 2.
        for (int i = 0; i < 30; i++) {
            //模拟的不同视频地址
            videoPaths.add(videoUrls[i % 3]);
        }
        recyclerView = (RecyclerView) findViewById(R.id.list_rv);

        // The adapter only prepares each page, so starting and stopping playback depends on the
        // listener set on this manager below.
        ViewPagerLayoutManager layoutManager = new ViewPagerLayoutManager(this, OrientationHelper.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        DouYinAdapter adapter = new DouYinAdapter(this, videoPaths);
        recyclerView.setAdapter(adapter);

        layoutManager.setOnViewPagerListener(new OnViewPagerListener() {
            @Override
            public void onInitComplete() {
                DDLog.d(TAG, "onInitComplete");
                //自动播放第一条视频
                playFirstVideo();
            }

            @Override
            public void onPageRelease(boolean isNext, int position) {
                DDLog.d(TAG, "onPageRelease isNext == " + isNext + " position == " + position);
                // Child 0 is checked when isNext is true and child 1 otherwise.
                int index = 0;
                if (isNext) {
                    index = 0;
                } else {
                    index = 1;
                }
                View itemView = recyclerView.getChildAt(index);
                if (itemView != null) {
                    DDVideoView videoView = (DDVideoView) itemView.findViewById(R.id.mVideoView);
                    // The player is released only when the manager's current view is this child's
                    // video view, compared by reference, so a page that never played leaves the
                    // active video alone.
                    if (VideoPlayerManger.getInstance().getVideoView() == videoView) {
                        VideoPlayerManger.getInstance().releaseVideoPlayer();
                    }
                }
            }

            @Override
            public void onPageSelected(int position, boolean isBottom) {
                DDLog.d(TAG, "onPageSelected position == " + position + " isBottom == " + isBottom);
                playFirstVideo();
            }
        });
    }

    @Override
    protected void onDestroy(){
        // Frees whatever video the shared manager holds before the activity is torn down.
        VideoPlayerManger.getInstance().releaseVideoPlayer();
        super.onDestroy();
    }

    @Override
    protected void onPause(){
        super.onPause();
        // Pauses the manager's current video with the activity; onResume below resumes it.
        VideoPlayerManger.getInstance().onPause();
    }

    @Override
    protected void onResume(){
        super.onResume();
        VideoPlayerManger.getInstance().onResume();
    }

    //自动播放第一条视频
    private void playFirstVideo(){
        // Starts the video in the RecyclerView's first attached child; both onInitComplete and
        // onPageSelected rely on this to play the page that is in view.
        View itemView = recyclerView.getChildAt(0);
        DDVideoView videoView = (DDVideoView) itemView.findViewById(R.id.mVideoView);
        videoView.start();
    }
}
