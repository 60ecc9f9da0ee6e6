/*
 * Test entry screen that plays one looping video and has buttons that open the two list demos.
 * onCreate builds a MediaController with a title, a full-screen button, a thumbnail loaded by
 * Glide and a back action. It attaches the controller to the video view, then sets looping and the
 * video path. Back presses and lifecycle changes are forwarded to the VideoPlayerManger singleton,
 * which the list screens use as well.
 */
package com.soldaren.videoplayer.test;

import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.soldaren.videoplayer.DDVideoView;
import com.soldaren.videoplayer.R;
import com.soldaren.videoplayer.controller.MediaController;
import com.soldaren.videoplayer.listener.OnVideoBackListener;
import com.soldaren.videoplayer.manage.VideoPlayerManger;

public class MainActivity extends AppCompatActivity{

    private DDVideoView videoView;

    /**
     * button1 opens the plain scrolling list and button2 opens the paged list.
     */
    private void setButtonListeners(){
        findViewById(R.id.button1).setOnClickListener(view -> startActivity(new Intent(this, RvListActivity.class)));

        findViewById(R.id.button2).setOnClickListener(view -> startActivity(new Intent(this, DouYinActivity.class)));
    }

    @Override
    public void onBackPressed(){
        // The manager handles back first; the activity closes only if the manager declines it.
        if (VideoPlayerManger.getInstance().onBackPressed())
            return;
        super.onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_activity_test);


        videoView = (DDVideoView) findViewById(R.id.mVideoView);
        MediaController controller = new MediaController(this);
        // The controller's back action finishes this activity directly, without going through
        // onBackPressed.
        controller.setOnVideoBackListener(new OnVideoBackListener() {
            @Override
            public void onBackClick() {
                MainActivity.this.finish();
            }
        });
        controller.setTitle("测试");
        controller.setFullBtnVisible(true);//是否启用全屏
        // Glide loads the thumbnail into the controller's image view, with the request tied to
        // this activity's lifecycle.
        Glide.with(this)
                .load("http://imgsrc.baidu.com/image/c0%3Dshijue%2C0%2C0%2C245%2C40/sign=304dee3ab299a9012f38537575fc600e/91529822720e0cf3f8b77cd50046f21fbe09aa5f.jpg")
                .into(controller.getThumbImage());
        videoView.setController(controller);
        videoView.setLooping(true);
        videoView.setVideoPath("http://play.g3proxy.lecloud.com/vod/v2/MjQ5LzM3LzIwL2xldHYtdXRzLzE0L3Zlcl8wMF8yMi0xMTA3NjQxMzkwLWF2Yy00MTk4MTAtYWFjLTQ4MDAwLTUyNjExMC0zMTU1NTY1Mi00ZmJjYzFkNzA1NWMyNDc4MDc5OTYxODg1N2RjNzEwMi0xNDk4NTU3OTYxNzQ4Lm1wNA==?b=479&mmsid=65565355&tm=1499247143&key=98c7e781f1145aba07cb0d6ec06f6c12&platid=3&splatid=345&playid=0&tss=no&vtype=13&cvid=2026135183914&payff=0&pip=08cc52f8b09acd3eff8bf31688ddeced&format=0&sign=mb&dname=mobile&expect=1&tag=mobile&xformat=super");

        setButtonListeners();
    }

    @Override
    protected void onDestroy(){
        // Frees the shared player before the activity is destroyed.
        VideoPlayerManger.getInstance().releaseVideoPlayer();
        super.onDestroy();
    }

    @Override
    protected void onPause(){
        super.onPause();
        VideoPlayerManger.getInstance().onPause();
    }

    @Override
    protected void onResume(){
        super.onResume();
        VideoPlayerManger.getInstance().onResume();
    }

}
