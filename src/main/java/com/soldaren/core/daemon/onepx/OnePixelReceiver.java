package com.soldaren.core.daemon.onepx;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.soldaren.core.daemon.DaemonManager;

/**
 * <p>
 * 熄屏时打开一像素页面，亮屏时关闭它
 * </p>
 */
public class OnePixelReceiver extends BroadcastReceiver {
    private static OnePixelReceiver receiver;

    /**
     * Registers once per process; later calls keep the first registration.
     */
    public static synchronized void registerReceiver(Context context) {
        if (context == null || receiver != null) {
            return;
        }
        receiver = new OnePixelReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        context.getApplicationContext().registerReceiver(receiver, filter);
    }

    public static synchronized void unregisterReceiver(Context context) {
        if (context == null || receiver == null) {
            return;
        }
        try {
            context.getApplicationContext().unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        receiver = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent == null ? null : intent.getAction();
        if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            if (DaemonManager.getInstance().isOnePixelEnable()) {
                Intent page = new Intent(context, OnePixelActivity.class);
                page.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                try {
                    context.startActivity(page);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
            Intent finish = new Intent(OnePixelActivity.ACTION_FINISH_ACTIVITY);
            finish.setPackage(context.getPackageName());
            context.sendBroadcast(finish);
        }
    }
}
