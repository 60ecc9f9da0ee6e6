/*
 * Puts a single view on screen as a system-level window through WindowManager, and removes it
 * again. show builds fresh LayoutParams from the stored flags, gravity and size, so setFlags,
 * setGravity and setSize must run before show to take effect. mAttached makes show and remove
 * one-shot: a second show is ignored until remove runs. Adding first tries one window type and, if
 * WindowManager refuses it, retries with a type chosen from the error message.
 */
package com.soldaren.core.permissioncompat.guide;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

/**
 * 通过 WindowManager 添加悬浮 View
 *
 */
class FloatingWindow {
    /**
     * Substrings matched against the exception text in addViewSafely to choose a fallback window
     * type.
     */
    private static final String PERMISSION_DENIED_TYPE_MSG =
            "permission denied for window type";
    private static final String PERMISSION_DENIED_WINDOW_MSG =
            "permission denied for this window type";
    private boolean mAttached = false; // True if added to Window Manager.
    private WindowManager mWindowManager = null;
    private View mView;
    private Context mContext;
    private int mFlags;
    /**
     * Rebuilt on every show; addViewSafely changes its type in place when an add fails.
     */
    private android.view.WindowManager.LayoutParams mLayoutParams = null;
    private int mHeight = LayoutParams.WRAP_CONTENT;
    private int mWidth = LayoutParams.WRAP_CONTENT;
    private int mGravity = Gravity.CENTER;

    public FloatingWindow(Context context) {
        mContext = context;
        mFlags = getDefaultFlags();
    }

    /**
     * On KitKat and later the window draws under translucent status and navigation bars and may
     * extend past the screen edges. On older versions it is fullscreen and keeps the screen on.
     * Both variants include FLAG_LAYOUT_IN_SCREEN.
     */
    private int getDefaultFlags() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
                    | LayoutParams.FLAG_LAYOUT_NO_LIMITS
                    | LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        } else {
            return LayoutParams.FLAG_FULLSCREEN
                    | LayoutParams.FLAG_LAYOUT_IN_SCREEN
                    | LayoutParams.FLAG_KEEP_SCREEN_ON;
        }
    }

    /**
     * Makes at most three attempts: first with the original params; then remove and re-add after
     * switching the type by message; then a final add with whatever type the params now hold.
     * Errors from the later attempts are only printed, never thrown, so the caller gets no sign of
     * failure.
     */
    private void addViewSafely() {
        try {
            mWindowManager.addView(mView, mLayoutParams);
        } catch (Exception e) {
            // 做个兼容，在某些情况，type 需要修改
            try {
                // Example: on Android O or later, a "permission denied for window type" error
                // switches to TYPE_APPLICATION_OVERLAY; before O it switches to TYPE_SYSTEM_ALERT.
                // A message matching neither substring leaves the type as it is and simply
                // retries.
                if (e.toString().contains(PERMISSION_DENIED_TYPE_MSG)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        mLayoutParams.type = LayoutParams.TYPE_APPLICATION_OVERLAY;
                    } else {
                        mLayoutParams.type = LayoutParams.TYPE_SYSTEM_ALERT;
                    }
                } else if (e.toString().contains(PERMISSION_DENIED_WINDOW_MSG)) {
                    mLayoutParams.type = LayoutParams.TYPE_TOAST;
                }
                // Clears any partial attachment before re-adding; if the view was never attached,
                // this throws and control falls to the third attempt.
                mWindowManager.removeViewImmediate(mView);
                mWindowManager.addView(mView, mLayoutParams);
            } catch (Exception ep) {
                ep.printStackTrace();
                try {
                    mWindowManager.addView(mView, mLayoutParams);
                } catch (Exception epp) {
                    epp.printStackTrace();
                }
            }
        }
    }

    /**
     * 移除浮标
     */
    public void remove() {
        try {
            if (!mAttached) {
                return;
            }

            // The flag is cleared before removing, so even if removal throws, a later show will
            // try to add the view again.
            mAttached = false;

            if (mWindowManager != null && mView != null) {
                mWindowManager.removeViewImmediate(mView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置 FLAGS
     *
     * @param flags 参考 LayoutParams 中的定义
     * @return FloatingWindow
     */
    public FloatingWindow setFlags(int flags) {
        mFlags = flags;
        return this;
    }

    /**
     * 设置浮标位置
     *
     * @param gravity 参考 Gravity.CENTER_VERTICAL
     * @return FloatingWindow
     */
    @SuppressWarnings("unused")
    public FloatingWindow setGravity(int gravity) {
        mGravity = gravity;
        return this;
    }

    /**
     * 设置 宽高
     *
     * @param width  宽 单位 px
     * @param height 高 单位 px
     * @return FloatingWindow
     */
    @SuppressWarnings("unused")
    public FloatingWindow setSize(int width, int height) {
        mWidth = width;
        mHeight = height;
        return this;
    }

    /**
     * 显示浮标
     *
     * @param view 要显示的 View
     * @return FloatingWindow
     */
    public FloatingWindow show(View view) {
        if (!mAttached) {
            mAttached = true;
            mView = view;
            if (mWindowManager == null) {
                // Fetched lazily on the first show and kept for later show and remove calls.
                mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            }

            Point size = new Point();
            mWindowManager.getDefaultDisplay().getSize(size);

            mLayoutParams = new WindowManager.LayoutParams();
            mLayoutParams.packageName = mContext.getPackageName();
            mLayoutParams.flags = mFlags;

            // Starting type only; addViewSafely replaces it when the system rejects it.
            mLayoutParams.type = LayoutParams.TYPE_SYSTEM_ERROR;

            mLayoutParams.format = PixelFormat.TRANSPARENT;
            mLayoutParams.gravity = mGravity;
            // Locks the screen to portrait while the window is shown.
            mLayoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

            mLayoutParams.width = mWidth;
            mLayoutParams.height = mHeight;
            addViewSafely();
        }
        return this;
    }
}
