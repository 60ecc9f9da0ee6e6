/*
 * Parses a pipe-separated config string into a draw ad position, returning null for any entry it
 * does not accept.
 */
package com.soldaren.wallpaper.ad.drawad;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.soldaren.common.ad.EAdCpmType;
import com.soldaren.common.ad.EAdSource;
import com.soldaren.wallpaper.ad.AdPosData;
import com.soldaren.wallpaper.utils.ConvertUtils;

/**
 * 滑屏广告位信息
 */
public class DrawAdPosData extends AdPosData{

    /**
     * @param posData 滑屏广告位
     * @description 功能描述：创建滑屏广告位
     *
     * 格式：来源|顺序|广告位id[|请求数[|cpm类型[|cpm]]]
     */
    @Keep
    public static DrawAdPosData newInstance(String posData) {
        if (TextUtils.isEmpty(posData)) {
            return null;
        }
        // The pipe is escaped because split takes a regex; split drops trailing empty fields, so
        // "tt|1|abc|" yields three parts and sets no request count.
        String[] infoArray = posData.split("\\|");
        if (infoArray.length >= 3) {
            String adName = infoArray[0];
            DrawAdPosData adPosData = new DrawAdPosData();
            // Only the tt source is accepted, case-insensitively; any other source rejects the
            // whole entry.
            if ("tt".equalsIgnoreCase(adName)) {
                adPosData.setAdSource(EAdSource.TOUTIAO);
            } else {
                return null;
            }
            adPosData.setAdOrder(ConvertUtils.convertToInt(infoArray[1], 0));
            adPosData.setAdPosId(infoArray[2]);
            if (infoArray.length >= 4) {
                // 1 is the fallback passed for the count, so "tt|2|abc|x" gives order 2, id abc
                // and a count of 1.
                adPosData.setRequestCount(ConvertUtils.convertToInt(infoArray[3], 1));
            }
            if (infoArray.length >= 5) {
                String cpmType = ConvertUtils.convertToString(infoArray[4], "N");
                // N is the only cpm type recognised; any other value rejects the entry even though
                // the earlier fields parsed.
                if ("N".equalsIgnoreCase(cpmType)) {
                    adPosData.setAdCpmType(EAdCpmType.NORMAL);
                } else {
                    return null;
                }
            }
            if (infoArray.length >= 6) {
                adPosData.setCmp(ConvertUtils.convertToInt(infoArray[5], 0));
            }
            return adPosData;
        } else {
            return null;
        }
    }
}
