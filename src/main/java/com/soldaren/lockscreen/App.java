package com.soldaren.lockscreen;

import android.app.Application;

import androidx.annotation.NonNull;

import com.melnodex.componentbase.lockscreen.ILockScreenComponent;
import com.melnodex.componentbase.lockscreen.LockScreenComponent;
import com.melnodex.componentbase.lockscreen.config.LockScreenAppConfig;

/**
 * The lock screen module's entry point, created by LockScreenComponent.init by class name: keeps
 * the host's config and registers the module's service.
 */
public class App implements ILockScreenComponent {

    private static LockScreenAppConfig config;

    /**
     * Never null: before init an empty config stands in (its config() is null).
     */
    @NonNull
    public static LockScreenAppConfig getConfig() {
        if (config == null) {
            config = new LockScreenAppConfig.Builder().build();
        }
        return config;
    }

    @Override
    public void init(Application application, LockScreenAppConfig appConfig) {
        config = appConfig;
        LockScreenComponent.Ins.setService(new LockScreenService());
    }
}
