/*
 * A lazily created singleton wrapper around the video cache proxy library. The cache directory
 * must be set through setDefaultCacheDir before the first call that needs the proxy. If creating
 * the proxy fails, getProxy logs the error and returns null, and every public method then falls
 * back: lookups return false or null, and URLs come back unchanged. getCacheFile uses the same
 * file-name generator as the proxy, so the path it builds matches the file the proxy writes.
 */
package com.soldaren.common;

import com.danikula.videocache.CacheListener;
import com.danikula.videocache.HttpProxyCacheServer;
import com.danikula.videocache.file.FileNameGenerator;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.utils.CacheUtils;
import com.soldaren.common.utils.PermissionUtils;

import java.io.File;

/**
 * 管理文件缓存
 */
public class MediaCacheServer {
  private static final String TAG = "MediaCacheServer";
  private HttpProxyCacheServer proxyServer;
  /**
   * Static and read only when the proxy is first built, so changing it later does not move an
   * existing cache.
   */
  private static String cacheDir;

  private static class InstanceHolder {

    private static final MediaCacheServer instance = new MediaCacheServer();
  }

  private MediaCacheServer(){
  }

  public static MediaCacheServer getInstance() {
    return InstanceHolder.instance;
  }

  public static void setDefaultCacheDir(String dir){
    cacheDir = dir;
  }

  private File getCacheDirectory() {
    if (cacheDir == null) {
      throw new RuntimeException("The cache directory can't null!");
    }

    return new File(cacheDir);
  }

  private FileNameGenerator createFileNameGenerator() {
    return url -> CacheUtils.generateCacheKey(url, false);
  }

  /**
   * Synchronized so that concurrent callers cannot build two proxies. A failed build leaves the
   * field null, and the next call tries again.
   */
  private synchronized HttpProxyCacheServer getProxy() {
    if (proxyServer == null) {
      try {
        proxyServer = createProxy();
      } catch (Exception e) {
        DDLog.e(TAG, "getProxy: " + e.getMessage());
      }
    }
    return proxyServer;
  }

  public static boolean isCached(String url) {
    // Without storage permission the cache is treated as empty, and the proxy is not even created.
    if (!PermissionUtils.hasStoragePermissions()) {
      return false;
    }

    HttpProxyCacheServer proxy = getInstance().getProxy();
    if (proxy != null) {
      return proxy.isCached(url);
    }
    return false;
  }

  public static void shutdown() {
    HttpProxyCacheServer proxy = getInstance().getProxy();
    if (proxy != null) {
      proxy.shutdown();
    }
  }

  public static void registerCacheListener(CacheListener cacheListener, String url) {
    HttpProxyCacheServer proxy = getInstance().getProxy();
    if (proxy != null) {
      proxy.registerCacheListener(cacheListener, url);
    }
  }

  public static void unregisterCacheListener(CacheListener cacheListener, String url) {
    HttpProxyCacheServer proxy = getInstance().getProxy();
    if (proxy != null) {
      proxy.unregisterCacheListener(cacheListener, url);
    }
  }

  public static void unregisterCacheListener(CacheListener cacheListener) {
    HttpProxyCacheServer proxy = getInstance().getProxy();
    if (proxy != null) {
      proxy.unregisterCacheListener(cacheListener);
    }
  }

  public static String getProxyUrl(String url) {
    if (!PermissionUtils.hasStoragePermissions()) {
      return url;
    }

    // Non-HTTP sources, such as local file paths, are returned as they are instead of being routed
    // through the proxy.
    if (!url.startsWith("http")){
      return url;
    }

    HttpProxyCacheServer proxy = getInstance().getProxy();
    return proxy != null ? proxy.getProxyUrl(url) : url;
  }

  /**
   * Unlike the one-argument form, this overload passes every URL to the proxy without checking its
   * scheme.
   */
  public static String getProxyUrl(String url, boolean allowCachedFileUri){
    if (!PermissionUtils.hasStoragePermissions()) {
      return url;
    }

    HttpProxyCacheServer proxy = getInstance().getProxy();
    return proxy != null ? proxy.getProxyUrl(url, allowCachedFileUri) : url;
  }

  /** 通过 url 获取到缓存在本地的文件 */
  public static File getCacheFile(String url) {
    // Returns null when no proxy is available or the URL is not fully cached. Otherwise it
    // rebuilds the cache file's path from the directory and the generated name, without checking
    // that the file exists.
    if(getInstance().getProxy() == null) {
      return null;
    }

    if(!isCached(url)){
      return null;
    }

    try {
      File dir = getInstance().getCacheDirectory();
      String fileName = getInstance().createFileNameGenerator().generate(url);
      return new File(dir, fileName);
    } catch (Exception e) {
      DDLog.e(TAG, "getCacheFile: Error creating cache file");
    }
    return null;
  }


  private HttpProxyCacheServer createProxy() {
    // 256 * 1024 * 1024 = 268,435,456 bytes. getCacheDirectory throws here if no directory was
    // set, and getProxy catches that failure.
    return new HttpProxyCacheServer.Builder(BaseApplication.getContext())
        .maxCacheSize(256 * 1024 * 1024L) // 设置最大缓存空间为 256M
        .cacheDirectory(getCacheDirectory()) // 设置默认文件夹
        .fileNameGenerator(createFileNameGenerator()) // 设置文件名生成规则
        .build();
  }
}
