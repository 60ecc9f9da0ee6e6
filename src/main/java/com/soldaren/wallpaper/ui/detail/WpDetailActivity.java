/*
 * Shows a swipeable full-screen pager of wallpapers from a list chosen by intent extras, with a
 * controller view and an ad overlay on top. onCreate gets a shared view model, and parseIntent
 * resolves the list and stores the list, position and current item in it. initView then wires a
 * PagerLayoutManager, WpDetailPagerAdapter, WpDetailController and WpDetailAdLayout, which all
 * read that same view model. Page events from the layout manager go through resetCurrentData,
 * which turns adapter positions (which count ad pages) back into list positions before notifying
 * the controller and the ad layout. Inner callback classes carry video, image, ad and controller
 * events between these pieces, and praise-count events from EventManager refresh the pager.
 */
package com.soldaren.wallpaper.ui.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.soldaren.common.AppExecutors;
import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.eventbus.EventInfo;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.eventbus.Observable;
import com.soldaren.common.eventbus.Observer;
import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.common.ui.view.overscroll.OverScrollDecoratorHelper;
import com.soldaren.common.ui.view.recycler.PagerLayoutManager;
import com.soldaren.common.utils.ActivityUtils;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.kernel.ServerConfig;
import com.soldaren.wallpaper.list.BaseWallpaperList;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.manager.CollectManager;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.ui.detail.listener.IWpDetailControllerListener;
import com.soldaren.wallpaper.ui.detail.view.DispatchChildLayout;
import com.soldaren.wallpaper.ui.detail.view.DispatchContainerLayout;
import com.soldaren.wallpaper.ui.detail.view.imageview.DImageView;
import com.soldaren.wallpaper.ui.detail.view.videoplayer.DVideoView;
import com.soldaren.wallpaper.ui.local.TempMediaList;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ImageLoaderUtils;
import com.soldaren.wallpaper.utils.MediaSyncUtils;

import java.io.File;

/**
 * Implements Observer so that the praise-count events registered in onCreate reach update.
 */
@StatisticsPage("壁纸详情页面")
public class WpDetailActivity extends BaseActivity implements Observer {
    private static final String TAG = WpDetailActivity.class.getSimpleName();

    /**
     * Intent extra keys written by start and read back by parseIntent, so the two must stay in
     * step.
     */
    private static final String KEY_LIST_ID = "key_list_id";
    private static final String KEY_LIST_POSITION = "key_list_position";
    private static final String KEY_INTRO = "key_intro";

    /**
     * Shared state read by the adapter, controller and ad layout; it is obtained in onCreate
     * before parseIntent writes into it, and it is set to null in onDestroy.
     */
    private WpDetailViewMode viewMode;
    private WpDetailController controller;
    private WpDetailAdLayout adLayout;
    private PagerLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private WpDetailPagerAdapter pagerAdapter;

    /**
     * Lets onInitComplete skip resetCurrentData on the first layout, because parseIntent has
     * already set the current item.
     */
    private boolean pageInitialized = false;      // 详情页是否初始化完成
    /**
     * Stays true unless parseIntent opens a TempMediaList, which then decides it; the adapter's
     * third argument is true only when this and drawAdEnabled are both true.
     */
    private boolean showLoadingAd = true;       // 是否展示视频加载广告
    private boolean drawAdEnabled = false;      // 是否启用draw广告

    private void initView() {
        recyclerView = findViewById(R.id.list_rv);
        DispatchContainerLayout rootView = findViewById(R.id.root_view);
        DispatchChildLayout pagerContainer = findViewById(R.id.dispatch_view_pager);
        layoutManager = new PagerLayoutManager(this, 0);
        layoutManager.setOnViewPagerListener(pagerListener);
        pagerAdapter = new WpDetailPagerAdapter(this, viewMode.mList, showLoadingAd && drawAdEnabled);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(pagerAdapter);
        getLifecycle().addObserver(pagerAdapter);
        // Adapter positions include ad pages, so the list position is shifted by the number of ads
        // in front of it: list position 5 with one ad in front scrolls to adapter position 6;
        // resetCurrentData reverses this with frontAdNum.
        recyclerView.scrollToPosition(viewMode.mPosition + pagerAdapter.frontAdNumForListPos(viewMode.mPosition));
        // Records whether the starting page is an ad, so the image callback and view counting can
        // skip it.
        viewMode.isAdPos = pagerAdapter.isAdPos(viewMode.mPosition + pagerAdapter.frontAdNumForListPos(viewMode.mPosition));
        pagerAdapter.setOnVideoPlayListener(new VideoPlayCallback());           // 视频播放监听
        pagerAdapter.setOnImageLoadListener(new ImageLoadCallback());           // 图片加载监听
        pagerAdapter.setOnSingleClickListener(this::handleRootViewClick);   // 处理单击事件

        OverScrollDecoratorHelper.setUpOverScroll(recyclerView, 1);

        controller = new WpDetailController(mActivity, viewMode);
        controller.setIWpDetailControllerListener(new ControllerListener());
        // Added to the root before the ad layout, so the ad overlay is drawn above the controls.
        rootView.addView(controller, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        getLifecycle().addObserver(controller);

        adLayout = new WpDetailAdLayout(mActivity, viewMode, rootView, pagerContainer);
        adLayout.setOnAdLoadingListener(new AdLoadingCallback());
        // Must come after setOnAdLoadingListener, because onPageChanged asks that listener whether
        // to show the video loading ad for the starting page.
        adLayout.onPageChanged();
        rootView.addView(adLayout, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // With the adapter and controller, this view observes the activity lifecycle, so the ad
        // layout's ON_DESTROY cleanup runs with the activity.
        getLifecycle().addObserver(adLayout);
    }

    /**
     * Reads the global wallpaper view counter from the data manager, adds one and stores it; it is
     * called once per initial layout and once per selected non-ad page.
     */
    private void increaseViewCount() {
        // 浏览数量 +1
        int viewCount = AppDepend.Ins.provideDataManager().getWallpaperViewCount();
        viewCount = viewCount + 1;
        AppDepend.Ins.provideDataManager().setWallpaperViewCount(viewCount);
        DDLog.d(TAG, "wallpaperViewCount +1: " + viewCount);
    }

    /**
     * Receives page events from the PagerLayoutManager; positions here are adapter positions,
     * which include ad pages.
     */
    private final PagerLayoutManager.OnViewPagerListener pagerListener = new PagerLayoutManager.OnViewPagerListener() {
        @Override
        public void onInitComplete(View view, int position) {
            DDLog.d(TAG, "onInitComplete position == " + position);
            if (pagerAdapter != null) {
                pagerAdapter.pageSelect(view, position);
            }
            if (pageInitialized) {      // 非首次初始化时重置当前数据
                resetCurrentData(position);
            }

            pageInitialized = true;
            // Counted on every initial layout, even when the starting page is an ad, unlike in
            // onPageSelected.
            increaseViewCount();
        }

        @Override
        public void onPageRelease(View view, int position, boolean isNext) {
            DDLog.d(TAG, "onPageRelease position == " + position + " isNext == " + isNext);
            if (pagerAdapter != null) {
                pagerAdapter.pageRelease(view, position);
            }
        }

        @Override
        public void onPageSelected(View view, int position, boolean isBottom) {
            DDLog.d(TAG, "onPageSelected position == " + position + " isBottom == " + isBottom);
            if (pagerAdapter != null) {
                pagerAdapter.pageSelect(view, position);
            }

            // Must run before the check below, since it refreshes viewMode.isAdPos for the newly
            // selected page.
            resetCurrentData(position);

            if (viewMode != null && !viewMode.isAdPos) {
                increaseViewCount();
            }
        }
    };

    /**
     * 加载广告监听
     */
    private class AdLoadingCallback implements WpDetailAdLayout.OnAdLoadingListener {
        /**
         * Returns true only for a video item with a positive resId whose file is not yet at its
         * path, while the controller is in neither unlock nor ad mode; a missing view model, item
         * or controller gives false.
         */
        @Override
        public boolean isShowLoadingAd() {
            boolean showLoadingAd = false;
            if (viewMode != null && viewMode.mCurData != null && controller != null) {
                WpDetailController.PageMode pageMode = controller.getPageMode();
                if (viewMode.resId > 0 && viewMode.mCurData instanceof VideoData) {
                    // 视频未下载，展示加载广告
                    showLoadingAd = !FileUtils.fileExists(((VideoData) viewMode.mCurData).path)
                            && pageMode != WpDetailController.PageMode.MODE_UNLOCK
                            && pageMode != WpDetailController.PageMode.MODE_AD;
                }
            }
            return showLoadingAd;
        }

        @Override
        public void playVideo() {
            if (pagerAdapter != null) {
                pagerAdapter.playVideo();
            }
        }
    }

    /**
     * 视频播放监听
     */
    private class VideoPlayCallback implements DVideoView.OnVideoPlayListener {
        /**
         * Playback waits while the ad layout says no, which happens while its loading ad is up;
         * with no ad layout, playback is allowed.
         */
        @Override
        public boolean canPlay() {
            boolean canPlay = true;
            if (adLayout != null) {
                canPlay = adLayout.canPlay();
            }
            return canPlay;
        }

        @Override
        public void onPrepared() {
            if (adLayout != null) {
                adLayout.onVideoPrepared();
            }
        }

        @Override
        public void onVideoPlay() {
            if (adLayout != null) {
                adLayout.onVideoPlay();
            }
        }
    }

    /**
     * 图片加载监听
     */
    private class ImageLoadCallback implements DImageView.OnImageLoadListener {
        @Override
        public void onSuccess(int resId) {
            if (viewMode != null && !viewMode.isAdPos && viewMode.resId == resId && resId > 0) {
                if (!(viewMode.mCurData instanceof WallpaperData)) {
                    return;
                }

                WallpaperData wallpaperData = (WallpaperData) viewMode.mCurData;
                // Reports the download through the data manager; the request is enqueued with no
                // callback.
                AppDepend.Ins.provideDataManager()
                        .logDownload(resId, wallpaperData.category, viewMode.mListId)
                        .enqueue(null);

                // For list 999999999 or an image in the collected set, and only when the item is
                // not the original, the stored copy is replaced from the image cache on the disk
                // IO executor.
                if ((viewMode.mListId == 999999999
                        || CollectManager.PIC.contains(wallpaperData.getDataid()))
                        && !wallpaperData.original) {
                    AppExecutors.getInstance().diskIO().execute(() -> {
                        // 用缓存文件覆盖已存储的图片
                        final String url = wallpaperData.url;
                        // Looks in the app's own cache first, then in Glide's cache; nothing is
                        // copied if neither holds the file or if no stored image exists at the
                        // storage path for this url.
                        File cacheFile = ImageLoaderUtils.findInCache(url);
                        if (cacheFile == null) {
                            cacheFile = GlideImageLoader.findInCache(url);
                        }
                        if (!FileUtils.fileExists(cacheFile)) {
                            return;
                        }

                        String previews = CommonUtils.getImageStoragePath(url);
                        if (!FileUtils.fileExists(previews)) {
                            // 没有预览图
                            return;
                        }

                        MediaSyncUtils.copyDownFile2StorageSysMedia(cacheFile, new File(previews), false, 10);
                    });
                }
            }
        }

        @Override
        public void onFail(int resId) {
        }
    }

    /**
     * Lets the controller ask whether the pager is scrolling, reload the current page, and turn
     * swiping on or off.
     */
    private class ControllerListener implements IWpDetailControllerListener {
        @Override
        public boolean isPageScrolling() {
            boolean isScrolling = false;
            if (layoutManager != null) {
                isScrolling = layoutManager.isScrolling();
            }
            return isScrolling;
        }

        @Override
        public void reloadCurrentPage() {
            if (pagerAdapter != null) {
                pagerAdapter.reloadCurrentPage();
            }
        }

        @Override
        public void setPagerScroll(boolean enable) {
            if (layoutManager != null) {
                layoutManager.setCanScroll(enable);
            }
        }
    }

    /**
     * 解析intent参数。
     */
    private boolean parseIntent() {
        // Returns false when there is no intent, when no list is found, or when the position gives
        // no current item; onCreate then shows a toast and finishes.
        boolean valid = false;
        MelnodexList list;
        int listId = 0;
        int position = 0;
        String intro = null;
        Intent intent = getIntent();
        if (intent != null) {
            listId = intent.getIntExtra(KEY_LIST_ID, 0);
            position = intent.getIntExtra(KEY_LIST_POSITION, 0);
            intro = intent.getStringExtra(KEY_INTRO);
            DDLog.d(TAG, "listId = " + listId + ", mListPos = " + position);
            // 999999975 is the id passed by start(Context, MelnodexList, int), which stores the
            // list in WallpaperListManager just before launching.
            if (listId == 999999975) {
                list = WallpaperListManager.getInstance().getCurrentMelnoDexList();
                // 获取后，立即移除
                WallpaperListManager.getInstance().removeCurrentMelnoDexList();
            } else if (listId == 999999991) {
                // For 999999991, the intro extra is the key of a TempMediaList, and that list also
                // decides showLoadingAd.
                list = WallpaperListManager.getInstance().getTempMediaList(intro);
                // 取出后，立即移除
                WallpaperListManager.getInstance().removeTempMediaList(intro);
                showLoadingAd = list != null && ((TempMediaList) list).isShowLoadingAd();
            } else {
                list = WallpaperListManager.getInstance().getWallpaperList(listId);
            }

            if (list != null) {
                valid = true;
                // Draw ads are on only when the server value "drawad_enable", read with 0 as its
                // default, is exactly 1.
                drawAdEnabled = ServerConfig.getInt("drawad_enable", 0) == 1;
                viewMode.mList = list;
                viewMode.mListId = list.getListID();
                viewMode.mPosition = position;
                // The view model's supportDrawAd takes the showLoadingAd value decided above.
                viewMode.supportDrawAd = showLoadingAd;
                // setCurData fills mCurData from the list at this position; a null result makes
                // the intent invalid.
                viewMode.setCurData(position);
                if (viewMode.mCurData == null) {
                    valid = false;
                }
            }
        }

        return valid;
    }

    /**
     * 处理根布局单击事件
     */
    private void handleRootViewClick() {
        if (controller != null) {
            controller.setRootViewClickListener();
        }
    }

    /**
     * 刷新数据
     */
    private void refreshData() {
        if (viewMode != null) {
            MelnodexList list = viewMode.mList;
            // With an empty or missing list there is nothing to show, so the page closes instead
            // of notifying the adapter.
            if (list == null || list.getListSize() <= 0) {
                finish();
                return;
            }
        }

        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 重新设置当前所有显示数据
     */
    private void resetCurrentData(int position) {
        DDLog.d(TAG, "resetCurData position: " + position);
        // Updates isAdPos and the current item before notifying the controller and ad layout,
        // since both read the view model in onPageChanged; frontAdNum turns adapter position 6,
        // with one ad in front, back into list position 5.
        if (viewMode != null && pagerAdapter != null) {
            viewMode.isAdPos = pagerAdapter.isAdPos(position);
            viewMode.setCurData(position - pagerAdapter.frontAdNum(position));
        }
        if (controller != null) {
            controller.onPageChanged();
        }
        if (adLayout != null) {
            adLayout.onPageChanged();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While the controller's loading popup shows, every touch is consumed, so neither the
        // pager nor the controls can act.
        if (controller != null && controller.isPopupLoading()) {
            // 加载框显示时拦截事件
            return true;
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (controller != null && controller.isPopupLoading()) {
                // 加载框显示时拦截返回键
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result goes to the controller before the base class handles it.
        if (controller != null) {
            controller.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on for as long as this page is in the window.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.wallpaperdd_activity_photo_detail_v2);
        viewMode = ViewModelProviders.of(this).get(WpDetailViewMode.class);
        // parseIntent writes into viewMode, so viewMode must be obtained first; on failure the
        // activity finishes before any view or event registration exists.
        if (!parseIntent()) {
            ToastUtils.showShort("很抱歉，打开壁纸失败。");
            finish();
            return;
        }

        initView();
        // Both event names are unregistered in onDestroy with the same strings.
        EventManager.getInstance().registerEvent("event_pic_addpraisenum", this);
        EventManager.getInstance().registerEvent("event_video_addpraisenum", this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventManager.getInstance().unregisterEvent("event_pic_addpraisenum", this);
        EventManager.getInstance().unregisterEvent("event_video_addpraisenum", this);

        // References are cleared after unregistering; the callbacks above check these fields for
        // null, so any late event does nothing.
        recyclerView = null;
        viewMode = null;
        pagerAdapter = null;
        controller = null;
        adLayout = null;
    }

    @Override
    public void update(Observable observable, EventInfo arg) {
        if (arg == null) {
            return;
        }

        if (viewMode == null) {
            return;
        }

        // Only lists 999999999 and 999999993 refresh on praise events, and only while the activity
        // is not destroyed.
        if (viewMode.mListId == 999999999 ||
                viewMode.mListId == 999999993) {
            if ("event_pic_addpraisenum".equalsIgnoreCase(arg.getEventName()) ||
                    "event_video_addpraisenum".equalsIgnoreCase(arg.getEventName())) {
                if (!ActivityUtils.isDestroy(mActivity)) {
                    refreshData();
                }
            }
        }
    }

    /**
     * 启动详情页。
     *
     * @param context  启动的context
     * @param listId   需要展示内容所在列表
     * @param position 需要展示壁纸所在列表位置
     */
    public static void start(Context context, int listId, int position) {
        start(context, listId, position, null);
    }

    /**
     * 启动详情页。
     *
     * @param context  启动的context
     * @param list     需要展示的列表
     * @param position 需要展示壁纸所在列表位置
     */
    public static void start(Context context, MelnodexList list, int position) {
        // The list is stored in WallpaperListManager, and parseIntent picks it up and removes it
        // under id 999999975.
        WallpaperListManager.getInstance().setCurrentMelnoDexList(list);
        start(context, 999999975, position, null);
    }

    /**
     * 启动详情页。
     *
     * @param context  启动的context
     * @param listId   需要展示内容所在列表
     * @param position 需要展示壁纸所在列表位置
     * @param intro    实际传递的列表标识
     */
    public static void start(Context context, int listId, int position, @Nullable String intro) {
        Intent intent = new Intent(context, WpDetailActivity.class);
        intent.putExtra(KEY_LIST_ID, listId);
        intent.putExtra(KEY_LIST_POSITION, position);
        // A null intro is still put as an extra, so parseIntent reads null back for it.
        intent.putExtra(KEY_INTRO, intro);
        context.startActivity(intent);
    }

    /**
     * 旧版详情页的启动方式。先按 listTypeId 建好列表（同一 listId 的列表类型由第一次创建决定）；
     * 列表请求不支持 uploader/label/sortType/resType，所以它们不传递
     */
    public static void start(Context context, int listTypeId, int listId, int position,
                             @Nullable String uploader, @Nullable String intro, @Nullable String label,
                             @Nullable String sortType, @Nullable String resType) {
        // Called for its side effect of creating the list under listId with the given type before
        // the launch.
        WallpaperListManager.getInstance().getWallpaperList(listTypeId, listId);
        start(context, listId, position, intro);
    }
}
