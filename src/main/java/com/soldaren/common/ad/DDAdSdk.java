/*
 * An enum singleton that owns the active DDAdConfig, starts the third-party ad SDKs and forwards
 * host callbacks. init must run first: until a config is stored, getAdUtils and getContext return
 * null and every forwarding method does nothing. The first init starts GDTAdSdk, TTAdSdk and
 * KsAdSDK in that order. TTAdSdk reports back through a callback that marks completion and
 * notifies listeners registered with addTTAdInitListener. After that, getAdUtils builds a
 * per-source ad helper for the stored context.
 */
package com.soldaren.common.ad;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import com.soldaren.common.log.DDLog;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsCustomController;
import com.kwad.sdk.api.SdkConfig;
import com.qq.e.comm.managers.GDTAdSdk;
import com.soldaren.common.ad.adutil.BaiduAdUtil;
import com.soldaren.common.ad.adutil.GDTAdUtil;
import com.soldaren.common.ad.adutil.IADUtils;
import com.soldaren.common.ad.adutil.KSAdUtil;
import com.soldaren.common.ad.adutil.TTAdUtil;
import com.soldaren.common.ad.dialog.ApkInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public enum DDAdSdk {
    Ins;

    private static final String TAG = "DDAdSdk";
    private static final String TT_INIT_EVENT = "EVENT_TT_AD_SDK_INIT";

    /**
     * Listeners waiting for the TTAdSdk init result; the list is emptied after the single
     * notification.
     */
    private final List<OnTTAdInitListener> mTTAdInitListeners = new ArrayList<>();
    /**
     * Set once the TTAdSdk callback reports, whether it succeeded or failed, and never reset.
     */
    private boolean isTTInitFinish;
    private DDAdConfig mAdConfig;

    private DDAdSdk() {
    }

    /**
     * The only requirements are a non-null context and a non-empty app name. The exceptions reach
     * the caller of init before any state changes.
     */
    private void checkConfig(DDAdConfig config) {
        if (config.getContext() == null) {
            throw new UnsupportedOperationException("DDAdSdk context not null");
        }

        if (TextUtils.isEmpty(config.getAppName())) {
            throw new UnsupportedOperationException("DDAdSdk appName not null");
        }
    }

    /**
     * Identifiers come only from the host IAdSdk. Without a config or an IAdSdk the result is an
     * empty string, though the host itself may still return null.
     */
    private String readAndroidId() {
        if (mAdConfig != null) {
            DDAdConfig.IAdSdk iAdSdk = mAdConfig.getIAdSdk();
            if (iAdSdk != null) {
                String androidId = iAdSdk.getAndroidId();
                DDLog.d(TAG, "getAndroidId() = " + androidId);
                return androidId;
            }
        }
        return "";
    }

    private String readImei() {
        if (mAdConfig != null) {
            DDAdConfig.IAdSdk iAdSdk = mAdConfig.getIAdSdk();
            if (iAdSdk != null) {
                String imei = iAdSdk.getImei();
                DDLog.d(TAG, "getImei() = " + imei);
                return imei;
            }
        }
        return "";
    }

    private String readMacAddress() {
        if (mAdConfig != null) {
            DDAdConfig.IAdSdk iAdSdk = mAdConfig.getIAdSdk();
            if (iAdSdk != null) {
                String result = iAdSdk.getMacAddress();
                DDLog.d(TAG, "getMacAddress() = " + result);
                return result;
            }
        }
        return "";
    }

    private void initGdtAd() {
        DDLog.d(TAG, "initGdtAd");

        GDTAdSdk.init(getContext(), mAdConfig.getTxAppId());
    }

    private void initKsAd() {
        DDLog.d(TAG, "initKSAd");

        // The controller forbids location and installed-package reads, and routes device
        // identifiers through the host-backed read methods.
        KsAdSDK.init(getContext(), new SdkConfig.Builder()
                .appId(mAdConfig.getKsAppId())
                .appName(getAppName())
                .showNotification(true)
                .customController(new KsCustomController() {
                    @Override
                    public boolean canReadLocation() {
                        return false;
                    }

                    @Override
                    public boolean canReadInstalledPackages() {
                        return false;
                    }

                    @Override
                    public String getImei() {
                        DDLog.d(TAG, "ks getImei()");

                        return readImei();
                    }

                    @Override
                    public String getAndroidId() {
                        DDLog.d(TAG, "ks getAndroidId()");

                        return readAndroidId();
                    }

                    @Override
                    public String getMacAddress() {
                        DDLog.d(TAG, "ks getMacAddress()");

                        return readMacAddress();
                    }
                })
                .debug(false)
                .build());
    }

    private void initTtAd() {
        DDLog.d(TAG, "initTTAd");

        // Skips when TTAdSdk already reports success. In that case no callback is registered, so
        // isTTInitFinish keeps its value and waiting listeners are not notified from here.
        if (TTAdSdk.isInitSuccess()) {
            return;
        }

        Context context = getContext();
        if (context == null) {
            return;
        }

        // Phone state and location are denied, and identifiers again come from the host. Within
        // this class, the callback below is what calls notifyTTAdInitFinish.
        TTAdSdk.init(context, new TTAdConfig.Builder()
                .appId(mAdConfig.getTtAppId())
                .useTextureView(true) //使用TextureView控件播放视频,默认为SurfaceView,当有SurfaceView冲突的场景，可以使用TextureView
                .appName(getAppName())
                .titleBarTheme(1)
                .allowShowNotify(true) //是否允许sdk展示通知栏提示
                .debug(false) //测试阶段打开，可以通过日志排查问题，上线时去除该调用
                .supportMultiProcess(false) //是否支持多进程，true支持
                .directDownloadNetworkType()
                .customController(new TTCustomController() {
                    @Override
                    public boolean isCanUseLocation() {
                        return false;
                    }

                    @Override
                    public boolean isCanUsePhoneState() {
                        return false;
                    }

                    @Override
                    public String getDevImei() {
                        DDLog.d(TAG, "tt getDevImei()");

                        return readImei();
                    }

                    @Override
                    public boolean alist() {
                        return false;
                    }

                    @Override
                    public String getMacAddress() {
                        DDLog.d(TAG, "tt getMacAddress()");

                        return readMacAddress();
                    }
                })
                .build(), new TTAdSdk.InitCallback() {
            @Override
            public void success() {
                HashMap<String, String> map = new HashMap<>();
                map.put("init_status", "success");
                sendUMLog(TT_INIT_EVENT, map);
                // Set only on success, and before listeners are notified.
                TTAdUtil.isSdkInit = true;
                notifyTTAdInitFinish(true);
            }

            @Override
            public void fail(int code, String msg) {
                HashMap<String, String> map = new HashMap<>();
                map.put("init_status", "fail");
                map.put("fail_message", "code: " + code + " msg: " + msg);
                sendUMLog(TT_INIT_EVENT, map);
                notifyTTAdInitFinish(false);
            }
        });
    }

    /**
     * A listener registered after the result is ignored and will never be called, so check
     * isTTInitFinish first. Null and duplicate listeners are skipped.
     */
    public void addTTAdInitListener(OnTTAdInitListener listener) {
        if (isTTInitFinish) {
            return;
        }

        if (listener != null && !this.mTTAdInitListeners.contains(listener)) {
            this.mTTAdInitListeners.add(listener);
        }
    }

    public DDAdConfig getAdConfig() {
        return mAdConfig;
    }

    /**
     * Returns null before init, for a TOUTIAO request while TT is not initialized, and for MELNODEX.
     * A null source throws in the switch.
     */
    public IADUtils getAdUtils(EAdSource source, EAdCpmType adType, String posId, String posName, int number) {
        if (mAdConfig == null) {
            return null;
        }

        switch (source) {
            case BAIDU:
                return new BaiduAdUtil(getContext(), adType, posId, posName, number);
            case TENCENT:
                return new GDTAdUtil(getContext(), adType, posId, posName, number);
            case TOUTIAO:
                // Checks TTAdSdk's own state rather than isTTInitFinish, because isTTInitFinish is
                // also true after a failed init.
                if (TTAdSdk.isInitSuccess()) {
                    return new TTAdUtil(getContext(), adType, posId, posName, number);
                }
                return null;
            case KS:
                return new KSAdUtil(getContext(), adType, posId, posName, number);
            default:
                return null;
        }
    }

    /**
     * Falls back to an empty string. After a successful init the stored name is non-empty.
     */
    public String getAppName() {
        if (mAdConfig != null && !TextUtils.isEmpty(mAdConfig.getAppName())) {
            return mAdConfig.getAppName();
        }
        return "";
    }

    /**
     * Returns the application context of the stored config; checkConfig guarantees it is non-null
     * once init has succeeded.
     */
    public Context getContext() {
        if (mAdConfig != null) {
            return mAdConfig.getContext().getApplicationContext();
        }
        return null;
    }

    /**
     * Empty string when no config or no user ID is set.
     */
    public String getUserId() {
        if (mAdConfig != null && !TextUtils.isEmpty(mAdConfig.getUserId())) {
            return mAdConfig.getUserId();
        }
        return "";
    }

    /**
     * A second call replaces the config, but only GDTAdSdk and KsAdSDK are re-initialized, and
     * only when their app ID changed. TTAdSdk keeps its first setup, and Utils keeps the first
     * context it was given.
     */
    public void init(DDAdConfig adConfig) {
        DDLog.d(TAG, "init");

        if (adConfig == null) {
            return;
        }

        // Runs before the config is stored, so a rejected config leaves the previous one active.
        checkConfig(adConfig);

        DDAdConfig oldConfig = mAdConfig;

        mAdConfig = adConfig;

        Utils.init(adConfig.getContext());

        if (oldConfig != null) {
            // update config
            if (!TextUtils.equals(adConfig.getTxAppId(), oldConfig.getTxAppId())) {
                initGdtAd();
            }

            if (!TextUtils.equals(adConfig.getKsAppId(), oldConfig.getKsAppId())) {
                initKsAd();
            }
            return;
        }

        initGdtAd();
        // TTAdSdk's outcome arrives through its callback; no result is tracked for the other two
        // SDKs.
        initTtAd();

        initKsAd();
    }

    public boolean isTTInitFinish() {
        return isTTInitFinish;
    }

    public void loadImage(String src, ImageView imageView) {
        if (mAdConfig != null && mAdConfig.getIAdSdk() != null) {
            mAdConfig.getIAdSdk().loadImage(src, imageView);
        }
    }

    /**
     * Marks completion even when result is false, then calls listeners from the last registered to
     * the first. Clearing the list afterwards means each listener is called once.
     */
    public void notifyTTAdInitFinish(boolean result) {
        isTTInitFinish = true;
        for (int i = mTTAdInitListeners.size() - 1; i >= 0; i--) {
            OnTTAdInitListener listener = mTTAdInitListeners.get(i);
            if (listener != null) {
                listener.onFinish(result);
            }
        }
        mTTAdInitListeners.clear();
    }

    public void openAdPermission(Context context, ApkInfo apkInfo) {
        if (mAdConfig != null && mAdConfig.getIAdSdk() != null) {
            mAdConfig.getIAdSdk().openAdPermission(context, apkInfo);
        }
    }

    public void openWebView(Context context, String url, String title) {
        if (mAdConfig != null && mAdConfig.getIAdSdk() != null) {
            mAdConfig.getIAdSdk().openWebView(context, url, title);
        }
    }

    /**
     * Analytics events from AdLog and from the TTAdSdk init callback pass through here, and are
     * dropped until a config with an IAdSdk is set.
     */
    public void sendUMLog(String eventId, HashMap<String, String> map) {
        if (mAdConfig != null && mAdConfig.getIAdSdk() != null) {
            mAdConfig.getIAdSdk().sendUMLog(eventId, map);
        }
    }

    public void showClickTip() {
        if (mAdConfig != null && mAdConfig.getIAdSdk() != null) {
            mAdConfig.getIAdSdk().showClickTip();
        }
    }

    /**
     * Delegates to IAdSdk.showDownTip. When no host hooks are set, nothing is shown and the
     * listener is never called.
     */
    public void showConfirmDialog(Activity activity, IDownConfirmListener listener) {
        if (mAdConfig != null && mAdConfig.getIAdSdk() != null) {
            mAdConfig.getIAdSdk().showDownTip(activity, listener);
        }
    }

    /**
     * Receives true when TTAdSdk init succeeded and false on failure, at most once per
     * registration.
     */
    public interface OnTTAdInitListener {
        /**
         * 初始化完成，success 表示初始化是否成功
         */
        void onFinish(boolean success);
    }
}
