/*
 * Keeps a process-wide static reference to the Application and initializes a set of utility
 * classes with it. onCreate calls commonInit(this), which stores the instance and calls each
 * utility's init in a fixed order. onConfigurationChanged forwards to configurationChanged, which
 * tells ScreenUtils the screen size changed. The static helpers compare the running package name
 * against three fixed package names to tell which app the shared code is running in. They go
 * through getContext, so commonInit must have run first.
 */
package com.soldaren.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.soldaren.common.utils.BitmapUtils;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.common.utils.ScreenUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.common.utils.VideoUtils;

/**
 * Base Application
 */

public class BaseApplicatoin extends Application {
    private static final String logTag = "BaseApplicatoin";

    /**
     * Set only by commonInit and null until then. Calling getContext, or any helper built on it,
     * before that throws a NullPointerException.
     */
    private static Application application = null;

    public static final String sVideoDeskPackageName = "com.soldaren.videodesk";
    public static final String sVideoTemplatePackageName = "com.melnodex.videotemplate";
    public static final String sWallpaperPackageName = "com.soldaren.wallpaper";

    /**
     * Returned by getCurrentActivity. It stays null unless code with access to this protected
     * field stores an activity in it.
     */
    protected static Activity mCurrentActivity;

    public static void commonInit(Application application) {
        // The identity check makes a repeated call with the same instance a no-op, so the
        // utilities are initialized once per Application. Passing a different instance re-runs
        // every init below.
        if (BaseApplicatoin.application == application) {
            return;
        }
        BaseApplicatoin.application = application;

        initHook();
        ToastUtils.init(application);
        DensityUtils.init(application);
        BitmapUtils.init(application);
        FileUtils.init(application);
        ScreenUtils.init(application);
        VideoUtils.init(application);
    }

    public static void configurationChanged(Configuration newConfig) {
        ScreenUtils.screenSizeChanged();
    }

    private static void initHook() {
    }

    public static Application getApplication() {
        return application;
    }

    public static Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    /**
     * Returns false for a null argument, since String.equals(null) is false.
     */
    public static boolean isCurrentApp(final String packageName) {
        return getContext().getPackageName().equals(packageName);
    }

    // ============================== Deledate ==============================

    public static Context getContext() {
        return application.getApplicationContext();
    }

    public static boolean isVideoDeskApp() {
        return isVideoDeskApp(getContext().getPackageName());
    }

    /**
     * Keeping the constant on the left means a null packageName yields false instead of throwing.
     * The two sibling overloads below follow the same rule.
     */
    public static boolean isVideoDeskApp(final String packageName) {
        return sVideoDeskPackageName.equals(packageName);
    }

    public static boolean isVideoTemplate() {
        return isVideoTemplate(getContext().getPackageName());
    }

    public static boolean isVideoTemplate(final String packageName) {
        return sVideoTemplatePackageName.equals(packageName);
    }

    public static boolean isWallpaperApp() {
        return isWallpaperApp(getContext().getPackageName());
    }

    public static boolean isWallpaperApp(final String packageName) {
        return sWallpaperPackageName.equals(packageName);
    }
    // ============================== Deledate ==============================

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Runs after the framework has handled the change, so ScreenUtils recomputes sizes against
        // the new configuration.
        configurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Fills the static reference from the instance Android creates. Other code can take the
        // same path by calling commonInit with its own Application.
        commonInit(this);
    }
}
