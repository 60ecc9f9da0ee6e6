/*
 * Gives each ad-platform helper shared request gating and result caching, and leaves the actual
 * platform calls to the abstract realLoad methods. Each public load method first rejects a request
 * when its loading flag is already set, then sets the flag, stores the listener and delegates.
 * Native loads also pass through a failure limit: loadNativeAdResult counts consecutive failures
 * while online and starts a timed block that later loadNativeAd calls check. Loaded interstitial
 * and reward ads are held in fields, and the getters hand each one out once and then clear it.
 */
package com.soldaren.common.ad.adutil;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.ViewGroup;

import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.soldaren.common.ad.AdLog;
import com.soldaren.common.ad.AdSize;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.ad.EAdCpmType;
import com.soldaren.common.ad.Utils;
import com.soldaren.common.ad.interstitial.InterstitialAdData;
import com.soldaren.common.ad.nativead.INativeAdLoadListener;
import com.soldaren.common.ad.nativead.NativeAdData;
import com.soldaren.common.ad.rewardad.IRewardAdLoadListener;
import com.soldaren.common.ad.rewardad.RewardAdData;

public abstract class BaseAdUtil implements IADUtils {
    private static final String LOG_TAG = "BaseAdUtil";
    private static final int DEFAULT_MAX_FAILED_COUNT = 5;
    /**
     * Ten minutes in milliseconds, which is 600000.
     */
    private static final int DEFAULT_BLOCK_INTERVAL_MILLIS = 10 * 60 * 1000;
    protected static final int BANNER_INTERVAL_TIME = 5 * 1000;
    // 预加载广告缓存个数
    protected static final int PRELOAD_BANNER_AD_SIZE = 3;
    protected EAdCpmType mAdCpmType;
    protected AdSize mAdSize;
    protected Context mContext;
    /**
     * Only a positive value blocks native loads; a success sets -1 and destroy sets 0, so neither
     * value blocks.
     */
    private long blockStartTime;  // > 0 表示在阻塞后的开始时间；= -1 表示还不需要阻塞；= 0 表示还未回调结果
    private int failCount;  // 连续失败次数
    private int maxFailedCount = DEFAULT_MAX_FAILED_COUNT;  // 失败最大次数
    private int blockIntervalMillis = DEFAULT_BLOCK_INTERVAL_MILLIS;  // 失败最大次数后阻塞的时间
    protected boolean isDrawLoading = false;
    /**
     * Set by loadNativeAd, but no method of this class clears it, so until it is reset elsewhere
     * every later native request fails at once with the in-progress message.
     */
    protected boolean isLoading = false;
    protected boolean isRewardLoading = false;
    protected boolean isInterstitialLoading = false;
    protected String mAppId;
    protected String mPosId;
    protected int mAdNameId;
    protected InterstitialAdData mInterstitialAdData;
    protected RewardAdData mRewardAdData;
    protected IRewardAdLoadListener mRewardAdLoadListener;
    protected IRewardAdLoadListener mInterstitialAdLoadListener;

    public BaseAdUtil(Context context, EAdCpmType adCpmType, String appId, String posId, int adNameId) {
        mContext = context;
        mAdCpmType = adCpmType;
        mAppId = appId;
        mPosId = posId;
        mAdNameId = adNameId;
    }

    /**
     * 广告销毁
     */
    @Override
    public void destroy() {
        // The loading flags are not touched here, so a request that is still in progress keeps its
        // flag set after destroy.
        mContext = null;
        failCount = 0;
        blockStartTime = 0;
        mRewardAdLoadListener = null;
        mInterstitialAdLoadListener = null;
        if (mRewardAdData != null) {
            mRewardAdData = null;
        }
        if (mInterstitialAdData != null) {
            mInterstitialAdData = null;
        }
    }

    @Override
    public String getAdId() {
        return mPosId;
    }


    /**
     * 获取信息兰插屏广告信息
     */
    @Override
    public InterstitialAdData getInterstitialAdData() {
        // One-shot hand-off: a second call without a new successful load returns null.
        InterstitialAdData interstitialAdData = mInterstitialAdData;
        mInterstitialAdData = null;
        return interstitialAdData;
    }

    /**
     * 获取激励视频
     */
    @Override
    public RewardAdData getRewardAdData() {
        RewardAdData rewardAdData = mRewardAdData;
        mRewardAdData = null;
        return rewardAdData;
    }

    /**
     * 加载插屏广告
     */
    @Override
    public void loadInterstitialAd(Activity activity, float density, boolean isVideo, IRewardAdLoadListener adLoadListener) {
        if (isInterstitialLoading) {
            if (adLoadListener != null)
                adLoadListener.onAdFailed("正在请求中");
            return;
        }
        // The previous ad is dropped before the request starts, so getInterstitialAdData returns
        // null until the new load stores a result.
        mInterstitialAdData = null;
        isInterstitialLoading = true;
        mInterstitialAdLoadListener = adLoadListener;
        realLoadInterstitialAd(activity, density, isVideo);
    }

    /**
     * 加载信息流广告
     */
    @Override
    public void loadNativeAd(int count, INativeAdLoadListener<NativeAdData> adListener) {
        // Bidding placements skip the block. With the defaults, a block that started 3 minutes ago
        // gives 180000 < 600000, so the call fails. After 10 minutes requests go through again,
        // even though failCount stays above the limit.
        if (mAdCpmType != EAdCpmType.BIDDING && blockStartTime > 0 && SystemClock.elapsedRealtime() - blockStartTime < blockIntervalMillis) {
            if (adListener != null)
                adListener.onAdFailed("多次请求失败，返回空");
            return;
        }
        if (isLoading) {
            if (adListener != null)
                adListener.onAdFailed("正在请求中");
            return;
        }
        isLoading = true;
        realLoadNativeAd(count, adListener);
    }

    /**
     * Results that arrive while the network is down neither count toward the streak nor reset it.
     * With maxFailedCount 5, the sixth consecutive online failure starts the block because the
     * test is strictly greater. Once past the limit, each further online failure restarts the
     * block window until a success resets the count.
     */
    protected void loadNativeAdResult(boolean result) {
        if (result) {
            failCount = 0;
            blockStartTime = -1;
        } else if (Utils.isNetworkConnected()) {
            failCount++;
            DDLog.e(LOG_TAG, "加载信息流连续失败次数: " + failCount);
            if (failCount > maxFailedCount) {
                blockStartTime = SystemClock.elapsedRealtime();
            }
        } else {
            DDLog.e(LOG_TAG, "加载信息流连续失败（网络连接失败）");
        }
    }

    /**
     * 加载激励视频
     */
    @Override
    public void loadRewardAd(Activity activity, IRewardAdLoadListener rewardAdLoadListener) {
        // A cached ad that is still valid is reported at once with its eCPM and the bidding flag
        // set to true; no new request is made and the stored listener is not replaced. An expired
        // ad is dropped so that a fresh load runs.
        if (mRewardAdData != null) {
            if (mRewardAdData.isAdAvailable()) {
                if (rewardAdLoadListener != null)
                    rewardAdLoadListener.onAdLoaded(mRewardAdData.getECpm(), true);
                return;
            } else {
                mRewardAdData = null;
            }
        }

        if (isRewardLoading) {
            if (rewardAdLoadListener != null)
                rewardAdLoadListener.onAdFailed("正在请求中");
            return;
        }
        isRewardLoading = true;
        mRewardAdLoadListener = rewardAdLoadListener;
        realLoadRewardAd(activity);
    }

    /**
     * 移除广点通logo
     */
    protected void removeGdtNativeAdLogo(ViewGroup container) {
        // Acts only on a NativeAdContainer with at least two children and removes the child at
        // index 1; other containers are left as they are.
        if (container instanceof NativeAdContainer) {
            if (container.getChildCount() > 1) {
                container.removeViewAt(1);
            }
        }
    }

    protected void sendFailLog(String str) {
        // The final argument marks this entry as a failure, while sendLog passes false.
        AdLog.sendLog(str, getAdSource(), mPosId, mAdNameId, true);
    }

    protected void sendLog(String str) {
        AdLog.sendLog(str, getAdSource(), mPosId, mAdNameId, false);
    }

    protected void sendShowLog() {
        AdLog.sendShowLog(getAdSource(), mPosId, mAdNameId);
    }

    /**
     * 设置最大失败次数
     *
     * @param maxFailedCount         最大失败次数
     * @param blockIntervalInMinutes 超过最大失败次数后阻塞的时间
     */
    @Override
    public void setMaxFailedCount(int maxFailedCount, int blockIntervalInMinutes) {
        this.maxFailedCount = maxFailedCount;
        // Converts minutes to milliseconds in int arithmetic, so 10 becomes 600000; values above
        // 35791 minutes overflow. The new limit is compared against the current failCount at the
        // next online failure.
        this.blockIntervalMillis = blockIntervalInMinutes * 60 * 1000;
    }

    @Override
    public void setNativeAdSize(AdSize adSize) {
        // Null sizes are ignored, so a size that has been set cannot be cleared through this
        // method.
        if (adSize != null && !adSize.equals(mAdSize)) {
            mAdSize = adSize;
        }
    }

    /**
     * Called only after isInterstitialLoading is set and the caller's listener is stored in
     * mInterstitialAdLoadListener.
     */
    protected abstract void realLoadInterstitialAd(Activity activity, float density, boolean isVideo);

    /**
     * Receives the caller's listener directly; the base class keeps no copy for native loads.
     */
    protected abstract void realLoadNativeAd(int count, INativeAdLoadListener<NativeAdData> adListener);

    /**
     * Reached only when there is no usable cached reward ad and no reward load is in progress; the
     * listener is already in mRewardAdLoadListener.
     */
    protected abstract void realLoadRewardAd(Activity activity);

}
