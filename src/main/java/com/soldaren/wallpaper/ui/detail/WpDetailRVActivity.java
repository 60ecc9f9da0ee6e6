/*
 * Shows a horizontally snapping pager of wallpapers, both images and videos, with ad pages mixed
 * in, and opens it at a given list position. start packs the list ids, the position and the filter
 * strings into the Intent. onCreate calls initData, which picks a list from WallpaperListManager
 * and fills a shared WpDetailViewMode, and then setupViews builds the adapter, a controller
 * overlay and an ad overlay around that view model. On each page change the view model is updated
 * first, and then the controller and the ad layout, which both read it, are notified. Inner
 * listener classes route adapter and controller events back to the adapter, the layout manager and
 * the ad layout.
 */
package com.soldaren.wallpaper.ui.detail;

import androidx.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.soldaren.common.AppExecutors;
import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.common.ui.view.overscroll.OverScrollDecoratorHelper;
import com.soldaren.common.ui.view.recycler.SnapLayoutManager;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.list.WallpaperList;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.manager.CollectManager;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.ui.detail.listener.IWpDetailControllerListener;
import com.soldaren.wallpaper.ui.detail.view.DispatchChildLayout;
import com.soldaren.wallpaper.ui.detail.view.DispatchContainerLayout;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ImageLoaderUtils;
import com.soldaren.wallpaper.utils.MediaSyncUtils;

import java.io.File;

@StatisticsPage("壁纸详情页面")
public class WpDetailRVActivity extends BaseActivity {
    private static final String TAG = WpDetailRVActivity.class.getSimpleName();
    /**
     * Intent extra keys that start writes and initData reads back; the short start overload leaves
     * the type id at 0 and leaves resType and label null.
     */
    private static final String KEY_LIST_ID = "key_list_id";
    private static final String KEY_LIST_TYPE_ID = "key_list_type_id";
    private static final String KEY_LIST_POSITION = "key_list_position";
    private static final String KEY_UPLOADER = "key_uploader";
    private static final String KEY_SORT = "key_sort";
    private static final String KEY_LABEL = "key_label";
    private static final String KEY_INTRO = "key_intro";
    private static final String KEY_RES_TYPE = "key_res_type";

    private RecyclerView recyclerView;
    private WpDetailRVPagerAdapter pagerAdapter;
    private SnapLayoutManager layoutManager;
    /**
     * Controller and ad layout are created in setupViews and nulled in onDestroy, so every
     * listener and handler checks them for null before use.
     */
    private WpDetailController controller;
    private WpDetailAdLayout adLayout;

    //总的容器根布局，一个是左右滑动控制
    private DispatchContainerLayout rootLayout;
    private DispatchChildLayout viewPagerLayout;

    /**
     * Shared state: initData sets the list, id, position and current data, and the pager
     * callbacks, the controller and the ad layout read or update it.
     */
    private WpDetailViewMode viewMode;

    //是否支持在上面绘制广告
    private boolean supportDrawAd = true;

    /**
     * Shortcut to the full start with type id 0 and no resource type or label, which sends
     * initData to its default branch unless listId is one of the fixed ids.
     */
    public static void start(Context context, int listId, int listPos, @Nullable String uploader, @Nullable String intro, @Nullable String token) {
        start(context, 0, listId, listPos, uploader, intro, token, null, null);
    }

    /**
     * token is stored under KEY_SORT, so when initData takes its default branch it must be empty
     * or an ESortType constant name; resType must likewise be empty or an EResType name.
     */
    public static void start(Context context, int listTypeId, int listId, int listPos,
                             @Nullable String uploader, @Nullable String intro, @Nullable String token,
                             @Nullable String resType, @Nullable String label) {
        Intent intent = new Intent(context, WpDetailRVActivity.class);
        intent.putExtra(KEY_LIST_ID, listId);
        intent.putExtra(KEY_LIST_TYPE_ID, listTypeId);
        intent.putExtra(KEY_LIST_POSITION, listPos);
        intent.putExtra(KEY_UPLOADER, uploader);
        intent.putExtra(KEY_INTRO, intro);
        intent.putExtra(KEY_SORT, token);
        intent.putExtra(KEY_RES_TYPE, resType);
        intent.putExtra(KEY_LABEL, label);
        context.startActivity(intent);
    }

    /**
     * Copies only when dest does not exist at all: an existing file returns at once, and an
     * existing directory fails the second check. A null or missing src copies nothing.
     */
    public void copy2Path(File src, File dest) {
        if (dest.isFile() && dest.exists()) {
            return;
        }
        if (src != null && src.exists() && !dest.exists()) {
            FileUtils.fileCopy(src, dest);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every event is consumed while the controller shows its loading popup, so neither the
        // pager nor the overlays react until loading ends.
        if (controller != null && controller.isPopupLoading()) {
            // 在loading状态下不相应其他控件的touch事件
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (controller != null) {
            // Results reach the controller before the base class handles them; the call is skipped
            // if setup never ran.
            controller.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //防止进入待机状态 不息屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.wallpaperdd_activity_photo_detail_v2);

        // The view model is fetched before initData because initData writes into it.
        viewMode = ViewModelProviders.of(this).get(WpDetailViewMode.class);

        // If no list or current item can be resolved, the user sees a toast and the activity
        // finishes before setupViews runs, so the view fields stay null.
        if (!initData()) {
            ToastUtils.showShort("很抱歉，打开壁纸失败。");
            finish();
            return;
        }
        setupViews();
    }

    @Override
    protected void onDestroy() {
        // Releases the adapter and drops the overlays and the view model; the listener classes
        // null-check these fields, so callbacks that arrive late do nothing or fall back to
        // defaults.
        super.onDestroy();
        if (pagerAdapter != null) {
            pagerAdapter.destroy();
            pagerAdapter = null;
        }
        if (controller != null) {
            controller = null;
        }
        if (adLayout != null) {
            adLayout = null;
        }
        if (viewMode != null) {
            viewMode = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is swallowed while the loading popup is up, just as touches are in
        // dispatchTouchEvent.
        if (keyCode == KeyEvent.KEYCODE_BACK) {  //返回键
            if (controller != null) {
                // Today's controller has no picture preview left to close (as in WpDetailActivity).
                if (controller.isPopupLoading()) {
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // The adapter's pages are paused and resumed together with the activity.
        super.onPause();
        if (pagerAdapter != null) {
            pagerAdapter.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (pagerAdapter != null) {
            pagerAdapter.resume();
        }
    }

    private boolean initData() {
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }
        // Missing extras default to 0, so an Intent without a list id reaches the default branch
        // with id 0.
        int listId = intent.getIntExtra(KEY_LIST_ID, 0);
        int listTypeId = intent.getIntExtra(KEY_LIST_TYPE_ID, 0);
        int position = intent.getIntExtra(KEY_LIST_POSITION, 0);
        // The intro extra, not the token passed to start, is the key used for the temporary media
        // list below.
        String token = intent.getStringExtra(KEY_INTRO);
        DDLog.d(TAG, "listId = " + listId + ", mListPos = " + position);
        MelnodexList melnodexList;
        // Fixed ids select special lists that WallpaperListManager holds; any other id is treated
        // as a regular list built from the type id, sort, resource type and label.
        switch (listId) {
            case 999999975:
                melnodexList = WallpaperListManager.getInstance().getCurrentMelnoDexList();
                break;
            case 999999998://搜索结果壁纸列表
                melnodexList = WallpaperListManager.getInstance().getCurrentSearchList();
                break;
            case 999999976://搜索结果壁纸列表
                melnodexList = WallpaperListManager.getInstance().getCurrentSearchListV2();
                break;
            case 999999992:
            case 999999993:
            case 999999999:
                melnodexList = WallpaperListManager.getInstance().getWallpaperList(listId);
                break;
            // This list and the temporary media list turn ad pages off for this screen.
            case 117:
                melnodexList = WallpaperListManager.getInstance().getPluginRecommendList();
                supportDrawAd = false;
                break;
            case 999999991:
                // The temporary list is removed from the manager right after it is fetched; from
                // then on the view model keeps the reference.
                melnodexList = WallpaperListManager.getInstance().getTempMediaList(token);
                WallpaperListManager.getInstance().removeTempMediaList(token);
                supportDrawAd = false;
                break;
            default:
                String sort = intent.getStringExtra(KEY_SORT);
                String resType = intent.getStringExtra(KEY_RES_TYPE);
                String label = intent.getStringExtra(KEY_LABEL);

                // A null or empty string keeps the defaults RES_IMAGE and SORT_NO_USE; a non-empty
                // name that matches no constant makes valueOf throw IllegalArgumentException.
                WallpaperList.EResType eResType = WallpaperList.EResType.RES_IMAGE;
                if (!StringUtils.isEmpty(resType)) {
                    eResType = WallpaperList.EResType.valueOf(resType);
                }

                WallpaperList.ESortType eSortType = WallpaperList.ESortType.SORT_NO_USE;
                if (!StringUtils.isEmpty(sort)) {
                    eSortType = WallpaperList.ESortType.valueOf(sort);
                }

                melnodexList = WallpaperListManager.getInstance().getWallpaperList(listTypeId, listId, eSortType, eResType, label);
                break;
        }
        if (melnodexList == null) {
            return false;
        }
        // The list is stored before setCurData is called with the same position, and initData
        // succeeds only if that call leaves mCurData non-null.
        viewMode.mList = melnodexList;
        viewMode.mListId = listId;
        viewMode.mPosition = position;
        viewMode.supportDrawAd = supportDrawAd;
        viewMode.setCurData(position);

        return viewMode.mCurData != null;
    }

    private void setupViews() {
        rootLayout = findViewById(R.id.root_view);
        recyclerView = findViewById(R.id.list_rv);
        viewPagerLayout = findViewById(R.id.dispatch_view_pager);

        // 水平方向
        layoutManager = new SnapLayoutManager(this, 0);
        // Selection and release events from the snapping layout manager drive the adapter and the
        // view model updates.
        layoutManager.setOnViewPagerListener(viewPagerListener);

        // Adapter positions include ad pages, so a list position and its adapter position differ
        // by the number of ads in front of the item.
        pagerAdapter = new WpDetailRVPagerAdapter(this, viewMode.mList, supportDrawAd);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(pagerAdapter);
        // Adds the ads in front to turn the list position into an adapter position: if
        // frontAdNumForListPos returns 1 for list position 5, the pager opens at 6. isAdPos is
        // computed for that same adapter position.
        recyclerView.scrollToPosition(viewMode.mPosition + pagerAdapter.frontAdNumForListPos(viewMode.mPosition));
        viewMode.isAdPos = pagerAdapter.isAdPos(viewMode.mPosition + pagerAdapter.frontAdNumForListPos(viewMode.mPosition));

        pagerAdapter.setOnVideoPlayListener(new WpDetailVideoPlayListener());
        pagerAdapter.setOnImageLoadListener(new WpDetailImageLoadListener());
        // A single tap on a page is passed on to the controller.
        pagerAdapter.setOnSingleClickListener(() -> {
            if (controller != null) {
                controller.setRootViewClickListener();
            }
        });

        //启用recyclerview的overscroller效果
        OverScrollDecoratorHelper.setUpOverScroll(recyclerView, 1);

        // The controller is built only after the current data and isAdPos are set, because it
        // takes the view model; it is added as a full-size overlay and observes the lifecycle.
        controller = new WpDetailController(mActivity, viewMode);
        controller.setIWpDetailControllerListener(new WpDetailControllerListener());
        rootLayout.addView(controller, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        getLifecycle().addObserver(controller);

        // The ad layout is told about the starting page directly, because onInitComplete only
        // selects the page in the adapter. It is added after the controller, so the FrameLayout
        // draws it on top.
        adLayout = new WpDetailAdLayout(mActivity, viewMode, rootLayout, viewPagerLayout);
        adLayout.setOnAdLoadingListener(new WpDetailAdLoadingListener());
        adLayout.onPageChanged();
        rootLayout.addView(adLayout, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        getLifecycle().addObserver(adLayout);
    }

    /**
     * Maps an adapter position back to a list position: start at adapterPos minus the ads counted
     * for it, then step forward while the next list item still falls at or before adapterPos. With
     * one ad in front of every list position from 3 on, adapterPos 5 gives 5-1=4 and stops, since
     * item 5 sits at 6; the ad at adapterPos 3 maps to 2, the item before it.
     */
    private int listPosForAdapterPos(int adapterPos) {
        int listPos = adapterPos - pagerAdapter.frontAdNumForListPos(adapterPos);
        while (listPos + 1 + pagerAdapter.frontAdNumForListPos(listPos + 1) <= adapterPos) {
            listPos++;
        }
        return listPos;
    }

    private SnapLayoutManager.OnViewPagerListener viewPagerListener = new SnapLayoutManager.OnViewPagerListener() {

        //初始化完成时回调，position = 当前选择的View
        @Override
        public void onInitComplete(int position) {
            DDLog.d(TAG, "onInitComplete position == " + position);
            // At startup the first attached child is taken as the visible page.
            View itemView = recyclerView.getChildAt(0);
            if (pagerAdapter != null) {
                pagerAdapter.pageSelect(itemView, position);
            }
        }

        //页面释放时回调
        @Override
        public void onPageRelease(int position, boolean isNext) {
            DDLog.d(TAG, "onPageRelease position == " + position + " isNext == " + isNext);
            // Picks the first attached child when paging forward and the second when paging back.
            View itemView = recyclerView.getChildAt(isNext ? 0 : 1);
            if (pagerAdapter != null) {
                pagerAdapter.pageRelease(itemView, position);
            }
        }

        //页面选中时回调，position = 当前选择的View
        @Override
        public void onPageSelected(int position, boolean isBottom) {
            DDLog.d(TAG, "onPageSelected position == " + position + " isBottom == " + isBottom);
            View mainView = recyclerView.getChildAt(0);
            if (pagerAdapter != null) {
                // The view model is updated before the controller and the ad layout are notified,
                // so both read the new page's data and ad flag.
                pagerAdapter.pageSelect(mainView, position);
                viewMode.isAdPos = pagerAdapter.isAdPos(position);
                viewMode.setCurData(listPosForAdapterPos(position));
            }
            if (controller != null) {
                //页面切换监听
                controller.onPageChanged();
            }
            if (adLayout != null) {
                //页面切换监听
                adLayout.onPageChanged();
            }
        }
    };

    private class WpDetailAdLoadingListener implements WpDetailAdLayout.OnAdLoadingListener {
        @Override
        public boolean isShowLoadingAd() {
            // A loading ad is wanted only when the current item is a video with a positive resId,
            // its file is not on disk yet, and the controller is in neither unlock nor ad mode; if
            // any part is missing, the result is false.
            boolean isNeed = false;
            if (viewMode != null && viewMode.mCurData != null && controller != null) {
                WpDetailController.PageMode pageMode = controller.getPageMode();
                if (viewMode.resId > 0 && viewMode.mCurData instanceof VideoData && !FileUtils.fileExists(((VideoData) viewMode.mCurData).path)
                        && pageMode != WpDetailController.PageMode.MODE_UNLOCK && pageMode != WpDetailController.PageMode.MODE_AD) {
                    isNeed = true;
                }
            }
            return isNeed;
        }

        @Override
        public void playVideo() {
            // The ad layout asks for the video to start once its loading ad is done.
            if (pagerAdapter != null) {
                pagerAdapter.playVideo();
            }
        }
    }

    /**
     * 滑动监听
     */
    private class WpDetailControllerListener implements IWpDetailControllerListener {
        @Override
        public boolean isPageScrolling() {
            // Reports no scrolling once the layout manager is gone.
            return layoutManager != null && layoutManager.isScrolling();
        }

        @Override
        public void setPagerScroll(boolean scroll) {
            if (layoutManager != null) {
                // Lets the controller lock or unlock swiping between pages.
                layoutManager.setCanScroll(scroll);
            }
        }

        @Override
        public void reloadCurrentPage() {
            if (pagerAdapter != null) {
                pagerAdapter.reloadCurrentPage();
            }
        }
    }

    /**
     * 图片加载监听
     */
    private class WpDetailImageLoadListener implements WpDetailRVPagerAdapter.OnImageLoadListener {
        @Override
        public void onSuccess(int resId) {
            // Acts only on a non-ad page whose loaded, positive resId matches the view model's, so
            // loads reported for other pages are ignored.
            if (viewMode != null && !viewMode.isAdPos && viewMode.resId == resId && resId > 0) {
                if (!(viewMode.mCurData instanceof WallpaperData)) {
                    return;
                }
                WallpaperData wallpaperData = (WallpaperData) viewMode.mCurData;
                // A download is logged on each matching successful load, before the copy checks.
                AppDepend.Ins.provideDataManager().logDownload(resId, wallpaperData.category, viewMode.mListId).enqueue(null);
                // The cached image is copied only for list 999999999 or a picture found in
                // CollectManager.PIC, and only when the data is not marked original.
                if (viewMode.mListId == 999999999
                        || CollectManager.PIC.contains(wallpaperData.getDataid())) {
                    if (!wallpaperData.original) {
                        // The file lookup and copies run on the disk IO executor. The image loader
                        // cache is checked before Glide's, and nothing is copied if neither one
                        // has the file.
                        AppExecutors.getInstance().diskIO().execute(() -> {
                            String url = wallpaperData.url;
                            File srcFile = ImageLoaderUtils.findInCache(url);
                            if (srcFile == null) {
                                srcFile = GlideImageLoader.findInCache(url);
                            }
                            if (!FileUtils.fileExists(srcFile)) {
                                return;
                            }

                            String appPath = CommonUtils.getImageFilePath(url);
                            String storagePath = CommonUtils.getImageStoragePath(url);
                            File appFile = new File(appPath);
                            // copy2Path leaves an existing app copy as it is; the storage copy
                            // goes through MediaSyncUtils.
                            copy2Path(srcFile, appFile);
                            File storageFile = new File(storagePath);
                            MediaSyncUtils.copyDownFile2StorageSysMedia(srcFile, storageFile, false, 10);
                        });
                    }
                }
            }
        }
    }

    /**
     * 视频播放监听
     */
    private class WpDetailVideoPlayListener implements WpDetailRVPagerAdapter.OnVideoPlayListener {

        @Override
        public boolean canPlay() {
            // Without an ad layout, for example after onDestroy, video playback is allowed.
            if (adLayout != null) {
                return adLayout.canPlay();
            }
            return true;
        }

        @Override
        public void onPrepared() {
            // The video prepared and play events are passed on to the ad layout so it can react to
            // playback.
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
}
