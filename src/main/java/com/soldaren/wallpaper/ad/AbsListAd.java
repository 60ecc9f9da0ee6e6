/*
 * Maps adapter positions to ad slots in lists that mix ads with content. Subclasses supply the
 * first slot and the gap between slots through getAdStartPos and getAdInterval, which are read
 * once in the constructor. When getAdStyle reports FULLLINE, both values are multiplied by the
 * column count so that an ad takes a whole row. Every query returns 0 or false while isShowAd is
 * false.
 */
package com.soldaren.wallpaper.ad;

import com.soldaren.common.ad.EAdStyle;
import com.soldaren.common.ui.adapter.IAdapterNativeAd;

public abstract class AbsListAd extends AbsAd implements IAdapterNativeAd {
    // 第一条广告所在位置，从 0 开始
    // 应该大于等于 0
    protected int mAdStartPos = 3;
    // 广告的位置间隔
    // 不应该 小于 1
    protected int mAdInterval = 7;

    /**
     * These abstract calls run during construction, before any subclass field initializers have
     * run, so implementations must not rely on subclass fields.
     */
    public AbsListAd() {
        mAdStartPos = getAdStartPos();
        mAdInterval = getAdInterval();
    }

    /**
     * @return 按广告样式换算后的广告间隔，整行样式时乘以列数
     */
    private int getAdIntervalFor(int column) {
        EAdStyle adStyle = getAdStyle();
        if (adStyle == EAdStyle.FULLLINE) {
            return mAdInterval * column;
        } else {
            return mAdInterval;
        }
    }

    /**
     * @return 按广告样式换算后的广告起始位置，整行样式时乘以列数
     */
    private int getAdStartPosFor(int column) {
        EAdStyle adStyle = getAdStyle();
        if (adStyle == EAdStyle.FULLLINE) {
            return mAdStartPos * column;
        } else {
            return mAdStartPos;
        }
    }

    /**
     * @param position sdk中的位置，从0开始
     * @return 该位置前的广告总数
     */
    @Override
    public int frontAdNum(int position, int columnCnt) {
        // 如果没有广告位，当前坐标前的广告数即为 0
        if (isShowAd() == false) {
            return 0;
        }

        int adStartPos = getAdStartPosFor(columnCnt);
        int adInterval = getAdIntervalFor(columnCnt);
        if (position < adStartPos + 1) {
            // 还未到第一个广告位之后
            return 0;
        } else {
            // Example with start 3, interval 7 and two columns in FULLLINE style: the scaled start
            // is 6 and the interval 14. For position 10, (10 - 6 - 1) / 15 + 1 = 1 ad lies before
            // it.
            return ((position - adStartPos - 1) / (adInterval + 1)) + 1;
        }
    }

    @Override
    public int frontAdNumForListPos(int position, int columnCnt) {
        // 如果没有广告位，当前坐标前的广告数即为 0
        if (isShowAd() == false) {
            return 0;
        }

        int adStartPos = getAdStartPosFor(columnCnt);
        int adInterval = getAdIntervalFor(columnCnt);
        if (position < adStartPos) {
            // 还未到广告起始位置
            return 0;
        } else {
            // With a scaled start of 6 and interval of 14, position 20 gives (20 - 6) / 14 + 1 =
            // 2.
            return ((position - adStartPos) / adInterval) + 1;
        }
    }

    @Override
    public int getAdCount(int itemCount, int columnCnt) {
        if (isShowAd() && mAdStartPos >= 0 && mAdInterval > 0) {
            int adStartPos = getAdStartPosFor(columnCnt);
            int adInterval = getAdIntervalFor(columnCnt);
            if (itemCount < adStartPos + 1) {
                // 此处 itemCount 为非广告长度，不足以放下第一条广告
                return 0;
            } else {
                // itemCount excludes ads. With a scaled start of 6 and interval of 14, 30 items
                // give (30 - 6 - 1) / 14 + 1 = 2 ads.
                return ((itemCount - adStartPos - 1) / adInterval) + 1;
            }

        } else {
            return 0;
        }
    }

    /**
     * 判断 RV 中该位置是否为广告位
     * @param position RV 中的位置
     * @param columnCnt RV 列表中展示多列还是单列
     */
    @Override
    public boolean isAdPos(int position, int columnCnt) {
        if (!isShowAd()) {
            return false;
        }

        // S 为广告起始位置，之后每隔 interval 个内容出现一个广告位
        //           S *         *         *         *
        //         --|-|-|-|-|-|-|-|-|-|-|-|-|-|-|-|-|-|--
        //           0 1 2 3 4 5 6 7 8 9 10 11 12 13 14 15
        //         ---------------------------------------------------

        int adStartPos = getAdStartPosFor(columnCnt);
        int adInterval = getAdIntervalFor(columnCnt);
        if (position < adStartPos) { // 小于
            return false;
        } else {
            // With one column, start 3 and interval 7, slots fall where (position - 3) % 8 == 0,
            // that is at 3, 11, 19 and so on.
            boolean adPos = (position - adStartPos) % (adInterval + 1) == 0;
            return adPos;
        }
    }

    /**
     * 获取广告在信息列表中的起始位置
     */
    protected abstract int getAdStartPos();

    /**
     * 获取广告的位置间隔
     */
    protected abstract int getAdInterval();

}
