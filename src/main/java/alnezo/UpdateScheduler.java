/*
 * Throttles update checks triggered by connectivity changes. The constructor registers an
 * AutoUpdateReceiver for connectivity broadcasts, and checkForUpdate does its work at most once
 * per two hours of wall-clock time. When it does, it compares the recorded times of two update
 * kinds against the SDK interval, doubled off Wi-Fi. If either is overdue, it starts an SDK
 * update.
 */
package alnezo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.qihoo.blockdroid.sdk.QHSDKContext;

/**
 * 检查更新的调度.
 */
public class UpdateScheduler {

    private static final String TAG = "n";

    /**
     * 上次检查更新的时间记录, 毫秒数.
     */
    private long lastCheckTime = 0;

    final Context context;

    public UpdateScheduler(Context context) {
        this.context = context;

        try {
            IntentFilter cmdFilter = new IntentFilter();
            cmdFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            context.registerReceiver(connectivityReceiver, cmdFilter);

        } catch (Exception e) {
        }
    }

    /**
     * Field initializers run before the constructor body, so this receiver already exists when the
     * constructor registers it.
     */
    private final BroadcastReceiver connectivityReceiver = new AutoUpdateReceiver(this);

    private boolean isRecentlyChecked() {
        final long now = System.currentTimeMillis();
        // abs makes a clock set backwards count like elapsed time; lastCheckTime only advances
        // when a check is allowed, so rejected calls do not extend the two-hour window.
        long before = Math.abs(now - lastCheckTime);

        if (before < 1000 * 60 * 60 * 2) {
            return true;
        } else {
            lastCheckTime = now;
            return false;
        }
    }

    public void checkForUpdate() {
        final long now = System.currentTimeMillis();
        if (isRecentlyChecked()) {
            return;
        }

        long sdkInterval = QHSDKContext.getUpdate().getAutoUpdateInterval();
        // 非wifi环境下, 更新间隔加倍
        if (!NetworkUtil.isWifi(context)) {
            sdkInterval *= 2;
        }

        long nduTime = UpdateRecord.getNduTime(context);
        long sloTime = UpdateRecord.getSloTime(context);

        long nduBefore = Math.abs(now - nduTime);
        long sloBefore = Math.abs(now - sloTime);

        // Example with the eight-hour interval off Wi-Fi: the interval becomes 16 h, so an update
        // runs if the first record is over 16 h old or the second over 8 h old.
        if (nduBefore > sdkInterval || sloBefore > sdkInterval / 2) {
            QHSDKContext.getUpdate().doUpdate();
        }
    }

}
