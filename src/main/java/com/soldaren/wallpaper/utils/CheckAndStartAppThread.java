package com.soldaren.wallpaper.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.soldaren.common.log.DDLog;

/**
 * 下载的应用开始安装后，在后台等待安装完成，安装完成后打开该应用。
 * 最多等待 CHECK_TIMES * CHECK_INTERVAL 毫秒。
 */
class CheckAndStartAppThread extends Thread {
    private static final String TAG = "CheckAndStartAppThread";
    private static final int CHECK_TIMES = 90;
    private static final long CHECK_INTERVAL = 2000;

    private final String packageName;

    CheckAndStartAppThread(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public void run() {
        Context context = CommonUtils.getAppContext();
        if (context == null || packageName == null || packageName.equals(context.getPackageName())) {
            // 应用自身的更新安装后由系统重新启动
            return;
        }
        // 已安装时等待更新完成（更新时间变化），未安装时等待安装完成
        long startUpdateTime = getLastUpdateTime(context);
        for (int i = 0; i < CHECK_TIMES; i++) {
            try {
                Thread.sleep(CHECK_INTERVAL);
            } catch (InterruptedException e) {
                return;
            }
            long updateTime = getLastUpdateTime(context);
            if (updateTime > 0 && updateTime != startUpdateTime) {
                Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                if (intent != null) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        context.startActivity(intent);
                    } catch (Exception e) {
                        DDLog.e(TAG, "start app failed: " + e.getMessage());
                    }
                }
                return;
            }
        }
        DDLog.d(TAG, "app not installed: " + packageName);
    }

    /**
     * @return 应用最近一次安装或更新的时间，未安装时返回-1
     */
    private long getLastUpdateTime(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).lastUpdateTime;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }
}
