/*
 * Holds app-wide dependencies in a single enum instance: the Application set by init, a lazily
 * built DataManager, and request defaults for the feed server. init must run before provideContext
 * or provideDataManager, because the preferences helper is created from the stored Application.
 * Every request builder starts from provideBaseUrl and provideCommonParams, so both are evaluated
 * again on each call.
 */
package com.soldaren.youku;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;

import com.soldaren.common.net.HttpParameters;
import com.soldaren.common.net.Request;
import com.soldaren.youku.data.AppDataManager;
import com.soldaren.youku.data.DataManager;
import com.soldaren.youku.data.api.service.impl.ApiServiceImpl;
import com.soldaren.youku.data.sp.AppPreferencesHelper;
import com.soldaren.youku.utils.CommonUtil;

public enum AppDepend {
    @SuppressLint("StaticFieldLeak")
    Ins;

    private static final String PREFS = "wallpaper.soldaren.com";
    /** Setting: host[:port] of the Youku feed server. */
    public static final String HOST_PROPERTY = "youku.server.host";

    private Application mApplication;
    private volatile DataManager mDataManager;

    public void init(Application application) {
        mApplication = application;
    }

    public HttpParameters provideCommonParams() {
        return new HttpParameters.Builder()
                .add("did", CommonUtil.getUserID())
                .add("prod", "bzdd")
                .add("vc", CommonUtil.getVersion())
                .add("imei", CommonUtil.getImei())
                .build();
    }

    public Context provideContext() {
        return mApplication;
    }

    public DataManager provideDataManager() {
        // Double-checked locking: the volatile field lets the unlocked read see a fully built
        // instance, and the second null test stops two threads that both passed the first from
        // creating two managers.
        if (mDataManager == null) {
            synchronized (DataManager.class) {
                if (mDataManager == null) {
                    mDataManager = AppDataManager.create(
                            new ApiServiceImpl(),
                            new AppPreferencesHelper(provideContext(), PREFS));
                }
            }
        }
        return mDataManager;
    }


    public Request.Builder provideRequestBuilder() {
        return new Request.Builder()
                .baseUrl(provideBaseUrl())
                .params(provideCommonParams());
    }

    public String provideBaseUrl() {
        return "http://" + System.getProperty(HOST_PROPERTY, "video.example") + "/bama/service/s.php?";
    }
}
