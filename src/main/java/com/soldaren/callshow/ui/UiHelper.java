/*
 * Small static helpers for screen size, status bar height, video aspect ratio and creating views
 * by class name. The three screen-size methods share getDisplayMetrics, so they all measure the
 * default display in the same way.
 */
package com.soldaren.callshow.ui;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import java.lang.reflect.Constructor;

/**
 * UI 辅助类
 *
 */

class UiHelper {

  private UiHelper() {
  }

  /**
   * On API 17 and later getRealMetrics reports the full physical display, including areas taken by
   * system bars; older versions fall back to getMetrics, which leaves those areas out.
   */
  @NonNull
  static DisplayMetrics getDisplayMetrics(@NonNull Context context) {
    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    DisplayMetrics outMetrics = new DisplayMetrics();
    Display display = wm.getDefaultDisplay();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      display.getRealMetrics(outMetrics);
    } else {
      display.getMetrics(outMetrics);
    }
    return outMetrics;
  }

  /**
   * Independent of orientation: a 1080x2340 display gives 2340 in both portrait and landscape.
   */
  static int getLargerSide(@NonNull Context context) {
    DisplayMetrics metrics = getDisplayMetrics(context);
    return metrics.widthPixels < metrics.heightPixels ? metrics.heightPixels : metrics.widthPixels;
  }

  static int getSmallerSide(@NonNull Context context) {
    DisplayMetrics metrics = getDisplayMetrics(context);
    return metrics.widthPixels < metrics.heightPixels ? metrics.widthPixels : metrics.heightPixels;
  }

  /**
   * Looks up the platform's own status_bar_height dimension by name; a resource id of 0 means no
   * such resource, so the method returns 0 rather than throwing.
   */
  static int getStatusBarHeight(@NonNull Context context) {
    int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
    if (resourceId > 0) {
      return context.getResources().getDimensionPixelSize(resourceId);
    }
    return 0;
  }

  /** 返回视频的高宽比 */
  static float getVideoRatio(String videoPath) {
    // A null or empty path returns 0, the same value used for every failure, so callers cannot
    // tell the two cases apart.
    if (TextUtils.isEmpty(videoPath)) {
      return 0;
    }

    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    try {
      retriever.setDataSource(videoPath);
      String heightStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
      String widthStr = retriever
          .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
      // Height over width, e.g. a 1080-wide, 1920-high video gives 1920 / 1080 ≈ 1.78. Missing
      // metadata makes parseFloat throw, which the catch below turns into 0.
      return Float.parseFloat(heightStr) / Float.parseFloat(widthStr);
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      // The retriever is released on every path, including early returns and exceptions.
      try { retriever.release(); } catch (java.io.IOException ignored) { }
    }
    return 0;
  }

  /**
   * The class needs a public constructor taking a single Context. The view is built with the
   * application context, not the caller's. An empty name or any reflection failure gives null.
   */
  static <T extends View> T createView(Context context, String className) {
    if (TextUtils.isEmpty(className)) {
      return null;
    }
    T view = null;
    try {
      Class<?> viewCls = Class.forName(className);
      Constructor<?> constructor = viewCls.getConstructor(Context.class);
      view = (T) constructor.newInstance(context.getApplicationContext());
    } catch (Exception e) {
      e.printStackTrace();
    }
    return view;
  }
}
