/*
 * Parses one ad position from a pipe-separated config string and adds the native-specific prefetch
 * count to AdPosData. The fields are: source code, order and position id, then optionally buffer
 * length and request count (only used together), cost type, and one more integer. newInstance
 * returns null for any string it cannot accept, so callers must skip nulls.
 */
package com.soldaren.wallpaper.ad.nativead;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.soldaren.common.ad.EAdCpmType;
import com.soldaren.common.ad.EAdSource;
import com.soldaren.wallpaper.ad.AdPosData;
import com.soldaren.wallpaper.utils.ConvertUtils;

public class NativeAdPosData extends AdPosData {
    /**
     * 原生广告需要预拉取的广告个数
     */
    private int bufLen = 1;

    /**
     * Example: "tx|3|abc|2|1|B" gives a TENCENT position with order 3, id "abc", buffer 2, request
     * count 1 and BIDDING. "tx|3" returns null for too few fields, and "xx|1|abc" returns null for
     * an unknown source.
     */
    @Keep
    public static NativeAdPosData newInstance(String posConfig) {
        if (TextUtils.isEmpty(posConfig)) {
            return null;
        }

        String[] configs = posConfig.split("\\|");
        // Source, order and id are required; anything shorter is rejected.
        if (configs.length < 3) {
            return null;
        }

        String adType = configs[0];
        NativeAdPosData adPos = new NativeAdPosData();
        if ("tt".equalsIgnoreCase(adType)) {
            adPos.setAdSource(EAdSource.TOUTIAO);
        } else if ("bd".equalsIgnoreCase(adType)) {
            adPos.setAdSource(EAdSource.BAIDU);
        } else if ("tx".equalsIgnoreCase(adType)) {
            adPos.setAdSource(EAdSource.TENCENT);
        } else if ("ks".equalsIgnoreCase(adType)) {
            adPos.setAdSource(EAdSource.KS);
        } else {
            return null;
        }

        adPos.setAdPosId(configs[2]);
        adPos.setAdOrder(ConvertUtils.convertToInt(configs[1], 0));

        // A fifth field must be present before the fourth is read, so "tt|1|id|4" keeps bufLen at
        // 1.
        if (configs.length >= 5) {
            adPos.setBufLen(ConvertUtils.convertToInt(configs[3], 1));
            adPos.setRequestCount(ConvertUtils.convertToInt(configs[4], 1));
        }

        if (configs.length >= 6) {
            String adCpmType = ConvertUtils.convertToString(configs[5], "N");
            // Bidding is accepted only for TENCENT and TOUTIAO, and multistage only for TENCENT.
            // Any other pairing, or an unknown letter, rejects the whole position instead of
            // falling back to NORMAL.
            if ("B".equalsIgnoreCase(adCpmType) && (adPos.getAdSource() == EAdSource.TENCENT || adPos.getAdSource() == EAdSource.TOUTIAO)) {
                adPos.setAdCpmType(EAdCpmType.BIDDING); // 竞价广告
            } else if ("M".equalsIgnoreCase(adCpmType) && adPos.getAdSource() == EAdSource.TENCENT) {
                adPos.setAdCpmType(EAdCpmType.MULTISTAGE); // 多阶广告
            } else if ("N".equalsIgnoreCase(adCpmType)) {
                adPos.setAdCpmType(EAdCpmType.NORMAL); // 普通广告
            } else {
                return null;
            }
        }

        if (configs.length >= 7) {
            // The seventh field goes to setCmp, with 0 given as the conversion fallback.
            adPos.setCmp(ConvertUtils.convertToInt(configs[6], 0));
        }

        return adPos;
    }

    public int getBufLen() {
        return bufLen;
    }

    public void setBufLen(int bufLen) {
        this.bufLen = bufLen;
    }
}
