/*
 * Shows 30 videos in an ordinary scrolling RecyclerView, each row prepared by RvListAdapter
 * without being started here. The VideoPlayerManger singleton owns playback. When a row detaches
 * as it scrolls away, its video view is compared with the manager's current one, and the player is
 * released on a match. Back presses, pause, resume and destroy are forwarded to the same manager.
 */
package com.soldaren.videoplayer.test;

import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import com.soldaren.videoplayer.DDVideoView;
import com.soldaren.videoplayer.R;
import com.soldaren.videoplayer.manage.VideoPlayerManger;
import com.soldaren.videoplayer.test.adapter.RvListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView样式的页面
 */
public class RvListActivity extends AppCompatActivity{
    /**
     * Holds 30 paths that cycle through the three URLs below, built in onCreate before the adapter
     * is created.
     */
    private List<String> videoPaths = new ArrayList<>();
    private String[] videoUrls = new String[]{
            "http://9890.vod.myqcloud.com/9890_4e292f9a3dd011e6b4078980237cc3d3.f20.mp4",
            "http://play.g3proxy.lecloud.com/vod/v2/MjQ5LzM3LzIwL2xldHYtdXRzLzE0L3Zlcl8wMF8yMi0xMTA3NjQxMzkwLWF2Yy00MTk4MTAtYWFjLTQ4MDAwLTUyNjExMC0zMTU1NTY1Mi00ZmJjYzFkNzA1NWMyNDc4MDc5OTYxODg1N2RjNzEwMi0xNDk4NTU3OTYxNzQ4Lm1wNA==?b=479&mmsid=65565355&tm=1499247143&key=98c7e781f1145aba07cb0d6ec06f6c12&platid=3&splatid=345&playid=0&tss=no&vtype=13&cvid=2026135183914&payff=0&pip=08cc52f8b09acd3eff8bf31688ddeced&format=0&sign=mb&dname=mobile&expect=1&tag=mobile&xformat=super",
            "http://clips.vorwaerts-gmbh.de/big_buck_bunny.mp4"};


    private RecyclerView recyclerView;

    @Override
    public void onBackPressed(){
        if (VideoPlayerManger.getInstance().onBackPressed()) return;
        super.onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_activity_rvlist);
        recyclerView = (RecyclerView) findViewById(R.id.list_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        for (int i = 0; i < 30; i++) {
            videoPaths.add(videoUrls[i % 3]);
        }

        RvListAdapter adapter = new RvListAdapter(this, videoPaths);
        recyclerView.setAdapter(adapter);

        // The detach callback is this screen's only playback control; the attach callback does
        // nothing.
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View view){

            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view){
                // Finds the detached row's video view so it can be compared by reference with the
                // manager's current view.
                DDVideoView videoView = (DDVideoView) view.findViewById(R.id.mVideoView);
                //销毁播放器
                if (VideoPlayerManger.getInstance().getVideoView() == videoView) {
                    VideoPlayerManger.getInstance().releaseVideoPlayer();
                }
            }
        });
    }

    @Override
    protected void onDestroy(){
        // Releases the shared player before the activity is destroyed.
        VideoPlayerManger.getInstance().releaseVideoPlayer();
        super.onDestroy();
    }

    @Override
    protected void onPause(){
        super.onPause();
        // Pauses the manager's current video together with the activity; onResume resumes it.
        VideoPlayerManger.getInstance().onPause();
    }

    @Override
    protected void onResume(){
        super.onResume();
        VideoPlayerManger.getInstance().onResume();
    }

}
