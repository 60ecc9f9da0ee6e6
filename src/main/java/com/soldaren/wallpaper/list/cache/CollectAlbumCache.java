package com.soldaren.wallpaper.list.cache;

/**
 * 收藏的专辑列表缓存，与收藏的图片、视频使用相同的xml格式保存
 */
public class CollectAlbumCache extends CollectMediaCache {
    public CollectAlbumCache(String cacheKey) {
        super(cacheKey);
    }
}
