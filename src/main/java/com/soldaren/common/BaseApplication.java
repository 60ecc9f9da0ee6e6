/*
 * Keeps one process-wide Application, from which the static context getters and the package-name
 * checks read. commonInit must run before any getter; onCreate does this for subclasses, and other
 * apps can call it directly at startup. Configuration changes are passed on so the screen
 * utilities can refresh their sizes.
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

import java.lang.ref.WeakReference;

/**
 * 允许获取全局上下文 {@link #application} 的 Application 在这里实现.
 *
 * 程序可以不用在 Application 中初始化, 但是必须在程序一启动就执行 {@link #commonInit(Application)} 方法
 */
public class BaseApplication extends Application {

  private final static String TAG = "BaseApplication";
  /** 全局上下文 */
  private static Application       application;
  /**
   * Held weakly so a stored Activity can still be garbage collected. getCurrentActivity returns
   * null when it was never set or has been collected.
   */
  protected static WeakReference<Activity> mCurrentActivityRef;

  public final static String sVideoTemplatePackageName = "com.melnodex.videotemplate";
  public final static String sWallpaperPackageName = "com.soldaren.wallpaper";
  public final static String sVideoDeskPackageName = "com.soldaren.videodesk";


  /**
   * 保存全局上下文并初始化各工具类, 同一个 Application 只初始化一次
   */
  public static void commonInit(Application application) {
    // The check is by identity. Calling again with the same instance does nothing, while a
    // different instance replaces the stored one and runs every init again.
    if (BaseApplication.application == application) {
      return;
    }

    BaseApplication.application = application;

    ToastUtils.init(application);
    DensityUtils.init(application);
    BitmapUtils.init(application);
    FileUtils.init(application);
    ScreenUtils.init(application);
    VideoUtils.init(application);
    ThirdPartyUtil.init(application);
  }

  /** 配置变化时通知屏幕尺寸改变 */
  public static void configurationChanged(Configuration configuration) {
    ScreenUtils.screenSizeChanged();
  }

  /** 获取全局上下文 */
  public static Application getApplication() {
    return application;
  }

  public static BaseApplication getBaseApplication() {
    // Throws ClassCastException if the Application given to commonInit is not a BaseApplication.
    return (BaseApplication) application;
  }

  /** 获取全局 ApplicationContext */
  public static Context getContext() {
    // Throws NullPointerException if commonInit has not run yet.
    return application.getApplicationContext();
  }

  public static Activity getCurrentActivity(){
    if(mCurrentActivityRef != null && mCurrentActivityRef.get() != null){
      return mCurrentActivityRef.get();
    }else {
      return null;
    }
  }

  /**
   * These checks compare against this process's own package name, so the same code can act
   * differently in each app built on it.
   */
  public static boolean isCurrentApp(String packageName){
    return getContext().getPackageName().equals(packageName);
  }

  public static boolean isVideoTemplate(){
    return isVideoTemplate(getContext().getPackageName());
  }

  public static boolean isVideoTemplate(String packageName){
    return sVideoTemplatePackageName.equals(packageName);
  }

  public static boolean isWallpaperApp(){
    return isWallpaperApp(getContext().getPackageName());
  }

  public static boolean isWallpaperApp(String packageName){
    return sWallpaperPackageName.equals(packageName);
  }

  public static boolean isVideoDeskApp(){
    return isVideoDeskApp(getContext().getPackageName());
  }

  public static boolean isVideoDeskApp(String packageName){
    return sVideoDeskPackageName.equals(packageName);
  }

  public boolean isAgreePrivacy(){
    return true;
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    configurationChanged(newConfig);
  }

  @Override
  public void onCreate() {
    super.onCreate();

    commonInit(this);
  }
}
