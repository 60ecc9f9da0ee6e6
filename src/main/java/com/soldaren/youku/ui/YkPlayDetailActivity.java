/*
 * Plays one video passed in from another screen. launch stores the YoukuData in
 * LargeObjectDepository, so only an int id travels in the intent; onCreate looks the object up by
 * that id. If it is found, setUpPlayer builds the player, starts playback by vid, puts a detail
 * feed fragment in the bottom container and reports a visit. Otherwise a toast is shown and the
 * activity finishes. Each lifecycle callback is forwarded to the player only once it exists, and
 * back leaves full screen before it closes the page.
 */
package com.soldaren.youku.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import androidx.fragment.app.FragmentTransaction;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.common.utils.LargeObjectDepository;
import com.soldaren.common.utils.ToastUtil;
import com.soldaren.youku.R;
import com.soldaren.youku.model.YoukuData;
import com.soldaren.youku.utils.YoukuReportUtils;
import com.soldaren.youku.video.SimplePlayerListener;
import com.soldaren.youku.video.SimpleYoukuPlayer;

public class YkPlayDetailActivity extends BaseActivity {

    private static final String TAG = "YkPlayDetailActivity";
    /**
     * Intent extra key holding the int id returned by LargeObjectDepository.putObject, not the
     * data itself.
     */
    private static final String KEY_PLAY_DATA = "key_play_data";

    FrameLayout playerContainer;
    FrameLayout overlayView;
    SimpleYoukuPlayer player;
    YoukuData mData;
    boolean initialized = false;
    
    private SimplePlayerListener playerListener = new PlayerEventListener(this);
    
    /**
     * Needs mData to be non-null; onCreate calls it only after the depository lookup succeeded.
     */
    private void setUpPlayer() {
        playerContainer = this.findViewById(R.id.player_container_view_normal);
        overlayView = new FrameLayout(this);
        // -1 is MATCH_PARENT, so the overlay spans the whole decor view, above the activity
        // content.
        overlayView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));

        ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
        decorView.addView(overlayView);

        player = new SimpleYoukuPlayer(this);
        // The player is initialised, given its listener and sized before it is attached; playback
        // starts only after it is in the container.
        player.init(this);
        player.setSimplePlayerListener(playerListener);
        player.setLayoutParams(new ViewGroup.LayoutParams(-1,-1));
        playerContainer.addView(player);
        player.startPlayback(mData.getVid());

        YkFeedFragment fragment = YkFeedFragment.newDetailInstance(mData);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.bottom_container, fragment);
        // Allowing state loss avoids an IllegalStateException if the activity state has already
        // been saved; because commit is asynchronous, the callback below is set before the
        // fragment attaches.
        ft.commitAllowingStateLoss();
        fragment.setPlayCallBack(new FeedCallback(this));

        YoukuReportUtils.reportPlayVisit(mData.getChannelKey());
    }

    @Override
    public void onBackPressed() {
        // Back first leaves full screen and keeps the page open; only a second press in normal
        // mode finishes.
        if (player != null && player.isFullScreen()) {
            player.exitFullScreen();
        } else {
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // player stays null when setup was skipped, so every forwarding callback checks it.
        if (player != null) {
            player.onConfigurationChanged(newConfig);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.youku_activity_play_detail);

        Intent intent = getIntent();
        if (intent != null && intent.hasExtra(KEY_PLAY_DATA)) {
            // An id that no longer maps to an object yields null and takes the error path below.
            mData = (YoukuData) LargeObjectDepository.getObject(intent.getIntExtra(KEY_PLAY_DATA, -1));
            if(mData!=null){
                setUpPlayer();
            }else {
                ToastUtil.showToast("页面初始化错误");
                finish();
            }
        } else {
            ToastUtil.showToast("页面初始化错误");
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Portrait is requested before the player is torn down.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (player != null) {
            // Progress is reported only if something was played, and it must be read before
            // player.onDestroy. Integer division by 1000 truncates, so 95500 becomes 95.
            if (player.getPlayProgress() > 0){
                YoukuReportUtils.reportPlayProgress(mData.getChannelKey(),player.getDuration()/1000,player.getPlayProgress()/1000,mData.getVid());
            }
            player.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (player != null) {
            // The player is paused before the superclass call, mirroring onResume, which forwards
            // after it.
            player.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (player != null) {
            player.onResume();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (player != null) {
            player.onStart();
        }
    }

    @Override
    protected void onStop() {
        if (player != null) {
            player.onStop();
        }
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (player != null) {
            player.onWindowFocusChanged(hasFocus);
        }

    }

    /**
     * Callers pass the data object itself; this method stores it and sends the resulting id.
     */
    public static void launch(Activity activity, YoukuData data) {
        Intent intent = new Intent(activity, YkPlayDetailActivity.class);
        int id = LargeObjectDepository.putObject(data);
        intent.putExtra(KEY_PLAY_DATA, id);
        activity.startActivity(intent);
    }

}
