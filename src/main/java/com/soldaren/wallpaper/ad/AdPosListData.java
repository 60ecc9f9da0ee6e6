/*
 * One tier of ad positions that share an adOrder, or the bidding bucket built by
 * AdManager.sortAdPosList. Adding entries tracks the highest floor cmp, and sortAdPosList sets
 * lastFloor on the highest tier. A caller can use isAllRequested or isAllRequestFailed to see
 * whether every entry has resolved, then pick a winner by floor (getMaxCpmAdPosData) or by price
 * (getMaxPriceAdPosData).
 */
package com.soldaren.wallpaper.ad;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class AdPosListData<T extends AdPosData> {

	private List<T> adPosDataList;
	/**
	 * 数组中最大的 cpm
	 */
	private int maxCpm = 0;
	/**
	 * 是否是最后一层的数组
	 */
	private boolean lastFloor = false;

	public void addAdPosData(T adPosData) {
		if (adPosData == null) {
			return;
		}
		if (adPosDataList == null) {
			adPosDataList = new ArrayList<>();
		}
		adPosDataList.add(adPosData);
		// E.g. adding cmps 30 then 80 then 50 leaves maxCpm at 80.
		if (maxCpm < adPosData.getCmp()) {
			maxCpm = adPosData.getCmp();
		}
	}

	public List<T> getAdPosDataList() {
		return adPosDataList;
	}

	public int getMaxCpm() {
		return maxCpm;
	}

	/**
	 * 获取底价最高且加载成功的广告位数据
	 */
	@Nullable
	public T getMaxCpmAdPosData() {
		// Returns the first loaded entry whose cmp equals maxCpm; if the top-floor entry didn't
		// load, this is null even when lower-floor entries did, e.g. cmps 100 and 50 with only 50
		// loaded.
		if (adPosDataList != null) {
			for (T posData : adPosDataList) {
				if (posData != null && posData.isLoadSuccess() && posData.getCmp() == maxCpm) {
					return posData;
				}
			}
		}
		return null;
	}

	/**
	 * Only loaded entries priced at or above their own floor count; on equal prices the first one
	 * found is kept. E.g. prices 80 and 40 with cmp 50 each returns the 80 entry.
	 */
	public T getMaxPriceAdPosData() {
		if (adPosDataList == null) {
			return null;
		}
		T adPosData = null;
		for (T posData : adPosDataList) {
			if (posData == null) {
				continue;
			}
			if (!posData.isLoadSuccess()) {
				continue;
			}
			if (posData.getPrice() < posData.getCmp()) {
				continue;
			}
			if (adPosData == null || posData.getPrice() > adPosData.getPrice()) {
				adPosData = posData;
			}
		}
		return adPosData;
	}

	@SuppressWarnings("BooleanMethodIsAlwaysInverted")
	public boolean isAllRequestFailed() {
		// A null or empty list counts as all failed, and null entries are ignored.
		if (adPosDataList != null) {
			for (T posData : adPosDataList) {
				if (posData == null) {
					continue;
				}
				if (posData.getStatus() != AdPosData.LOAD_STATUS_FAILED) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * A status at or below the default means still pending; both success and failure count as
	 * requested.
	 */
	public boolean isAllRequested() {
		if (adPosDataList != null) {
			for (T posData : adPosDataList) {
				if (posData == null) {
					continue;
				}
				if (posData.getStatus() <= AdPosData.LOAD_STATUS_DEFAULT) {
					return false;
				}
			}
		}
		return true;
	}

	public boolean isEmpty() {
		return adPosDataList == null || adPosDataList.isEmpty();
	}

	public boolean isLastFloor() {
		return lastFloor;
	}

	/**
	 * Resets each entry's price and status; maxCpm and lastFloor stay as they are.
	 */
	public void reset() {
		if (adPosDataList != null) {
			for (T posData : adPosDataList) {
				if (posData != null) {
					posData.reset();
				}
			}
		}
	}

	public void setLastFloor(boolean lastFloor) {
		this.lastFloor = lastFloor;
	}

	public int size() {
		if (adPosDataList != null) {
			return adPosDataList.size();
		}
		return 0;
	}

	@NonNull
	@Override
	public String toString() {
		return "AdPosListData{" +
				"adPosDataList=" + adPosDataList +
				", maxCpm=" + maxCpm +
				", lastFloor=" + lastFloor +
				'}';
	}
}
