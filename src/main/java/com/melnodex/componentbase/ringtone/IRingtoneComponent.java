package com.melnodex.componentbase.ringtone;

import android.app.Application;

import com.melnodex.componentbase.ringtone.config.RingtoneAppConfig;

/**
 * The 铃声 module's entry point, created by name from its component's init: it keeps the config
 * (null means the module's defaults) and registers the module's service.
 */
public interface IRingtoneComponent {
    void init(Application application, RingtoneAppConfig config);
}
