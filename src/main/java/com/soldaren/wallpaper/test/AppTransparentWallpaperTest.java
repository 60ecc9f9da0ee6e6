package com.soldaren.wallpaper.test;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.soldaren.common.BaseApplication;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * 测试：应用透明壁纸。开启后应用的每个界面都透出桌面壁纸（dim 为 true 时压一层半透明黑色），关闭后恢复原背景。
 * 由搜索框中的 *#06# 指令开关。
 */
public class AppTransparentWallpaperTest {

    private static Application.ActivityLifecycleCallbacks sCallbacks;
    /**
     * Each window's own background, kept so closing can put it back.
     */
    private static final Map<Window, Drawable> sOriginBackgrounds = new WeakHashMap<>();

    public static void openTransparentWallpaper(boolean dim) {
        Application app = (Application) BaseApplication.getContext().getApplicationContext();
        sCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                showWallpaper(activity, dim);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        };
        app.registerActivityLifecycleCallbacks(sCallbacks);
        showWallpaper(BaseApplication.getCurrentActivity(), dim);
    }

    public static void closeTransparentWallpaper() {
        if (sCallbacks != null) {
            Application app = (Application) BaseApplication.getContext().getApplicationContext();
            app.unregisterActivityLifecycleCallbacks(sCallbacks);
            sCallbacks = null;
        }
        for (Map.Entry<Window, Drawable> entry : sOriginBackgrounds.entrySet()) {
            entry.getKey().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER);
            entry.getKey().setBackgroundDrawable(entry.getValue());
        }
        sOriginBackgrounds.clear();
    }

    private static void showWallpaper(Activity activity, boolean dim) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        Window window = activity.getWindow();
        if (!sOriginBackgrounds.containsKey(window)) {
            sOriginBackgrounds.put(window, window.getDecorView().getBackground());
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER);
        window.setBackgroundDrawable(new ColorDrawable(dim ? 0x66000000 : Color.TRANSPARENT));
    }
}
