/*
 * Enum singleton Ins that acts as the app's dependency source: it holds the Application, builds
 * one DataManager lazily, and assembles request base URLs and common request parameters. init must
 * run before anything else, because the DataManager is built from the stored context and init
 * itself reads the test flag from it. Base URLs join scheme(), a host from DnsDetector and a path
 * chosen by TEST, and are rebuilt on every call. The static device values are read once when the
 * enum class loads, while the user token and server id are read again for each parameter set.
 */
package com.soldaren.wallpaper.di;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.soldaren.common.BaseApplicatoin;
import com.soldaren.common.net.HttpParameters;
import com.soldaren.common.net.Request;
import com.soldaren.common.net.Util;
import com.soldaren.wallpaper.data.AppDataManager;
import com.soldaren.wallpaper.data.DataManager;
import com.soldaren.wallpaper.data.api.service.impl.ApiServiceImpl;
import com.soldaren.wallpaper.data.sp.AppPreferencesHelper;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtil;
import com.soldaren.wallpaper.utils.DnsDetector;
import com.soldaren.wallpaper.utils.MelnodexUserID;

public enum AppDepend {
    @SuppressLint("StaticFieldLeak") Ins;

    private static final String serverHost = "wallpaper.soldaren.com";

    /** 服务器地址的协议头：设置 wallpaper.server.scheme（默认 https），每次拼地址时读取 */
    public static String scheme() {
        return System.getProperty("wallpaper.server.scheme", "https") + "://";
    }
    public static final String mServicePhp = "/wallpaper/wplist.php?";// 默认模式
    public static final String mServiceTestPhp = "/wallpaper/wplist-1.php?";// 测试模式
    public static final String mServiceIMPhp = "/wallpaper/im.php?";// 聊天(IM)账号服务
    /**
     * These device fields are computed once, when the class loads, and keep those values for as
     * long as the loaded class lives.
     */
    public static final String mUserID = CommonUtils.getUserID();
    public static final String mVersion = CommonUtils.getVersion();
    public static final String mInstallSrc = CommonUtils.getInstallSrc();
    /**
     * Colons are stripped, so "aa:bb:cc" becomes "aabbcc".
     */
    public static final String mMacAddr = CommonUtils.getMacAddr().replaceAll(":", "");
    public static final String mDevName = CommonUtils.getDeviceName();
    public static boolean TEST = false; // 是否处于开发调试阶段

    private Application application;

    private volatile DataManager dataManager;

    private AppDepend() {

    }

    /**
     * The assignment must come first, because provideDataManager() passes provideContext() into
     * AppPreferencesHelper on first use and would otherwise get null.
     */
    public void init(Application application) {
        this.application = application;

        TEST = provideDataManager().getOpenTest();
    }


    public String provideBaseUrl() {
        return provideBaseUrl(DnsDetector.getInstance().getAvailableDDServer());
    }

    public String provideBaseUrl(String host) {
        StringBuilder stringBuilder = new StringBuilder();
        if (TEST) {
            stringBuilder.append(scheme()).append(host).append(mServiceTestPhp);
        } else {
            stringBuilder.append(scheme()).append(host).append(mServicePhp);
        }
        return stringBuilder.toString();
    }

    /**
     * A new parameter set is built on each call, so utoken and suid reflect the data manager's
     * current values rather than those at startup.
     */
    public HttpParameters provideCommonParams() {
        return new HttpParameters.Builder()
                .add("user", mUserID)
                .add("uid", MelnodexUserID.ANDROID_ID)
                .add("prod", mVersion)
                .add("isrc", mInstallSrc)
                .add("mac", mMacAddr)
                .add("dev", mDevName)
                .add("pkg", CommonUtils.getPackageName())
                .add("vc", ConvertUtil.convertToString(CommonUtils.getVersionCode(), ""))
                .add("av", ConvertUtil.convertToString(Build.VERSION.SDK_INT, ""))
                .add("utoken", provideDataManager().getUserToken())
                .add("suid", ConvertUtil.convertToString(provideDataManager().getUserServerId(), ""))
                .build();
    }

    public Context provideContext() {
        return this.application;
    }

    public DataManager provideDataManager() {
        if (dataManager == null) {
            // Double-checked locking: the volatile field lets the unlocked first read see a fully
            // built manager, and the second check inside the lock keeps two threads from both
            // creating one.
            synchronized (DataManager.class) {
                if (dataManager == null) {
                    dataManager = AppDataManager
                            .create(new ApiServiceImpl(), new AppPreferencesHelper(provideContext(), serverHost));
                }
            }
        }
        return dataManager;
    }

    public Request.Builder provideRequestBuilder() {
        // Each call asks DnsDetector for a host again, so two builders can end up with different
        // hosts.
        return new Request.Builder().baseUrl(provideBaseUrl()).params(provideCommonParams());
    }

    /**
     * IM 账号请求（签名、资料），参数以明文 json 放在 data 中，不带公共参数
     */
    public Request.Builder provideIMRequestBuilder() {
        // Unlike provideBaseUrl, this ignores TEST and always uses the IM path.
        return new Request.Builder().baseUrl(scheme() + DnsDetector.getInstance().getAvailableDDServer() + mServiceIMPhp);
    }

    public String provideLiveWallpaperLogUrl() {
        // Uses the same base URL and parameters as provideRequestBuilder, flattened by
        // Util.convertFullUrl into a single URL string.
        return Util.convertFullUrl(provideBaseUrl(), provideCommonParams());
    }

    /**
     * 隐私权保护政策页面地址
     */
    public static String getProtocolPrivacyUrl() {
        // This getter and the two below return the wallpaper-app page when
        // BaseApplicatoin.isWallpaperApp() is true, and the other page variant otherwise.
        if (BaseApplicatoin.isWallpaperApp()) {
            return "http://www.wallpaper-site.example/wallpaper/private_policy_wp.html";
        }

        return "http://www.wallpaper-site.example/wallpaper/private_policy_vd.html";
    }

    /**
     * 用户条款页面地址
     */
    public static String getProtocolUserUrl() {
        if (BaseApplicatoin.isWallpaperApp()) {
            return "http://www.wallpaper-site.example/wallpaper/service_policy_wp.html";
        }

        return "http://www.wallpaper-site.example/wallpaper/service_policy_vd.html";
    }

    /**
     * 版权页面地址
     */
    public static String getProtocolRightUrl() {
        if (BaseApplicatoin.isWallpaperApp()) {
            return "http://www.wallpaper-site.example/wallpaper/rights_wp.html";
        }

        return "http://www.wallpaper-site.example/wallpaper/rights_vd.html";
    }
}
