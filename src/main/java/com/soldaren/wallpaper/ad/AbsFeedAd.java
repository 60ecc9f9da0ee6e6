/*
 * Supplies native feed ads to a list adapter and manages their lifetime. convert asks obtainAdAt
 * for an ad at a list position. obtainAdAt reuses the ad cached in mAdCacheMap for that position
 * until it reaches its show-count limit; after that it destroys the ad and asks the subclass for a
 * new one through getAdData. Every ad passed to showFeedAd is also recorded in mFeedAdSet, so
 * onResume and onDestroy can reach all ads this list has shown. The style is full-line, so the
 * position math in AbsListAd scales by the column count.
 */
package com.soldaren.wallpaper.ad;

import android.app.Activity;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.soldaren.common.ad.AdData;
import com.soldaren.common.ad.AdLog;
import com.soldaren.common.ad.EAdStyle;
import com.soldaren.common.log.DDLog;

import java.util.HashSet;
import java.util.Set;

public abstract class AbsFeedAd<T extends AdData> extends AbsListAd {
    private static final String logTag = "AbsFeedAd";
    // 存放本次列表界面所显示的广告并在界面销毁时进行广告销毁和回收
    protected Set<T> mFeedAdSet = null;
    // 广告缓存列表
    protected SparseArray<T> mAdCacheMap = null;

    public AbsFeedAd() {
        mFeedAdSet = new HashSet<>();
        mAdCacheMap = new SparseArray<>();
    }

    /**
     * Each call counts as one showing, because the returned ad's show count is raised before it is
     * returned. With getAdValidTimes() of 2, a position first gets a new ad (count 1), then reuses
     * it (1 < 2, count 2). On the third call 2 < 2 is false, so that ad is destroyed and replaced.
     * Returns null when getAdData yields nothing.
     */
    private T obtainAdAt(int position) {
        T adData = null;
        // 优先从缓存 map 中取数据
        if (mAdCacheMap.indexOfKey(position) >= 0) {
            int validTimes = getAdValidTimes();
            T cachedData = mAdCacheMap.get(position);
            // 判断缓存使用有效性
            if (cachedData != null && (validTimes <= 0 || cachedData.getShowTimes() < validTimes)) { // 有效
                DDLog.d(logTag, "get cache adData pos = " + position);
                adData = cachedData;
            }
            // Expired ads are destroyed and removed from mFeedAdSet so onDestroy does not destroy
            // them a second time. The map slot is cleared and refilled only if getAdData returns an ad.
            if (cachedData != null && adData == null) { // 失效，释放内存资源
                cachedData.onDestroy();
                mAdCacheMap.remove(position);
                if (mFeedAdSet != null) {
                    mFeedAdSet.remove(cachedData);
                }
            }
        }
        if (adData == null) {
            // 缓存里没有可用数据时从子类获取新的广告数据
            adData = getAdData();
            if (adData != null) {
                mAdCacheMap.put(position, adData);
                DDLog.d(logTag, "get new adData pos = " + position);
            }
        }
        // 展示次数统计
        if (adData != null) {
            addShowTimes(adData);
        }
        return adData;
    }

    /**
     * 展示次数统计
     */
    protected void addShowTimes(T adData) {
        if (adData != null) {
            adData.setShowTimes(adData.getShowTimes() + 1);
        }
    }

    /**
     * 获取广告缓存最大可用展示次数
     * 取值<=0时表示一直有效
     */
    protected abstract int getAdValidTimes();

    /**
     * 获取广告数据的实例
     */
    protected abstract T getAdData();

    /**
     * 向信息流中显示广告
     */
    protected abstract void showFeedAd(Activity activity, ViewGroup parentView, int position, T adData);

    /**
     * showFeedAd runs even when ads are off or none was found, so subclasses can receive null and
     * must handle it. obtainAdAt reads mAdCacheMap without a null check, so this must not run with
     * ads enabled after onDestroy.
     */
    @Override
    public boolean convert(Activity activity, @NonNull ViewGroup parentView, int position) {
        boolean showAd = isShowAd();
        T adData = null;
        if (showAd) {
            adData = obtainAdAt(position);
        }
        showFeedAd(activity, parentView, position, adData);
        if (mFeedAdSet != null) {
            if (adData != null) {
                mFeedAdSet.add(adData); // 存全，便于销毁时全部释放资源
            }
        }
        if (showAd) {
            AdLog.sendShowStatus(getAdNameId(), adData != null ? "展示成功" : "广告为空");
        }
        return adData != null;
    }

    @Override
    public EAdStyle getAdStyle() {
        return EAdStyle.FULLLINE;
    }

    @Override
    public void onDestroy() {
        // 销毁来自列表中的广告资源
        if (mFeedAdSet != null) {
            for (AdData adData : mFeedAdSet) {
                if (adData != null) {
                    adData.onDestroy();
                }
            }
            mFeedAdSet.clear();
            mFeedAdSet = null;
        }
        // 释放缓存列表占用的内存
        if (mAdCacheMap != null) {
            // Cached ads are not destroyed here. Each one was returned through convert, so it is
            // already in mFeedAdSet, whose ads were destroyed above.
            mAdCacheMap.clear();
            mAdCacheMap = null;
        }
    }

    @Override
    public void onResume() {
        if (mFeedAdSet != null && !mFeedAdSet.isEmpty()) {
            for (T adData : mFeedAdSet) {
                if (adData != null) {
                    adData.onResume();
                }
            }
        }
    }
}
