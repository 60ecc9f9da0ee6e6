/*
 * Keeps one process-wide instance that covers the screen with a full-screen window added through
 * the activity's WindowManager. initLayout builds a plain view and full-screen system-error window
 * params. lock adds the current view and unlock removes it, with the locked flag keeping the add
 * and the remove from repeating.
 */
package com.soldaren.lockscreen;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

@Deprecated
public class LockLayer {
    private Activity activity;
    private static LockLayer instance;

    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private View lockView;

    private boolean locked;

    private LockLayer(Activity activity) {
        this.activity = activity;
        initLayout();
    }

    private void initLayout() {
        locked = false;
        lockView = new View(activity);
        windowManager = activity.getWindowManager();
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                WindowManager.LayoutParams.FLAG_FULLSCREEN;
    }

    /**
     * Only the first caller's activity is kept; later calls ignore their argument.
     */
    public static synchronized LockLayer getInstance(Activity activity) {
        if (instance == null) {
            instance = new LockLayer(activity);
        }
        return instance;
    }

    public synchronized void lock() {
        // The locked check keeps the same view from being added twice.
        if (lockView != null && !locked) {
            windowManager.addView(lockView, layoutParams);
        }
        locked = true;
    }

    /**
     * Call this while unlocked, since unlock removes whichever view is current at that moment.
     */
    public synchronized void setLockView(View lockView) {
        this.lockView = lockView;
    }

    public synchronized void unlock() {
        if (windowManager != null && locked) {
            windowManager.removeView(lockView);
        }
        locked = false;
    }
}
