/*
 * Holds one loaded ad's source, position ID, CPM type and prices, and tracks how fresh it is
 * against the boot-relative clock. The constructor stamps the request time, and setRequestTime can
 * stamp it again. isAdAvailable compares the time elapsed since that stamp with validDuration. The
 * lifecycle and bid-notification methods do nothing in this class.
 */
package com.soldaren.common.ad;

import android.os.SystemClock;

public class AdData {
    /**
     * Thirty minutes in milliseconds, 1,800,000, used when the three-argument constructor is
     * called.
     */
    private static final int DEFAULT_VALID_DURATION = 30 * 60 * 1000;
    private String adPosId; // 广告 PosId
    private EAdSource adSource; // 广告商（tt, tx, baidu, etc.）
    private EAdCpmType adCpmType; // cpm类型
    private int validDuration; // 广告的有效时长 (单位: millisecond)
    private long requestTime; // the millisecond of the ad request
    private int showTimes; // 广告的展示次数
    private int cpm;
    private int eCpm;

    public AdData(EAdSource source, EAdCpmType type, String posId) {
        this(source, type, posId, DEFAULT_VALID_DURATION);
    }

    public AdData(EAdSource source, EAdCpmType type, String posId, int duration) {
        adPosId = posId;
        adSource = source;
        adCpmType = type;
        validDuration = duration;
        // Stamping here starts the validity window at construction time.
        setRequestTime();
    }

    public void onDestroy() {
    }

    public void onResume() {
    }

    public EAdCpmType getAdCpmType() {
        return adCpmType;
    }

    public String getAdPosId() {
        return adPosId;
    }

    public EAdSource getAdSource() {
        return adSource;
    }

    public int getCpm() {
        return cpm;
    }

    public int getECpm() {
        return eCpm;
    }

    public long getRequestTime() {
        return requestTime;
    }

    public int getShowTimes() {
        return showTimes;
    }

    public int getValidDuration() {
        return validDuration;
    }

    public boolean isAdAvailable() {
        // Both sides use elapsedRealtime, so wall-clock changes don't shift expiry. With the
        // default duration, a request stamped at 100,000 ms and checked at 1,900,000 ms gives
        // 1,800,000, which is not below the limit, so the ad counts as expired.
        long currentDuration = SystemClock.elapsedRealtime() - requestTime;
        return (currentDuration < validDuration);
    }

    public boolean isBidding() {
        return adCpmType == EAdCpmType.BIDDING;
    }

    public boolean isMultiStep() {
        return adCpmType == EAdCpmType.MULTISTAGE;
    }

    public void sendLossNotification(int winPrice) {
    }

    public void sendWinNotification() {
    }

    public void setAdCpmType(EAdCpmType adType) {
        adCpmType = adType;
    }

    public void setAdPosId(String posId) {
        adPosId = posId;
    }

    public void setAdSource(EAdSource adSource) {
        this.adSource = adSource;
    }

    public void setCpm(int cpm) {
        this.cpm = cpm;
    }

    public void setECpm(int ecpm) {
        this.eCpm = ecpm;
    }

    /**
     * Restarts the validity window that isAdAvailable measures.
     */
    public void setRequestTime() {
        requestTime = SystemClock.elapsedRealtime();       // get time since boot
    }

    public void setShowTimes(int showTimes) {
        this.showTimes = showTimes;
    }

    public void setValidDuration(int validDuration) {
        this.validDuration = validDuration;
    }
}
