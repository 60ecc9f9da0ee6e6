/*
 * Shows a list of wallpapers, videos and ads as a horizontally swipeable pager that keeps only
 * three page slots (left, center, right), each an ImageView plus a FrameLayout for ads, with one
 * shared video view over the center. A drag scrolls the whole group, and a Scroller then animates
 * to the next page, the previous page or back. When the animation lands on a neighbour,
 * computeScroll rotates the four parallel slot arrays, loads the newly exposed neighbour and calls
 * layoutPages, which puts the slots back around scroll x 0. Image loads record each slot's width
 * when scaled to screen height; onSliderMove pans the center image inside that width, and the
 * bitmap export methods crop at that pan. setListId, setCurrentPosition and setListener must come
 * before setAdapter, which builds the slots and loads the first three pages.
 */
package com.soldaren.wallpaper.ui.detail.old;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import androidx.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Scroller;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.ui.adapter.AdapterData;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.common.utils.ScreenUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.kernel.App;
import com.soldaren.wallpaper.kernel.Constant;
import com.soldaren.wallpaper.kernel.PicSize;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.list.UserImageList;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.manager.OriginManager;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.ui.detail.view.DispatchContainerLayout;
import com.soldaren.wallpaper.ui.detail.view.IHorizontalSliderListener;
import com.soldaren.wallpaper.ui.detail.view.videoplayer.DVideoView;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ImageLoaderUtils;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 旧版详情页的图片左右滚动控件。
 */
@Deprecated
public class MyImageSlider extends ViewGroup implements IHorizontalSliderListener, DispatchContainerLayout.IEventDispatcher {
    private static final String TAG = "MyImageSlider";

    private static final int MAX_CACHE_COUNT = 8;

    /**
     * Set by getWallpaperBmp and the getOneKeySetBitmap methods. It is false when the returned
     * bitmap is the very one shown on the center page, so the caller must not recycle it.
     */
    public boolean recycleWallpaperBmp = true;

    /**
     * Only getListSize, getListData, isAdPos, showAd and destory are called from the slider shown
     * here. Positions passed in are list indexes and are already range-checked by loadPage.
     */
    public abstract static class SliderAdapter<T> {
        protected Activity mActivity;
        protected AdapterData<T> mData;
        protected int mLayoutId;

        /**
         * Delegates with a layout id of 0.
         */
        public SliderAdapter(Activity activity, @NonNull AdapterData<T> data) {
            this(activity, data, 0);
        }

        public SliderAdapter(Activity activity, @NonNull AdapterData<T> data, int layoutId) {
            mActivity = activity;
            mData = data;
            mLayoutId = layoutId;
        }

        public T getListData(int pos) {
            return mData.getListData(pos);
        }

        public int getListSize() {
            return mData.getListSize();
        }

        protected abstract void onPageSelect(ViewHolder holder, T data, int pos);

        protected void onPagePreload(ViewHolder holder, T data, int pos) {
        }

        public abstract void loadImage(int pos, ImageView imageView);

        /**
         * 判断pos位置的数据是不是广告
         */
        public boolean isAdPos(int pos) {
            // With this default no position is an ad, so loadPage always takes the image or video
            // path.
            return false;
        }

        /**
         * 显示在pos位置的广告
         */
        public void showAd(int pos, ViewGroup parent) {

        }

        /**
         * setAdapter calls this on the previous adapter before it replaces it.
         */
        public void destory() {
        }
    }

    /**
     * onScroll receives the current scroll x. onImageChange fires after a page rotation.
     * setLoadingStatus is only reported for the center slot. onClickCurrentImage fires when a
     * release ends within 10 px of its start.
     */
    public interface OnImageSlider {
        void onPrepared();
        void onVideoPlay();
        boolean canPlay();
        void onImageChange(int pos); // 切换到另一张图片时调用。参数是当前图片的 pos
        void onScroll(int offset);
        void onScrollFinish();
        void setLoadingStatus(int dataId, Constant.WALLPAPER_LOAD_STATUS status);
        void onClickCurrentImage();
    }

    private Context context;
    /**
     * Passed to the video view inside setAdapter, so it only takes effect if set before that call.
     */
    private int listId;

    /**
     * setAdapter loads currentPosition - 1, currentPosition and currentPosition + 1 into slots 0,
     * 1 and 2; each completed flip moves it by exactly one.
     */
    private int currentPosition = 0; //当前显示的图片在 list 中的位置
    private SliderAdapter<? extends BaseData> adapter;
    private OnImageSlider listener;
    /**
     * A release must pass a sixth of the screen width to flip a page; on a 1080 px wide screen
     * that is 180 px of scroll.
     */
    private int swipeThreshold;

    /**
     * Index 0 is always the page left of the current one, 1 the current one and 2 the right one.
     * layoutPages places slot i at x (i-1) * screen width, and the four slot arrays are rotated
     * together so an index keeps this meaning after each flip.
     */
    private FrameLayout[] pageLayouts = new FrameLayout[3]; // 左,中,右 3个 FrameLayout
    private ImageView[] pageViews = new ImageView[3];
    /**
     * Width of each slot's image once scaled to the real screen height. It is the screen width for
     * videos and failed loads, which makes the pan offset in onSliderMove 0.
     */
    private int[] pageWidths = new int[3];
    /**
     * Base matrix captured when a full image finishes loading; onSliderMove translates a copy of
     * it, so the base never accumulates pans.
     */
    private Matrix[] pageMatrices = new Matrix[3];
    
    /**
     * Scroll x the running animation heads for: +screen width for a forward flip, -screen width
     * for a backward one, 0 otherwise. layoutPages resets it to 0.
     */
    private int scrollPos = 0;
    private Scroller scroller;
    
    /**
     * Set between onSliderPushDown and onSliderPushUp; while true onLayout does nothing, and a
     * finished snap-back animation clears it and lays out.
     */
    private boolean pushing = false;
    
    private float touchSlop;
    /**
     * Raw coordinates of the last ACTION_DOWN seen by onInterceptTouchEvent. The touch listener
     * keeps its own separate downX.
     */
    private float downX;
    private float downY;
    private boolean destroyed = false;
    /**
     * Maps an ImageView's hashCode to the data id last loaded into it, so the asynchronous
     * original-url callback in loadPage can drop results for a slot that has since moved to
     * another item.
     */
    private Map<Integer, Integer> viewDataIds = new HashMap<>();

	private boolean touchEnabled = true;
	/**
	 * True from a handled ACTION_DOWN to its ACTION_UP; while true onLayout does nothing.
	 */
	private boolean dragging = false;
	/**
	 * Created in setAdapter and null before it; the flip handling in computeScroll dereferences it
	 * whenever a listener is set.
	 */
	private DVideoView videoView;

    /**
     * When false the touch listener returns false for every event, so drags no longer move the
     * pages.
     */
    public void enableTouchEvent(boolean enable) {
        touchEnabled = enable;
    }

    public MyImageSlider(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyImageSlider(Context context) {
        this(context, null, 0);
    }

    public MyImageSlider(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // Taken from the screen width, not this view's width, like every other page size in the
        // class.
        swipeThreshold = ScreenUtils.getScreenWidth() / 6;
        scroller = new Scroller(this.context, new AccelerateDecelerateInterpolator());
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The same listener is also invoked directly by onInterceptTouchEvent with a synthesized
        // down event.
        setOnTouchListener(touchListener);
    }

    /**
     * Runs once per frame while the Scroller is active. It scrolls to the animated x, reports it
     * through onScroll, and when the animation is finished uses scrollPos to tell a forward flip,
     * a backward flip and a snap-back apart.
     */
    @Override
    public void computeScroll() {
        DDLog.d(TAG, "computeScroll begin! thread id = " + Thread.currentThread().getId());
        if (scroller != null && scroller.computeScrollOffset()) {
            int x = scroller.getCurrX();
            scrollTo(x, 0);
            if (listener != null) {
                listener.onScroll(x);
            }
            
            if (scroller.isFinished()) {
                DDLog.d(TAG, "scroll animation finished! mScrollPos = " + scrollPos);
                // scrollPos equals +screen width only after ACTION_UP started a forward flip, and
                // that flip was only started when a next item exists.
                if (scrollPos == ScreenUtils.getScreenWidth() && currentPosition < adapter.getListSize() - 1) {
                    // The new center starts unpanned, so the crop offset used by the export
                    // methods goes back to 0.
                    offset = 0;
                    // 向左滑了一张图片，应该更换当前显示图片，然后将mScrollPos置为0，然后重新layout
                    // 要更换bitmap，就是将index0->1，index1->2，index2->0
                    ImageView view0 = pageViews[0], view1 = pageViews[1], view2 = pageViews[2];
                    FrameLayout layout0 = pageLayouts[0], layout1 = pageLayouts[1], layout2 = pageLayouts[2];
                    int width0 = pageWidths[0], width1 = pageWidths[1], width2 = pageWidths[2];
                    Matrix matrix0 = pageMatrices[0], matrix1 = pageMatrices[1], matrix2 = pageMatrices[2];

                    // The old left slot leaves the screen and is reused as the new right slot; the
                    // old right slot becomes the center.
                    pageViews[0] = view1;
                    pageViews[1] = view2;
                    pageViews[2] = view0;

                    pageLayouts[0] = layout1;
                    pageLayouts[1] = layout2;
                    pageLayouts[2] = layout0;

                    pageWidths[0] = width1;
                    pageWidths[1] = width2;
                    pageWidths[2] = width0;

                    pageMatrices[0] = matrix1;
                    pageMatrices[1] = matrix2;
                    pageMatrices[2] = matrix0;

                    // 更新bitmap后，matrix应该跟着一起变化
					pageViews[0].setImageMatrix(pageMatrices[0]);

                    // Example: with 5 items and currentPosition 2, the position becomes 3 and the
                    // right slot loads item 4. From 3 to 4 there is no item 5, so the right slot
                    // shows the background colour and its ad layout is hidden.
                    if (currentPosition < adapter.getListSize() - 1) {
                        currentPosition++;

                        // 向左滑动，意味着显示右边一张，因此0,1两张图不用变，仅仅更换 bitmap2 即可
                        if (currentPosition + 1 < adapter.getListSize()) {
                            loadPage(currentPosition + 1, pageViews[2], pageLayouts[2]);
                        } else {
                            // 右侧已经没有图了，将这张 bitmap 设置背景色
                            pageViews[2].setImageResource(R.color.wallpaperdd_background);
                            pageViews[2].setVisibility(VISIBLE);
                            pageLayouts[2].setVisibility(GONE);
                        }

                        // 这里还要设置左侧图片
                        if(currentPosition - 1 >= 0) {
                        	// The new left slot is the old center, and reloading it runs loadPage
                        	// again: the thumbnail comes back with CENTER_CROP before the full
                        	// image is loaded and matrix-scaled again.
                        	loadPage(currentPosition - 1, pageViews[0], pageLayouts[0]);
                        } else {
                            pageViews[0].setImageResource(R.color.wallpaperdd_background);
                            pageViews[0].setVisibility(VISIBLE);
                            pageLayouts[0].setVisibility(GONE);
                        }

                        // The video view is only switched when a listener is set. A non-ad video
                        // at the new center is loaded and shown; anything else stops and hides the
                        // video.
                        if (listener != null) {
                            listener.onImageChange(currentPosition);
                            if (!adapter.isAdPos(currentPosition) &&
                                    adapter.getListData(currentPosition) instanceof VideoData) {
                                videoView.loadVideo((VideoData) adapter.getListData(currentPosition));
                                videoView.setVisibility(VISIBLE);
                            } else {
                                videoView.stop();
                                videoView.setVisibility(GONE);
                            }
                        }
                    }
                    // layoutPages moves the rotated slots back to x -W, 0 and W and scrolls to 0,
                    // so the new center fills the screen without a visible jump.
                    layoutPages();
                } else if (scrollPos == -ScreenUtils.getScreenWidth() && currentPosition > 0) {
                    offset = 0;
                    // 向右滑了一张图片，应该更换当前显示图片，然后将mScrollPos置为0，然后重新layout
                    // 要更换bitmap，就是将index2->1，index1->0，index0->2
                    ImageView view0 = pageViews[0], view1 = pageViews[1], view2 = pageViews[2];
                    FrameLayout layout0 = pageLayouts[0], layout1 = pageLayouts[1], layout2 = pageLayouts[2];
                    int width0 = pageWidths[0], width1 = pageWidths[1], width2 = pageWidths[2];
                    Matrix matrix0 = pageMatrices[0], matrix1 = pageMatrices[1], matrix2 = pageMatrices[2];

                    // The old right slot leaves the screen and is reused as the new left slot; the
                    // old left slot becomes the center.
                    pageViews[0] = view2;
                    pageViews[1] = view0;
                    pageViews[2] = view1;

                    pageLayouts[0] = layout2;
                    pageLayouts[1] = layout0;
                    pageLayouts[2] = layout1;

                    pageWidths[0] = width2;
                    pageWidths[1] = width0;
                    pageWidths[2] = width1;

                    pageMatrices[0] = matrix2;
                    pageMatrices[1] = matrix0;
                    pageMatrices[2] = matrix1;
                    
                    // 更新bitmap后，matrix应该跟着一起变化
					pageViews[2].setImageMatrix(pageMatrices[2]);

                    // Example: going back from position 3 to 2 reloads the right slot with item 3
                    // and the left slot with item 1. At position 0 the left slot shows the
                    // background colour.
                    if (currentPosition >= 1) {
                        currentPosition--;
                        
                        // 向右滑动，将当前第3张显示的换成之前的第2张
                        if (currentPosition + 1 < adapter.getListSize()) {
                            loadPage(currentPosition + 1, pageViews[2], pageLayouts[2]);
                        } else {
                            pageViews[2].setImageResource(R.color.wallpaperdd_background);
                            pageViews[2].setVisibility(VISIBLE);
                            pageLayouts[2].setVisibility(GONE);
                        }

                        if (currentPosition - 1 >= 0) {
                            loadPage(currentPosition - 1, pageViews[0], pageLayouts[0]);
                        } else {
                        	pageViews[0].setImageResource(R.color.wallpaperdd_background);
                        	pageViews[0].setVisibility(VISIBLE);
                        	pageLayouts[0].setVisibility(GONE);
                        }

                        if (listener != null) {
                            listener.onImageChange(currentPosition);
                            if (!adapter.isAdPos(currentPosition) &&
                                    adapter.getListData(currentPosition) instanceof VideoData) {
                                videoView.loadVideo((VideoData) adapter.getListData(currentPosition));
                                videoView.setVisibility(VISIBLE);
                            } else {
                                videoView.stop();
                                videoView.setVisibility(GONE);
                            }
                        }
                    }
                    layoutPages();
                } else if (pushing) {
                    pushing = false;
                    layoutPages();
                }
            }

            // Requests the next frame so computeScroll keeps running until computeScrollOffset
            // returns false.
            postInvalidate();
        }
        DDLog.d(TAG, "computeScroll end!");
    }

    /**
     * Bound to one data item per load. It writes the "loading", "finished" or "failed" tag that
     * layoutPages reads back, reports status only when the view is the current center slot, and
     * records the slot's scaled width. The loader's view argument is replaced by fallbackView when
     * it is null.
     */
    private class SliderImageLoadingListener extends SimpleImageLoadingListener {
        private BaseData data;
        private View fallbackView;

        public SliderImageLoadingListener(BaseData data) {
            this.data = data;
        }

        public SliderImageLoadingListener(BaseData data, View view) {
            this.data = data;
            this.fallbackView = view;
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            if (view == null) {
                view = fallbackView;
                if (view == null) return;
            }

            // layoutPages compares this tag to report status after a flip, since a load may finish
            // while its slot is off-center.
            view.setTag("loading"); // 标明在load图片
            // 当前页需要同步加载状态
            if (view == pageViews[1] && listener != null) {
                listener.setLoadingStatus(data.getDataid(), Constant.WALLPAPER_LOAD_STATUS.LOADING);
            }
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (view == null) {
                view = fallbackView;
                if (view == null) return;
            }

            // For video items the thumbnail bitmap is removed from whichever slot received it;
            // only the status and tag are kept.
            if (data instanceof VideoData) {
                view.setTag("finished");
                if (view == pageViews[1] && listener != null) {
                    listener.setLoadingStatus(data.getDataid(), Constant.WALLPAPER_LOAD_STATUS.LOAD_FINISHED);
                }
                // 视频页不显示加载出来的图片
                if (view == pageViews[0]) {
                    pageViews[0].setImageBitmap(null);
                } else if (view == pageViews[1]) {
                    pageViews[1].setImageBitmap(null);
                } else if (view == pageViews[2]) {
                    pageViews[2].setImageBitmap(null);
                }
                return;
            }

            // Any non-video data reaching here is cast to WallpaperData, so only wallpaper and
            // video items may be loaded through this listener.
            WallpaperData wallpaperData = (WallpaperData)data;
            DDLog.d(TAG, "onLoadingComplete thread id = " + Thread.currentThread().getId());
            DDLog.d(TAG, "onLoadingComplete image width = " + loadedImage.getWidth() + ", height = " + loadedImage.getHeight());

            // 如果大图下载完成的时候，原图不存在，则拷贝一份。原图是为了设置壁纸和编辑壁纸有高清图可以使用。
            File originImage = null;
            String localPath = wallpaperData.localPath;
            if(localPath != null && localPath.length() > 0) {
                originImage = new File(wallpaperData.localPath);
            }

            UserImageList list = (UserImageList) WallpaperListManager.getInstance().getWallpaperList(999999999);
            // 只有该图片在用户的 Local 列表里面，才对其进行缓存
            if ((originImage == null || !originImage.exists()) && list.isInList(wallpaperData.getDataid()) &&
                    !wallpaperData.original) {  // 如果该壁纸已经是原图了，则就不需要拷贝了，localPath 的文件就是原图
                // 根据 url，从缓存中拷贝原图数据
                originImage = ImageLoaderUtils.findInCache(wallpaperData.url);
                if (originImage == null && FileUtils.fileExists(wallpaperData.url)) {
                    originImage = new File(wallpaperData.url);
                }
                if (originImage != null && originImage.exists()) {
                    // The destination path is derived from the url; localPath in the list is
                    // updated only if the copy succeeded.
                    localPath = CommonUtils.getImageFilePath(wallpaperData.url);
                    boolean copyResult = FileUtils.fileCopy(originImage, new File(localPath));
                    if(copyResult)
                        list.updateLocalPath(wallpaperData.getDataid(), localPath);  // 拷贝成功则更新 localPath 字段
                }
            }

            view.setTag("finished");
            if (view == pageViews[1] && listener != null) {
                listener.setLoadingStatus(wallpaperData.getDataid(), Constant.WALLPAPER_LOAD_STATUS.LOAD_FINISHED);
            }
            
            // 记录图片缩放到屏幕高度后的宽度，并改用 matrix 显示
            if (view == pageViews[0]) {
                DDLog.d(TAG, "view 0. loadedImage width = " + loadedImage.getWidth() + ", loadedImage height = " + loadedImage.getHeight());
                // Example: a 1600x1200 bitmap on a 2340 px real screen height gives 1600 * 2340 /
                // 1200 = 3120 px. The multiplication happens before the integer division.
                pageWidths[0] = loadedImage.getWidth() * ScreenUtils.getScreenRealHeight()/loadedImage.getHeight();
                pageViews[0].setScaleType(ImageView.ScaleType.MATRIX);
                // The slot's base matrix is copied from the view's current image matrix before it
                // is applied under the MATRIX scale type.
                pageMatrices[0].set(((ImageView)view).getImageMatrix());
                pageViews[0].setImageMatrix(pageMatrices[0]);
            } else if (view == pageViews[1]) {
                DDLog.d(TAG, "view 1. loadedImage width = " + loadedImage.getWidth() + ", loadedImage height = " + loadedImage.getHeight());
                pageWidths[1] = loadedImage.getWidth() * ScreenUtils.getScreenRealHeight()/loadedImage.getHeight();
                pageViews[1].setScaleType(ImageView.ScaleType.MATRIX);
                pageMatrices[1].set(((ImageView)view).getImageMatrix());
                pageViews[1].setImageMatrix(pageMatrices[1]);
            } else if (view == pageViews[2]) {
                DDLog.d(TAG, "view 2. loadedImage width = " + loadedImage.getWidth() + ", loadedImage height = " + loadedImage.getHeight());
                pageWidths[2] = loadedImage.getWidth() * ScreenUtils.getScreenRealHeight()/loadedImage.getHeight();
                pageViews[2].setScaleType(ImageView.ScaleType.MATRIX);
                pageMatrices[2].set(((ImageView)view).getImageMatrix());
                pageViews[2].setImageMatrix(pageMatrices[2]);
            }
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            if (view == null) {
                view = fallbackView;
                if (view == null) return;
            }

            DDLog.d(TAG, "onLoadingFailed: default url failed!");
            // 从服务器下载的图片，如果没有显示出来，则换一个地址重新下载
            String defaultUrl = imageUri;

            if (defaultUrl != null && defaultUrl.startsWith("http://")) {
                String defaultSecondUrl;
                // An I/O error on a URL containing "orgwork" that differs from the item's url is
                // retried with that url. Every other failure keeps the path and swaps the scheme
                // and host for a backup base.
                if (FailReason.FailType.IO_ERROR == failReason.getType() && defaultUrl.contains("orgwork")
                        && !defaultUrl.equals(((WallpaperData)data).url)) {
                    // 原图下载失败，且现在没有使用 wallpaperData.url，则使用该地址再试一下
                    defaultSecondUrl = ((WallpaperData)data).url;
                } else {
                    // 从配置信息中获取备用域名，读取不到配置时使用默认域名
                    String defaultBaseUrl = StatisticsHelper.getConfigParams(context, "second_base_url");
                    if (defaultBaseUrl == null) {
                        defaultBaseUrl = "http://cdn-backup.example";
                    }
                    Uri uri = null;
                    try {
                        uri = Uri.parse(defaultUrl);
                    } catch (Exception e) {
                        uri = null;
                    }
                    if (uri != null) {
                        defaultSecondUrl = defaultBaseUrl + uri.getPath();
                    } else {
                        defaultSecondUrl = "";
                    }
                }

                if (!StringUtils.isEmpty(defaultSecondUrl)) {
                    DDLog.d(TAG, "onLoadingFailed: begin to get backup url: " + defaultSecondUrl);
                    ImageView imageView = (ImageView) view;
                    // A successful retry goes through the outer onLoadingComplete, so it gets the
                    // same caching, tagging and width handling as a first-try success.
                    ImageLoaderUtils.displayImage(defaultSecondUrl, imageView, new SimpleImageLoadingListener(){
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap bm) {
                            SliderImageLoadingListener.this.onLoadingComplete(imageUri, view, bm);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason reason) {
                            view.setTag("failed");
                            if (view == pageViews[1] && listener != null) {
                                listener.setLoadingStatus(data.getDataid(), Constant.WALLPAPER_LOAD_STATUS.LOAD_FAILED);
                            }
                            if (view == pageViews[0]) {
                                pageWidths[0] = ScreenUtils.getScreenWidth();
                            } else if (view == pageViews[1]) {
                                pageWidths[1] = ScreenUtils.getScreenWidth();
                            } else if (view == pageViews[2]) {
                                pageWidths[2] = ScreenUtils.getScreenWidth();
                            }
                        }
                    });
                    return;
                }
            }

            // Reached for non-http URLs or when no backup URL could be built. Setting the width to
            // the screen width makes onSliderMove's pan range 0.
            view.setTag("failed");
            if (view == pageViews[1] && listener != null) {
                listener.setLoadingStatus(data.getDataid(), Constant.WALLPAPER_LOAD_STATUS.LOAD_FAILED);
            }
            if (view == pageViews[0]) {
                pageWidths[0] = ScreenUtils.getScreenWidth();
            } else if (view == pageViews[1]) {
                pageWidths[1] = ScreenUtils.getScreenWidth();
            } else if (view == pageViews[2]) {
                pageWidths[2] = ScreenUtils.getScreenWidth();
            }
        }

        /**
         * Recycles the old bitmap first. A null new bitmap leaves the slot with its previous
         * drawable; otherwise the bitmap goes to whichever slot the view currently is.
         */
        private void setBitmapToView(Bitmap oldBitmap, View view, Bitmap bitmap) {
            if (oldBitmap != null) {
                oldBitmap.recycle();
            }

            if (bitmap == null) {
                return;
            }

            if (view == pageViews[0]) {
                pageViews[0].setImageBitmap(bitmap);
            } else if (view == pageViews[1]) {
                pageViews[1].setImageBitmap(bitmap);
            } else if (view == pageViews[2]) {
                pageViews[2].setImageBitmap(bitmap);
            }
        }
    }

    /**
     * scrolledX is the scroll distance gathered since ACTION_DOWN: positive moves toward the next
     * page, negative toward the previous one. Its downX shadows the class field and holds the raw
     * x of the last handled event.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
    	
        private int scrolledX;
        private int downX;
        @Override
        public boolean onTouch(View v, MotionEvent event) {
        	if (!touchEnabled) return false;
        	
        	// While an animation runs, every event is consumed without effect, so a new drag
        	// cannot start mid-flip.
        	if (!scroller.isFinished()) {
        		return true;
        	}
        	
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if(scroller.isFinished()) {
                    downX = (int) event.getRawX();
                    scrolledX = 0;
                    dragging = true;
                    DDLog.d(TAG, "event ACTION_DOWN! thread id = " + Thread.currentThread().getId() + ", width = " + getWidth() + ", height = " + getHeight());
                }
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                if (!scroller.isFinished()) {
                    return true;
                }

                if (!dragging) {
                    return true;
                }

                dragging = false;

                DDLog.d(TAG, "event ACTION_UP! scrollx = " + scrolledX +
                        ", threshold = " + swipeThreshold + ", mScrollPos = " + scrollPos);
                // Example on a 1080 px screen: scrolledX 300 passes the 180 threshold, so the
                // scroll runs from 300 by 780 to 1080 over 300 ms. scrollPos becomes 1080, which
                // computeScroll reads as a forward flip.
                if (scrolledX > swipeThreshold && currentPosition<adapter.getListSize() - 1) { // show right image
                    DDLog.d(TAG, "scroll left to next image");
                    int left = scrolledX;
                    // scrollPos is 0 between flips, so the animation starts exactly where the drag
                    // left the content.
                    scroller.startScroll(scrollPos + left, 0, ScreenUtils.getScreenWidth() - left, 0,
                            300);
                    scrollPos += ScreenUtils.getScreenWidth();
                } else if (scrolledX < -swipeThreshold && currentPosition > 0) {
                    DDLog.d(TAG, "scroll right to previous image");
                    int left = scrolledX;
                    scroller.startScroll(scrollPos + left, 0, -ScreenUtils.getScreenWidth() - left, 0,
                            300);
                    scrollPos -= ScreenUtils.getScreenWidth();
                } else {
                    DDLog.d(TAG, "scroll back to current image");
                    int left = scrolledX;

                    // Passing the threshold at either end of the list falls into the snap-back
                    // branch with a toast and an event log instead of a flip.
                    if (currentPosition == 0 && scrolledX < -swipeThreshold) {
                        // 已经是第一张图片了。给出提示
                        ToastUtils.showShort(getResources().getString(R.string.wallpaperdd_toast_first_pic));
                        UmengEvent.logImageSliderToastFirstPic();
                    }  else if (currentPosition == adapter.getListSize()-1 && scrolledX > swipeThreshold) {
                        // 已经是最后一张图片了。给出提示
                        ToastUtils.showShort(getResources().getString(R.string.wallpaperdd_toast_last_pic));
                        UmengEvent.logImageSliderToastFinalPic();
                    }

                    // Judged on the net distance only, so a drag that comes back to within 10 px
                    // also counts as a tap; the snap-back still runs.
                    if (scrolledX <= 10 && scrolledX >= -10) {
                        if (listener != null) {
                            listener.onClickCurrentImage();
                        }
                    }
                    scroller.startScroll(scrollPos + left, 0, 0 - left, 0,
                            300);
                }
                // Starts the frame loop that drives computeScroll.
                invalidate();
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                if (!scroller.isFinished()) {
                    return true;
                }

                if (!dragging) {
                    return true;
                }

                DDLog.d(TAG, "event ACTION_MOVE");
                int x = (int) event.getRawX();
                if (x != downX) {
                    // Finger motion is doubled and reversed: moving the finger 50 px left gives x
                    // - downX = -50 and adds 100 to scrolledX. The result is clamped to one screen
                    // width either way.
                    scrolledX -= (x - downX) * 2;
                    
                    if (scrolledX > ScreenUtils.getScreenWidth()) {
                    	scrolledX = ScreenUtils.getScreenWidth();
					} else if (scrolledX < ScreenUtils.getScreenWidth() * (-1)) {
						scrolledX = ScreenUtils.getScreenWidth() * (-1);
					}
                    
                    // downX follows the finger so each move only adds the delta since the previous
                    // event.
                    downX = x;
                    scrollTo(scrollPos + scrolledX, 0);
                    if (listener != null) {
                        listener.onScroll(scrollPos + scrolledX);
                    }
                }
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_SCROLL) {
                DDLog.d(TAG, "event ACTION_SCROLL");
                return true;
            }
            // Actions not handled above return false and leave dragging as it was.
            return false;
        }
    };
    /**
     * Horizontal pan of the center image in pixels, from onSliderMove and reset to 0 on each flip.
     * getWallpaperBmp and getOneKeySetBitmap1/2 crop at this offset.
     */
    private int offset = 0;

    /**
     * Leaves children the gesture until a move is more horizontal than vertical and longer than
     * touchSlop, e.g. dx 20, dy 5 with a slop of 8. It then feeds the touch listener an
     * ACTION_DOWN copy moved to the recorded down point and intercepts, so later events reach this
     * view's own touch handling.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction() & MotionEvent.ACTION_MASK;
        if (action == MotionEvent.ACTION_DOWN) {
            downX = ev.getRawX();
            downY = ev.getRawY();
        } else if (action == MotionEvent.ACTION_MOVE) {
            float dx = ev.getRawX() - downX;
            float dy = ev.getRawY() - downY;

            if (Math.abs(dx) > Math.abs(dy) && Math.abs(dx) > touchSlop) {  // 是横向滑动
                MotionEvent motionEvent = MotionEvent.obtain(ev);
                motionEvent.setAction(MotionEvent.ACTION_DOWN);
                motionEvent.setLocation(downX, downY);
                if (touchListener != null) {
                    touchListener.onTouch(MyImageSlider.this, motionEvent);
                }
                // The copy from MotionEvent.obtain must be recycled once the listener has consumed
                // it.
                motionEvent.recycle();
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Lets a DispatchContainerLayout forward events into this view's normal dispatch path,
     * interception included.
     */
    @Override
    public boolean onDispatch(MotionEvent event) {
        return dispatchTouchEvent(event);
    }

    /**
     * layoutPages resets the scroll to 0, so running it during a push, an animation or a drag
     * would snap the pages out from under the gesture.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (pushing) return;
        if (!scroller.isFinished()) return;
        if (dragging) return;

        layoutPages();
    }

    /**
     * Takes the size it is given and measures every child at exactly that size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        final int childWidthSpec = MeasureSpec.makeMeasureSpec(width,  MeasureSpec.EXACTLY);
        final int childHeightSpec = MeasureSpec.makeMeasureSpec(height,  MeasureSpec.EXACTLY);
        measureChildren(childWidthSpec, childHeightSpec);
    }

    private void loadPage(int position, ImageView pageView, ViewGroup pageLayout) {
    	loadPage(position, pageView, pageLayout, true);
    }

    /**
     * Fills one slot with an item. Ads go to the slot's FrameLayout. Otherwise a thumbnail is
     * shown first if initThumb is set, then the full image is requested, which for wallpapers may
     * be a local file, an unlocked original or the normal url. Out-of-range positions return
     * without touching the slot, so callers clear end slots themselves.
     */
    private void loadPage(int position, ImageView pageView, ViewGroup pageLayout, boolean initThumb) {
        DDLog.d(TAG, "position = " + position);
        if (position < 0 || position >= adapter.getListSize()) {
            return;
        }

        if (adapter.isAdPos(position)) {
            pageView.setVisibility(GONE);
            pageLayout.setVisibility(VISIBLE);
            adapter.showAd(position, pageLayout);
            return;
        } else {
            pageView.setVisibility(VISIBLE);
            pageLayout.setVisibility(GONE);
        }

        BaseData curData = adapter.getListData(position);
        // Recorded before any asynchronous work so a late callback can check whether this view
        // still shows the same item.
        viewDataIds.put(pageView.hashCode(), curData.getDataid());
        // The thumbnail is looked up in the image loader cache, then the Glide cache, then as a
        // local file path; App.mLoadingDrawable is shown if none is found. Data that is neither
        // wallpaper nor video stops here without a full load.
        if (initThumb) {
            String imageUrl = null;
            if (curData instanceof WallpaperData) {
                WallpaperData wallpaperData = (WallpaperData) curData;
                imageUrl = wallpaperData.thumblink;
                pageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else if (curData instanceof VideoData) {
                VideoData videoData = (VideoData) curData;
                imageUrl = videoData.thumb_url;
                pageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                return;
            }
            File cachedFile = ImageLoaderUtils.findInCache(imageUrl);
            // UIL 缓存中没有时，再查 Glide 的缓存
            if (cachedFile == null) {
                cachedFile = GlideImageLoader.findInCache(imageUrl);
            }
            if (cachedFile != null) {
                DDLog.d(TAG, "cache thumb path: " + cachedFile.getAbsolutePath());
            }
            if(cachedFile == null && FileUtils.fileExists(imageUrl)) {
                // 该文件可能是已下载到本地的用户壁纸
                cachedFile = new File(imageUrl);
            }
            Drawable thumbDrawable = null;
            if (cachedFile != null) {
                // Decodes the file on the calling thread and yields null if it cannot be decoded,
                // which falls back to the loading drawable.
                thumbDrawable = Drawable.createFromPath(cachedFile.getAbsolutePath());
            }
            pageView.setImageDrawable(thumbDrawable != null ? thumbDrawable : App.mLoadingDrawable);
        }

        if (curData instanceof WallpaperData) {
            WallpaperData wallpaperData = (WallpaperData) curData;
            String imageUrl = wallpaperData.url;
            // dataid 小于 0 的是用户本地的图片，本地文件存在时优先从本地加载
            if(curData.getDataid() < 0) {
                String originImagePath = wallpaperData.localPath;
                String fileUrl;
                if(FileUtils.fileExists(originImagePath)) {
                    fileUrl = "file://" + originImagePath;
                }
                else {
                    fileUrl = imageUrl;
                }
                ImageLoaderUtils.displayImage(fileUrl, pageView, new SliderImageLoadingListener(curData));
            }
            else {
                // 如果是原图壁纸，则检查一下本地的 localPath 是否存在，如果存在则从本地加载。本地没有才给下载
                if (wallpaperData.original &&
                        (OriginManager.getInstance().isUnLocked(curData.getDataid()) || (wallpaperData.suid > 0 && wallpaperData.suid == WallpaperLoginUtils.getInstance().getUserId()))) {
                    String localUrl = wallpaperData.localPath;
                    if (FileUtils.fileExists(localUrl)) {
                        ImageLoaderUtils.displayImage("file://" + localUrl, pageView, new SliderImageLoadingListener(curData));
                    } else {
                        // The original url arrives asynchronously. It is displayed only if the
                        // slider is not destroyed and the slot's recorded data id still matches,
                        // so a fast swipe does not put the wrong image in a reused slot.
                        OriginManager.getInstance().checkOriginalUrl(curData, true, (dataId, originalUrl) -> {
                            Integer curDataId = viewDataIds.get(pageView.hashCode());
                            //有些用户快速滑动，以至于获取原图url还没返回就翻页了，此时有些页面就要取消掉这个下载动作。
                            if (!destroyed && curDataId != null && curDataId == dataId) {
                                ImageLoaderUtils.displayImage(originalUrl, pageView, new SliderImageLoadingListener(curData));
                            }

                        });
                    }
                    // Returning here keeps the normal url from being loaded over the original.
                    return;
                }
                ImageLoaderUtils.displayImage(imageUrl, pageView, new SliderImageLoadingListener(curData));
            }
        } else if (curData instanceof VideoData) {
            VideoData videoData = (VideoData) curData;
            // No listener is passed, so status, tag and width are set right away instead of on
            // load completion.
            ImageLoaderUtils.displayImage(videoData.thumb_url, pageView);

            pageView.setTag("finished");
            if (pageView == pageViews[1] && listener != null) {
                listener.setLoadingStatus(curData.getDataid(), Constant.WALLPAPER_LOAD_STATUS.LOAD_FINISHED);
            }

            // 计算缩略图的宽度
            if (pageView == pageViews[0]) {
                pageWidths[0] = ScreenUtils.getScreenWidth();
            } else if (pageView == pageViews[1]) {
                pageWidths[1] = ScreenUtils.getScreenWidth();
            } else if (pageView == pageViews[2]) {
                pageWidths[2] = ScreenUtils.getScreenWidth();
            }

            // The video view only follows the center slot; neighbours only show their thumbnails.
            if (pageView == pageViews[1]) {
                // 仅仅Load当前图片
                videoView.loadVideo(videoData);
            }
        }
    }

    /**
     * Returns the next non-null entry after curBitmap, wrapping around; if curBitmap is not found
     * the search starts after index 0. Example: [a, b, null] with b gives index 2, then wraps to
     * a. At least one entry must be non-null for the loop to end.
     */
    private Bitmap nextBitmap(Bitmap[] bitmaps, Bitmap curBitmap) {
        int index = 0;
        int size = bitmaps.length;
        for (int i=0; i<size; i++) {
            if (curBitmap == bitmaps[i]) {
                index = i;
                break;
            }
        }

        index++;
        index = index % size;
        while(bitmaps[index] == null) {
            index++;
            index = index % size;
        }

        return bitmaps[index];
    }

    /**
     * Mirror of nextBitmap searching backwards. Example: [null, b, c] with b steps to index 0,
     * then wraps to c.
     */
    private Bitmap previousBitmap(Bitmap[] bitmaps, Bitmap curBitmap) {
        int index = 0;
        int size = bitmaps.length;
        for (int i=0; i<size; i++) {
            if (curBitmap == bitmaps[i]) {
                index = i;
                break;
            }
        }

        index--;
        if (index < 0) {
            index = size - 1;
        }
        while(bitmaps[index] == null) {
            index--;
            if (index < 0) {
                index = size - 1;
            }
        }

        return bitmaps[index];
    }

    /**
     * Recycles the old bitmap before showing the new one in the center slot; a null new bitmap
     * still recycles the old one.
     */
    private void setPageBitmap(Bitmap oldBitmap, Bitmap newBitmap) {
        if (oldBitmap != null) {
            oldBitmap.recycle();
        }
        if (newBitmap == null) {
            return;
        }
        if (pageViews[1] != null) {
            pageViews[1].setImageBitmap(newBitmap);
        }
    }

    /**
     * Maps the slider position within its bounds to a pan between -(w-W)/2 and +(w-W)/2. Example:
     * w 3120, W 1080, bounds 0 to 1000: position 0 gives -1020, 500 gives 0, 1000 gives 1020. The
     * image is translated by -offset, so a positive offset shows its right part.
     */
    @Override
    public void onSliderMove(int curPos, int leftBound, int rightBound) {
        int leftOffset = -(pageWidths[1]-ScreenUtils.getScreenWidth())/2;
        offset = (int)((float)(pageWidths[1]-ScreenUtils.getScreenWidth()) * curPos / (rightBound-leftBound)) + leftOffset;
        if (offset < leftOffset) {
            offset = leftOffset;
        } else if (offset > -leftOffset) {
            offset = -leftOffset;
        }

        // A fresh matrix is built from the base each time, so pans do not add up across calls.
        Matrix matrix = new Matrix();
        matrix.set(pageMatrices[1]);
        matrix.postTranslate(-offset, 0);
        pageViews[1].setImageMatrix(matrix);
    }
    
    @Override
    public void onSliderPushDown() {
    	pushing = true;
    }
    
    @Override
    public void onSliderPushUp() {
    	pushing = false;
    }

    /**
     * Places slot i at x (i-1) * screen width, puts the video view over the center only for a
     * video item, scrolls to 0, calls onScrollFinish and reports the center's loading status from
     * its tag. Without an adapter nothing happens.
     */
    private void layoutPages() {
        if (adapter == null) return;

        for (int i=0; i<pageViews.length; i++) {
            pageLayouts[i].layout((i-1) * ScreenUtils.getScreenWidth(),
                    0,
                    i * ScreenUtils.getScreenWidth(),
                    ScreenUtils.getScreenRealHeight());
            pageViews[i].layout((i-1) * ScreenUtils.getScreenWidth(),
                    0,
                    i * ScreenUtils.getScreenWidth(),
                    ScreenUtils.getScreenRealHeight());
        }
        if (adapter.getListData(currentPosition) instanceof VideoData) {
            videoView.layout(0, 0, ScreenUtils.getScreenWidth() + 0, ScreenUtils.getScreenRealHeight() + 0);
        }
        scrollTo(0, 0);
        if (listener != null) {
            listener.onScrollFinish();
        }
        // The tags compared below are all set from string literals in this class, and literals are
        // interned, so the reference comparisons match them; a null tag means loading has not
        // started and is reported as LOADING.
        String imageFinish = (String)pageViews[1].getTag();
        if (currentPosition >= 0 && currentPosition < adapter.getListSize() &&
                adapter.getListData(currentPosition) != null) {
            if (imageFinish == "loading") {
                if (listener != null) {
                    listener.setLoadingStatus(adapter.getListData(currentPosition).getDataid(), Constant.WALLPAPER_LOAD_STATUS.LOADING);
                }
            } else if (imageFinish == "failed") {
                if (listener != null) {
                    listener.setLoadingStatus(adapter.getListData(currentPosition).getDataid(), Constant.WALLPAPER_LOAD_STATUS.LOAD_FAILED);
                }
            } else if (imageFinish == "finished") {
                if (listener != null) {
                    listener.setLoadingStatus(adapter.getListData(currentPosition).getDataid(), Constant.WALLPAPER_LOAD_STATUS.LOAD_FINISHED);
                }
            } else {    // imageFinish == null 说明图片还没开始下载
                if (listener != null) {
                    listener.setLoadingStatus(adapter.getListData(currentPosition).getDataid(), Constant.WALLPAPER_LOAD_STATUS.LOADING);
                }
            }
        }
        // Clears the flip marker so the next computeScroll finish is not read as another flip.
        scrollPos = 0;
    }

    /**
     * Builds a wallpaper bitmap from the center slot in one of three ways: a scaled copy, or a
     * square crop of it, for the brand checked below; the whole image scaled to screen height for
     * wide local images; or a screen-sized snapshot of the center view for everything else.
     * Exceptions during bitmap creation return null.
     */
    public Bitmap getWallpaperBmp(boolean isLocal) {
        // 从当前显示的图片生成用于设置壁纸的 bitmap
        recycleWallpaperBmp = true; //这个代表截取的壁纸是否应该被 recycle，因为很多时候截取的是原始原始壁纸，而它本身是无法 recycle 的，否则就会报 bitmap already recycled

        // Example: a 3120 px scaled width with a 2340 px real height is wider than both, so a 2340
        // px square is cut. With offset 0, left = 1560 - 1170 = 390; left is then clamped to the
        // range 0 to 780 so the square stays inside the image.
        if ("samsung".equalsIgnoreCase(Build.BRAND)) {
            Bitmap bmp = ((BitmapDrawable)(pageViews[1].getDrawable())).getBitmap();
            try {
                Bitmap bitmap = Bitmap.createScaledBitmap(bmp, pageWidths[1], ScreenUtils.getScreenRealHeight(), true);
                if (pageWidths[1] > ScreenUtils.getScreenWidth() && pageWidths[1] > ScreenUtils.getScreenRealHeight()) {
                    // 当缩放后的宽度大于屏幕的高度时，按当前偏移截取一块正方形
                    int left = offset + (pageWidths[1])/2 - (ScreenUtils.getScreenRealHeight())/2;
                    if (left < 0) {
                        left = 0;
                    }
                    if (left + ScreenUtils.getScreenRealHeight() > pageWidths[1]) {
                        left = pageWidths[1] - ScreenUtils.getScreenRealHeight();
                    }
                    Bitmap clipped = Bitmap.createBitmap(bitmap, left, 0, ScreenUtils.getScreenRealHeight(), ScreenUtils.getScreenRealHeight());
                    if (bitmap != bmp) {
                        bitmap.recycle();
                    }
                    return clipped;
                }
                // createScaledBitmap can hand back its source when the size already matches, and
                // that bitmap is the one on screen.
                if (bitmap == bmp) {
                    recycleWallpaperBmp = false;
                }
                return bitmap;
            } catch (Exception e) {
                return null;
            }
        } else {
            if (isLocal && pageWidths[1] > ScreenUtils.getScreenWidth()) {
                // 当缩放后的宽度大于屏幕的宽度时，返回缩放到屏幕高度的整张图片
                Bitmap bmp = ((BitmapDrawable)(pageViews[1].getDrawable())).getBitmap();
                if (bmp == null) {
                    return null;
                }
                Bitmap bitmap = null;
                try {
                    bitmap = Bitmap.createScaledBitmap(bmp, pageWidths[1], ScreenUtils.getScreenRealHeight(), true);
                } catch (Exception e) {
                    return null;
                }

                if (bitmap == bmp) {
                    recycleWallpaperBmp = false;
                }
                return bitmap;
            } else {
                try {

                    // Drawing the view captures the image exactly as shown, pan included, in
                    // RGB_565.
                    Bitmap bitmap = Bitmap.createBitmap(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenRealHeight(), Bitmap.Config.RGB_565);
                    Canvas canvas = new Canvas(bitmap);
                    pageViews[1].draw(canvas);
                    return bitmap;
                } catch (Exception e) {
                    return null;
                }

            }
        }
    }

    /**
     * Only stores the index; nothing is reloaded, so it must be called before setAdapter to choose
     * the pages that are loaded.
     */
    public void setCurrentPosition(int pos) {
        currentPosition = pos;
    }

    // 重新加载当前页（如解锁原图后），已显示的缩略图保留
    public void reloadCurrentPage() {
        if (adapter != null && pageViews[1] != null) {
            loadPage(currentPosition, pageViews[1], pageLayouts[1], false);
        }
    }

    /**
     * Returns the shown bitmap itself when it already matches the target size. If the target is
     * relatively wider than the image, the image is scaled to the target height and tiled with one
     * copy centered. Otherwise it is stretched to the exact target size without keeping its aspect
     * ratio.
     */
    public Bitmap getOneKeySetBitmap(int wallpaperWidth, int wallpaperHeight) {
        // 根据当前图片的宽高比，缩放或平铺成壁纸大小的bitmap
        recycleWallpaperBmp = true; //这个代表截取的壁纸是否应该被 recycle，因为很多时候截取的是原始原始壁纸，而它本身是无法 recycle 的，否则就会报 bitmap already recycled
        Bitmap loadedImage = ((BitmapDrawable)(pageViews[1].getDrawable())).getBitmap();

        if (wallpaperWidth == loadedImage.getWidth() && wallpaperHeight == loadedImage.getHeight()) {
            recycleWallpaperBmp = false;
            return loadedImage;
        }

        if (wallpaperWidth > loadedImage.getWidth()*wallpaperHeight/loadedImage.getHeight()) { //判断图片宽高比例
            if (loadedImage.getHeight() * wallpaperWidth > loadedImage.getWidth() * wallpaperHeight) {
                Bitmap targetBitmap;

                try {
                    int curWidth = loadedImage.getWidth() * wallpaperHeight / loadedImage.getHeight();
                    Bitmap shownImage = loadedImage;
                    loadedImage = Bitmap.createScaledBitmap(loadedImage, curWidth, wallpaperHeight, true);

                    // Example: target 2160x1920 and a 1080x1920 image give curWidth 1080, count
                    // (1080 - 540) / 1080 = 0 and leftover 540. count becomes 1 and right 540, so
                    // the image's right 540 px go at 0, the full image at 540 and its left 540 px
                    // at 1620.
                    int count = (wallpaperWidth / 2 - curWidth / 2) / curWidth;
                    int leftover = wallpaperWidth / 2 - curWidth / 2 - count * curWidth;

                    count = count * 2 + 1;
                    int left = leftover;
                    int right = wallpaperWidth - leftover - count * curWidth;
                    Bitmap leftBitmap=null, rightBitmap=null;
                    if (leftover > 0) {
                        leftBitmap = Bitmap.createBitmap(loadedImage, curWidth - left, 0, left, wallpaperHeight);
                    }
                    if (right > 0) {
                        rightBitmap = Bitmap.createBitmap(loadedImage, 0, 0, right, wallpaperHeight);
                    }
                    targetBitmap = Bitmap.createBitmap(wallpaperWidth, wallpaperHeight, Bitmap.Config.RGB_565);
                    Canvas canvas = new Canvas(targetBitmap);
                    if (left > 0) {
                        canvas.drawBitmap(leftBitmap, 0, 0, null);
                    }

                    // 中间用完整的图片平铺
                    for (int i = 0; i < count; i++) {
                        canvas.drawBitmap(loadedImage, i * curWidth + left, 0, null);
                    }
                    if (right > 0) {
                        canvas.drawBitmap(rightBitmap, left + count * curWidth, 0, null);
                    }

                    // 将 bitmap 进行 recycle，避免重复占用资源
                    if (loadedImage != shownImage) {
                        loadedImage.recycle();
                    }
                    if (leftBitmap != null) {
                        leftBitmap.recycle();
                    }
                    if (rightBitmap != null) {
                        rightBitmap.recycle();
                    }

                    return targetBitmap;
                } catch (Exception e) {
                    return null;
                }
            } else {
                // Reached when integer rounding in the outer test differs from this
                // cross-multiplied test; no bitmap is produced.
                return null;
            }
        } else {
            try {
                Bitmap bitmap = Bitmap.createScaledBitmap(loadedImage, wallpaperWidth, wallpaperHeight, true);

                if (bitmap == loadedImage) {
                    recycleWallpaperBmp = false;
                }

                return bitmap;
            } catch (Exception e) {
                return null;
            }


        }
    }



    /**
     * Cuts the scaled center image into the visible window and the parts left and right of it, at
     * the current pan. The window is centered in the wallpaper, and the rest is filled by cycling
     * through the pieces outward, so the wallpaper continues the image as seen. Narrow images are
     * returned scaled, without tiling.
     */
    public Bitmap getOneKeySetBitmap1(int wallpaperWidth, int wallpaperHeight) {
        recycleWallpaperBmp = true; //这个代表截取的壁纸是否应该被 recycle，因为很多时候截取的是原始原始壁纸，而它本身是无法 recycle 的，否则就会报 bitmap already recycled
        Bitmap loadedBitmap = ((BitmapDrawable)(pageViews[1].getDrawable())).getBitmap();

        // 如果输入的壁纸高度不是屏幕高度，则按比例调整到屏幕高度
        if (wallpaperHeight != ScreenUtils.getScreenRealHeight()) {
            // Example: a 2160x1920 request on a 2340 px real height becomes 2160 * 2340 / 1920 =
            // 2632 px wide after truncation and 2340 px high.
            wallpaperWidth = (int)(wallpaperWidth * ((float) ScreenUtils.getScreenRealHeight() / wallpaperHeight));
            wallpaperHeight = ScreenUtils.getScreenRealHeight();
        }

        int showWidth = loadedBitmap.getWidth() * wallpaperHeight/loadedBitmap.getHeight();
        Bitmap newBitmap = Bitmap.createScaledBitmap(loadedBitmap, showWidth, wallpaperHeight, true);
        Bitmap showBitmap[] = new Bitmap[3];
        // 切割 bitmap，这里只处理大的图片，对于小的图片，截取其大小的长度就可以直接显示了
        if (showWidth > ScreenUtils.getScreenWidth()) {
            try {
                // Example: showWidth 3120 and screen width 1080 with offset 0 give left1 1020. The
                // pieces are then 0..1020, 1020..2100 and 2100..3120.
                int left1 = offset + (showWidth-ScreenUtils.getScreenWidth())/2;
                showBitmap[1] = Bitmap.createBitmap(newBitmap, left1, 0, ScreenUtils.getScreenWidth(), ScreenUtils.getScreenRealHeight());
                if (left1 != 0) {
                    showBitmap[0] = Bitmap.createBitmap(newBitmap, 0, 0, left1, ScreenUtils.getScreenRealHeight());       //截取最左侧的一块
                }
                if (left1 + ScreenUtils.getScreenWidth() < showWidth) {
                    showBitmap[2] = Bitmap.createBitmap(newBitmap, left1 + ScreenUtils.getScreenWidth(), 0,
                            showWidth-left1-ScreenUtils.getScreenWidth(), ScreenUtils.getScreenRealHeight());
                }
            } catch (Exception e) {
            }
        } else {
            showBitmap[1] = newBitmap;
        }

        Bitmap bitmap = Bitmap.createBitmap(wallpaperWidth, wallpaperHeight, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);

        if (wallpaperWidth > showBitmap[1].getWidth()) { //判断图片宽高比例
            // 壁纸比中间这块宽时，中间这块居中，两侧用其余部分循环补齐
            int left1 = (wallpaperWidth - showBitmap[1].getWidth())/2; //显示图片左侧位置
            canvas.drawBitmap(showBitmap[1], left1, 0, null);

            Rect src = new Rect();
            Bitmap curBitmap = showBitmap[1];
            // Example: a 2632 px wallpaper gives left1 776. The previous piece is the 1020 px left
            // part, wider than 776, so only its rightmost 776 px are drawn at 0.
            while (left1 > 0) {
                curBitmap = previousBitmap(showBitmap, curBitmap);

                if (left1 >= curBitmap.getWidth()) {
                    //没有用新创建的bitmap，直接显示，切记，不要recycle
                    canvas.drawBitmap(curBitmap, left1 - curBitmap.getWidth(), 0, null);
                    left1 -= curBitmap.getWidth();
                } else {
                    src.set(curBitmap.getWidth() - left1, 0, curBitmap.getWidth(), curBitmap.getHeight());
                    Rect dst = new Rect(0, 0, left1, curBitmap.getHeight());
                    canvas.drawBitmap(curBitmap, src, dst, null);
                    left1 = 0;
                }
            }

            // 左侧画满后，再从中间这块的右侧向后取
            left1 = (wallpaperWidth - showBitmap[1].getWidth())/2 + showBitmap[1].getWidth(); //显示图片左侧位置
            curBitmap = showBitmap[1];
            // Continues the same example from x 1856: the next piece is the 1020 px right part,
            // which would end at 2876, so it is drawn whole and the canvas clips what lies past
            // 2632.
            while (left1 < wallpaperWidth) {
                curBitmap = nextBitmap(showBitmap, curBitmap);

                if (left1 + curBitmap.getWidth() <= wallpaperWidth) {
                    //没有用新创建的bitmap，直接显示，切记，不要recycle
                    canvas.drawBitmap(curBitmap, left1, 0, null);
                    left1 += curBitmap.getWidth();
                } else {
                    canvas.drawBitmap(curBitmap, left1, 0, null);
                    left1 = wallpaperWidth;
                }
            }
            
            // The pieces cut from newBitmap are recycled, and newBitmap too unless it is the
            // displayed bitmap, since createScaledBitmap may have returned its source unchanged.
            if (showBitmap[1] != newBitmap && showBitmap[1] != null) {
                showBitmap[1].recycle();
                showBitmap[1] = null;
            }
            if (showBitmap[0] != null) {
                showBitmap[0].recycle();
                showBitmap[0] = null;
            }
            if (showBitmap[2] != null) {
                showBitmap[2].recycle();
                showBitmap[2] = null;
            }
            if (newBitmap != loadedBitmap && newBitmap != null) {
                newBitmap.recycle();
            }
            return bitmap;
        } else {
            if (showBitmap[0] != null) {
                showBitmap[0].recycle();
                showBitmap[0] = null;
            }
            if (showBitmap[2] != null) {
                showBitmap[2].recycle();
                showBitmap[2] = null;
            }
            if (newBitmap != showBitmap[1] && newBitmap != loadedBitmap && newBitmap != null) {
                newBitmap.recycle();
            }
            // The middle piece can be the displayed bitmap itself when scaling returned its source
            // and no crop was made.
            if (showBitmap[1] == loadedBitmap) {
                recycleWallpaperBmp = false;
            }
            return showBitmap[1];
        }
    }

    /**
     * Same slicing as getOneKeySetBitmap1, but the visible window is drawn at the left edge and
     * the pieces that follow it are repeated rightward. Bitmap creation is not wrapped in a try
     * here, so its exceptions reach the caller.
     */
    public Bitmap getOneKeySetBitmap2(int wallpaperWidth, int wallpaperHeight) {
        recycleWallpaperBmp = true; //这个代表截取的壁纸是否应该被 recycle，因为很多时候截取的是原始原始壁纸，而它本身是无法 recycle 的，否则就会报 bitmap already recycled
        Bitmap loadedBitmap = ((BitmapDrawable)(pageViews[1].getDrawable())).getBitmap();

        // 如果输入的壁纸高度不是屏幕高度，则按比例调整到屏幕高度
        if (wallpaperHeight != ScreenUtils.getScreenRealHeight()) {
            wallpaperWidth = (int)(wallpaperWidth * ((float) ScreenUtils.getScreenRealHeight() / wallpaperHeight));
            wallpaperHeight = ScreenUtils.getScreenRealHeight();
        }

        int showWidth = loadedBitmap.getWidth() * wallpaperHeight/loadedBitmap.getHeight();
        Bitmap newBitmap = Bitmap.createScaledBitmap(loadedBitmap, showWidth, wallpaperHeight, true);
        Bitmap showBitmap[] = new Bitmap[3];
        // 切割 bitmap，这里只处理大的图片，对于小的图片，截取其大小的长度就可以直接显示了
        if (showWidth > ScreenUtils.getScreenWidth()) {
            int left1 = offset + (showWidth-ScreenUtils.getScreenWidth())/2;
            showBitmap[1] = Bitmap.createBitmap(newBitmap, left1, 0, ScreenUtils.getScreenWidth(), ScreenUtils.getScreenRealHeight());
            if (left1 != 0) {
                showBitmap[0] = Bitmap.createBitmap(newBitmap, 0, 0, left1, ScreenUtils.getScreenRealHeight());       //截取最左侧的一块
            }
            if (left1 + ScreenUtils.getScreenWidth() < showWidth) {
                showBitmap[2] = Bitmap.createBitmap(newBitmap, left1 + ScreenUtils.getScreenWidth(), 0,
                        showWidth-left1-ScreenUtils.getScreenWidth(), ScreenUtils.getScreenRealHeight());
            }
        } else {
            showBitmap[1] = newBitmap;
        }

        Bitmap bitmap = Bitmap.createBitmap(wallpaperWidth, wallpaperHeight, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);

        if (wallpaperWidth > showBitmap[1].getWidth()) { //判断图片宽高比例
            // 中间这块画在最左侧，右侧用其余部分循环补齐

            canvas.drawBitmap(showBitmap[1], 0, 0, null);
            int left1 = showBitmap[1].getWidth(); //下一块图片左侧位置
            Bitmap curBitmap = showBitmap[1];
            // Example: a 2632 px wallpaper with a 1080 px window: the right piece is drawn at
            // 1080..2100, then the left piece wraps in at 2100 and is clipped at 2632.
            do {
                curBitmap = nextBitmap(showBitmap, curBitmap);

                if (left1 + curBitmap.getWidth() <= wallpaperWidth) {
                    //没有用新创建的bitmap，直接显示，切记，不要recycle
                    canvas.drawBitmap(curBitmap, left1, 0, null);
                    left1 += curBitmap.getWidth();
                } else {
                    canvas.drawBitmap(curBitmap, left1, 0, null);
                    left1 = wallpaperWidth;
                }
            } while (left1 < wallpaperWidth);

            if (showBitmap[1] != newBitmap && showBitmap[1] != null) {
                showBitmap[1].recycle();
                showBitmap[1] = null;
            }
            if (showBitmap[0] != null) {
                showBitmap[0].recycle();
                showBitmap[0] = null;
            }
            if (showBitmap[2] != null) {
                showBitmap[2].recycle();
                showBitmap[2] = null;
            }
            if (newBitmap != loadedBitmap && newBitmap != null) {
                newBitmap.recycle();
            }

            return bitmap;
        } else {
            if (showBitmap[0] != null) {
                showBitmap[0].recycle();
                showBitmap[0] = null;
            }
            if (showBitmap[2] != null) {
                showBitmap[2].recycle();
                showBitmap[2] = null;
            }
            if (newBitmap != showBitmap[1] && newBitmap != loadedBitmap && newBitmap != null) {
                newBitmap.recycle();
            }
            if (showBitmap[1] == loadedBitmap) {
                recycleWallpaperBmp = false;
            }
            return showBitmap[1];
        }
    }

    /**
     * Dimensions of whatever bitmap the center view holds at call time, which is the thumbnail
     * until the full image arrives.
     */
    public PicSize getOriginalBmpSize() {
        Bitmap bmp = ((BitmapDrawable)(pageViews[1].getDrawable())).getBitmap();
        if (bmp != null) {
            return new PicSize(bmp.getWidth(), bmp.getHeight());
        } else {
            return null;
        }
    }

	/**
	 * Read only in setAdapter, when it is passed to the new video view.
	 */
	public void setListId(int listid) {
		this.listId = listid;
	}

    public void setListener(OnImageSlider listener) {
        this.listener = listener;
    }

    /**
     * Pauses the video only when the current item is a non-ad video and the video view exists.
     */
    public void onPause() {
        if(adapter == null)
            return;

        if (currentPosition >= 0 && currentPosition < adapter.getListSize()) {
            if (videoView != null && !adapter.isAdPos(currentPosition) &&
                    adapter.getListData(currentPosition) instanceof VideoData) {
                videoView.onPause();
            }
        }
    }

    public void onResume() {
        if(adapter == null)
            return;

        if (currentPosition >= 0 && currentPosition < adapter.getListSize()) {
            if (videoView != null && !adapter.isAdPos(currentPosition) &&
                    adapter.getListData(currentPosition) instanceof VideoData) {
                videoView.onResume();
            }
        }
    }

	/**
	 * The destroyed flag makes pending original-url callbacks in loadPage skip their display call.
	 */
	public void onDestroy() {
        destroyed = true;
		if (videoView != null) {
            videoView.onDestroy();
        }
    }

    // 视频开始播放时，清除当前页用于显示视频缩略图的图片
    private void clearVideoPageImage() {
        if (adapter == null || adapter.getListSize() <= currentPosition) {
            return;
        }

        if (!(adapter.getListData(currentPosition) instanceof VideoData)) {
            return;
        }

        if (pageViews[1] == null) {
            return;
        }

        pageViews[1].setImageDrawable(null);
    }

	public void playVideo() {
		if (videoView != null) {
			videoView.play();
		}
	}

    /**
     * Replaces the adapter, creates the three slot pairs and matrices, then adds the video view
     * last so it draws above the slots. It then loads positions currentPosition - 1 through + 1;
     * at position 0 the left load is out of range and the slot stays empty.
     */
    public void setAdapter(@NonNull SliderAdapter<? extends BaseData> adapter) {
        if (this.adapter != null) {
            this.adapter.destory();
        }
        this.adapter = adapter;
        for (int i=0; i<pageViews.length; i++) {
            // 1. 加入 FrameLayout，用于显示广告
            pageLayouts[i] = new FrameLayout(context);
            pageLayouts[i].setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            addView(pageLayouts[i]);
            // 2. 加入 ImageView，用于显示壁纸大图
            pageViews[i] = new ImageView(context);
            pageViews[i].setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            pageViews[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(pageViews[i]);
            // 3. 加入 Matrix，用于图片的平移变换
            pageMatrices[i] = new Matrix();
        }

        videoView = new DVideoView(context);
        videoView.setListId(listId);
        videoView.setOnVideoPlayListener(new VideoPlayListenerAdapter());
        videoView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(videoView);

        for (int i=0; i<pageViews.length; i++) {
            loadPage(currentPosition + i -1, pageViews[i], pageLayouts[i]);
        }
    }

    /**
     * Relays video events to the slider listener. canPlay allows playback when no listener is set.
     */
    private class VideoPlayListenerAdapter implements DVideoView.OnVideoPlayListener {
        @Override
        public void onPrepared() {
            if (listener != null) {
                listener.onPrepared();
            }
        }

        @Override
        public void onVideoPlay() {
            if (listener != null) {
                listener.onVideoPlay();
            }
            // Runs after the listener so the thumbnail is cleared only once playback has been
            // reported.
            clearVideoPageImage();
        }

        @Override
        public boolean canPlay() {
            return listener == null || listener.canPlay();
        }

    }
}
