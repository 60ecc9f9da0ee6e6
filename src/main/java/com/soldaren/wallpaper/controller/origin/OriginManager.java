/*
 * Decides which link to hand back for a wallpaper or video item and keeps the in-memory state
 * behind that choice. The decision uses whether the item is an original, a server switch for
 * reward-ad unlocking, the set of ids unlocked by watching an ad, and the logged-in user's
 * ownership of the item. Original links fetched from the server are cached by data id with a
 * 30-minute expiry and served from that cache until it runs out. A separate map of watermarked
 * urls is used to delete their cached image files on a background thread. A single instance,
 * created lazily through the holder class, owns all of this state.
 */
package com.soldaren.wallpaper.controller.origin;

import android.util.SparseArray;

import com.soldaren.common.AppExecutors;
import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.HttpCallback;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.kernel.ServerConfig;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.utils.ConvertUtils;
import com.soldaren.wallpaper.utils.ImageLoaderUtils;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * 类名称：OriginManager
 * 功能描述：原创管理
 */
public class OriginManager {
    private static final String TAG = "OriginManager";

    /**
     * originUrls and expireTimes are keyed by the same data id and are written together on a
     * network success; a cached link is used only when both are present and still valid.
     */
    private SparseArray<String> originUrls = new SparseArray<>();
    private SparseArray<Long> expireTimes = new SparseArray<>();

    // 已观看广告解锁的数据id集合
    private Set<Integer> unlockedIds = new HashSet<>();

    // 带水印的url集合
    private SparseArray<String> watermarkUrls = new SparseArray<>();

    public static OriginManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The JVM initializes the holder class on the first getInstance call, which creates the single
     * instance lazily and once.
     */
    private static class SingletonHolder {
        private static final OriginManager INSTANCE = new OriginManager();
    }

    private OriginManager() {

    }

    public void checkOriginalUrl(BaseData baseData, boolean showLoading, final IAction action) {
        if (baseData == null) {
            return;
        }
        final int dataId = baseData.getDataid();
        boolean isOriginalOrigin = false;
        String thumb_url = "";
        // An item that is neither a video nor a wallpaper keeps these defaults: not original, an
        // empty url and suid 0.
        int suid = 0;
        if (baseData instanceof VideoData){
            isOriginalOrigin = ((VideoData)baseData).original;
            thumb_url = ((VideoData)baseData).url;
            suid = ((VideoData) baseData).suid;
        } else if (baseData instanceof WallpaperData) {
            isOriginalOrigin = ((WallpaperData)baseData).original;
            thumb_url = ((WallpaperData)baseData).url;
            suid = ((WallpaperData) baseData).suid;
        }
        // 判断是否是原创，非原创直接跳过
        if (!isOriginalOrigin && action != null) {
            // The caller receives an empty link for an item that is not original.
            action.work(dataId, "");
            return;
        }
        // The config value is parsed as an int with 1 as the fallback, and only exactly 1 counts
        // as enabled.
        boolean isAdLimitEnable = ConvertUtils.convertToInt(
                ServerConfig.getInstance().getConfig("origin_unlock_reward_ad_enable"),
                1) == 1;
        if (!isAdLimitEnable) {
            // With the switch off, an item the viewer neither unlocked nor uploaded gets its
            // ordinary url. An unlocked item, or one whose suid matches the logged-in user id,
            // goes on to the original-link lookup.
            if (!isUnLocked(dataId)) {
                // 未观看广告解锁
                if (suid != WallpaperLoginUtils.getInstance().getUserId()) {
                    // 非用户原创
                    if (action != null) {
                        action.work(dataId, thumb_url);
                    }
                    return;
                }
            }
        }
        // 缓存的过期时间
        Long expiredTime = expireTimes.get(dataId);
        // SparseArray.get returns null for an unknown id, which isEmpty below treats like a
        // missing link.
        String originUrl = getOriginUrl(dataId);
        // 缓存未过期时直接使用缓存的原创链接
        if (expiredTime != null && System.currentTimeMillis() < expiredTime
                && !StringUtils.isEmpty(originUrl) && action != null) {
            DDLog.d(TAG, "cache -> originUrl : " + originUrl + " expiredTime : " + (expiredTime - System.currentTimeMillis()) / 1000);
            UmengEvent.logOriginUrlRequest("cache");
            action.work(baseData.getDataid(), originUrl);
        } else {
            UmengEvent.logOriginUrlRequest("net");

            AppDepend.Ins.provideDataManager().getOriginalUrl(dataId).enqueue(new HttpCallback<String>() {
                @Override
                public void onSuccess(ApiResponse<String> response) {
                    if (null != response) {
                        String originUrlNet = response.getData();
                        if (!StringUtils.isEmpty(originUrlNet)) {
                            if (expireTimes != null && action != null) {
                                DDLog.d(TAG, "net -> id : " + dataId + " originUrl : " + originUrlNet);
                                OriginManager.this.putOriginUrl(dataId, originUrlNet);
                                // The expiry is now plus 1000 * 30 * 60 = 1,800,000 ms, that is 30
                                // minutes; after that the next call fetches the link again.
                                expireTimes.put(dataId, System.currentTimeMillis() + 1000 * 30 * 60);
                                action.work(dataId, originUrlNet);
                            }
                        }
                    }
                }

                @Override
                public void onFail(String message, int status) {
                    // The failure toast is shown only when the caller did not ask for a loading
                    // indicator.
                    if (!showLoading) {
                        ToastUtils.showShort("原创链接请求失败");
                    }
                }
            });
        }
    }

    /**
     * The deletion runs on the disk IO thread and holds the same lock as putWaterMarkUrl. Each url's
     * file is looked up in the ImageLoaderUtils cache first, then in the Glide cache.
     */
    public synchronized void clearWaterMarkUrl() {
        if (null != watermarkUrls && watermarkUrls.size() > 0) {
            AppExecutors.getInstance().diskIO().execute(new Runnable() {
                @Override
                public void run() {
                    synchronized (OriginManager.this) {
                        int clearSize = 0;
                        for (int i = 0; i < watermarkUrls.size(); i++) {
                            String url = watermarkUrls.valueAt(i);
                            File cacheFile = ImageLoaderUtils.findInCache(url);
                            if (cacheFile == null) {
                                cacheFile = GlideImageLoader.findInCache(url);
                            }
                            if (FileUtils.fileExists(cacheFile)) {
                                FileUtils.deleteFile(cacheFile);
                                clearSize += 1;
                            }
                        }
                        // The map is emptied even for urls whose file was not found in either
                        // cache, so they are not looked up again.
                        watermarkUrls.clear();
                        DDLog.d(TAG, "成功清除水印缓存 clearSize ==> " + clearSize);
                    }
                }
            });
        }
    }

    /**
     * Clears only the unlocked ids; cached original links and their expiry times stay.
     */
    public void deleteAll() {
        if (unlockedIds != null) {
            unlockedIds.clear();
        }
    }

    public String getOriginUrl(int id) {
        if (originUrls != null) {
            return originUrls.get(id);
        }
        return "";
    }

    public int getUnlockSize() {
        // Counts unlock ids since creation or the last deleteAll.
        return unlockedIds != null ? unlockedIds.size() :0;
    }

    public boolean isUnLocked(int id) {
        if (unlockedIds != null) {
            return unlockedIds.contains(id);
        }
        return false;
    }

    public void putOriginUrl(int id, String url) {
        if (originUrls != null) {
            originUrls.put(id, url);
        }
    }

    public void putUnlockSet(int id) {
        if (unlockedIds != null) {
            unlockedIds.add(id);
        }
    }

    public synchronized void putWaterMarkUrl(int dataID, String url) {
        if (watermarkUrls != null) {
            watermarkUrls.put(dataID, url);
        }
    }

    public interface IAction{
        void work(int id, String originUrl);
    }
}
