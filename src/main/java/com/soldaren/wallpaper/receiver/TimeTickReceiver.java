package com.soldaren.wallpaper.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.soldaren.wallpaper.kernel.App;

/**
 * 每分钟的系统时间广播. 主界面在时注册, 每分钟把在前台的时间记入总使用时长, 这样进程被杀时最多只少记一分钟.
 */
public class TimeTickReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
            App.totalUseDuration();
        }
    }
}
