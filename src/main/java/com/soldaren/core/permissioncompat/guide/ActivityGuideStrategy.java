/*
 * Shows the guide by launching PermissionGuideActivity in its own task, after a 300 ms delay on
 * the main thread. The pending flag lets a dismiss or release that arrives within that delay stop
 * the launch. init must supply a context first; without one, show and dismiss do nothing.
 */
package com.soldaren.core.permissioncompat.guide;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * 在新的Activity任务栈中创建引导界面
 */
class ActivityGuideStrategy implements GuideStrategy {

    private Context context;
    private boolean pending;

    @Override
    public void show(final GuideUiConfig config) {
        if (context != null) {
            pending = true;
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (pending) {
                        PermissionGuideActivity.show(context, config);
                    }
                }
            }, 300);
        }
    }

    @Override
    public void dismiss() {
        if (context != null) {
            pending = false;
            PermissionGuideActivity.dismiss(context);
        }
    }

    @Override
    public void init(Context context) {
        if (context == null) {
            return;
        }
        // A null context is ignored and leaves any earlier context in place.
        this.context = context;
    }

    @Override
    public void release() {
        pending = false;
        context = null;
    }
}
