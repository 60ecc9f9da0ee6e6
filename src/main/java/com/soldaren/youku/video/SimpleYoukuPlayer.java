/*
 * Wraps a YoukuPlayer in a RelativeLayout that serves as its display container, adds a
 * SimpleController's view as a full-size child, and implements the ISimplePlayer operations the
 * controller drives. Nothing plays until init(Activity) has created the player; before that each
 * player call is skipped and the queries return 0 or false. The host must forward its activity
 * lifecycle callbacks to the same-named methods here. Each call into the player catches any
 * exception, prints it and returns normally.
 */
package com.soldaren.youku.video;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.soldaren.common.BaseApplicatoin;
import com.soldaren.common.statistics.StatisticsHelper;
import com.youku.cloud.player.PlayerListener;
import com.youku.cloud.player.YoukuPlayer;

public class SimpleYoukuPlayer extends RelativeLayout implements ISimplePlayer {
    private static final String TAG = "SimpleYoukuPlayer";
    /**
     * Created in init, which passes this view to it; startPlayback reports state changes to it.
     */
    SimpleController controller;
    /**
     * Null until init, and each call into it is guarded by a null check.
     */
    YoukuPlayer player;
    /**
     * Optional receiver for onPrepared; null until setSimplePlayerListener is called.
     */
    SimplePlayerListener listener;
    /**
     * Read by getDuration, which narrows it to int.
     */
    long mDuration = 0;
    /**
     * This class resets it to false in startPlayback and flips it in togglePlayPause, which picks
     * pause or start from it, so it must track the real state.
     */
    boolean playing=false;
    public SimpleYoukuPlayer(Context context) {
        this(context, null);
    }

    public SimpleYoukuPlayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleYoukuPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * One instance lives as long as the view, so the object added in attachPlayerListener is the
     * same one detachPlayerListener removes.
     */
    private PlayerListener playerListener = new YoukuPlayerEventListener(this);

    /**
     * 反注册播放事件监听器
     */
    private void detachPlayerListener() {
        if (player != null) {
            try {
                player.removePlayerListener(playerListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 注册播放事件监听器
     */
    private void attachPlayerListener() {
        if (player != null) {
            try {
                player.addPlayerListener(playerListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * The controller's view is added to this layout, filling it both ways; the container argument
     * is only checked for null, and nothing is added without a controller.
     */
    private void addController(ViewGroup container) {
        if (controller != null) {
            if (container != null)
                addView(controller.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    public void onPrepared() {
        if (this.listener != null) {
            this.listener.onPrepared();
        }
    }

    @Override
    public void exitFullScreen() {
        if (player != null) {
            try {
                player.setFullScreen(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void togglePlayPause() {
        if (player != null) {
            try {
                // Chooses from the tracked flag, not from the player: after startPlayback the flag
                // is false, so the first toggle calls start and sets it to true.
                if (playing) {
                    player.pause();
                } else {
                    player.start();
                }
                // Reached only if pause or start returned normally, so a failed call leaves the
                // flag unchanged.
                playing = !playing;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void init(Activity activity) {
        // The player must exist before attachPlayerListener, which does nothing while player is
        // null; calling init again builds a new controller and player and adds another controller
        // view.
        controller=new SimpleController(activity,this);
        player = new YoukuPlayer(activity);
        player.setDisplayContainer(this);
        addController(this);
        attachPlayerListener();
    }


    @Override
    public int getDuration() {
        // The cast keeps only the low 32 bits, so values above Integer.MAX_VALUE wrap.
        return (int) this.mDuration;
    }

    @Override
    public int getPlayProgress() {
        if (player == null) return 0;
        return player.getCurrentPosition();
    }

    @Override
    public boolean isFullScreen() {
        return player != null && player.isFullScreen();
    }

    @Override
    public boolean isPlaying() {
        // Reflects only the local flag, so state changes inside the player that bypass
        // togglePlayPause and startPlayback are not seen here.
        return player != null && playing;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (player != null) {
            try {
                player.onConfigurationChanged(newConfig);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * onDestroy, onPause, onResume, onStart and onStop are not View callbacks, so they run only
     * when the host calls them.
     */
    public void onDestroy() {
        if (player != null) {
            try {
                player.onDestroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onPause() {
        if (player != null) {
            try {
                player.onPause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onResume() {
        if (player != null) {
            try {
                player.onResume();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onStart() {
        if (player != null) {
            try {
                player.onStart();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onStop() {
        if (player != null) {
            try {
                player.onStop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (player != null) {
            try {
                player.onWindowFocusChanged(hasFocus);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The player field is not cleared afterwards, so later calls still reach the released player.
     */
    public void release() {
        if (player != null) {
            try {
                player.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void replay() {
        if(player!=null) {
            try{
                // The player is stopped, not released, before replay is requested, so it can play
                // again. The statistics event is sent only if both calls return without throwing.
                player.stop();
                player.replay();
                StatisticsHelper.onEvent(BaseApplicatoin.getContext(),"event_youku_play","replay");
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean seekTo(int progress) {
        if (player != null) {
            try {
                player.seekTo(progress);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // True whenever a player exists, even if seekTo threw; false only before init.
            return true;
        }
        return false;
    }

    public void setControlVisible(boolean value) {
        if (player != null) {
            try {
                player.setControlVisible(value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setSimplePlayerListener(SimplePlayerListener listener) {
        this.listener = listener;
    }

    @Override
    public void stop() {
        if (player != null) {
            try {
                player.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void enterFullScreen() {
        if (player != null) {
            try {
                player.setFullScreen(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void startPlayback(String videoId) {
        if (player != null) {
            try {
                // Reset before loading so the next togglePlayPause calls start; the start event
                // and the PREPAREING notice to the controller are sent only if playVideo returns
                // without throwing.
                playing=false;
                player.playVideo(videoId, "");
               StatisticsHelper.onEvent(BaseApplicatoin.getContext(),"event_youku_play","start");
                if(controller!=null) controller.onPlayStateChanged(PlayState.PREPAREING);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
