// Stand-in for AndroidVideoCache (not served by any registry here): a size-limited file cache for media urls. There is no local proxy: getProxyUrl gives the cached file's uri once a url is fully cached, otherwise the original url while the file is fetched in the background.
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.danikula.videocache.file.FileNameGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpProxyCacheServer {
    private static final String TEMP_SUFFIX = ".download";

    private final File cacheRoot;
    private final FileNameGenerator fileNameGenerator;
    private final long maxCacheSize;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, List<CacheListener>> listeners = new HashMap<>();
    private final Set<String> pending = Collections.synchronizedSet(new HashSet<String>());
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "video-cache");
        thread.setDaemon(true);
        return thread;
    });
    private volatile boolean shutdown;

    private HttpProxyCacheServer(Builder builder) {
        this.cacheRoot = builder.cacheRoot;
        this.fileNameGenerator = builder.fileNameGenerator;
        this.maxCacheSize = builder.maxCacheSize;
        if (!cacheRoot.exists()) {
            cacheRoot.mkdirs();
        }
    }

    /** Same as getProxyUrl(url, true). */
    public String getProxyUrl(String url) {
        return getProxyUrl(url, true);
    }

    /**
     * The cached file's uri when url is fully cached and allowCachedFileUri is true; otherwise
     * url itself, and an http(s) url starts being cached in the background.
     */
    public String getProxyUrl(String url, boolean allowCachedFileUri) {
        if (url == null) {
            return null;
        }
        File file = getCacheFile(url);
        if (file.exists()) {
            file.setLastModified(System.currentTimeMillis());
            if (allowCachedFileUri) {
                return Uri.fromFile(file).toString();
            }
            return url;
        }
        startCaching(url);
        return url;
    }

    public boolean isCached(String url) {
        return url != null && getCacheFile(url).exists();
    }

    public void registerCacheListener(CacheListener cacheListener, String url) {
        if (cacheListener == null || url == null) {
            return;
        }
        synchronized (listeners) {
            List<CacheListener> list = listeners.get(url);
            if (list == null) {
                list = new ArrayList<>();
                listeners.put(url, list);
            }
            if (!list.contains(cacheListener)) {
                list.add(cacheListener);
            }
        }
        File file = getCacheFile(url);
        if (file.exists()) {
            cacheListener.onCacheAvailable(file, url, 100);
        }
    }

    public void unregisterCacheListener(CacheListener cacheListener, String url) {
        synchronized (listeners) {
            List<CacheListener> list = listeners.get(url);
            if (list != null) {
                list.remove(cacheListener);
            }
        }
    }

    public void unregisterCacheListener(CacheListener cacheListener) {
        synchronized (listeners) {
            for (List<CacheListener> list : listeners.values()) {
                list.remove(cacheListener);
            }
        }
    }

    /** Stops background caching (an unfinished file is discarded) and drops all listeners. */
    public void shutdown() {
        shutdown = true;
        executor.shutdownNow();
        synchronized (listeners) {
            listeners.clear();
        }
    }

    private File getCacheFile(String url) {
        return new File(cacheRoot, fileNameGenerator.generate(url));
    }

    private void startCaching(final String url) {
        if (shutdown || !(url.startsWith("http://") || url.startsWith("https://")) || !pending.add(url)) {
            return;
        }
        executor.execute(() -> {
            try {
                download(url);
            } finally {
                pending.remove(url);
            }
        });
    }

    private void download(String url) {
        File target = getCacheFile(url);
        File temp = new File(target.getPath() + TEMP_SUFFIX);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setInstanceFollowRedirects(true);
            if (connection.getResponseCode() / 100 != 2) {
                return;
            }
            long total = connection.getContentLengthLong();
            long done = 0;
            int lastPercent = -1;
            byte[] buffer = new byte[16 * 1024];
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                int read;
                while ((read = in.read(buffer)) != -1) {
                    if (shutdown || Thread.currentThread().isInterrupted()) {
                        throw new IOException("cache server shut down");
                    }
                    out.write(buffer, 0, read);
                    done += read;
                    if (total > 0) {
                        int percent = (int) (done * 100 / total);
                        if (percent != lastPercent && percent < 100) {
                            lastPercent = percent;
                            notifyListeners(temp, url, percent);
                        }
                    }
                }
            }
            if (total > 0 && done != total) {
                throw new IOException("incomplete download " + done + "/" + total);
            }
            if (!temp.renameTo(target)) {
                throw new IOException("can't rename " + temp + " to " + target);
            }
            notifyListeners(target, url, 100);
            trimCache();
        } catch (IOException e) {
            temp.delete();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void notifyListeners(final File file, final String url, final int percents) {
        final List<CacheListener> copy;
        synchronized (listeners) {
            List<CacheListener> list = listeners.get(url);
            if (list == null || list.isEmpty()) {
                return;
            }
            copy = new ArrayList<>(list);
        }
        mainHandler.post(() -> {
            for (CacheListener listener : copy) {
                listener.onCacheAvailable(file, url, percents);
            }
        });
    }

    /** Deletes the least recently used complete files until the cache fits maxCacheSize. */
    private void trimCache() {
        File[] files = cacheRoot.listFiles(f -> f.isFile() && !f.getName().endsWith(TEMP_SUFFIX));
        if (files == null) {
            return;
        }
        long size = 0;
        for (File file : files) {
            size += file.length();
        }
        if (size <= maxCacheSize) {
            return;
        }
        Arrays.sort(files, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
        for (File file : files) {
            if (size <= maxCacheSize) {
                break;
            }
            long length = file.length();
            if (file.delete()) {
                size -= length;
            }
        }
    }

    public static final class Builder {
        private static final long DEFAULT_MAX_SIZE = 512 * 1024 * 1024L;

        private File cacheRoot;
        private FileNameGenerator fileNameGenerator;
        private long maxCacheSize = DEFAULT_MAX_SIZE;

        public Builder(Context context) {
            File base = context.getExternalCacheDir();
            if (base == null) {
                base = context.getCacheDir();
            }
            this.cacheRoot = new File(base, "video-cache");
            // Callers normally give their own generator; this default keeps names unique per url.
            this.fileNameGenerator = url -> Integer.toHexString(url.hashCode()) + "_" + url.length();
        }

        public Builder cacheDirectory(File file) {
            this.cacheRoot = file;
            return this;
        }

        public Builder fileNameGenerator(FileNameGenerator fileNameGenerator) {
            this.fileNameGenerator = fileNameGenerator;
            return this;
        }

        /** Total bytes the cached files may take; older files are deleted beyond it. */
        public Builder maxCacheSize(long maxSize) {
            if (maxSize <= 0) {
                throw new IllegalArgumentException("Max size must be positive number!");
            }
            this.maxCacheSize = maxSize;
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(this);
        }
    }
}
