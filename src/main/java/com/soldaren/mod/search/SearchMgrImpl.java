/*
 * Wraps a HotKeyword: init creates it and starts its background load, and getHotKeyWords returns
 * null until that load reports ready.
 */
package com.soldaren.mod.search;

import java.util.ArrayList;

public class SearchMgrImpl implements ISearchMgr {
	private HotKeyword hotKeyword;
	@Override
	public void init() {
		hotKeyword = new HotKeyword();
		hotKeyword.retriveData();
	}

	@Override
	public void release() {
		// do nothing
	}

	@Override
	public boolean isHotWordsReady() {
		// Must be called after init, since hotKeyword is null before it.
		return hotKeyword.isDataReady();
	}

	@Override
	public ArrayList<HotKeywordData> getHotKeyWords() {
		if (isHotWordsReady()) {
			return hotKeyword.getData();
		} else {
			return null;
		}
	}
}
