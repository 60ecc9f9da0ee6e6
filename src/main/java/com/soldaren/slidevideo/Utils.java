/*
 * Main-thread helpers built on one lazily created Handler bound to the main Looper; posting and
 * removal both go through that Handler, so removeCallbacks only cancels runnables posted here.
 */
package com.soldaren.slidevideo;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

public class Utils {

  public static Handler mHandler;

  private static Handler getHandler() {
    if (mHandler == null) {
      mHandler = new Handler(Looper.getMainLooper());
    }

    return mHandler;
  }

  public static boolean isMainThread() {
    return Looper.getMainLooper() == Looper.myLooper();
  }

  public static boolean postDelayed(Runnable runnable, long delayTime) {
    return getHandler().postDelayed(runnable, delayTime);
  }

  public static void removeCallbacks(Runnable runnable) {
    if (runnable == null) {
      return;
    }

    getHandler().removeCallbacks(runnable);
  }

  public static void runOnUiThread(@NonNull Runnable runnable) {
    // On the main thread the runnable runs inline before this call returns; otherwise it is
    // queued.
    if (isMainThread()) {
      runnable.run();
    } else {
      getHandler().post(runnable);
    }
  }
}
