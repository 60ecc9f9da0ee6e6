/*
 * Process-wide map from a long id to a path, held in a lazily created singleton. insertPath
 * ignores empty paths and never overwrites an id that already has one, getPath hands a path out
 * once by removing it, and contain scans every stored value for an equal path.
 */
package com.soldaren.wallpaper.utils;

import android.text.TextUtils;

import androidx.collection.LongSparseArray;

public class DownloadPathMgr {
	private static final String TAG = "DownloadPathMgr";

	private LongSparseArray<String> paths = new LongSparseArray<>();

	public static DownloadPathMgr getInstance() {
		return DownloadPathMgr.InstanceHolder.INSTANCE;
	}

	private static class InstanceHolder {
		private static DownloadPathMgr INSTANCE = new DownloadPathMgr();
	}

	public boolean contain(String path) {
		if (!TextUtils.isEmpty(path)) {
			for (int i = 0; i < paths.size(); i++) {
				String data = paths.valueAt(i);
				if (!TextUtils.isEmpty(path) && data.equals(path)) {
					return true;
				}
			}
			return false;
		}
		return false;
	}

	public String getPath(long id) {
		String path = paths.get(id);
		if (!TextUtils.isEmpty(path)) {
			paths.remove(id);
		}
		return path;
	}

	public void insertPath(long id, String path) {
		if (TextUtils.isEmpty(path)) {
			return;
		}

		if (!TextUtils.isEmpty(paths.get(id))) {
			return;
		}

		paths.put(id, path);
	}

}
