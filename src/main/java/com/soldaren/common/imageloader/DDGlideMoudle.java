/*
 * Configures Glide for the whole app. applyOptions reads static fields of GlideImageLoader, so
 * they must be set before Glide first builds its instance: a non-zero placeholder installs default
 * request options, and a non-null directory installs a disk cache. The memory cache and bitmap
 * pool are always sized at 1.2 times Glide's computed defaults. registerComponents sends GlideUrl
 * network loads through an OkHttp client that carries an interceptor.
 */
package com.soldaren.common.imageloader;

import android.content.Context;
import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.RequestOptions;
import com.soldaren.common.okhttp.OkHttpUrlLoader;

import java.io.InputStream;

import okhttp3.OkHttpClient;

/**
 * 文件描述：全局的 Glide 模块实现类，配置默认请求选项、磁盘/内存缓存及网络加载方式
 * <p>
 */
public class DDGlideMoudle extends AppGlideModule {

    /**
     * 100 * 1024 * 1024 = 104,857,600 bytes, used as the disk cache size limit.
     */
    public static final int IMAGE_DISK_CACHE_MAX_SIZE = 100 * 1024 * 1024;

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        RequestOptions options = new RequestOptions();
        // Every default below, including skipping the memory cache and RGB_565 decoding, is
        // installed only when GlideImageLoader.placeholder is non-zero. Otherwise Glide's built-in request
        // defaults stay.
        if(GlideImageLoader.placeholder != 0){
            //默认图
            options.placeholder(GlideImageLoader.placeholder)
                    //埋底的图标
                    .fallback(GlideImageLoader.placeholder)
                    //错误的占位符
                    .error(GlideImageLoader.placeholder)
                    //禁止内存缓存
                    .skipMemoryCache(true)
                    //设置格式
                    .format(DecodeFormat.PREFER_RGB_565)
                    .dontAnimate();
            // Registered only inside the branch, so the options object stays unused when no
            // placeholder is set.
            builder.setDefaultRequestOptions(options);
        }


        // Without GlideImageLoader.imageCacheDir, Glide keeps its own default disk cache location and size.
        if(GlideImageLoader.imageCacheDir != null){
            builder.setDiskCache(new DiskLruCacheFactory(GlideImageLoader.imageCacheDir, DDGlideMoudle.IMAGE_DISK_CACHE_MAX_SIZE));
        }

        // 内存缓存和图片池在默认大小基础上放大1.2倍
        MemorySizeCalculator calculator = new MemorySizeCalculator.Builder(context).build();
        // Kept as double so the 1.2 factor is applied before truncation. For example, a
        // 40,000,000-byte default becomes 48,000,000.
        double defaultMemoryCacheSize = calculator.getMemoryCacheSize();
        double defaultBitmapPoolSize = calculator.getBitmapPoolSize();

        builder.setMemoryCache(new LruResourceCache((int)(1.2 * defaultMemoryCacheSize)));
        builder.setBitmapPool(new LruBitmapPool((int)(1.2 * defaultBitmapPoolSize)));
    }

    @Override
    public boolean isManifestParsingEnabled() {
        // Glide does not scan the AndroidManifest for module declarations.
        return false;
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {

        /**
         * 全局替换 Glide 加载网络图片的网络请求方式
         * 不用默认的HttpUrlConnection,用OkHttp的好处是方便扩展,例如添加拦截器
         */
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(new OkHttpProgressInterceptor());
        // replace drops the loaders Glide had registered for GlideUrl to InputStream, so every
        // such load uses this client.
        registry.replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(builder.build()));
    }
}
