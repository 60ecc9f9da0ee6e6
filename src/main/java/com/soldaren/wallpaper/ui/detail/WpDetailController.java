/*
 * Drives the overlay of a wallpaper or video detail page: it builds seven sub view controllers
 * through WpDetailViewFactory, works out which page mode applies (normal, ad, unlock or full
 * preview) and pushes that mode to every sub controller. Sub controllers read live state back
 * through mWpDetailViewListener. Resource details are fetched once per id. The response does not
 * update the page directly: it is broadcast as "event_update_res_detail", and update() filters it
 * by list id and merges it into the current data before refreshing. The constructor runs init(),
 * onCreate registers the bus events, onPageChanged re-runs mode and refresh for new data, and
 * onDestroy sets the destroyed flag that update() and the network callback check.
 */
package com.soldaren.wallpaper.ui.detail;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.soldaren.common.eventbus.EventInfo;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.eventbus.Observable;
import com.soldaren.common.eventbus.Observer;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.HttpCallback;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.kernel.ServerConfig;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.list.CommentList;
import com.soldaren.wallpaper.manager.OriginManager;
import com.soldaren.wallpaper.model.MediaData;
import com.soldaren.wallpaper.model.SimpleUserData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.model.level.LevelData;
import com.soldaren.wallpaper.ui.detail.controller.BaseViewController;
import com.soldaren.wallpaper.ui.detail.controller.OriginalViewController;
import com.soldaren.wallpaper.ui.detail.listener.IWpDetailControllerListener;
import com.soldaren.wallpaper.ui.detail.listener.IWpDetailOriginListener;
import com.soldaren.wallpaper.ui.detail.listener.IWpDetailViewListener;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtils;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;
import com.soldaren.wallpaper.video.wallpaper.SetWallpaperController;
import com.soldaren.wallpaper.video.wallpaper.SetWallpaperDownImpl;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 整体控制视频壁纸/图片详情页面
 */
@SuppressLint("ViewConstructor")
public class WpDetailController extends FrameLayout implements LifecycleObserver, Observer {

    private static final String TAG = WpDetailController.class.getSimpleName();
    /**
     * onActivityResult consumes an OK result carrying this code with a toast and does not forward
     * it; results with any other code, or a non-OK result with this code, go to every sub
     * controller.
     */
    public static final int REQUEST_UPLOAD_ACTIVITY_CODE = 3075;

    /**
     * Set by casting the constructor's context, so a non-Activity context throws
     * ClassCastException there; used for inflating, loading animations and finishing the page when
     * data is missing.
     */
    private Activity mActivity = null;  // 需要contex与activity哪个？
    /**
     * Holds the current resource id, type, data, uploader id and list id; every getter below
     * returns 0 or false when it is null.
     */
    private WpDetailViewMode viewMode = null;   // 对应页面的 mode
    /**
     * Changed by updatePageMode, setRootViewClickListener and the unlock listener; only
     * applyPageMode passes it on to the sub controllers.
     */
    private PageMode pageMode = PageMode.MODE_NORMAL;

    private View titleBgView;
    private View bottomBgView;
    private SetWallpaperController setWallpaperController;
    private IWpDetailControllerListener controllerListener;
    private OriginalViewController originalViewController;
    /**
     * Filled in a fixed order by initViewControllers and set to null in onDestroy, so every loop
     * over it checks for null first.
     */
    private List<BaseViewController> viewControllers;
    /**
     * Set first thing in onDestroy; update() and ResDetailCallback check it so late events and
     * responses are dropped.
     */
    private boolean destroyed;
    /**
     * Created lazily in updateCommentData; an id is added only after its fetched detail has been
     * merged, and loadResDetail skips ids already in the set.
     */
    private Set<Integer> loadedResIds;

    /**
     * 壁纸详情页面 view 需要获得的一些 controller 传递过去
     */
    public IWpDetailViewListener mWpDetailViewListener = new IWpDetailViewListener() {
        @Override
        public SetWallpaperController getSetWallpaperController() {
            return setWallpaperController;
        }

        @Override
        public boolean isVideoData() {
            return WpDetailController.this.isVideoData();
        }

        @Override
        public boolean isImageData() {
            return WpDetailController.this.isImageData();
        }

        @Override
        public boolean isShowOtherView() {
            return isNormalPage();
        }

        @Override
        public boolean isOriginal() {
            return WpDetailController.this.isOriginal();
        }

        @Override
        public PageMode getCurPageMode() {
            return pageMode;
        }

        @Override
        public int getResId() {
            return WpDetailController.this.getResId();
        }

        @Override
        public int getUserId() {
            return WpDetailController.this.getUserId();
        }
    };


    public WpDetailController(@NonNull Context context, WpDetailViewMode mode) {
        super(context);

        mActivity = (Activity) context;
        viewMode = mode;

        init();
    }

    private void init() {
        // Must run before the findViewById calls and before the sub controllers attach themselves
        // to this layout in initView.
        inflate(mActivity, R.layout.wallpaperdd_view_wp_detail_controller, this);
        titleBgView = findViewById(R.id.title_bg_view);
        bottomBgView = findViewById(R.id.bottom_bg_view);

        initViewControllers();
        fillLocalPath();

        // 设置壁纸功能 controller
        setWallpaperController = new SetWallpaperController(mActivity);
        // The wallpaper-setting controller gets the current data for both video and download
        // progress; onPageChanged repeats the same pair when the page data changes.
        setWallpaperController.changeVideo(viewMode.mCurData);
        setWallpaperController.changeDownProgress(viewMode.mCurData);
        setWallpaperController.setSetWallpaperDownImpl(new SetWallpaperDownImpl());

        // Passing true skips the ad branch, so the first mode comes from the data alone: normal,
        // or unlock for a locked original. If the data is null, the activity is finished here.
        updatePageMode(true);
        applyPageMode();
        refreshViews();
    }

    private void initViewControllers() {
        // Clears the list on a repeat call instead of allocating a new one, so the field keeps
        // pointing to the same list.
        if (viewControllers != null) {
            viewControllers.clear();
        } else {
            viewControllers = new ArrayList<>();
        }

        BaseViewController baseViewController;
        baseViewController = WpDetailViewFactory.getTitleViewController(mActivity, viewMode, mWpDetailViewListener);
        viewControllers.add(baseViewController);

        baseViewController = WpDetailViewFactory.getRightViewController(mActivity, viewMode, mWpDetailViewListener);
        viewControllers.add(baseViewController);

        baseViewController = WpDetailViewFactory.getGoodsViewController(mActivity, viewMode, mWpDetailViewListener);
        viewControllers.add(baseViewController);

        baseViewController = WpDetailViewFactory.getCirclesViewController(mActivity, viewMode, mWpDetailViewListener);
        viewControllers.add(baseViewController);

        baseViewController = WpDetailViewFactory.getSetWpViewController(mActivity, viewMode, mWpDetailViewListener);
        viewControllers.add(baseViewController);

        baseViewController = WpDetailViewFactory.getUploadViewController(mActivity, viewMode, mWpDetailViewListener);
        viewControllers.add(baseViewController);

        // Kept in its own field as well as in the list, because isPopupLoading and the unlock
        // listener below need it directly.
        originalViewController = WpDetailViewFactory.getOriginViewController(mActivity, viewMode, mWpDetailViewListener);
        baseViewController = originalViewController;
        viewControllers.add(baseViewController);

        originalViewController.setWpDetailOriginListener(new IWpDetailOriginListener() {
            @Override
            public boolean isCanClick() {
                // Clicks on the unlock view are allowed when no host listener is set; otherwise
                // they are blocked while the host reports the pager is scrolling.
                return controllerListener == null || !controllerListener.isPageScrolling();
            }

            @Override
            public void onUnLockSuccess() {
                // Forces normal mode without re-running needUnlock, then asks the host to reload
                // the current page so it is shown unlocked.
                pageMode = PageMode.MODE_NORMAL;
                applyPageMode();
                if (controllerListener != null) {
                    controllerListener.reloadCurrentPage();
                }
            }
        });

        if (viewControllers != null) {
            // Each controller gets initView with this layout as parent and then initListener, in
            // list order; a null entry from the factory is skipped.
            for (BaseViewController listController : viewControllers) {
                if (listController != null) {
                    listController.initView(this);
                    listController.initListener();
                }
            }
        }
    }

    private boolean isNormalPage() {
        return pageMode == PageMode.MODE_NORMAL;
    }

    private boolean needUnlock() {
        // 是否需要解锁的条件：原创资源、未解锁、当前用户不是上传者，并且开启了激励广告解锁
        int userId = WallpaperLoginUtils.getInstance().getUserId();
        // A missing or unparsable config value converts to the default 0, so enableAdReward is
        // false and needUnlock returns false. Example: uploader 42 viewed by logged-in user 42
        // also gives false; uploader 0 (unknown) counts as someone else.
        int originImgRewardCtrl =
                ConvertUtils.convertToInt(ServerConfig.getInstance().getConfig("origin_unlock_reward_ad_enable"), 0);
        boolean enableAdReward = originImgRewardCtrl == 1;
        return isOriginal() && !OriginManager.getInstance().isUnLocked(getResId()) && (getUserId() <= 0 || getUserId() != userId) && enableAdReward;
    }

    private void updateCommentData(CommentList.COMMENT_TYPE type, MediaData data) {
        // A response for a resource other than the current one is ignored, so a late result for a
        // page the user has already left changes nothing.
        if (type == null || data == null || data.getId() != getResId()) {
            return;
        }
        boolean refreshView = false;

        if (type == CommentList.COMMENT_TYPE.PIC && isImageData()) {
            // The cast relies on mResType IMAGE meaning mCurData is a WallpaperData; the type from
            // the event must match the current resource type, or neither branch runs.
            WallpaperData wallpaperData = (WallpaperData) viewMode.mCurData;
            wallpaperData.praisenum = data.getPraise();
            wallpaperData.dissnum = data.getDiss();
            wallpaperData.downnum = data.getDown();
            wallpaperData.commentnum = data.getComment();
            wallpaperData.share_count = data.getShare();
            wallpaperData.hotcmt = data.getHotcmt();
            wallpaperData.topic_list = data.getTopic_list();
            wallpaperData.circles_tags = data.getCircles_tags();

            SimpleUserData userData = data.getUser();
            // Uploader identity is filled in only when the local copy lacks it (suid <= 0). Follow
            // state, pendant and medal are overwritten whenever user data is present.
            if (wallpaperData.suid <= 0 && userData != null) {
                wallpaperData.suid = userData.getSuid();
                wallpaperData.user_pic_url = userData.getPic();
                wallpaperData.uname = userData.getName();
            }

            if (userData != null) {
                wallpaperData.is_followee = userData.isIs_followee();
                wallpaperData.head_pendant = userData.getHead_Pendant();
                wallpaperData.wear_medal = userData.getWear_medal();
                LevelData levelData = userData.getLv_info();
                // Level and level icon are replaced only when the server sends a non-empty icon,
                // so an empty icon keeps the existing level.
                if (levelData != null && !StringUtils.isEmpty(levelData.getLvIcon())) {
                    wallpaperData.level = levelData.getLevel();
                    wallpaperData.level_url = levelData.getLvIcon();
                }
            }
            refreshView = true;
        } else if (type == CommentList.COMMENT_TYPE.VIDEO && isVideoData()) {
            // The video branch mirrors the image branch, but the share count goes to sharenum
            // instead of share_count.
            VideoData videoData = (VideoData) viewMode.mCurData;
            videoData.praisenum = data.getPraise();
            videoData.dissnum = data.getDiss();
            videoData.downnum = data.getDown();
            videoData.commentnum = data.getComment();
            videoData.sharenum = data.getShare();
            videoData.hotcmt = data.getHotcmt();
            videoData.topic_list = data.getTopic_list();
            videoData.circles_tags = data.getCircles_tags();

            SimpleUserData userData = data.getUser();
            if (videoData.suid <= 0 && userData != null) {
                videoData.suid = userData.getSuid();
                videoData.user_pic_url = userData.getPic();
                videoData.uname = userData.getName();
            }

            if (userData != null) {
                videoData.is_followee = userData.isIs_followee();
                videoData.head_pendant = userData.getHead_Pendant();
                videoData.wear_medal = userData.getWear_medal();
                LevelData levelData = userData.getLv_info();
                if (levelData != null && !StringUtils.isEmpty(levelData.getLvIcon())) {
                    videoData.level = levelData.getLevel();
                    videoData.level_url = levelData.getLvIcon();
                }
            }
            refreshView = true;
        }

        if (refreshView) {
            // After a merge, the view mode recomputes its derived data, the id is marked loaded so
            // refreshViews won't fetch it again, and every sub controller redraws.
            viewMode.resetData();
            if (loadedResIds == null) {
                loadedResIds = new HashSet<>();
            }
            loadedResIds.add(getResId());
            if (viewControllers != null) {
                for (BaseViewController viewController : viewControllers) {
                    if (viewController != null) {
                        viewController.updateView();
                    }
                }
            }
            // Only the uploader of an original can leave unlock mode here. Example: uploader 42,
            // logged-in user 42, page in UNLOCK: needUnlock gives false, the mode becomes NORMAL
            // and applyPageMode runs. If the mode is unchanged, applyPageMode is skipped, so no
            // pageChange or animation is repeated.
            if (isOriginal() && getUserId() > 0 &&
                    getUserId() == WallpaperLoginUtils.getInstance().getUserId()) {
                PageMode modeBefore = pageMode;
                updatePageMode(false);
                if (modeBefore != pageMode) {
                    applyPageMode();
                }
            }
        }
    }

    /**
     * 更新当前的显示模式
     *
     * @param isCreate 是否为初始化时调用
     */
    private void updatePageMode(boolean isCreate) {
        // 广告页面，如果能显示就显示
        if (viewMode.supportDrawAd && !isCreate) {
            // At an ad position the mode is AD. Leaving one resets only AD to NORMAL, so a
            // full-preview mode survives the check.
            if (viewMode.isAdPos) {
                pageMode = PageMode.MODE_AD;
            } else {
                if (pageMode == PageMode.MODE_AD) {
                    pageMode = PageMode.MODE_NORMAL;
                }
            }
        }
        // The null-data check runs only outside ad mode. Missing data logs an event, shows a toast
        // and finishes the activity, and the early return also skips the page-switch log.
        if (pageMode != PageMode.MODE_AD) {
            if (viewMode.mCurData == null) {
                UmengEvent.logWallpaperDetailDataNull(String.valueOf(viewMode.mListId));
                ToastUtils.showShort("页面加载失败");
                mActivity.finish();
                return;
            }
            // 原创资源需要判断是否显示解锁页面
            if ((isVideoData() && isOriginal()) || (isImageData() && isOriginal())) {
                if (isImageData()) {
                    OriginManager.getInstance().putWaterMarkUrl(getResId(), ((WallpaperData) viewMode.mCurData).url);
                }
                if (needUnlock()) {
                    pageMode = PageMode.MODE_UNLOCK;
                } else {
                    if (pageMode == PageMode.MODE_UNLOCK) {
                        pageMode = PageMode.MODE_NORMAL;
                    }
                }
            } else {
                // A non-original resource can never stay in unlock mode, for example after swiping
                // from a locked original to an ordinary wallpaper.
                if (pageMode == PageMode.MODE_UNLOCK) {
                    pageMode = PageMode.MODE_NORMAL;
                }
            }
        }
        if (pageMode != null) {
            // Logged on every call, even when the mode did not change.
            UmengEvent.logWallpaperDetailPageSwitch(pageMode.name());
        }
    }

    private void setViewAnimatedVisible(View view, boolean visible) {
        if (visible) {
            // Animates only on a real visibility change, so repeated calls with the same state
            // don't replay the slide; hiding uses INVISIBLE, which keeps the view's layout space.
            if (view != null && view.getVisibility() != VISIBLE) {
                Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_in);
                view.setAnimation(animation);
                view.setVisibility(VISIBLE);
            }
        } else {
            if (view != null && view.getVisibility() == VISIBLE) {
                Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_out);
                view.setAnimation(animation);
                view.setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * 刷新页面
     */
    private void refreshViews() {
        if (viewControllers != null) {
            for (BaseViewController listController : viewControllers) {
                if (listController != null) {
                    listController.updateView();
                }
            }
        }

        // Runs after the redraw so the views first show the data already held; fresh details
        // arrive later through the event bus.
        loadResDetail();
    }

    private void applyPageMode() {
        if (viewControllers != null) {
            for (BaseViewController listController : viewControllers) {
                if (listController != null) {
                    // Every sub controller is told the mode first, then the two background bars
                    // animate to match.
                    listController.pageChange(pageMode);
                }
            }
        }
        // The title background shows in AD, NORMAL and UNLOCK; the bottom background shows only in
        // NORMAL and UNLOCK. Both hide in full preview and picture preview.
        setViewAnimatedVisible(titleBgView,
                pageMode == PageMode.MODE_AD || pageMode == PageMode.MODE_NORMAL || pageMode == PageMode.MODE_UNLOCK);
        setViewAnimatedVisible(bottomBgView,
                pageMode == PageMode.MODE_NORMAL || pageMode == PageMode.MODE_UNLOCK);
    }

    /**
     * 补齐图片/视频资源的缓存路径
     */
    private void fillLocalPath() {
        // Resources without a positive id are skipped. An existing path is never overwritten; only
        // an empty one is derived from the download url.
        if (getResId() <= 0) {
            return;
        }

        if (isImageData()) {
            WallpaperData data = (WallpaperData) viewMode.mCurData;
            if (StringUtils.isEmpty(data.localPath)) {
                data.localPath = CommonUtils.getImageStoragePath(data.url);
            }
        } else if (isVideoData()) {
            VideoData data = (VideoData) viewMode.mCurData;
            if (StringUtils.isEmpty(data.path)) {
                data.path = CommonUtils.getVideoStoragePath(data.url);
            }
        }
    }

    private void loadResDetail() {
        int id = getResId();
        if (viewMode == null || id <= 0) {
            return;
        }
        // An id already merged is not requested again. A failed request never adds the id, so the
        // next refresh retries it.
        if (loadedResIds != null && loadedResIds.contains(id)) {
            return;
        }

        // The callback records the list id at request time; update() compares it with the list id
        // current when the event arrives.
        ResDetailCallback callback = new ResDetailCallback(this, viewMode.mListId);
        if (isVideoData()) {
            AppDepend.Ins
                    .provideDataManager().getVideoResDetail(String.valueOf(id)).enqueue(callback);
        } else if (isImageData()) {
            AppDepend.Ins
                    .provideDataManager().getPicResDetail(String.valueOf(id)).enqueue(callback);
        }
    }

    // 获取资源 ID
    public int getResId() {
        // Returns 0 without a view mode; loadResDetail and fillLocalPath treat ids <= 0 as "no
        // resource".
        if (viewMode != null) {
            return viewMode.resId;
        }
        return 0;
    }

    // 上传者 UserID
    public int getUserId() {
        if (viewMode != null) {
            return viewMode.userId;
        }
        return 0;
    }

    // 是否是视频资源
    public boolean isVideoData() {
        if (viewMode != null) {
            return viewMode.mResType == WpDetailViewMode.ResType.VIDEO;
        }

        return false;
    }

    // 是否是图片资源
    public boolean isImageData() {
        if (viewMode != null) {
            return viewMode.mResType == WpDetailViewMode.ResType.IMAGE;
        }

        return false;
    }

    public boolean isOriginal() {
        if (viewMode != null) {
            return viewMode.isOrigin;
        }
        return false;
    }

    public PageMode getPageMode() {
        return pageMode;
    }

    public boolean isPopupLoading() {
        // True only while the original-unlock controller reports an unlock in progress; false when
        // that controller is absent.
        return originalViewController != null && originalViewController.isUnlockLoading();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_UPLOAD_ACTIVITY_CODE && resultCode == Activity.RESULT_OK) {
            ToastUtils.showShort("上传成功");
            return;
        }
        // Activity 传过来的结果，分发给需要的 ViewController 处理
        if (viewControllers != null) {
            for (BaseViewController viewController : viewControllers) {
                if (viewController != null) {
                    viewController.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreate() {
        DDLog.d(TAG, "onCreate()");
        // Registers eight event names; onDestroy unregisters exactly the same names, so adding an
        // event here needs the matching line there.
        EventManager.getInstance().registerEvent("event_user_follow_state_change", this);
        EventManager.getInstance().registerEvent("event_pic_addpraisenum", this);
        EventManager.getInstance().registerEvent("event_pic_adddissnum", this);
        EventManager.getInstance().registerEvent("event_video_addpraisenum", this);
        EventManager.getInstance().registerEvent("event_video_adddissnum", this);
        EventManager.getInstance().registerEvent("event_comment_add", this);
        EventManager.getInstance().registerEvent("event_user_status_changed", this);
        EventManager.getInstance().registerEvent("event_update_res_detail", this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        DDLog.d(TAG, "onDestroy()");
        // Set before unregistering, so an event delivered during teardown is already ignored by
        // update().
        destroyed = true;
        EventManager.getInstance().unregisterEvent("event_user_follow_state_change", this);
        EventManager.getInstance().unregisterEvent("event_pic_addpraisenum", this);
        EventManager.getInstance().unregisterEvent("event_pic_adddissnum", this);
        EventManager.getInstance().unregisterEvent("event_video_addpraisenum", this);
        EventManager.getInstance().unregisterEvent("event_video_adddissnum", this);
        EventManager.getInstance().unregisterEvent("event_comment_add", this);
        EventManager.getInstance().unregisterEvent("event_user_status_changed", this);
        EventManager.getInstance().unregisterEvent("event_update_res_detail", this);

        if (viewControllers != null) {
            for (BaseViewController viewController : viewControllers) {
                if (viewController != null) {
                    viewController.onDestroy();
                }
            }
            // The list is cleared and then set to null, so later calls such as refreshViews or
            // onActivityResult skip their loops instead of reaching destroyed controllers.
            viewControllers.clear();
            viewControllers = null;
        }

        if (setWallpaperController != null) {
            setWallpaperController.onDestroy();
            setWallpaperController = null;
        }
    }

    /*
     * 当页面 change
     */
    public void onPageChanged() {
        // Passing false lets the ad position be considered. In ad mode the data null check was
        // skipped, so the early return below also avoids reading mCurData.
        updatePageMode(false);
        applyPageMode();

        // 广告页面不用管
        if (pageMode == PageMode.MODE_AD) {
            return;
        }

        fillLocalPath();
        if (setWallpaperController != null) {
            setWallpaperController.changeVideo(viewMode.mCurData);
            setWallpaperController.changeDownProgress(viewMode.mCurData);
        }
        refreshViews();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        DDLog.d(TAG, "onPause()");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        DDLog.d(TAG, "onResume()");
        // Only resume is forwarded; pause just logs.
        if (setWallpaperController != null) {
            setWallpaperController.onResume();
        }
    }

    public void setIWpDetailControllerListener(IWpDetailControllerListener listener) {
        this.controllerListener = listener;
    }

    public void setRootViewClickListener() {
        // Ignored on ad and unlock pages. Otherwise it toggles full preview: FULL_PREVIEW goes
        // back to NORMAL, and any other mode, including picture preview, goes to FULL_PREVIEW.
        if (pageMode == PageMode.MODE_AD || pageMode == PageMode.MODE_UNLOCK) {
            return;
        }
        if (pageMode == PageMode.MODE_FULL_PREVIEW) {
            pageMode = PageMode.MODE_NORMAL;
        } else {
            pageMode = PageMode.MODE_FULL_PREVIEW;
        }
        applyPageMode();
    }

    @Override
    public void update(Observable o, EventInfo arg) {
        // Events arriving after onDestroy or without a view mode are dropped.
        if (destroyed || viewMode == null) {
            return;
        }
        // Resource-detail events are handled here and never forwarded. Every other registered
        // event goes to all sub controllers unchanged.
        if ("event_update_res_detail".equalsIgnoreCase(arg.getEventName())) {
            Bundle bundle = arg.getBundle();
            if (bundle == null) {
                return;
            }
            // Every controller receives this broadcast, so the list id (default -1 when missing)
            // keeps one page's response from updating another list.
            if (bundle.getInt("key_list_id", -1) != viewMode.mListId) {
                return;
            }
            String type = bundle.getString("key_comment_type", null);
            if (type == null) {
                return;
            }
            // valueOf throws on an unknown name; ResDetailCallback only ever writes the VIDEO or
            // PIC constant name.
            CommentList.COMMENT_TYPE commentType = CommentList.COMMENT_TYPE.valueOf(type);
            Object obj = bundle.getParcelable("key_data");
            updateCommentData(commentType, (MediaData) obj);
            return;
        }
        if (viewControllers != null) {
            for (BaseViewController viewController : viewControllers) {
                if (viewController != null) {
                    viewController.update(o, arg);
                }
            }
        }

    }

    /**
     * 页面模式
     * MODE_NORMAL: 普通页面详情页面
     * MODE_AD: 广告页面
     * MODE_PIC_PREVIEW: 图片预览页面
     * MODE_FULL_PREVIEW: 全屏预览页面，视频和图片通用
     * MODE_UNLOCK: 原创资源解锁页面
     */
    public enum PageMode {
        MODE_NORMAL,
        MODE_AD,
        MODE_PIC_PREVIEW,
        MODE_FULL_PREVIEW,
        MODE_UNLOCK
    }

    /**
     * Holds the controller only weakly, so a pending request does not keep the view alive. A
     * response is dropped if the controller has been collected or destroyed.
     */
    private static class ResDetailCallback implements HttpCallback<MediaData> {
        private WeakReference<WpDetailController> controllerRef = null;
        private int listId = -1;

        public ResDetailCallback(WpDetailController controller, int listId) {
            this.listId = listId;
            controllerRef = new WeakReference<>(controller);
        }

        @Override
        public void onSuccess(ApiResponse<MediaData> response) {
            if (controllerRef != null && controllerRef.get() != null && !controllerRef.get().destroyed) {
                Bundle bundle = new Bundle();
                bundle.putInt("key_list_id", listId);
                // The resource type comes from the response itself: a video flag of 1 gives VIDEO,
                // and any other value gives PIC.
                bundle.putString("key_comment_type", response.getData().getVideo() == 1 ? CommentList.COMMENT_TYPE.VIDEO.name() : CommentList.COMMENT_TYPE.PIC.name());
                bundle.putParcelable("key_data", response.getData());
                EventManager.getInstance().sendEvent("event_update_res_detail", bundle);
            }
        }

        @Override
        public void onFail(String msg, int code) {

        }
    }
}
