/*
 * Shows a single view as a system overlay window through WindowManager and removes it again.
 * Setters return this for chaining and only affect the next show(), which builds fresh
 * LayoutParams from the stored flags, gravity and size, picks the overlay window type for the API
 * level and adds the view. The showing flag is set before the add is attempted and cleared by
 * dismiss(), so show and dismiss each act at most once per cycle.
 */
package com.soldaren.callshow.ui;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

public class WindowCompat {

    /**
     * Fragments searched for in the exception text to choose a replacement window type; the two
     * strings differ, so at most one branch applies.
     */
    private static final String ERR_WINDOW_TYPE = "permission denied for window type";
    private static final String ERR_THIS_WINDOW_TYPE = "permission denied for this window type";

    private Context context;
    private WindowManager windowManager = null;
    private LayoutParams layoutParams = null;
    private View contentView;

    private int flags;
    private int height = LayoutParams.WRAP_CONTENT;
    private int width = LayoutParams.WRAP_CONTENT;
    private int gravity = Gravity.CENTER;

    private boolean showing = false;

    public WindowCompat(Context context) {
        this.context = context;
        // Default flags depend on API level; setFlags can replace them before show.
        flags = getDefaultFlags();
    }

    private int getDefaultFlags() {
        int flags;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            flags = 218104576;
        } else {
            flags = 16778624;
        }
        return flags;
    }

    private void addViewSafely() {
        try {
            windowManager.addView(contentView, layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                // retry with a window type the system may still allow
                if (e.toString().contains(ERR_WINDOW_TYPE)) {
                    // From Oreo on the application overlay type is used, before it the system
                    // error type.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        layoutParams.type = LayoutParams.TYPE_APPLICATION_OVERLAY;
                    } else {
                        layoutParams.type = LayoutParams.TYPE_SYSTEM_ERROR;
                    }
                } else if (e.toString().contains(ERR_THIS_WINDOW_TYPE)) {
                    // The "this window type" message switches to the toast type instead.
                    layoutParams.type = LayoutParams.TYPE_TOAST;
                }
                try {
                    // Removes the view in case the failed add left it attached, so the next add is
                    // not refused for that; errors here are ignored.
                    windowManager.removeViewImmediate(contentView);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                windowManager.addView(contentView, layoutParams);
            } catch (Exception e3) {
                e3.printStackTrace();
                try {
                    // Last attempt reuses the layout params as they stand after the retry.
                    windowManager.addView(contentView, layoutParams);
                } catch (Exception e4) {
                    e4.printStackTrace();
                }
            }
        }
    }

    public void dismiss() {
        try {
            // Repeat calls return early; the flag is cleared before removal, so a throwing remove
            // still leaves the window marked hidden.
            if (!showing) {
                return;
            }
            showing = false;
            if (windowManager != null && contentView != null) {
                windowManager.removeViewImmediate(contentView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isShowing() {
        return showing;
    }

    public WindowCompat setFlags(int flags) {
        this.flags = flags;
        return this;
    }

    public WindowCompat setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public WindowCompat setSize(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    @SuppressWarnings("deprecation")
    public WindowCompat show(View contentView) {
        if (!showing) {
            showing = true;
            this.contentView = contentView;
            // The WindowManager is fetched once and kept across show cycles.
            if (windowManager == null) {
                windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            }
            Point point = new Point();
            windowManager.getDefaultDisplay().getSize(point);
            this.layoutParams = new LayoutParams();
            layoutParams.packageName = context.getPackageName();
            layoutParams.flags = flags;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                layoutParams.type = LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                layoutParams.type = LayoutParams.TYPE_SYSTEM_ALERT;
            }
            // A transparent pixel format lets areas the view does not draw show what is
            // underneath.
            layoutParams.format = PixelFormat.TRANSPARENT;
            layoutParams.gravity = gravity;
            layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            // Width and height stay WRAP_CONTENT unless setSize was called.
            layoutParams.width = width;
            layoutParams.height = height;
            addViewSafely();
        }
        return this;
    }
}
