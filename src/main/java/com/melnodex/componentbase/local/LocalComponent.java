/*
 * Keeps one process-wide instance that hands out the local service and, on init, loads a class by
 * a fixed name through reflection, creates it and passes it the application and config. service()
 * swaps in an empty implementation whenever no service has been set, so it never returns null, and
 * setService can replace it at any time.
 */
package com.melnodex.componentbase.local;

import android.app.Application;

import androidx.annotation.NonNull;

import com.melnodex.componentbase.local.config.AppConfig;
import com.melnodex.componentbase.local.service.EmptyLocalService;
import com.melnodex.componentbase.local.service.ILocalService;

public enum LocalComponent {
    Ins;

    private static final String appClassName = "com.melnodex.local.App";
    private ILocalService localService;

    private LocalComponent() {
    }

    public void init(Application app) {
        init(app, null);
    }

    @NonNull
    public ILocalService service() {
        if (this.localService == null) {
            this.localService = new EmptyLocalService();
        }

        return this.localService;
    }

    public void setService(ILocalService localService) {
        this.localService = localService;
    }

    public void init(Application app, AppConfig config) {
        try {
            Class<?> subAppCls = Class.forName(appClassName);
            ILocalComponent subApp = (ILocalComponent)subAppCls.newInstance();
            subApp.init(app, config);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
