/*
 * Keeps two priority queues of loaded ads for one ad name id: floor ads, loaded one price tier at
 * a time, and bidding ads, loaded together in rounds. setConfigData must run first; only its first
 * call counts, and it splits the positions into ordered tiers and a bidding list. preloadAd and
 * getAdData start both loads, and subclasses supply the ad utility and the actual load call. Each
 * request gets an AdLoadListener, which caches results and then calls onFloorLoaded or
 * onBiddingLoaded to move to the next tier or round. The floorLoading and biddingLoading flags
 * stop a new pass from starting while one is running.
 */
package com.soldaren.wallpaper.ad.cache;

import com.soldaren.common.ad.AdData;
import com.soldaren.common.ad.EAdCpmType;
import com.soldaren.common.ad.adutil.IADUtils;
import com.soldaren.common.ad.nativead.INativeAdLoadListener;
import com.soldaren.common.log.DDLog;
import com.soldaren.wallpaper.ad.AdManager;
import com.soldaren.wallpaper.ad.AdPosData;
import com.soldaren.wallpaper.ad.AdPosListData;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.PriorityBlockingQueue;

abstract public class BaseAdCache <T extends AdPosData, K extends AdData>{
    private static final String TAG = "BaseAdCache";
    protected final int mAdNameId;

    /**
     * The 8 is only the initial capacity and the queue grows as needed. adCacheSize is checked
     * only before a tier is requested, so one tier returning many ads can push the cache past it.
     */
    private final Queue<K> adCache = new PriorityBlockingQueue<>(8);
    private final Queue<K> biddingAdCache = new PriorityBlockingQueue<>(2);
    /**
     * Tiers in the order sortAdPosList produced them; index 0 is requested first on every pass.
     */
    private List<AdPosListData<T>> floorAdPosLists;
    private AdPosListData<T> floorAdPosList;
    private AdPosListData<T> biddingAdPosList;
    /**
     * When true, a tier that cached at least one ad is requested again instead of moving to the
     * next tier, and a bidding round that cached an ad is repeated.
     */
    private boolean preferFloorFirst = true;

    private int adCacheSize = 8;
    private int biddingCacheSize = 2;

    /**
     * Subclasses pass these to the ad utility factory, as NativeAdCache does; setConfigData
     * overrides them.
     */
    protected int mMaxFailCount = 5;
    protected int mSilenceTime = 10;

    private int floorLevelIndex = 0;
    private boolean floorLoading = false;
    /**
     * Set by cacheFloorAds during the current tier round and cleared each time a tier is
     * requested.
     */
    private boolean floorAdCached = false;
    private boolean biddingLoading = false;
    private boolean biddingAdCached = false;
    /**
     * Never cleared, so preloadAd starts loading only once per instance; later passes come from
     * getAdData.
     */
    private boolean preloading = false;
    private boolean configured = false;

    public BaseAdCache(int adNameId) {
        this.mAdNameId = adNameId;
    }

    /**
     * Runs after each floor request finishes. Once the whole tier has reported, it either repeats
     * the tier or moves to the next one. Example with preferFloorFirst true: tier 0 keeps being
     * re-requested while rounds cache ads. It moves to tier 1 after a round caches nothing, and
     * loadFloorLevel ends the pass when the cache is full or the tiers run out.
     */
    private void onFloorLoaded() {
        if (floorAdPosList != null) {
            if (floorAdPosList.isAllRequested()) {
                if (!preferFloorFirst || !floorAdCached) {
                    floorLevelIndex++;
                }
                loadFloorLevel(floorLevelIndex);
            }
        } else {
            floorLoading = false;
        }
    }

    /**
     * A new round starts only when preferFloorFirst is true and the last round cached something.
     * Otherwise the pass ends, and the next getAdData or preloadAd starts another.
     */
    private void onBiddingLoaded() {
        if (biddingAdPosList != null) {
            if (biddingAdPosList.isAllRequested()) {
                if (preferFloorFirst && biddingAdCached) {
                    loadBiddingAds();
                } else {
                    biddingLoading = false;
                }
            }
        } else {
            biddingLoading = false;
        }
    }

    // 加载分层广告
    private void startFloorLoad() {
        DDLog.i(TAG, "加载分层广告 总层数: " + (floorAdPosLists == null ? 0 : floorAdPosLists.size()));
        // 正在加载则直接返回
        if (floorLoading) {
            return;
        }

        floorLoading = true;
        // Each new pass starts again from the first tier.
        floorLevelIndex = 0;
        floorAdPosList = null;
        loadFloorLevel(floorLevelIndex);
    }

    // 加载某一层的广告
    private void loadFloorLevel(int index) {
        // Cleared before the size check so a tier's repeat decision never uses the previous
        // round's result.
        floorAdCached = false;
        if (adCache.size() < adCacheSize) {
            // 获取本层的广告数据
            if (floorAdPosLists == null || index >= floorAdPosLists.size()) {
                floorLoading = false;
                return;
            }

            synchronized (this) {
                floorAdPosList = floorAdPosLists.get(index);
            }

            AdPosListData<T> posDataList = floorAdPosList;
            if (posDataList == null || posDataList.isEmpty()) {
                floorLoading = false;
                return;
            }

            // Reset comes before the requests because onFloorLoaded decides the next step from
            // this list's isAllRequested state.
            posDataList.reset();
            DDLog.i(TAG, "加载分层广告 floor: " + index + " size: " + posDataList.size());
            // 请求本层所有的数据
            for (T data : posDataList.getAdPosDataList()) {
                requestAd(data, new AdLoadListener(data));
            }
        } else {
            floorLoading = false;
        }
    }

    private void startBiddingLoad() {
        if (biddingLoading) {
            return;
        }

        biddingLoading = true;
        loadBiddingAds();
    }

    private void loadBiddingAds() {
        biddingAdCached = false;
        // Bidding stops when there is no list, when the bidding cache already holds
        // biddingCacheSize ads, or when the list is empty.
        if (biddingAdPosList == null
                || biddingAdCache.size() >= biddingCacheSize
                || biddingAdPosList.isEmpty()) {
            biddingLoading = false;
            return;
        }

        biddingAdPosList.reset();
        // 请求本层所有的数据
        for (T data : biddingAdPosList.getAdPosDataList()) {
            requestAd(data, new AdLoadListener(data));
        }
    }

    // 请求广告
    private void requestAd(T posData, INativeAdLoadListener<K> adLoadListener) {
        if (adLoadListener == null) {
            return;
        }

        // Problems are reported through the listener, so the position still counts as finished and
        // the tier or round can move on.
        if (posData == null) {
            adLoadListener.onAdFailed("adPosData null");
            return;
        }

        IADUtils adUtils = getAdUtil(posData);
        if (adUtils == null) {
            adLoadListener.onAdFailed("adUtil null");
            return;
        }

        if (posData.isBidding()) {
            DDLog.i(TAG, "requestAd bidding src: "
                    + posData.getAdSource().getSource() + " id: " + posData.getAdPosId());

        } else {
            DDLog.i(TAG, "requestAd floor src: "
                    + posData.getAdSource().getSource() + " id: " + posData.getAdPosId());
        }

        adUtilLoadAd(adUtils, posData, adLoadListener);
    }

    protected abstract IADUtils getAdUtil(T posData);

    protected abstract void adUtilLoadAd(IADUtils adUtils, T posData, INativeAdLoadListener<K> loadListener);

    /**
     * Each call also starts floor and bidding loads, which do nothing while a pass is running. It
     * then takes the best cached ad and sends a win notification if that ad came from bidding.
     */
    public K getAdData() {
        DDLog.i(TAG, "getAdData cache: " + adCache.size() + " biddingCache: " + biddingAdCache.size());

        // 开始加载需要的广告
        startFloorLoad();
        startBiddingLoad();

        // 取出eCpm最高的广告
        K adData = pollCachedAd();
        if (adData != null && adData.isBidding()) {
            DDLog.i(TAG, "竞价成功汇报 id: " + adData.getAdPosId());
            adData.sendWinNotification();
        }
        return adData;
    }

    private K pollCachedAd() {
        K floorAd = adCache.peek();
        K biddingAd = biddingAdCache.peek();
        K adData;
        // Bidding wins ties. If the bidding head has eCPM 300 and the floor head also has 300, the
        // bidding ad is taken; if the floor head has 350, the floor ad is taken.
        if (biddingAd != null && (floorAd == null || biddingAd.getECpm() >= floorAd.getECpm())) {
            adData = biddingAdCache.poll();
        } else {
            adData = adCache.poll();
        }

        // An unavailable ad is dropped, and a bidding one also gets a loss notification with its
        // own cpm. The next candidate is then polled recursively, ending with null once both
        // queues are empty.
        if (adData != null && (!adData.isAdAvailable())) {
            DDLog.i(TAG, "getAdFromCache ad not available");
            if (adData.isBidding()) {
                DDLog.e(TAG, "竞价失败汇报 id: " + adData.getAdPosId());
                adData.sendLossNotification(adData.getCpm());
            }
            adData = pollCachedAd();
        }

        return adData;
    }

    public void preloadAd() {
        if (preloading) {
            return;
        }
        preloading = true;

        DDLog.i(TAG, "preloadAd");
        startFloorLoad();
        startBiddingLoad();
    }

    private void cacheFloorAds(List<K> ads, int cmp) {
        if (ads == null || ads.isEmpty()) {
            return;
        }

        for (K ad : ads) {
            if (ad != null) {
                // A NORMAL-type ad gets the position's cpm as its eCPM. Other types keep the eCPM
                // they came with, and multi-step ads are only logged.
                if (ad.getAdCpmType() == EAdCpmType.NORMAL) {
                    ad.setECpm(cmp);
                } else if (ad.isMultiStep()) {
                    DDLog.i(TAG, "多阶广告 id: " + ad.getAdPosId() +  " cpm: " + cmp + " eCpm: " + ad.getECpm());
                }

                adCache.add(ad);
                floorAdCached = true;
            }
        }
    }

    private void cacheBiddingAds(List<K> ads, int cmp) {
        if (ads == null || ads.isEmpty()) {
            return;
        }

        for (K ad : ads) {
            if (ad != null) {
                DDLog.i(TAG, "bidding广告 cpm: " + cmp + " 实时竞价: " + ad.getECpm());
                // Example with position cpm 200: an ad bidding 250 is cached with its cpm set to
                // 200, while an ad bidding 150 gets a loss notification at 200 and is discarded.
                if (ad.getECpm() >= cmp) {
                    ad.setCpm(cmp);
                    biddingAdCache.add(ad);
                    biddingAdCached = true;
                } else {
                    // 广告加载成功，但没有竞价成功，上报竞价失败
                    DDLog.e(TAG, "竞价失败汇报 id: " + ad.getAdPosId());
                    ad.sendLossNotification(cmp);
                }
            }
        }
    }

    public void setConfigData(List<T> AdPosList, int adCacheSize, int biddingCacheSize) {
        // Defaults to a max fail count of 5, a silence time of 10, and floor-first on.
        setConfigData(AdPosList, adCacheSize, biddingCacheSize, 5, 10, true);
    }

    public void setConfigData(List<T> AdPosList, int adCacheSize, int biddingCacheSize,
                              int maxFailCount, int silenceTime, boolean preferFloorFirst) {
        // Only the first call takes effect; later calls are ignored even if they pass different
        // lists or sizes.
        if (configured) {
            return;
        }
        configured = true;

        List<AdPosListData<T>> floorAdPosLists = new ArrayList<>();
        AdPosListData<T> biddingPosList = new AdPosListData<>();
        // sortAdPosList fills the two empty containers passed in: the floor tiers and the bidding
        // list.
        AdManager.getInstance().sortAdPosList(AdPosList, floorAdPosLists, biddingPosList);
        this.floorAdPosLists = floorAdPosLists;
        this.biddingAdPosList = biddingPosList;
        this.adCacheSize = adCacheSize;
        this.biddingCacheSize = biddingCacheSize;
        this.mMaxFailCount = maxFailCount;
        this.mSilenceTime = silenceTime;
        this.preferFloorFirst = preferFloorFirst;

        DDLog.i(TAG, "广告位名称: " + mAdNameId);
        DDLog.i(TAG, "分层广告位列表: 层级 (" + floorAdPosLists.size() + ") " + floorAdPosLists.toString());
        DDLog.i(TAG, "竞价广告位列表: " + biddingAdPosList.toString());

        DDLog.i(TAG, "分层缓存池大小: " + this.adCacheSize);
        DDLog.i(TAG, "竞价缓存池大小: " + this.biddingCacheSize);
        DDLog.i(TAG, "优先本层去请求: " + this.preferFloorFirst);
    }

    /**
     * One listener per request, bound to its position. It records success or failure on that
     * position before caching and advancing, and routes the result to the bidding or floor path by
     * isBidding.
     */
    private class AdLoadListener implements INativeAdLoadListener<K> {
        private T adPosData = null;

        public AdLoadListener(T adPosData) {
            this.adPosData = adPosData;
        }

        @Override
        public void onAdFailed(String message) {
            T posData = adPosData;
            if (posData != null) {
                posData.loadFailed();

                if (adPosData.isBidding()) {
                    DDLog.e(TAG, "loadBiddingAd failed src: "
                            + posData.getAdSource().getSource() + " reason: " + message);
                    onBiddingLoaded();

                } else {
                    DDLog.e(TAG, "loadFloorAd failed src: "
                            + posData.getAdSource().getSource() + " reason: " + message);
                    onFloorLoaded();
                }
            }
        }

        @Override
        public void onAdLoaded(List<K> ads) {
            T posData = adPosData;
            if (posData != null) {
                posData.loadSuccess();

                if (adPosData.isBidding()) {
                    DDLog.i(TAG, "loadBiddingAd success src: " +
                            posData.getAdSource().getSource() + " size: " + ads.size());
                    cacheBiddingAds(ads, posData.getCmp());
                    onBiddingLoaded();

                } else {
                    DDLog.i(TAG, "loadFloorAd success src: " +
                            posData.getAdSource().getSource() + " size: " + ads.size());
                    cacheFloorAds(ads, posData.getCmp());
                    onFloorLoaded();
                }
            }
        }
    }
}
