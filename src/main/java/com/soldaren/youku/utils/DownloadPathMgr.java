/*
 * Keeps a process-wide map from download id to target path, created lazily through the holder
 * class the first time getInstance runs. A path is recorded once per id and read back and removed
 * with popPath. containsPath checks whether any id currently holds that path.
 */
package com.soldaren.youku.utils;

import androidx.collection.LongSparseArray;
import android.text.TextUtils;

/**
 * 下载的目录管理
 *
 */
public class DownloadPathMgr {
    private static final String TAG = "DownloadPathMgr";

    private LongSparseArray<String> pathMap = new LongSparseArray<>();

    private static class DownloadPathHolder {
        private static DownloadPathMgr INSTANCE = new DownloadPathMgr();
    }

    public static DownloadPathMgr getInstance() {
        return DownloadPathHolder.INSTANCE;
    }

    public boolean containsPath(String path) {
        if (!TextUtils.isEmpty(path)) {
            for (int i = 0; i < pathMap.size(); i++) {
                String temp = pathMap.valueAt(i);
                if (!TextUtils.isEmpty(path) && temp.equals(path))
                    return true;
            }
        }
        return false;
    }

    public void savePath(long id, String path) {
        if (TextUtils.isEmpty(path))
            return;
        String p = pathMap.get(id);
        // Keeps the first non-empty path for an id; a later save for the same id is ignored until
        // popPath removes it.
        if (TextUtils.isEmpty(p))
            pathMap.put(id, path);
    }

    public String popPath(long id) {
        String p = pathMap.get(id);
        if (!TextUtils.isEmpty(p))
            pathMap.remove(id);
        return p;
    }

}
