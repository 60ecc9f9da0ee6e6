/*
 * Single shared entry point for the lock screen feature. It lazily falls back to an empty lock
 * screen service until setService supplies a real one, and on init it creates a class named by a
 * fixed string and forwards the application and optional config to it. Without that class, init
 * prints the exception and does nothing else.
 */
package com.melnodex.componentbase.lockscreen;

import android.app.Application;

import androidx.annotation.NonNull;

import com.melnodex.componentbase.lockscreen.config.LockScreenAppConfig;
import com.melnodex.componentbase.lockscreen.service.EmptyLockScreenService;
import com.melnodex.componentbase.lockscreen.service.ILockScreenService;

public enum LockScreenComponent {
    Ins;

    private static final String appClassName = "com.soldaren.lockscreen.App";
    private ILockScreenService lockScreenService;

    LockScreenComponent() {

    }

    public void init(Application app) {
        init(app, null);
    }

    @NonNull
    public ILockScreenService service() {
        if (lockScreenService == null) {
            lockScreenService = new EmptyLockScreenService();
        }

        return lockScreenService;
    }

    public void setService(ILockScreenService lockScreenService) {
        this.lockScreenService = lockScreenService;
    }

    public void init(Application app, LockScreenAppConfig config) {
        try {
            // Class.newInstance needs an accessible no-argument constructor. Any failure while
            // loading, creating or casting is printed and swallowed.
            Class subAppCls = Class.forName(appClassName);

            ILockScreenComponent subApp = (ILockScreenComponent)subAppCls.newInstance();
            subApp.init(app, config);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
