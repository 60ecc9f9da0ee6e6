/*
 * Keeps a one-pixel activity in the top-left corner and closes it once the screen is on. It
 * finishes itself after onCreate and onResume if the power manager reports the screen on. It also
 * finishes when a broadcast with ACTION_FINISH_ACTIVITY reaches the receiver, which onCreate
 * registers and onDestroy unregisters. On devices whose brand is meizu, the resume check is posted
 * to a Handler instead of running inline.
 */
package com.soldaren.core.daemon.onepx;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

/**
 * 像素
 */
public class OnePixelActivity extends Activity {

    /**
     * 像素
     */
    private static final String TAG = "OnePixelActivity";

    /**
     * 广播
     */
    public final static String ACTION_FINISH_ACTIVITY = "action_finish_activity";
    /**
     * Created and registered in onCreate and unregistered in onDestroy, so it is null until
     * onCreate has run.
     */
    protected BroadcastReceiver mReceiver;

    /**
     * 当 设备处于开屏时关闭此 activity
     * @param from 源
     */
    private void finishIfScreenOn(String from) {
        // Any exception from the power service is printed and swallowed, and the activity then
        // stays open.
        try {
            PowerManager manager = (PowerManager) this.getSystemService(POWER_SERVICE);
            boolean isScreenOn = manager.isScreenOn();
            if (isScreenOn) {
                this.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 在回来时关闭
     */
    private void finishAfterResume() {
        // new Handler() binds to the main looper that onResume runs on, so the posted check runs
        // only after the current resume message has finished.
        if (!isMeizu()) {
            finishIfScreenOn("onResume");
        } else {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    finishIfScreenOn("onResume");
                }
            });
        }
    }

    /**
     * 是否为 魅族
     * @return True or False
     */
    public static boolean isMeizu() {
        String brand = Build.BRAND;
        // For example, a brand of "Meizu" lowercases to "meizu" and returns true, while a null
        // brand returns false without calling toLowerCase.
        return brand != null && brand.toLowerCase().equals("meizu");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        window.setGravity(Gravity.LEFT | Gravity.TOP);
        WindowManager.LayoutParams params = window.getAttributes();

        params.x = 0;
        params.y = 0;
        // Together with LEFT|TOP gravity and x = y = 0, a width and height of 1 make the window a
        // single pixel at the top-left corner of the screen.
        params.height = 1;
        params.width = 1;

        window.setAttributes(params);

        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                OnePixelActivity.this.finish();
            }
        };
        registerReceiver(mReceiver, new IntentFilter(ACTION_FINISH_ACTIVITY));
        finishIfScreenOn("onCreate");
    }

    @Override
    protected void onDestroy() {
        try {
            // Removes the receiver that onCreate registered, so finish broadcasts stop reaching an
            // activity that is gone.
            unregisterReceiver(mReceiver);
            super.onDestroy();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        finishAfterResume();
    }

}
