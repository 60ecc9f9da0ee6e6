/*
 * Statistics backend that maps each StatisticsAgent call onto the Umeng UMConfigure and
 * MobclickAgent APIs. preInit and init skip their UMConfigure call once getInitStatus reports the
 * SDK as initialized. Even then, init applies the encryption, logging and process-event settings
 * on every call, and sets manual page mode only in the main process. Event calls pass the
 * application context; the resume, pause, error and kill calls pass the caller's context
 * unchanged.
 */
package com.soldaren.common.statistics;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 使用友盟作为统计后端
class UmengStatisticsAgent implements StatisticsAgent {
    // 当前进程是否为主进程
    private boolean isMainProcess(Context context) {
        // The main process is the one whose name equals the package name. The method finds this
        // process's name by matching its pid in the running-process list.
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Without an ActivityManager the process is treated as not the main one.
        if (am == null) {
            return false;
        }

        String pName = null;
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            // No list: Android 9 and later still give this process's own name.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                    && context.getPackageName().equals(Application.getProcessName());
        }
        // There is no break, so the last entry with a matching pid wins; the list normally holds
        // it at most once.
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.pid == pid) {
                pName = process.processName;
            }
        }

        // If the pid is not in the list, the process is treated as not the main one.
        if (pName == null) {
            return false;
        } else {
            return pName.equals(context.getPackageName());
        }
    }

    @Override
    public void preInit(Context context) {
        if (!UMConfigure.getInitStatus()) {
            UMConfigure.preInit(
                context.getApplicationContext(),
                null, null);
        }
    }

    @Override
    public void init(Context context) {
        // appKey, channel and pushSecret are all passed as null.
        init(context, null, null, null);
    }

    @Override
    public void init(Context context, String pushSecret) {
        init(context, null, null, pushSecret);
    }

    @Override
    public void init(Context context, String appKey, String channel, String pushSecret) {
        // Any exception from setup is printed and swallowed, so callers never see an init failure.
        try {
            if (!UMConfigure.getInitStatus()) {
                UMConfigure.init(
                    context.getApplicationContext(),
                    appKey, channel,
                    UMConfigure.DEVICE_TYPE_PHONE, pushSecret);
            }
            UMConfigure.setEncryptEnabled(true);
            // Logging is turned off on every init call.
            UMConfigure.setLogEnabled(false);
            UMConfigure.setProcessEvent(true);
            // Manual page mode is set only in the main process; other processes keep the mode
            // Umeng starts with.
            if (isMainProcess(context)) {
                MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.LEGACY_MANUAL);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPageStart(String pageName) {
        MobclickAgent.onPageStart(pageName);
    }

    @Override
    public void onPageEnd(String pageName) {
        MobclickAgent.onPageEnd(pageName);
    }

    @Override
    public void onResume(Context context) {
        MobclickAgent.onResume(context);
    }

    @Override
    public void onPause(Context context) {
        MobclickAgent.onPause(context);
    }

    @Override
    public void setDebugMode(boolean isDebug) {
        UMConfigure.setLogEnabled(isDebug);
    }

    @Override
    public void onEvent(Context context, String eventId) {
        // The application context is used, so the event call receives no reference to an Activity.
        MobclickAgent.onEvent(context.getApplicationContext(), eventId);
    }

    @Override
    public void onEvent(Context context, String eventId, String tag) {
        MobclickAgent.onEvent(context.getApplicationContext(), eventId, tag);
    }

    @Override
    public void onEvent(Context context, String eventId, HashMap<String, String> attributes) {
        MobclickAgent.onEvent(context.getApplicationContext(), eventId, attributes);
    }

    @Override
    public void onEventValue(Context context, String eventId, Map<String, String> attributes, int value) {
        MobclickAgent.onEventValue(context.getApplicationContext(), eventId, attributes, value);
    }

    @Override
    public void reportError(Context context, String error) {
        MobclickAgent.reportError(context, error);
    }

    @Override
    public void reportError(Context context, Throwable error) {
        MobclickAgent.reportError(context, error);
    }

    @Override
    public void onKillProcess(Context context) {
        MobclickAgent.onKillProcess(context);
    }
}
