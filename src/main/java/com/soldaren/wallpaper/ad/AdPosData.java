/*
 * One ad position: configuration (order, id, source, CPM type, request count, floor cmp) set by
 * constructor or setters, plus a load status and bid price that change during a load and are
 * cleared by reset. AdManager.sortAdPosList reads isBidding and getAdOrder to place it in a tier,
 * and AdPosListData reads status, cmp and price to pick a winner.
 */
package com.soldaren.wallpaper.ad;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import com.soldaren.common.ad.EAdCpmType;
import com.soldaren.common.ad.EAdSource;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class AdPosData implements Comparable<AdPosData> {
	public final static int LOAD_STATUS_DEFAULT = 0;
	public final static int LOAD_STATUS_SUCCESS = 1;
	public final static int LOAD_STATUS_FAILED = 2;

	private int adOrder;
	private String adPosId;
	private EAdSource adSource;
	private EAdCpmType adCpmType = EAdCpmType.NORMAL;
	private int requestCount = 1;
	/**
	 * Floor compared against price in AdPosListData.getMaxPriceAdPosData, and the source of a
	 * tier's maxCpm.
	 */
	private int cmp = 0;  // 底价
	/**
	 * -1 means no price yet; with the default cmp of 0, a price of -1 is below the floor, so the
	 * entry is never chosen by price.
	 */
	private int price = -1;  // 出价
	private int status = LOAD_STATUS_DEFAULT;  // 广告的状态

	public AdPosData() {

	}

	public EAdCpmType getAdCpmType() {
		return adCpmType;
	}

	public int getAdOrder() {
		return adOrder;
	}

	public String getAdPosId() {
		return adPosId;
	}

	public EAdSource getAdSource() {
		return adSource;
	}

	public int getCmp() {
		return cmp;
	}

	public int getPrice() {
		return price;
	}

	public int getRequestCount() {
		// At least 1, so 3 gives 3 while zero and negative values give 1.
		return Math.max(requestCount, 1);
	}

	public int getStatus() {
		return status;
	}

	public boolean isBidding() {
		return adCpmType == EAdCpmType.BIDDING;
	}

	public boolean isLoadSuccess() {
		return status == LOAD_STATUS_SUCCESS;
	}

	public boolean isMultistage() {
		return adCpmType == EAdCpmType.MULTISTAGE;
	}

	public void loadFailed() {
		status = LOAD_STATUS_FAILED;
	}

	public void loadSuccess() {
		status = LOAD_STATUS_SUCCESS;
	}

	/**
	 * Clears only per-load results; order, id, source, type, cmp and request count are kept, so
	 * the entry can be loaded again.
	 */
	public void reset() {
		price = -1;
		status = LOAD_STATUS_DEFAULT;
	}

	public void setAdCpmType(EAdCpmType adCpmType) {
		this.adCpmType = adCpmType;
	}

	public void setAdOrder(int adOrder) {
		this.adOrder = adOrder;
	}

	public void setAdPosId(String adPosId) {
		this.adPosId = adPosId;
	}

	public void setAdSource(EAdSource adSource) {
		this.adSource = adSource;
	}

	public void setCmp(int cmp) {
		this.cmp = cmp;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public void setRequestCount(int requestCount) {
		this.requestCount = requestCount;
	}

	@NonNull
	@Override
	public String toString() {
		return "AdPosData{" +
				"adOrder=" + adOrder +
				", adPosId='" + adPosId + '\'' +
				", eAdSource=" + adSource +
				", adCpmType=" + adCpmType +
				", requestCount=" + requestCount +
				", cmp=" + cmp +
				", price=" + price +
				", status=" + status +
				'}';
	}

	/**
	 * Orders by adOrder alone, so two positions with equal order compare as 0 whatever their ids.
	 */
	@Override
	public int compareTo(AdPosData o) {
		return Long.compare(adOrder, o.adOrder);
	}

	@Retention(RetentionPolicy.SOURCE)
	@IntDef({LOAD_STATUS_DEFAULT, LOAD_STATUS_FAILED, LOAD_STATUS_SUCCESS})
	public @interface AdLoadStatus {

	}

	public AdPosData(int adOrder, String adPosId, EAdSource adSource) {
		this.adOrder = adOrder;
		this.adPosId = adPosId;
		this.adSource = adSource;
	}
}
