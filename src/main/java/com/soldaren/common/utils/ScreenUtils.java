/*
 * Gives screen width, height, real height, status bar height and wide-colour-gamut support, each
 * read once from the application context and then cached in static fields. init must run before
 * any getter, because every getter reads appContext. screenSizeChanged clears the size caches so
 * they are read again on the next call, but it leaves the colour-gamut cache alone. It also takes
 * decor-view screenshots cropped to the cached size, and it sets an extra window flag through
 * reflection when the Window method exists.
 */
package com.soldaren.common.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.soldaren.common.log.DDLog;

import java.lang.reflect.Method;

public class ScreenUtils {
	private static final String TAG = "ScreenUtil";

	private static final int PORTRAIT_INDEX = 0;
	private static final int LANDSCAPE_INDEX = 1;
	@SuppressLint("StaticFieldLeak")
	private static Context appContext;
	/**
	 * Zero means not yet computed; screenSizeChanged resets the value to zero to force a re-read.
	 */
	private static int screenWidthCache;
	private static int screenHeightCache;
	private static int statusBarHeightCache;
	/**
	 * A boxed Boolean so that null can mean not yet computed.
	 */
	private static Boolean screenWideColorGamutCache;

	/**
	 * One slot per orientation, indexed by PORTRAIT_INDEX and LANDSCAPE_INDEX, so rotating does
	 * not return the other orientation's size.
	 */
	private static volatile Point[] realSizeCache = new Point[2];

	private ScreenUtils() {
		throw new UnsupportedOperationException("cannot be instantiated");
	}

	/**
	 * 获取屏幕高度
	 *
	 * @return Screen height
	 */
	public static int getScreenHeight() {
		if (screenHeightCache <= 0) {
			DisplayMetrics dm = appContext.getResources().getDisplayMetrics();
			screenHeightCache = dm.heightPixels;
		}
		return screenHeightCache;
	}

	public static int getScreenRealHeight() {
		// Display.getRealSize needs API 17 (JELLY_BEAN_MR1); older devices fall back to the
		// DisplayMetrics height.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			return getScreenHeight();
		} else {
			int index;
			Configuration configuration = appContext.getResources().getConfiguration();
			int ori = configuration.orientation;
			// Any orientation other than portrait, including undefined, uses the landscape slot.
			if (ori == Configuration.ORIENTATION_PORTRAIT) {
				//竖直
				index = PORTRAIT_INDEX;
			} else {
				//水平
				index = LANDSCAPE_INDEX;
			}
			if (realSizeCache[index] == null) {
				WindowManager windowManager = (WindowManager)appContext.getSystemService(Context.WINDOW_SERVICE);
				// Leaves the slot empty, so a later call tries again.
				if (windowManager == null) {
					return getScreenHeight();
				}
				Display display = windowManager.getDefaultDisplay();
				Point point = new Point();
				display.getRealSize(point);
				realSizeCache[index] = point;
			}

			return realSizeCache[index].y;
		}
	}

	/**
	 * 获取屏幕宽度
	 *
	 * @return Screen width
	 */
	public static int getScreenWidth() {
		if (screenWidthCache <= 0) {
			DisplayMetrics dm = appContext.getResources().getDisplayMetrics();
			screenWidthCache = dm.widthPixels;
		}
		return screenWidthCache;
	}

	public static int getStatusBarHeight() {
		if (statusBarHeightCache <= 0) {
			try {
				// If the name is not found, getIdentifier returns 0 and getDimensionPixelSize
				// throws. The catch then leaves the cache at 0, so this returns 0 and retries on
				// the next call.
				@SuppressLint({"InternalInsetRes", "DiscouragedApi"}) int id = appContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
				statusBarHeightCache = appContext.getResources().getDimensionPixelSize(id);
			} catch (Exception e) {
				// ignored
			}
		}
		return statusBarHeightCache;
	}

	public static void init(Context context) {
		// Only the application context is kept, so the static field does not hold an Activity.
		appContext = context.getApplicationContext();
	}

	public static boolean isScreenWideColorGamut() {
		if (screenWideColorGamutCache == null) {
			int sdkVer = Build.VERSION.SDK_INT;
			// Configuration.isScreenWideColorGamut exists from API 26 (O). The result is cached
			// once, even when false, and screenSizeChanged does not clear it.
			if (sdkVer >= Build.VERSION_CODES.O) {
				try {
					screenWideColorGamutCache = appContext.getResources().getConfiguration().isScreenWideColorGamut();
				} catch (Exception ignored) {
					screenWideColorGamutCache = false;
				}
			} else {
				screenWideColorGamutCache = false;
			}
		}
		return screenWideColorGamutCache;
	}

	public static void screenSizeChanged() {
		screenWidthCache = 0;
		screenHeightCache = 0;
		statusBarHeightCache = 0;
		// Replaces the whole array instead of nulling the slots, so the volatile reference is
		// swapped in one write.
		realSizeCache = new Point[2];
	}

	/**
	 * 获取屏幕截屏
	 * @param activity Activity
	 * @return bitmap
	 */
	public static Bitmap snapShotWithStatusBar(Activity activity) {
		View view = activity.getWindow().getDecorView();
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		Bitmap bmp = view.getDrawingCache();
		int width = ScreenUtils.getScreenWidth();
		int height = ScreenUtils.getScreenHeight();
		Bitmap bp = null;
		// Bitmap.createBitmap throws IllegalArgumentException when the cached width or height
		// exceeds the drawing cache's bounds.
		bp = Bitmap.createBitmap(bmp, 0, 0, width, height);
		view.destroyDrawingCache();
		return bp;
	}


	/**
	 * 获得屏幕截图，去掉状态栏
	 *
	 * @param activity Activity
	 * @return Bitmap
	 */
	public static Bitmap snapShotWithoutStatusBar(Activity activity) {
		View view = activity.getWindow().getDecorView();
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		Bitmap bmp = view.getDrawingCache();

		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// The visible frame's top is used as the status bar height. For example, a top of 72 on a
		// height of 2000 gives a 1928-pixel bitmap starting at y 72.
		int statusBarHeight = frame.top;

		int width = ScreenUtils.getScreenWidth();
		int height = ScreenUtils.getScreenHeight();
		Bitmap bp = null;
		bp = Bitmap.createBitmap(bmp, 0, statusBarHeight, width, height - statusBarHeight);
		view.destroyDrawingCache();
		return bp;
	}

	public static void supportBangs(Window window) {
		try {
			Method addExtraFlags = Window.class.getMethod("addExtraFlags", int.class);
			// 768 is the two bits in the trailing note OR-ed together. Where Window has no
			// addExtraFlags method, the lookup throws and the failure is only logged.
			int FLAG_NOTCH_SUPPORT = 768; // 0x00000100 | 0x00000200
			addExtraFlags.invoke(window, FLAG_NOTCH_SUPPORT);
		} catch (Exception e) {
			DDLog.d(TAG, "supportBangs: addExtraFlags not found" );
		}
	}
}
