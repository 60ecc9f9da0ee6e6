/*
 * Parses one pipe-separated position config into a RewardAdPosData, returning null for empty,
 * short or invalid input.
 */
package com.soldaren.wallpaper.ad.rewardad;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.soldaren.common.ad.EAdCpmType;
import com.soldaren.common.ad.EAdSource;
import com.soldaren.common.utils.ConvertUtils;
import com.soldaren.wallpaper.ad.AdPosData;

public class RewardAdPosData extends AdPosData {
	@Keep
	public static RewardAdPosData newInstance(String posConfig) {
		if (TextUtils.isEmpty(posConfig)) {
			return null;
		}
		// The pipe is escaped because split takes a regex. The fields are source, order, position
		// id, then an optional CPM type and cmp. Example: "ks|2|p1|N|150" gives source KS, order
		// 2, id p1, type NORMAL and cmp 150.
		String[] sa = posConfig.split("\\|");
		if (sa.length < 3) {
			return null;
		}
		String sourceStr = sa[0];
		RewardAdPosData posData = new RewardAdPosData();
		if ("tt".equalsIgnoreCase(sourceStr)) {
			posData.setAdSource(EAdSource.TOUTIAO);
		} else if ("tx".equalsIgnoreCase(sourceStr)) {
			posData.setAdSource(EAdSource.TENCENT);
		} else if ("ks".equalsIgnoreCase(sourceStr)) {
			posData.setAdSource(EAdSource.KS);
		} else {
			// Any source code other than the three listed rejects the whole config.
			return null;
		}

		posData.setAdOrder(ConvertUtils.convertToInt(sa[1], 0));
		posData.setAdPosId(sa[2]);

		if (sa.length >= 4) {
			String cpmType = ConvertUtils.convertToString(sa[3], "N");
			// B is accepted for only two sources and M for only one, so "ks|2|p1|B" returns null,
			// as does any other letter. With only three fields, no CPM type is set here.
			if ("B".equalsIgnoreCase(cpmType) && (posData.getAdSource() == EAdSource.TENCENT || posData.getAdSource() == EAdSource.TOUTIAO)) {
				posData.setAdCpmType(EAdCpmType.BIDDING);
			} else if ("M".equalsIgnoreCase(cpmType) && posData.getAdSource() == EAdSource.TENCENT) {
				posData.setAdCpmType(EAdCpmType.MULTISTAGE);
			} else if ("N".equalsIgnoreCase(cpmType)) {
				posData.setAdCpmType(EAdCpmType.NORMAL);
			} else {
				return null;
			}
		}

		if (sa.length >= 5) {
			posData.setCmp(ConvertUtils.convertToInt(sa[4], 0));
		}

		return posData;
	}
}
