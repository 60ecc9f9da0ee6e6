package com.melnodex.componentbase.lockscreen;

import android.app.Application;

import com.melnodex.componentbase.lockscreen.config.LockScreenAppConfig;

/**
 * The 锁屏 module's entry point, created by name from its component's init: it keeps the config
 * (null means the module's defaults) and registers the module's service.
 */
public interface ILockScreenComponent {
    void init(Application application, LockScreenAppConfig config);
}
