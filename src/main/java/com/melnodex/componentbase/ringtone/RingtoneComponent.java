/*
 * Shared holder for the ringtone feature. service() returns the service passed to setService, or
 * lazily creates an empty one, so callers never receive null. Both init overloads end in one
 * reflective step: a class with a fixed name is created, cast to IRingtoneComponent and given the
 * application and config, which is null for the one-argument form.
 */
package com.melnodex.componentbase.ringtone;

import android.app.Application;

import androidx.annotation.NonNull;

import com.melnodex.componentbase.ringtone.config.RingtoneAppConfig;
import com.melnodex.componentbase.ringtone.sevice.EmptyRingtoneService;
import com.melnodex.componentbase.ringtone.sevice.IRingtoneService;

public enum RingtoneComponent {
    Ins;

    private static final String appClassName = "com.soldaren.App";
    private IRingtoneService ringtoneService;

    RingtoneComponent() {

    }

    public void init(Application app) {
        init(app, null);
    }

    @NonNull
    public IRingtoneService service() {
        if (ringtoneService == null) {
            ringtoneService = new EmptyRingtoneService();
        }

        return ringtoneService;
    }

    public void setService(IRingtoneService ringtoneService) {
        this.ringtoneService = ringtoneService;
    }

    public void init(Application app, RingtoneAppConfig config) {
        try {
            // If the class is missing or is not an IRingtoneComponent, the exception is only
            // printed.
            Class subAppCls = Class.forName(appClassName);

            IRingtoneComponent subApp = (IRingtoneComponent)subAppCls.newInstance();
            subApp.init(app, config);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
