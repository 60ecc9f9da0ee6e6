package com.soldaren.wallpaper.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.FailReason.FailType;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.ImageDownloader.Scheme;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.data.file.cache.DirManager;
import com.soldaren.wallpaper.data.file.cache.EExternalCacheDir;
import com.soldaren.wallpaper.kernel.App;

import java.io.File;
import java.io.IOException;

public class ImageLoaderUtils {
	private static final String TAG = ImageLoaderUtils.class.getSimpleName();
    /**
     * Each option set is built on first request and then reused by every later caller, so a change
     * made to it affects all of them.
     */
    private static DisplayImageOptions defaultOptions;
    private static DisplayImageOptions listOptions;
    private static DisplayImageOptions listRoundOptions;
    /**
     * Listeners are created on first use and shared by every request that uses them.
     */
    private static SimpleImageLoadingListener	commonListener;
    private static SimpleImageLoadingListener	listListener;

	private static final int THREAD_POOL_SIZE = 3;
	/**
	 * 10 * 1024 * 1024 = 10485760 bytes for the in-memory bitmap cache.
	 */
	private static final int MEMORY_CACHE_SIZE = 10*1024*1024;
    
    private static SimpleImageLoadingListener getListLoadingListener() {
    	if(listListener==null) {
    		listListener = new ListFallbackListener();
    	}
    	return listListener;
    }

    // 显示图片到imageview上
    public static void displayImage(String uri, ImageView imageView) {
        // Uses the default options, which show no placeholder, plus the common fallback listener.
        displayImage(uri, imageView, getOptions(), getCommonImageLoadingListener());
    }

    public static void displayListImage(String uri, ImageView imageView) {
        displayListImage(uri, imageView, getListOptions(), getListLoadingListener());
    }

	// 在磁盘缓存中查找uri对应的文件，不存在时返回null
	public static File findInCache(String uri) {
		// A null uri returns null and never reaches the disk cache.
		if(uri==null) {
			return null;
		}
		File file = null;
		try {
			// The uri is the cache key exactly as given, so a local path has to be passed in the
			// same normalized form the load methods used. Any exception from the loader is printed
			// and ends in null.
			file = ImageLoader.getInstance().getDiskCache().get(uri);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		// The disk cache can hand back a File that is not on disk, so only a file that exists is
		// returned.
		if (FileUtils.fileExists(file)) {
			return file;
		}
		return null;
	}

    public static SimpleImageLoadingListener getCommonImageLoadingListener() {
    	if(commonListener==null) {
    		commonListener = new CommonFallbackListener();
    	}
    	return commonListener;
    }
    
    public static DisplayImageOptions getListOptions() {
        if (listOptions == null) {
            // Shared by list cells: no memory cache, disk cache on, EXIF orientation applied,
            // RGB_565 at 2 bytes per pixel, a loading placeholder, and scaling to fit the target
            // size exactly.
            listOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(false)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .showImageOnLoading(App.mLoadingDrawable)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .build();  
        }
        return listOptions;
    }

    public static DisplayImageOptions getListRoundOptions() {
    	if (listRoundOptions == null) {
    		listRoundOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(false)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.showImageOnLoading(App.mLoadingDrawable)
			.imageScaleType(ImageScaleType.EXACTLY)
			.displayer(new RoundedBitmapDisplayer((int)DensityUtils.dp2px(6)))
			.build();
    	}
    	return listRoundOptions;
    }
    
    public static DisplayImageOptions getOptions() {        
        if (defaultOptions == null) {
            // No placeholder is set, so a view keeps its old content until the new image arrives.
            defaultOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(false)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();  
        }
        return defaultOptions;                                
    }

    // 初始化ImageLoader
    public static void initImageLoader(Context context) {
        // Both disk caches below live under the IMAGE external cache directory given by
        // DirManager.
        File cacheDir = new File(DirManager.getInstance().getExternalCacheDir(EExternalCacheDir.IMAGE));
    	
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
		.threadPoolSize(THREAD_POOL_SIZE)
		.threadPriority(Thread.NORM_PRIORITY -2)
		.memoryCacheSize(MEMORY_CACHE_SIZE)
		.diskCacheFileCount(2000)
		.diskCache(createDiskCache(cacheDir, 2000))
		.denyCacheImageMultipleSizesInMemory()
		.diskCacheFileNameGenerator(new Md5FileNameGenerator())
		.tasksProcessingOrder(QueueProcessingType.LIFO)
		.build();
		
		ImageLoader.getInstance().init(config);
    }

    private static DiskCache createDiskCache(File cacheDir, int maxFileCount) {
    	try {
    		// Its own folder: Glide's DiskLruCache keeps its "journal" in cacheDir (App sets the same dir).
    		return new LruDiskCache(new File(cacheDir, "uil-images"), null, new Md5FileNameGenerator(), 0, maxFileCount);
    	} catch (IOException e) {
    		DDLog.e(TAG, "createDiskCache: " + e.getMessage());
    		// If the LRU cache cannot open, images go straight into cacheDir with no count limit.
    		return new UnlimitedDiskCache(cacheDir);
    	}
    }

	public static boolean isSameTag(String uri, ImageView view) {
    	// True only when the view's uri tag is non-null and equals uri exactly. This is the same
    	// test displayListImage uses to skip a repeat request.
    	if(view.getTag(R.id.wallpaperdd_tag_imageloader_uri)!=null && view.getTag(R.id.wallpaperdd_tag_imageloader_uri).equals(uri)) {
			return true;
		}
    	return false;
		
	}

    /**
	 * 加载线上和本地图片，通过listener返回Bitmap
	 */
    public static void loadImage(String uri, ImageLoadingListener loadingListener) {
		// An empty uri fails at once with a DECODING_ERROR and a null view, and the loader is
		// never called.
		if(StringUtils.isEmpty(uri)) {
			if(loadingListener!=null) {
				loadingListener.onLoadingFailed(uri, null,
						new FailReason(FailType.DECODING_ERROR, new Throwable("uri can not be null")));
			}
			return;
		}
		
		if(Scheme.ofUri(uri) == Scheme.UNKNOWN) {
			uri = Scheme.FILE.wrap(uri);
		}
		
		// File uris are percent-decoded so that, for example, %20 becomes a space before the
		// loader opens the path.
		if(Scheme.ofUri(uri) == Scheme.FILE) {
			uri = Uri.decode(uri);
		}

		// The result arrives only through loadingListener, which may be null.
		ImageLoader.getInstance().loadImage(uri, getOptions(), loadingListener);
    }

	/**
	 * 加载线上和本地图片，并且返回Bitmap
	 */
	public static Bitmap loadImageSync(String uri) {
		// Returns null for an empty uri. Otherwise it blocks the calling thread until the bitmap
		// is decoded.
		if(StringUtils.isEmpty(uri)) {
			return null;
		}
		if(Scheme.ofUri(uri) == Scheme.UNKNOWN) {
			uri = Scheme.FILE.wrap(uri);
		}

		if(Scheme.ofUri(uri) == Scheme.FILE) {
			uri = Uri.decode(uri);
		}

		return ImageLoader.getInstance().loadImageSync(uri, getOptions());
	}

	public static void displayImage(String uri, ImageView imageView, ImageLoadingListener loadingListener) {
		displayImage(uri, imageView, getOptions(), loadingListener);
	}

	public static void displayListImage(String uri, ImageView imageView, ImageLoadingListener loadingListener) {
		displayListImage(uri, imageView, getListOptions(), loadingListener);
	}

    // 显示图片到imageview上
    public static void displayImage(String uri, ImageView imageView, DisplayImageOptions options) {
        displayImage(uri, imageView, options, getCommonImageLoadingListener());
    }

    public static void displayListImage(String uri, ImageView imageView, DisplayImageOptions options) {
        displayListImage(uri, imageView, options, getListLoadingListener());
    }


	/**
	 * Returns without doing anything for a null view or an empty uri. Other uris go through the
	 * same scheme normalization as loadImage.
	 */
	public static void displayImage(String uri, ImageView imageView, DisplayImageOptions options, ImageLoadingListener loadingListener) {
			DDLog.d(TAG, "displayImage: uri = " + uri);

    	if(imageView==null) {
    		return;
    	}

		if (StringUtils.isEmpty(uri)) {
			return;
		}

		if(Scheme.ofUri(uri) == Scheme.UNKNOWN) {
			uri = Scheme.FILE.wrap(uri);
		}
		
		if(Scheme.ofUri(uri) == Scheme.FILE) {
			uri = Uri.decode(uri);
		}
		ImageLoader.getInstance().displayImage(uri, imageView, options, loadingListener);
	}

    public static void displayListImage(String uri, ImageView imageView, DisplayImageOptions options, ImageLoadingListener loadingListener) {
			DDLog.d(TAG, "displayListImage: uri = " + uri);

    	if(imageView==null) {
    		return;
    	}
    	
    	// The raw uri, before normalization, is compared with the view's tag. A second call with
    	// the same uri does nothing, even if the first load failed.
    	if(imageView.getTag(R.id.wallpaperdd_tag_imageloader_uri)!=null && imageView.getTag(R.id.wallpaperdd_tag_imageloader_uri).equals(uri)) {
    		return;
    	}
    	
		// The tag is set before the empty-uri check, so an empty uri is also recorded and a later
		// identical call is skipped.
		imageView.setTag(R.id.wallpaperdd_tag_imageloader_uri, uri);
		
		if (options.shouldShowImageOnLoading()) {
			// The placeholder goes in right away so a recycled view does not keep showing the
			// previous item's image.
			imageView.setImageDrawable(options.getImageOnLoading(CommonUtils.getAppContext().getResources()));
		}
		
		if (StringUtils.isEmpty(uri)) {
			return;
		}

		if(Scheme.ofUri(uri) == Scheme.UNKNOWN) {
			uri = Scheme.FILE.wrap(uri);
		}
		
		if(Scheme.ofUri(uri) == Scheme.FILE) {
			uri = Uri.decode(uri);
		}
		// Normalization happens after tagging, so the tag holds the caller's original string.
		ImageLoader.getInstance().displayImage(uri, imageView, options, loadingListener);
	}

    public static void loadImage(String uri, ImageSize targetImageSize, ImageLoadingListener loadingListener) {
		if(StringUtils.isEmpty(uri)) {
			if(loadingListener!=null) {
				loadingListener.onLoadingFailed(uri, null,
						new FailReason(FailType.DECODING_ERROR, new Throwable("uri can not be null")));
			}
			return;
		}
		
		if(Scheme.ofUri(uri) == Scheme.UNKNOWN) {
			uri = Scheme.FILE.wrap(uri);
		}
		
		if(Scheme.ofUri(uri) == Scheme.FILE) {
			uri = Uri.decode(uri);
		}

		// targetImageSize bounds the decoded bitmap. The empty-uri and scheme handling match the
		// other loadImage.
		ImageLoader.getInstance().loadImage(uri,targetImageSize, getOptions(), loadingListener);
    }
    
	/**
	 * Retries a failed http(s) load once from the alternate host. Failures with other schemes are
	 * ignored.
	 */
	static class ListFallbackListener extends SimpleImageLoadingListener {
		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			if((Scheme.ofUri(imageUri)==Scheme.HTTP || Scheme.ofUri(imageUri)==Scheme.HTTPS) ) {
				// The alternate base url comes from the "second_base_url" config parameter, and
				// the constant below is used when that is absent.
				String fallbackBaseUrl = StatisticsHelper.getConfigParams(CommonUtils.getAppContext(), "second_base_url");
				
				if(fallbackBaseUrl==null) {
					fallbackBaseUrl = "http://images.example";
				}
				
				try {
					Uri uri = Uri.parse(imageUri);
					if(uri!=null) {
						ImageLoader.getInstance().displayImage(fallbackBaseUrl+uri.getPath(), (ImageView)view, getOptions());
					}
				} catch (Exception e) {
					DDLog.e(TAG, "onLoadingFailed: "+e.getMessage());
				}
			}
		}
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		}
	}
		
	/**
	 * Behaves the same as ListFallbackListener and is the default for the non-list display calls.
	 */
	static class CommonFallbackListener extends SimpleImageLoadingListener {
		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			if((Scheme.ofUri(imageUri)==Scheme.HTTP || Scheme.ofUri(imageUri)==Scheme.HTTPS) ) {
				String fallbackBaseUrl = StatisticsHelper.getConfigParams(CommonUtils.getAppContext(), "second_base_url");
				
				if(fallbackBaseUrl==null) {
					fallbackBaseUrl = "http://images.example";
				}
				
				try {
					Uri uri = Uri.parse(imageUri);
					if(uri!=null) {
						ImageLoader.getInstance().displayImage(fallbackBaseUrl+uri.getPath(), (ImageView)view, getOptions());
					}
				} catch (Exception e) {
					DDLog.e(TAG, "onLoadingFailed: "+e.getMessage());
				}
			}
		}
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		}
	}
}
