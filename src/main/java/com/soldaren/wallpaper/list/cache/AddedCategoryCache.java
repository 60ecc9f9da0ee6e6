package com.soldaren.wallpaper.list.cache;

import com.soldaren.common.duoduolist.MelnodexCache;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.common.utils.GsonUtils;
import com.soldaren.common.utils.IOUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.wallpaper.data.file.cache.DirManager;
import com.soldaren.wallpaper.data.file.cache.EStorageDir;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 已添加到分类中的资源id集合，保存在存储目录 added_category/ 下，以json数组的形式保存
 */
public class AddedCategoryCache extends MelnodexCache<Set<Integer>> {
    private static final String TAG = "AddedCategoryCache";

    public AddedCategoryCache(String cacheKey) {
        super(DirManager.getInstance().getStorageDir(EStorageDir.ADDED_CATEGORY), cacheKey);
    }

    @Override
    protected Set<Integer> onReadCache() {
        File file = new File(mCachePath + mCacheKey);
        if (!file.exists()) {
            return null;
        }
        try {
            String content = IOUtils.convertStreamToString(new FileInputStream(file));
            if (StringUtils.isEmpty(content)) {
                return null;
            }
            List<Integer> ids = GsonUtils.jsonToList(content, Integer.class);
            return ids == null ? null : new HashSet<>(ids);
        } catch (Exception e) {
            DDLog.e(TAG, "onReadCache: " + e.getMessage());
            return null;
        }
    }

    @Override
    protected boolean onWriteCache(Set<Integer> ids) {
        if (ids == null) {
            return false;
        }
        try {
            return FileUtils.writeString2SDCardFile(mCachePath + mCacheKey, GsonUtils.toJsonString(ids));
        } catch (Exception e) {
            DDLog.e(TAG, "onWriteCache: " + e.getMessage());
            return false;
        }
    }
}
