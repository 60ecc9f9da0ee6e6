/*
 * Connects the three set-as buttons on the wallpaper detail page (call show, wallpaper and lock
 * screen) to the objects that apply the current item. Call-show and wallpaper clicks first ask
 * OriginManager to resolve the current item's original URL. They then act in a callback that
 * checks that the activity is alive and that the reported id still matches the current item.
 * Lock-screen clicks instead go through a permission scan or a permission fix page. The call-show
 * setter and lock-screen controller are created on first use, shared across clicks, and released
 * and nulled in onDestroy.
 */
package com.soldaren.wallpaper.ui.detail.controller;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.soldaren.callshow.CallShowSupport;
import com.soldaren.common.BaseApplication;
import com.soldaren.common.permission.PermissionDialog;
import com.soldaren.common.skin.SkinManager;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.utils.ActivityUtils;
import com.soldaren.common.utils.ConvertUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.common.utils.UserPermissionUtils;
import com.soldaren.core.permissioncompat.LockPermissionFixActivity;
import com.soldaren.core.permissioncompat.LockScreenPermissionManager;
import com.soldaren.core.permissioncompat.PermissionCompat;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.kernel.ServerConfig;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.manager.OriginManager;
import com.soldaren.wallpaper.ui.detail.WpDetailController;
import com.soldaren.wallpaper.ui.detail.WpDetailViewMode;
import com.soldaren.wallpaper.ui.detail.listener.IWpDetailViewListener;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.video.PluginHelper;
import com.soldaren.wallpaper.video.callshow.VideoCallshowSetterImpl;
import com.soldaren.wallpaper.video.lockscreen.LockScreenSetController;
import com.soldaren.wallpaper.video.wallpaper.SetWallpaperController;
import com.yanzhenjie.permission.Action;

import java.util.List;

public class SetWpViewController extends BaseViewController {

    private View lockScreenView;// 锁屏
    private View callShowView;
    private View wallpaperView; // 壁纸

    /**
     * Created lazily and reused by later clicks; after onDestroy nulls them, a further click would
     * build fresh instances.
     */
    private LockScreenSetController lockScreenSetController;
    private VideoCallshowSetterImpl callShowSetter;// 来电秀设置

    // 来电秀功能是否可用
    private final boolean callShowEnabled = ConvertUtils.convertToInt(ServerConfig.getInstance().getConfig("call_show_enable"),
            1) == 1;

    public SetWpViewController(Context context, WpDetailViewMode viewMode, IWpDetailViewListener mViewListener) {
        super(context, viewMode, mViewListener);
    }

    /**
     * A fast repeat click or a null view mode returns silently, while rejection by the server
     * switch or by device support shows a toast.
     */
    private class CallShowClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (CommonUtils.isFastClick()) {
                return;
            }

            // callShowEnabled is fixed when this controller is constructed from the
            // call_show_enable server value, with 1 as the converter's fallback, so any other
            // integer keeps the feature off for this controller's lifetime.
            if (!callShowEnabled) {
                ToastUtils.showShort("该功能暂不支持使用");
                return;
            } else if (!CallShowSupport.isSupport()) {
                ToastUtils.showShort("您的设备不支持该功能");
                return;
            }

            if (mViewMode == null) {
                return;
            }
            // The statistics event is tagged "video" only for video data; every other type is
            // tagged "image".
            String type = isVideoData() ? "video" : "image";
            StatisticsHelper.onEvent(BaseApplication.getContext(), "EVENT_WP_DETAIL_CLICK_SET_CALL_SHOW", type);

            // The callback receives the id OriginManager reports, which startCallShow compares
            // with the current id before doing anything.
            OriginManager.getInstance().checkOriginalUrl(mViewMode.mCurData, false,
                    (dataId, originUrl) -> startCallShow(dataId, originUrl));
        }

        private void startCallShow(int resId, String originUrl) {
            if (ActivityUtils.isDestroy(mActivity)) {
                return;
            }

            // Drops stale results: if mViewMode.resId is now 13 while the callback reports 12,
            // nothing is collected or set.
            if(mViewMode == null || mViewMode.resId != resId) {
                return;
            }
            int listId = mViewMode.mListId;
            // Every list id other than these two adds the item to the collection before the setter
            // starts.
            if(listId != 999999993 && listId != 999999982){// 这两个列表不加入收藏
                addCollectList(mViewMode.mCurData);
            }
            // Kept after the first call so the same instance also receives forwarded activity
            // results.
            if (callShowSetter == null) {
                callShowSetter = new VideoCallshowSetterImpl();
            }
            callShowSetter.setCallShowStart(mActivity, mViewMode.mCurData);
        }
    }

    // 锁屏
    private class LockScreenClickListener implements View.OnClickListener {
        /**
         * Both statistics events fire on every non-debounced click, before the permission outcome
         * is known.
         */
        @Override
        public void onClick(View v) {
            if (CommonUtils.isFastClick()) {
                return;
            }

            StatisticsHelper.onEvent(mActivity, "CLICK_DDLOCK");
            StatisticsHelper.onEvent(mActivity, "EVENT_WP_DETAIL_CLICK_LOCK_SCREEN");


            // 设置锁屏
            if (LockScreenPermissionManager.getInstance().scanSpecialPermissions(mActivity)) {// 授予权限了
                // 如果权限申请过了，则直接使用
                showLockScreen();
            } else {
                // With permissions missing, the fix page opens, and showLockScreen runs only when
                // its listener reports isFixSuccess true; a failed fix ends the click with no
                // message.
                PermissionCompat.getInstance().openLockPermissionFixPage(new LockPermissionFixActivity.PermissionFixListener() {
                    @Override
                    public void onPermissionFixResult(boolean isFixSuccess) {
                        if (isFixSuccess) {
                            showLockScreen();
                        }
                    }
                });
            }
        }
    }

    /**
     * Resolves the original URL for the current item, then passes the reported id to onOneKeySet.
     */
    private class WallpaperClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            OriginManager.getInstance().checkOriginalUrl(mViewMode.mCurData, false,
                    (dataId, originUrl) -> onOneKeySet(dataId, originUrl));
        }

        /**
         * Once the checks pass, the item is added to the collection at the end for both video and
         * image data, even while a storage permission request is still pending.
         */
        private void onOneKeySet(int dataId, String originUrl) {
            if (ActivityUtils.isDestroy(mActivity)) {
                return;
            }

            // A missing current item or an id other than mViewMode.resId ends the flow before the
            // statistics event or any setting.
            if (mViewMode.mCurData == null || mViewMode.resId != dataId) {
                return;
            }

            // 设置壁纸
            UmengEvent.logWallpaperDetailOneKeySetClick();
            // Video wallpapers are set through the shared action; whether storage permission is
            // requested first depends on the installed plugin version.
            if (isVideoData()) {// 视频壁纸
                Action<List> action = new Action<List>() {
                    @Override
                    public void onAction(List data) {
                        setWallpaperFromList(data);
                    }
                };
                // 动态壁纸
                int pluginVersion = PluginHelper.getPluginVersionCode();
                // Only plugin versions 1 through 2089 trigger the storage permission request; a
                // version of 0 or below, or of 2090 and up, sets the wallpaper directly, and a
                // denial leaves it unset.
                if (pluginVersion > 0 && pluginVersion < 2090) {
                    UserPermissionUtils.requestStoragePermission(mActivity, new UserPermissionUtils.PermissionListener() {
                        @Override
                        public void onGranted(List<String> permissions) {
                            action.onAction(null);
                        }

                        @Override
                        public void onDenied(List<String> permissions) {
                        }

                        @Override
                        public String getDeniedText() {
                            return "设置动态壁纸需要存储权限，请您授予该权限";
                        }

                        @Override
                        public String getReasonText() {
                            return PermissionDialog.ACTION_MESSAGE_LIVE_WALLPAPER;
                        }
                    });
                } else {
                    action.onAction(null);
                }
            } else if (isImageData()) { // 图片壁纸
                // Images use the same controller call as videos but with no permission step; a
                // null controller means nothing is set.
                SetWallpaperController controller = getSetWallpaperController();
                if (controller != null) {
                    controller.setWallpaper(mActivity, mViewMode.mCurData);
                }
            }

            // 添加到收藏列表
            addCollectList(mViewMode.mCurData);
        }

        /**
         * Called with null from both video paths; the list argument is not read.
         */
        private void setWallpaperFromList(List permissions) {
            SetWallpaperController controller = getSetWallpaperController();
            if (controller != null) {
                controller.setWallpaper(mActivity, mViewMode.mCurData);
            }
        }
    }

    // 锁屏
    private void showLockScreen() {
        // Adds to the collection on every call, including after a successful permission fix.
        addCollectList(mViewMode.mCurData);
        if (lockScreenSetController == null) {
            lockScreenSetController = new LockScreenSetController(mActivity);
        }

        lockScreenSetController.release();// 先释放，再设置
        lockScreenSetController.setLockScreen(mViewMode.mCurData);
    }

    /**
     * Relies on initView having run, since the three views are null until then.
     */
    @Override
    public void initListener() {

        // 设置来电秀
        callShowView.setOnClickListener(new CallShowClickListener());
        // 设置壁纸
        wallpaperView.setOnClickListener(new WallpaperClickListener());
        // 锁屏
        lockScreenView.setOnClickListener(new LockScreenClickListener());
    }

    @Override
    public void initView(View root) {
        // If root's layout lacks one of these ids, the lookup gives null and the matching
        // setOnClickListener in initListener fails.
        callShowView = root.findViewById(R.id.set_callshow_view);
        wallpaperView = root.findViewById(R.id.set_wallpaper_view);
        lockScreenView = root.findViewById(R.id.set_lockscreen_view);

        ImageView wallpaperIcon = root.findViewById(R.id.set_wallpaper_iv);
        // The icon comes from SkinManager under the "set_wallpaper" key, so the current skin
        // decides its image.
        SkinManager.getInstance().setImageDrawable(wallpaperIcon, "set_wallpaper");
    }

    @Override
    public void onActivityResult(int requestCode, int resCode, Intent data) {
        // Results go to the base class first, then to the call-show setter only if a call-show
        // click has created it.
        super.onActivityResult(requestCode, resCode, data);
        if (callShowSetter != null) {
            callShowSetter.onActivityResult(requestCode, resCode, data);
        }
    }

    @Override
    public void onDestroy() {
        // Releasing and nulling both helpers lets them be collected with the page.
        if (callShowSetter != null) {
            callShowSetter.release();
            callShowSetter = null;
        }
        if (lockScreenSetController != null) {
            lockScreenSetController.release();
            lockScreenSetController = null;
        }
    }

    @Override
    public void pageChange(WpDetailController.PageMode mode) {
        // All three set buttons show only in MODE_NORMAL; every other page mode hides them.
        setVisible(mode == WpDetailController.PageMode.MODE_NORMAL);
    }

    @Override
    public void updateView() {

    }

    @Override
    public void setVisible(boolean visible) {
        setVisible(wallpaperView, visible);
        setVisible(lockScreenView, visible);
        setVisible(callShowView, visible);
    }
}
