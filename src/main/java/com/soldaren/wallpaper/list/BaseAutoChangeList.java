/*
 * Holds the list logic shared by the auto-change lists. mData holds the items, and every change
 * ends with writeCache, which passes mData to the subclass cache that stores it and syncs the
 * plugin. Single-item adds and removals also post the event named by the subclass, with a position
 * in a Bundle. findNext and findLast walk the list circularly from a given item to the nearest one
 * whose file exists. Membership checks rely on each item type's equals.
 */
package com.soldaren.wallpaper.list;

import android.os.Bundle;

import com.soldaren.common.duoduolist.MyArrayList;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.common.utils.ListUtils;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;

import java.util.List;

/**
 * 基础的自动切换列表
 */
public abstract class BaseAutoChangeList extends WallpaperList implements IAutoChangeList {
	protected BaseAutoChangeList() {

	}

	/**
	 * find the position of the list data, if not in the list, return -1
	 * @param dataId item data id
	 * @return list index
	 */
	private int findDataIndex(int dataId, String localPath) {
		// For each item, a probe of the same type is built holding only the id and path, and
		// matching is left to that type's equals. Items that are neither WallpaperData nor
		// VideoData never match.
		for (int loop = 0; loop < mData.size(); loop++) {
			BaseData curItem = mData.get(loop);
			if (curItem instanceof WallpaperData) {
				WallpaperData itemData = new WallpaperData();
				itemData.setDataid(dataId);
				itemData.localPath = localPath;
				if (curItem.equals(itemData)) {
					return loop;
				}
			} else if (curItem instanceof VideoData) {
				VideoData itemData = new VideoData();
				itemData.setDataid(dataId);
				itemData.path = localPath;
				if (curItem.equals(itemData)) {
					return loop;
				}
			}
		}
		return -1;
	}

	@Override
	public int addData(BaseData item) {
		if (mData == null) {
			mData = new MyArrayList<BaseData>();
			mData.baseURL = "";
		}
		// A duplicate returns its existing index, with no write and no event.
		int index = indexOf(item);
		if (index < 0) {
			mData.add(item);
			writeCache();

			// 发送通知
			Bundle dataBundle = new Bundle();
			// The position sent is the new last index. For example, adding to a list of 3 puts the
			// item at index 3, sends 3 and returns 3.
			dataBundle.putInt("key_data_position", mData.size()-1);
			EventManager.getInstance().sendEvent(getListAddDataEvent(), dataBundle);

			index = mData.size() - 1;
		}
		return index;
	}

	@Override
	public void coverData(List<BaseData> dataList) {
		if (mData == null) {
			mData = new MyArrayList<>();
			mData.baseURL = "";
		}
		// The contents are replaced in place, with no add or remove event.
		mData.clear();
		mData.addAll(dataList);
		writeCache();
	}

	@Override
	public BaseData get(int position) {
		return getListData(position);
	}

	@Override
	public MyArrayList<BaseData> getData() {
		if (mData == null) {
			mData = new MyArrayList<BaseData>();
			mData.baseURL = "";
		}
		return mData;
	}


	public BaseData findLast(int dataId, String localPath) {
		if (mData == null || mData.size() == 0) {
			return null;
		}

		// An item not in the list returns the first item, without checking that its file exists.
		int dataIndex = findDataIndex(dataId, localPath);
		if (dataIndex == -1) {
			// data item not in the list
			return mData.get(0);
		}

		int expectIndex = dataIndex - 1;
		if (expectIndex < 0) {
			// Stepping back from index 0 wraps to the last index.
			expectIndex = mData.size();
			expectIndex--;
		}

		// Each step back checks the next item's file and skips missing files and unsupported
		// types. For example, with 5 items and the current one at 0, the search goes to 4, then 3,
		// and so on. If nothing else is playable, the walk returns to dataIndex and the current
		// item itself comes back.
		while (true) {
			if (expectIndex == dataIndex) {
				// all the playable items have been traversed
				break;
			} else {
				BaseData item = mData.get(expectIndex);
				boolean isPlayable = false;
				if (item instanceof WallpaperData) {
					WallpaperData itemData = (WallpaperData)item;
					if (FileUtils.fileExists(itemData.localPath) == true) {
						isPlayable = true;
					}
				} else if (item instanceof VideoData) {
					VideoData itemData = (VideoData)item;
					if (FileUtils.fileExists(itemData.path) == true) {
						isPlayable = true;
					}
				} else {
					// not support data
				}

				if (isPlayable == true) {
					break;
				} else {
					expectIndex--;
					if (expectIndex < 0) {
						expectIndex = mData.size();
						expectIndex--;
					}
				}
			}
		}
		return mData.get(expectIndex);
	}

	public BaseData findNext(int dataId, String localPath) {
		if (mData == null || mData.size() == 0) {
			return null;
		}

		int dataIndex = findDataIndex(dataId, localPath);
		if (dataIndex == -1) {
			// data item not in the list
			return mData.get(0);
		}

		// Modulo wraps forward. For example, with 4 items and the current one at 3, the search
		// starts at 0.
		int expectIndex = (dataIndex + 1) % mData.size();
		while (true) {
			// When no other item has an existing file, the current item is returned. A single-item
			// list returns it straight away.
			if (expectIndex == dataIndex) {
				// all the playable items have been traversed
				break;
			} else {
				BaseData item = mData.get(expectIndex);
				boolean isPlayable = false;
				if (item instanceof WallpaperData) {
					WallpaperData itemData = (WallpaperData)item;
					if (FileUtils.fileExists(itemData.localPath) == true) {
						isPlayable = true;
					}
				} else if (item instanceof VideoData) {
					VideoData itemData = (VideoData)item;
					if (FileUtils.fileExists(itemData.path) == true) {
						isPlayable = true;
					}
				} else {
					// not support data
				}

				if (isPlayable == true) {
					break;
				} else {
					expectIndex = (expectIndex + 1) % mData.size();
				}
			}
		}
		return mData.get(expectIndex);
	}

	@Override
	public int indexOf(BaseData baseData) {
		if (mData == null) {
			return -1;
		}

		for (int i = 0; i < mData.size(); i++) {
			// baseData must be non-null, since its own equals is called.
			if (baseData.equals(mData.get(i))) {
				return i;
			}
		}

		return -1;
	}

	@Override
	public void remove(List<Integer> dataIdList) {
		if (ListUtils.isEmpty(dataIdList) || mData == null)
			return;

		// For each id, only the last entry with that id is removed, searching from the end. The
		// cache is written once at the end, even if nothing matched, and no event is sent.
		for (Integer dataId : dataIdList) {
			// remove from the end to the begin
			for (int i = mData.size() - 1; i >= 0; i--) {
				BaseData data = mData.get(i);
				if (data == null)
					continue;
				if (data.getDataid() == dataId) {
					mData.remove(i);
					break;
				}
			}
		}
		writeCache();
	}

	@Override
	public void removeAll() {
		if (mData != null) {
			mData.clear();
		}
		// The cache is written even when mData was null.
		writeCache();
	}

	public void removeData(BaseData item) {
		if (mData == null)
			return;

		if (mData.remove(item)) {
			writeCache();

			// 发送通知
			Bundle dataBundle = new Bundle();
			// The bundle holds the last index after removal (-1 once the list is empty), not the
			// removed item's position.
			dataBundle.putInt("key_data_position", mData.size() - 1);
			EventManager.getInstance().sendEvent(getListRemoveDataEvent(), dataBundle);
		}
	}

	@Override
	public int size() {
		return mData != null ? mData.size() : 0;
	}

	@Override
	public void writeCache() {
		if (mCache != null) {
			mCache.writeCache(mData);
		}
	}

	@Override
	public void addData(List<BaseData> itemList) {
		if (mData == null) {
			mData = new MyArrayList<BaseData>();
			mData.baseURL = "";
		}
		for (BaseData item : itemList) {
			// Each item is checked against the list as it grows, so duplicates within itemList are
			// added only once. There is one write in total and no events.
			if (indexOf(item) < 0) {
				mData.add(item);
			}
		}
		writeCache();
	}

	protected abstract String getListAddDataEvent();

	protected abstract String getListRemoveDataEvent();

}
