/*
 * Runs one ad-loading round per _showAd call. The configured positions are split into ordered
 * floors and a bidding list, and the first floor and every bidding position are requested in
 * parallel. Each load callback re-runs pickBestAd to decide whether something can be shown yet.
 * Floors are fetched one at a time, and the next one starts only when the current floor has
 * produced nothing. Bids count only once the whole bidding list reports requested. The first ad
 * picked ends the round by setting allFloorsExhausted, which makes later callbacks return early; a
 * bidding winner gets a win notice and the other bidders get loss notices.
 */
package com.soldaren.wallpaper.ad.cache;

import android.app.Activity;

import com.soldaren.common.ad.AdData;
import com.soldaren.common.ad.AdLog;
import com.soldaren.common.ad.adutil.IADUtils;
import com.soldaren.common.ad.rewardad.IRewardAdLoadListener;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.utils.ListUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.wallpaper.ad.AbsAd;
import com.soldaren.wallpaper.ad.AdManager;
import com.soldaren.wallpaper.ad.AdPosData;
import com.soldaren.wallpaper.ad.AdPosListData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 描述：实时广告缓存，分层广告与竞价广告并行请求
 */
public abstract class RealTimeAdCache<T extends AdPosData, K extends AdData> extends AbsAd {
    private static final String TAG = "RealTimeAdCache";

    /**
     * Held weakly so a pending round does not keep the Activity alive; once the Activity is gone,
     * needReload stops the round at the next callback.
     */
    private WeakReference<Activity> activityRef;

    private AdPosListData<T> biddingPosList;

    /**
     * Floor whose positions are being requested now; pickBestAd compares bids against it and
     * advances past it.
     */
    private AdPosListData<T> currentFloorList;

    private List<AdPosListData<T>> floorLists;

    /**
     * Index of the next floor to load, not the current one: loadFloor increments it on each load,
     * so after floor 0 starts it is 1, and loadFloor(floorIndex) then fetches floor 1.
     */
    private volatile int floorIndex = 0;

    private volatile boolean allFloorsExhausted = false; // 本轮加载是否已结束（已展示或全部层级失败）

    /**
     * True from the start of _showAd until the round stops or an ad is picked; protected so
     * subclasses can read it.
     */
    protected volatile boolean isAdLoading = false;

    /**
     * 获取广告位列表
     */
    protected abstract List<T> getAdPosList();

    /**
     * @param activity 展示广告的Activity
     */
    public void _showAd(Activity activity) {
        List<T> adPosDataTypes = getAdPosList();

        // With no positions configured, the failure listener fires at once and nothing is
        // requested.
        if (adPosDataTypes == null || adPosDataTypes.size() == 0) {
            dismissListener();
            return;
        }

        List<AdPosListData<T>> positionLists = new ArrayList<AdPosListData<T>>();

        AdPosListData<T> bList = new AdPosListData<T>();

        // Fills positionLists with the floors and bList with the bidding positions, as the two log
        // lines below label them.
        AdManager.getInstance().sortAdPosList(adPosDataTypes, positionLists, bList);

        this.floorLists = positionLists;
        this.biddingPosList = bList;
        // Clears per-position request state and allFloorsExhausted before anything new is
        // requested.
        this.resetState();

        DDLog.i(TAG, "分层广告位列表: 层级 (" + this.floorLists.size() + ") " + this.floorLists.toString());
        DDLog.i(TAG, "竞价广告位列表: " + this.biddingPosList.toString());

        // 开始加载广告
        this.isAdLoading = true;
        // Must be set before loadFloor, because needReload treats a missing Activity as a stopped
        // round and loadFloor would return at once.
        this.activityRef = new WeakReference<Activity>(activity);

        // 加载首个分层
        loadFloor(this.floorIndex);

        // 并行加载竞价
        requestBiddingAds();
    }

    // 以下为抽象方法
    protected abstract IADUtils getAdUtil(T extraPosData); // 获得相应的广告SDK封装类

    protected abstract K getConvertAdData(T adPosData);

    protected abstract void realShowAd(K adData); // 实现广告的展示

    protected abstract void dismissListener(); // 广告失败

    protected abstract void adUtilLoadAd(IADUtils adUtil, T adPosData, IRewardAdLoadListener adLoadListener); // 加载广告

    protected Activity getActivity(){
        return activityRef != null ? activityRef.get() : null;
    }

    /**
     * Starts every position of floor index at once, each with its own listener. It stops loading
     * instead when the round is over, the index is past the last floor, or that floor is null or
     * empty.
     */
    private void loadFloor(int index) {
        if (needReload()) {
            isAdLoading = false;
            return;
        }
        if (floorLists == null || index >= floorLists.size()) {
            isAdLoading = false;
            return;
        }
        // Advancing the index and swapping the current floor together under the lock keeps the
        // synchronized pickBestAd from seeing one change without the other.
        synchronized (this) {
            floorIndex++;
            currentFloorList = floorLists.get(index);
        }
        if (currentFloorList == null || ListUtils.isEmpty(currentFloorList.getAdPosDataList())) {
            isAdLoading = false;
            return;
        }
        DDLog.i(TAG, "加载分层广告 floor: " + index + " size: " + currentFloorList.size());
        for (T position : currentFloorList.getAdPosDataList()) {
            requestAd(position, new AdLoadListener(position));
        }
    }

    /**
     * Decides what to show after each callback, returning null while it waits. A bid wins only
     * with a price strictly above the floor's max CPM: a bid of 50 against a floor of 40 wins,
     * while 40 against 40 goes to the floor ad. Otherwise the best loaded floor ad is used. When a
     * floor is fully requested with no success, the next floor loads; after the last floor the
     * round ends with a dismiss and loss reports to all bidders.
     */
    private synchronized T pickBestAd() {
        if (biddingPosList != null) {
            if (!biddingPosList.isAllRequested()) {
                // 竞价未全部请求，返回空
                if (currentFloorList != null && currentFloorList.isAllRequestFailed() && !currentFloorList.isLastFloor()) {
                    // 兜底：竞价未完成但当前层全失败，刷下一个层级
                    loadFloor(floorIndex);
                }
                return null;
            }
            // 竞价全部请求完成，找到最高价广告
            T bid = biddingPosList.getMaxPriceAdPosData();
            if (bid != null && (currentFloorList == null || bid.getPrice() > currentFloorList.getMaxCpm())) {
                return bid; // 竞价胜出
            }
        }
        // 返回当前层级请求的成功广告结果中价格最高者
        T floorAd = currentFloorList != null ? currentFloorList.getMaxCpmAdPosData() : null;
        if (floorAd != null) {
            return floorAd;
        }

        // A null current floor is handled like a finished last floor and ends the round.
        if (currentFloorList == null || currentFloorList.isAllRequested()) {
            if (currentFloorList == null || currentFloorList.isLastFloor()) {
                allFloorsExhausted = true;
                isAdLoading = false;
                dismissListener();
                AdLog.sendShowStatus(getAdNameId(), "广告为空");
                sendLossReports(null);
            } else {
                loadFloor(floorIndex);
            }
        }

        return null;
    }

    /**
     * True once the round is over or cannot continue: an ad was picked or all floors failed, the
     * Activity is gone, or _showAd never set up floors.
     */
    private boolean needReload() {
        return allFloorsExhausted || activityRef == null || activityRef.get() == null || floorLists == null;
    }

    private void requestBiddingAds() {
        if (biddingPosList == null || biddingPosList.isEmpty()) {
            return;
        }
        for (T position : biddingPosList.getAdPosDataList()) {
            requestAd(position, new AdLoadListener(position));
        }
    }

    /*
     * 描述：用于请求不同广告平台的广告内容
     */
    private void requestAd(T adPositionType, IRewardAdLoadListener adLoadListener) {
        // The failures below are reported through the listener straight away, so a missing
        // position or SDK wrapper counts as a failed load and still drives pickBestAd forward.
        if (adLoadListener == null) {
            return;
        }
        if (adPositionType == null) {
            adLoadListener.onAdFailed("adPosData null");
            return;
        }
        IADUtils adUtil = getAdUtil(adPositionType);
        if (adUtil == null) {
            adLoadListener.onAdFailed("adUtil null");
            return;
        }
        if (adPositionType.isBidding()) {
            DDLog.i(TAG, "requestAd bidding src: " + adPositionType.getAdSource().getSource() + " id: " + adPositionType.getAdPosId());
        } else {
            DDLog.i(TAG, "requestAd floor src: " + adPositionType.getAdSource().getSource() + " id: " + adPositionType.getAdPosId());
        }
        adUtilLoadAd(adUtil, adPositionType, adLoadListener);
    }

    /**
     * 广告加载结果监听
     */
    private class AdLoadListener implements IRewardAdLoadListener {
        /**
         * Position this listener reports on; its price and its success or failure state are what
         * pickBestAd later reads.
         */
        private AdPosData adPosData = null;

        public AdLoadListener(AdPosData adPosData) {
            this.adPosData = adPosData;
        }

        /**
         * Returns at once after a round has ended, so callbacks that arrive after an ad was picked
         * do nothing.
         */
        private void showBestAd() {
            if (needReload()) {
                isAdLoading = false;
                return;
            }
            T best = pickBestAd();
            if (best != null) {
                // Marking the round finished before showing makes needReload true, so the
                // remaining callbacks cannot pick a second ad.
                allFloorsExhausted = true;
                isAdLoading = false;
                DDLog.i(TAG, "展示的广告id: " + best.getAdPosId());
                K tmpAdData = getConvertAdData(best);
                if (tmpAdData == null) {
                    dismissListener();
                    return;
                }
                if (tmpAdData.isBidding()) {
                    DDLog.i(TAG, "竞价成功汇报 id: " + tmpAdData.getAdPosId());
                    tmpAdData.sendWinNotification();
                }
                realShowAd(tmpAdData);
                // Every bidding position other than the shown one gets a loss notice.
                sendLossReports(best);
            }
        }

        @Override
        public void onAdLoaded(int eCpm, boolean isHasCache) {
            if (adPosData != null) {
                if (adPosData.isBidding()) {
                    DDLog.i(TAG, "onAdLoaded bidding src: " + adPosData.getAdSource().getSource() + " eCpm: " + eCpm);
                } else if (adPosData.isMultistage()) {
                    DDLog.i(TAG, "onAdLoaded multistage src: " + adPosData.getAdSource().getSource() + " eCpm: " + eCpm);
                } else {
                    DDLog.i(TAG, "onAdLoaded src: " + adPosData.getAdSource().getSource());
                }
                // The reported eCpm becomes the position's price, which pickBestAd compares across
                // bids and floors.
                adPosData.setPrice(eCpm);
                adPosData.loadSuccess();
                showBestAd();
            }
        }

        @Override
        public void onAdFailed(String reason) {
            if (adPosData != null) {
                if (adPosData.isBidding()) {
                    DDLog.e(TAG, "onAdFailed bidding src: " + adPosData.getAdSource().getSource() + " reason: " + reason);
                } else {
                    DDLog.e(TAG, "onAdFailed src: " + adPosData.getAdSource().getSource() + " reason: " + reason);
                }
                // A failure still re-runs the selection, since it may complete a floor and so
                // start the next one or end the round.
                adPosData.loadFailed();
                showBestAd();
            }
        }
    }

    /**
     * 重置广告加载状态，开始新一轮广告加载
     */
    private void resetState() {
        allFloorsExhausted = false;
        floorIndex = 0;
        currentFloorList = null;
        // Each list is reset in place, so results from an earlier round cannot count in the new
        // one.
        if (biddingPosList != null) {
            biddingPosList.reset();
        }
        if (floorLists != null) {
            for (AdPosListData<T> list : floorLists) {
                if (list != null) {
                    list.reset();
                }
            }
        }
    }

    /**
     * 向所有竞价失败的广告发送 loss 通知
     *
     * @param winAd 胜出的广告，为空时全部汇报失败
     */
    private void sendLossReports(T winAd) {
        if (biddingPosList == null || biddingPosList.isEmpty()) {
            return;
        }
        for (T pos : biddingPosList.getAdPosDataList()) {
            // The winner is excluded by matching position ids through StringUtils.equals; null
            // positions are skipped.
            if (pos == null || (winAd != null && StringUtils.equals(pos.getAdPosId(), winAd.getAdPosId()))) {
                continue;
            }
            K adData = getConvertAdData(pos);
            if (adData != null) {
                DDLog.e(TAG, "竞价失败汇报 id: " + pos.getAdPosId());
                // Each loss notice carries that position's own getCmp value.
                adData.sendLossNotification(pos.getCmp());
            }
        }
    }

}
