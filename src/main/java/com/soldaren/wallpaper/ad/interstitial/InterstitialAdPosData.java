/*
 * Parses one pipe-separated config entry into an interstitial ad position. It returns null when
 * the entry is empty, has fewer than four fields, names an unknown source, or carries a cpm code
 * the source doesn't support. For example, "tx|2|p1|1.5|1|M|3" gives TENCENT, order 2, id p1,
 * ratio 1.5, ttNewAd 1, MULTISTAGE and cmp 3. "tt|1|p1|1|0|M" gives null, because M is accepted
 * only for tx.
 */
package com.soldaren.wallpaper.ad.interstitial;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.soldaren.common.ad.EAdCpmType;
import com.soldaren.common.ad.EAdSource;
import com.soldaren.common.utils.ConvertUtils;
import com.soldaren.wallpaper.ad.AdPosData;

public class InterstitialAdPosData extends AdPosData {
    /**
     * Ratio and ttNewAd keep these defaults when an entry has only four fields; both are passed to
     * loadInterstitialAd.
     */
    private float ratio = 1f;
    private int ttNewAd = 0;

    @Keep
    public static InterstitialAdPosData newInstance(String adPosStr) {
        if (TextUtils.isEmpty(adPosStr)) {
            return null;
        }

        // The pipe is escaped because split takes a regex. Trailing empty fields are dropped, so
        // "tt|1|p1|1||" counts as four fields.
        String[] strings = adPosStr.split("\\|");
        if (strings.length >= 4) {
            // ak格式：source|order|id|ratio|ttNewAd
            // ak格式（新）:source|order|adPosId|ratio|ttNewAd|cpmType|cmp
            String adSourceStr = strings[0];
            InterstitialAdPosData pos = new InterstitialAdPosData();
            // The source match ignores case, so "TT" and "tt" both map to TOUTIAO.
            if ("tt".equalsIgnoreCase(adSourceStr)) {
                pos.setAdSource(EAdSource.TOUTIAO);
            } else if ("tx".equalsIgnoreCase(adSourceStr)) {
                pos.setAdSource(EAdSource.TENCENT);
            } else if ("ks".equalsIgnoreCase(adSourceStr)) {
                pos.setAdSource(EAdSource.KS);
            } else {
                return null;
            }

            pos.setAdOrder(ConvertUtils.convertToInt(strings[1], 0));
            pos.setAdPosId(strings[2]);
            // 1f is passed as the fallback for ratio, matching the field's default.
            pos.setRatio(ConvertUtils.convertToFloat(strings[3], 1f));
            if (strings.length >= 5) {
                pos.setTtNewAd(ConvertUtils.convertToInt(strings[4], 0));
            }

            // ak格式中的cpm类型
            if (strings.length >= 6) {
                // "N" is passed as the fallback, so a blank cpm field is meant to read as normal.
                String cpmStr = ConvertUtils.convertToString(strings[5], "N");
                // B is allowed for tx and tt, M only for tx, and N for any source. Any other code
                // rejects the whole entry rather than falling back.
                if ("B".equalsIgnoreCase(cpmStr)
                        && (pos.getAdSource() == EAdSource.TENCENT || pos.getAdSource() == EAdSource.TOUTIAO)) {
                    pos.setAdCpmType(EAdCpmType.BIDDING);
                } else if ("M".equalsIgnoreCase(cpmStr) && pos.getAdSource() == EAdSource.TENCENT) {
                    pos.setAdCpmType(EAdCpmType.MULTISTAGE);
                } else if ("N".equalsIgnoreCase(cpmStr)) {
                    pos.setAdCpmType(EAdCpmType.NORMAL);
                } else {
                    return null;
                }
            }

            if (strings.length >= 7) {
                pos.setCmp(ConvertUtils.convertToInt(strings[6], 0));
            }

            return pos;
        } else {
            return null;
        }
    }

    public float getRatio() {
        return ratio;
    }

    public int getTtNewAd() {
        return ttNewAd;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public void setTtNewAd(int ttNewAd) {
        this.ttNewAd = ttNewAd;
    }
}
