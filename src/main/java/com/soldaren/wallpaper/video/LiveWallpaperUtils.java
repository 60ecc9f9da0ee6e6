/*
 * Detects which live wallpaper service is active and opens the system screens that let the user
 * choose one. The running checks compare the active wallpaper's service class name, ignoring case,
 * with either the built-in LiveWallpaperService or the plugin's service name.
 * startLiveWallpaperPreview tries three picker intents in turn; each one starts only if some
 * activity resolves it, and all go through startLiveWallpaperActivity with request code 101. When
 * a FragmentActivity passes a listener, LiveWallpaperResultCallback judges success by whether a
 * live wallpaper is running afterwards.
 */
package com.soldaren.wallpaper.video;

import android.app.Activity;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;

import androidx.fragment.app.FragmentActivity;

import com.soldaren.common.BaseApplication;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.ui.view.fragment.ActivityResultRequest;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.wallpaper.video.service.LiveWallpaperService;

import java.util.List;

public class LiveWallpaperUtils {
    private static final String logTag = "LiveWallpaperUtils";

    /**
     * Called only from the activity-result route, and exactly one method fires per result.
     */
    public interface OnSetLiveWallpaperListener {
        void onSetLiveWallpaperSuccess();

        void onSetLiveWallpaperError();
    }

    /**
     * Checks the built-in service first, then the plugin's, each with its own query of the current
     * wallpaper.
     */
    public static boolean isLiveWallpaperRunning(Context context) {
        return isLiveWallpaperRunningFromWallpaper(context) || isLiveWallpaperRunningFromPlugin(context);
    }

    public static boolean isLiveWallpaperRunningFromWallpaper(Context context) {
        // The value is the service's fully qualified class name, because that is what
        // ServiceInfo.name holds.
        final String LIVE_WALLPAPER_PKG_NAME = LiveWallpaperService.class.getName();
        return isCurrentWallpaperService(context, LIVE_WALLPAPER_PKG_NAME);
    }

    public static boolean isLiveWallpaperRunningFromPlugin(Context context) {
        final String LIVE_WALLPAPER_PLUGIN_NAME = "com.soldaren.wpplugin.LiveWallpaperService";
        return isCurrentWallpaperService(context, LIVE_WALLPAPER_PLUGIN_NAME);
    }

    /**
     * Returns false for a null context, manager, wallpaper info (as with a static wallpaper),
     * service info or service name, and for any exception.
     */
    private static boolean isCurrentWallpaperService(Context context, String wallpaperService) {
        if (context == null) {
            return false;
        }

        try {
            WallpaperManager wpm = WallpaperManager.getInstance(context.getApplicationContext());
            if (wpm == null) {
                return false;
            }

            WallpaperInfo wpi = wpm.getWallpaperInfo();
            if (wpi == null) {
                return false;
            }

            ServiceInfo si = wpi.getServiceInfo();
            if (si == null) {
                return false;
            }

            return wallpaperService != null && wallpaperService.equalsIgnoreCase(si.name);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** 启动设置动态壁纸的页面，FragmentActivity中有监听器时通过回调返回结果*/
    public static void startLiveWallpaperActivity(Context ctx, Intent intent, OnSetLiveWallpaperListener listener) {
        // Null context or intent returns quietly, and launch exceptions are only printed, so the
        // caller never learns that nothing started.
        if (ctx == null || intent == null) {
            return;
        }

        try {
            // A FragmentActivity with a listener uses ActivityResultRequest so the callback can
            // run; without a listener the result comes to the activity's own onActivityResult
            // under code 101.
            if (ctx instanceof FragmentActivity) {
                if (listener != null) {
                    ActivityResultRequest request = new ActivityResultRequest((FragmentActivity) ctx);
                    request.startForResult(intent, 101, new LiveWallpaperResultCallback(listener));
                } else {
                    ((FragmentActivity) ctx).startActivityForResult(intent, 101);
                }
            } else {
                // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK,
                // and no result or callback is possible on this route.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ctx.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean startLiveWallpaperPreview(Context context, String destPkgName, String destClsName, OnSetLiveWallpaperListener listener ) {
        if (context == null || destPkgName == null || destClsName == null) {
            return false;
        }

        // Only an Activity is accepted, so the picker always opens in the caller's task; any other
        // context makes this return false.
        if (!(context instanceof Activity)) {
            return false;
        }

        // Tries the change-wallpaper picker first, then the wallpaper chooser, then the custom
        // action; it stops at the first that finds a matching activity.
        if (startChangeLiveWallpaperPicker(context, destPkgName, destClsName, listener)) {
            return true;
        } else if (startLiveWallpaperChooser(context, destPkgName, destClsName, listener)) {
            return true;
        } else {
            return startNookLiveWallpaperPicker(context, destPkgName, destClsName, listener);
        }
    }

    /**
     * 通过系统的CHANGE_LIVE_WALLPAPER页面预览并设置动态壁纸
     */
    private static boolean startChangeLiveWallpaperPicker(Context context, String destPkgName, String destClsName, OnSetLiveWallpaperListener listener) {
        // The component extra names the wallpaper service to preview, so the picker can open it
        // directly.
        final Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                new ComponentName(destPkgName, destClsName));
        List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (apps.size() == 0) {
            return false;
        }

        // 只有一个响应该页面的页面，直接启动即可
        if (apps.size() == 1) {
            startLiveWallpaperActivity(context, intent, listener);
            return true;
        }
        // 有多个响应页面时，优先选择com.android.wallpaper.livepicker.LiveWallpaperChange
        ComponentName componentName = null;
        // Entries without activityInfo are skipped; the first exact match on the class name is
        // pinned, and the loop stops there.
        for (ResolveInfo app : apps) {
            if (app.activityInfo == null) {
                continue;
            }
            DDLog.e(logTag, "startLiveWallpaperPrevivew1: activity = " + app.activityInfo.name);
            if (StringUtils.equals(app.activityInfo.name, "com.android.wallpaper.livepicker.LiveWallpaperChange")) {
                componentName = new ComponentName("com.android.wallpaper.livepicker",
                        "com.android.wallpaper.livepicker.LiveWallpaperChange");
                break;
            }
        }

        // If that picker is not among the matches, the intent stays implicit and the system
        // decides which activity opens.
        if (componentName != null) {
            intent.setComponent(componentName);
        }
        startLiveWallpaperActivity(context, intent, listener);
        return true;
    }

    private static boolean startLiveWallpaperChooser(Context context, String destPkgName, String destClsName, OnSetLiveWallpaperListener listener) {
        // Fallback for devices with no change-wallpaper picker; the component extra is passed the
        // same way.
        Intent intent = new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                new ComponentName(destPkgName, destClsName));
        List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (apps.size() == 0) {
            return false;
        }

        startLiveWallpaperActivity(context, intent, listener);
        return true;
    }

    private static boolean startNookLiveWallpaperPicker(Context context, String destPkgName, String destClsName, OnSetLiveWallpaperListener listener) {
        final Intent intent = new Intent();
        // Final fallback with its own custom action; it is tried only after both standard pickers
        // fail to resolve.
        intent.setAction("com.bn.nook.CHANGE_WALLPAPER");
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                new ComponentName(destPkgName, destClsName));
        List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (apps.size() == 0) {
            return false;
        }
        startLiveWallpaperActivity(context, intent, listener);
        return true;
    }

    /**
     * The resultCode is not used; success means the request code is 101 and a live wallpaper of
     * either kind is running at the time of the check.
     */
    public static boolean isSetLiveWallpaperSuccess(int requestCode, int resultCode) {
        if (requestCode != 101) {
            return false;
        }

        return isLiveWallpaperRunning(BaseApplication.getContext());
    }

    /**
     * 设置动态壁纸后，调用回调函数
     */
    private static class LiveWallpaperResultCallback implements ActivityResultRequest.Callback {
        private OnSetLiveWallpaperListener listener = null;

        public LiveWallpaperResultCallback(OnSetLiveWallpaperListener listener) {
            this.listener = listener;
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // A null listener ignores the result; otherwise exactly one callback fires for each
            // result.
            if (listener != null) {
                if (isSetLiveWallpaperSuccess(requestCode, resultCode)) {
                    listener.onSetLiveWallpaperSuccess();
                } else {
                    listener.onSetLiveWallpaperError();
                }
            }
        }
    }
}
