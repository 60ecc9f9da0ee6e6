/*
 * An immutable settings snapshot for the ad layer: application context, app name, user ID,
 * per-network app IDs, the host callbacks in IAdSdk, and the AdLog instance. AdBuilder collects
 * values through chained setters, and its builder method copies them into a new DDAdConfig. A
 * second AdBuilder constructor copies an existing config back, so a changed copy can be built and
 * passed to DDAdSdk.init again. Nothing is validated here; DDAdSdk.init checks the context and app
 * name.
 */
package com.soldaren.common.ad;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.soldaren.common.ad.dialog.ApkInfo;

import java.util.HashMap;

public final class DDAdConfig {
    private final Context context;
    private final String appName;
    /**
     * Host hooks that DDAdSdk forwards identifiers, analytics, dialogs, image loading and web
     * pages to. This may be null, in which case those calls do nothing.
     */
    private final IAdSdk adSdk;
    private final AdLog adLog;
    private final String userId;
    private final String ttAppId;
    private final String txAppId;
    private final String bdAppId;
    private final String ksAppId;

    public DDAdConfig(AdBuilder builder) {
        context = builder.context;
        adSdk = builder.adSdk;
        adLog = builder.adLog;
        appName = builder.appName;
        userId = builder.userId;
        ttAppId = builder.ttAppId;
        txAppId = builder.txAppId;
        bdAppId = builder.bdAppId;
        ksAppId = builder.ksAppId;
    }

    public AdLog getAdLog() {
        return adLog;
    }

    public String getAppName() {
        return appName;
    }

    public String getBdAppId() {
        return bdAppId;
    }

    public Context getContext() {
        return context;
    }

    public IAdSdk getIAdSdk() {
        return adSdk;
    }

    public String getKsAppId() {
        return ksAppId;
    }

    public String getTtAppId() {
        return ttAppId;
    }

    public String getTxAppId() {
        return txAppId;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * The host app implements this. DDAdSdk calls it only after a config with a non-null instance
     * is set, and passes the identifier getters on to the KsAdSDK and TTAdSdk custom controllers.
     */
    public interface IAdSdk {
        String getAndroidId();
        String getImei();
        String getMacAddress();
        void showClickTip();
        void showDownTip(Activity activity, IDownConfirmListener listener);
        void sendUMLog(String eventId, HashMap<String, String> map);
        void loadImage(String url, ImageView imageView);
        void openAdPermission(Context context, ApkInfo info);
        void openWebView(Context context, String url, String title);
    }

    public static class AdBuilder {
        private Context context;
        private String appName;
        private IAdSdk adSdk;
        private AdLog adLog;
        private String ttAppId;
        private String txAppId;
        private String bdAppId;
        private String ksAppId;
        private String userId;

        public AdBuilder(Context context) {
            // Stores the application context instead of the context passed in; a null argument
            // throws here.
            this.context = context.getApplicationContext();
        }

        public DDAdConfig builder() {
            return new DDAdConfig(this);
        }

        public AdBuilder setAdLog(AdLog adLog) {
            this.adLog = adLog;
            return this;
        }

        public AdBuilder setAppName(String appName) {
            this.appName = appName;
            return this;
        }

        public AdBuilder setBdAppId(String bdAppId) {
            this.bdAppId = bdAppId;
            return this;
        }

        public AdBuilder setIAdSdk(IAdSdk adSdk ) {
            this.adSdk = adSdk;
            return this;
        }

        public AdBuilder setKsAppId(String ksAppId) {
            this.ksAppId = ksAppId;
            return this;
        }

        public AdBuilder setTTAppId(String ttAppId) {
            this.ttAppId = ttAppId;
            return this;
        }

        public AdBuilder setTxAppId(String txAppId) {
            this.txAppId = txAppId;
            return this;
        }

        public AdBuilder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        /**
         * Copies every field for editing. A null config leaves all fields null, and a config built
         * from that fails DDAdSdk's context check.
         */
        public AdBuilder(DDAdConfig config) {
            if (config != null) {
                context = config.context;
                adSdk = config.adSdk;
                adLog = config.adLog;
                appName = config.appName;
                userId = config.userId;
                ttAppId = config.ttAppId;
                txAppId = config.txAppId;
                bdAppId = config.bdAppId;
                ksAppId = config.ksAppId;
            }
        }
    }
}
