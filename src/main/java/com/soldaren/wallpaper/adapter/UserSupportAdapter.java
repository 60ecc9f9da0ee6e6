/*
 * Shows a grid of user wallpapers and videos (each a VideoData or WallpaperData) and lets the user
 * download them with a per-item status badge and progress bar. A full bind snapshots the item into
 * an ItemViewState, records which holder sits at which position, and wires the download, cancel,
 * avatar and setting clicks. Download status is kept per cache key in mStatusByKey, so it outlives
 * holder recycling. DownloadManager events reach DownloadCallback, which updates a row only if
 * that row is still bound to the same key. The listener is added in the constructor, and onDestroy
 * must be called to remove it.
 */
package com.soldaren.wallpaper.adapter;

import android.app.Activity;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.soldaren.common.download.DownloadData;
import com.soldaren.common.download.DownloadManager;
import com.soldaren.common.download.IDownloadListener;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.permission.PermissionDeniedDialog;
import com.soldaren.common.permission.PermissionDialog;
import com.soldaren.common.ui.adapter.CommonAdapter;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.common.ui.view.DownloadProgressView;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.common.utils.PermissionUtils;
import com.soldaren.common.utils.ScreenUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.controller.origin.OriginManager;
import com.soldaren.wallpaper.data.file.cache.DirManager;
import com.soldaren.wallpaper.data.file.cache.EExternalFileDir;
import com.soldaren.wallpaper.list.WallpaperList;
import com.soldaren.wallpaper.listeners.IUserHeadClickListener;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtils;
import com.soldaren.wallpaper.utils.ImageLoaderUtils;
import com.soldaren.wallpaper.utils.MediaSyncUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Items that are neither VideoData nor WallpaperData are skipped in both bind paths, leaving the
 * holder as it was.
 */
public class UserSupportAdapter extends CommonAdapter<BaseData> {
    private static final String TAG = "UserSupportAdapter";

    // 数据状态
    private static final int STATUS_NOT_DOWNLOADED  = 1; // 未下载状态
    /**
     * These values live in mStatusByKey and drive updateStatusView. FAILED is only written by the
     * failure callback. A full rebind keeps it because the status is recomputed only for unknown
     * keys, but a payload rebind recomputes it to not-downloaded or downloading.
     */
    private static final int STATUS_FAILED          = 2; // 下载失败状态
    private static final int STATUS_DOWNLOADED      = 3; // 已下载状态
    private static final int STATUS_DOWNLOADING     = 4; // 下载中
    private static final int DEFAULT_STATUS = STATUS_NOT_DOWNLOADED;

    private OnSettingClickListener mSettingClickListener;
    private IUserHeadClickListener mUserHeadClickListener;

    /**
     * Read only by the original-url callback, so a check that returns after onDestroy does not
     * start a download.
     */
    private boolean mDestroyed = false;

    // 下载监听
    private DownloadCallback mDownloadCallback;

    /**
     * 局部刷新下载状态时使用的 payload
     */
    private static final String PAYLOAD_DOWNLOAD_STATUS = "payload_download_status";

    // 保存每个item的下载状态
    private Map<String, Integer> mStatusByKey;
    /**
     * Cache key to the position it was most recently bound at; a later bind of the same key
     * overwrites it.
     */
    private Map<String, Integer> mPositionByKey;
    /**
     * Position to the holder last bound there. A recycled holder can stay listed under its old
     * position, so callers also compare the layer's tag and isBoundTo.
     */
    private SparseArray<ViewHolder> mHoldersByPosition;
    /**
     * Holder to the state of its latest bind; isBoundTo uses it to tell whether a recycled holder
     * now shows another item.
     */
    private Map<ViewHolder, ItemViewState> mStateByHolder;
    /**
     * Values copied from the data at bind time, read later by the click lambdas and by isBoundTo.
     */
    private static class ItemViewState {
        int dataId;
        String title;
        String localPath;
        String url;
        boolean original;
        String thumbUrl;
        String cacheKey;
        UserData userData;
        int userId;
        String userPicUrl;
        boolean isVideo;

        /**
         * Puts every field back to zero, false, "" or null; fields copied from the data afterwards
         * may still become null.
         */
        public void reset() {
            dataId = 0;
            title = "";
            localPath = "";
            url = "";
            thumbUrl = "";
            cacheKey = "";
            userId = 0;
            userPicUrl = "";
            original = false;
            isVideo = false;
            userData = null;
        }
    }

    /**
     * Registers the download listener right away; onDestroy is the only place that removes it.
     */
    public UserSupportAdapter(Activity activity, WallpaperList list) {
        super(activity, list, R.layout.wallpaperdd_item_userlivewallpaper_list);
        mStatusByKey = new HashMap<>();
        mPositionByKey = new HashMap<>();
        mHoldersByPosition = new SparseArray<>();
        mStateByHolder = new HashMap<>();

        mDownloadCallback = new DownloadCallback();
        DownloadManager.getInstance().addListener(mDownloadCallback);
    }

    /**
     * Clearing the maps makes runnables already posted by DownloadCallback find no position and
     * return without touching views.
     */
    public void onDestroy() {
        mDestroyed = true;
        // 取消下载监听并清空缓存的状态
        DownloadManager.getInstance().removeListener(mDownloadCallback);
        if (mPositionByKey != null) {
            mPositionByKey.clear();
        }
        if (mStateByHolder != null) {
            mStateByHolder.clear();
        }
        if (mStatusByKey != null) {
            mStatusByKey.clear();
        }
        if (mHoldersByPosition != null) {
            mHoldersByPosition.clear();
        }
    }

    public void setOnSettingClickListener(OnSettingClickListener listener) {
        mSettingClickListener = listener;
    }

    /**
     * 用户头像点击监听
     */
    public void setOnUserHeadClickListener(IUserHeadClickListener list) {
        mUserHeadClickListener = list;
    }

    @Override
    protected void convert(ViewHolder holder, BaseData data, int position, List<Object> payloads) {

        // The partial path runs only when the first payload's text equals PAYLOAD_DOWNLOAD_STATUS
        // ignoring case; any other payload falls through to a full bind.
        if (payloads != null && payloads.size() > 0 && payloads.get(0) != null
                && StringUtils.equalsIgnoreCase(payloads.get(0).toString(), PAYLOAD_DOWNLOAD_STATUS)) {
            // 仅局部更新下载状态

            // 检查类型
            boolean isVideo = false;
            // Applies the same type filter as the full bind, so unsupported items are ignored here
            // too.
            if (data instanceof VideoData) {
                isVideo = true;
            } else if (!(data instanceof WallpaperData)) {
                return;
            }

            if (mStatusByKey == null) {
                return;
            }

            String url;
            String localPath;
            if (isVideo) {
                url = ((VideoData) data).url;
                localPath = ((VideoData) data).path;
                if (StringUtils.isEmpty(localPath)) {
                    localPath = CommonUtils.getVideoFilePath(url);
                }
            } else {
                url = ((WallpaperData) data).url;
                localPath = ((WallpaperData) data).localPath;
                if (StringUtils.isEmpty(localPath)) {
                    localPath = CommonUtils.getImageFilePath(url);
                }
            }
            // The key combines the list url and the data id, the same way the full bind builds it,
            // so both paths read and write the same map entry.
            String cacheKey = CommonUtils.generateDatabaseDownCacheKey(url, data.getDataid());
            // Unlike the full bind, the status is always recomputed here. A file on disk wins,
            // then an active download, and otherwise it is not downloaded, so an earlier FAILED is
            // lost.
            if (FileUtils.fileExists(localPath)) {
                mStatusByKey.put(cacheKey, STATUS_DOWNLOADED);
            } else if (DownloadManager.getInstance().isDownloading(cacheKey)) {
                mStatusByKey.put(cacheKey, STATUS_DOWNLOADING);
            } else {
                mStatusByKey.put(cacheKey, STATUS_NOT_DOWNLOADED);
            }

            // Only the badge and progress views are touched; the thumbnail, title and listeners
            // stay as bound.
            refreshStatus(mStatusByKey.get(cacheKey), holder, cacheKey);
        } else {
            // Any other payload list, including an empty one, is handed to the base class.
            super.convert(holder, data, position, payloads);
        }
    }

    @Override
    protected void convert(final ViewHolder holder, BaseData data, final int position) {
        // The full bind fills the state, registers the holder in the lookup maps, attaches the
        // click handlers, sets the status views and sizes and loads the thumbnail.
        DDLog.d(TAG, "bindVideoViewHolder：position = " + position);

        // 检查类型
        boolean isVideo = false;
        if (data instanceof VideoData) {
            isVideo = true;
        } else if (!(data instanceof WallpaperData)) {
            return;
        }

        // 条目状态，供下面的点击监听使用
        // A new state for every bind, so a download click still waiting on the permission or the
        // original-url check keeps its own item's values; isBoundTo reads the holder's latest one.
        ItemViewState state = new ItemViewState();
        mStateByHolder.put(holder, state);
        // Starts every field from its empty value ("" for the strings).
        state.reset();

        // Video and wallpaper models name their fields differently (path vs localPath, thumb_url
        // vs thumblink), so each branch maps its own fields.
        if (isVideo) {
            VideoData vd = (VideoData) data;
            state.url = vd.url;
            state.localPath = vd.path;
            state.original = vd.original;
            state.userData = vd.getUserData();
            state.thumbUrl = vd.thumb_url;
            state.userId = vd.suid;
            state.userPicUrl = vd.user_pic_url;
            state.isVideo = true;
        } else {
            WallpaperData wd = (WallpaperData) data;
            state.url = wd.url;
            state.localPath = wd.localPath;
            state.original = wd.original;
            state.userData = wd.getUserData();
            state.thumbUrl = wd.thumblink;
            state.userId = wd.suid;
            state.userPicUrl = wd.user_pic_url;
            state.isVideo = false;
        }
        state.dataId = data.getDataid();
        state.title = data.getName();
        // Built from the list url even when the item is original, so the key does not depend on
        // the url later resolved by OriginManager.
        state.cacheKey = CommonUtils.generateDatabaseDownCacheKey(state.url, state.dataId);

        // Both maps are overwritten on every bind, so they always point at the latest holder and
        // position for a key.
        mHoldersByPosition.put(position, holder);
        mPositionByKey.put(state.cacheKey, position);

        ImageView picIv = holder.getView(R.id.pic_iv);
        ImageView promptIv = holder.getView(R.id.download_prompt_iv);
        View layerFl = holder.getView(R.id.download_layer_fl);
        View progressPw = holder.getView(R.id.progress_pw);

        // The tag records the position this layer was bound for; callbacks compare it with the
        // looked-up position to skip holders that were rebound elsewhere.
        layerFl.setTag(position);
        final ItemViewState itemState = state;
        // The progress view doubles as the cancel button while a download runs.
        progressPw.setOnClickListener(v -> {
            if (CommonUtils.isFastClick() || CommonUtils.isDestroy(mActivity)) {
                return;
            }

            // The view is reset here without waiting for onDownloadCancel, which resets it again
            // when it arrives.
            DownloadManager.getInstance().cancelDownload(itemState.cacheKey);
            // Resolves the position through the key rather than the captured position, so the row
            // where the key is currently bound is found.
            int index = mPositionByKey.get(itemState.cacheKey);
            final ViewHolder h = mHoldersByPosition.get(index);
            if (h == null) {
                return;
            }
            View layerFl1 = h.getView(R.id.download_layer_fl);
            if (layerFl1 != null) {
                int flTag = ConvertUtils.convertToInt(layerFl1.getTag(), -1);
                // Only updates the holder if its layer is still tagged with that position.
                if (flTag == index) {
                    mStatusByKey.put(itemState.cacheKey, STATUS_NOT_DOWNLOADED);
                    refreshStatus(STATUS_NOT_DOWNLOADED, h, itemState.cacheKey);
                }
            }
        });

        // The download flow first requests storage permission, then resolves the original url,
        // then starts the download.
        promptIv.setOnClickListener(v -> {
            if (CommonUtils.isFastClick() || CommonUtils.isDestroy(mActivity)) {
                return;
            }

            // 需要存储权限
            runWithStoragePermission(mActivity, () -> {
                // 开始下载
                // 检查是否有原图地址
                OriginManager.getInstance().checkOriginalUrl(data, false, (errCode, originalUrl) -> {
                    // This callback can arrive after the screen is gone, so it stops once
                    // onDestroy has run.
                    if (mDestroyed) {
                        return;
                    }

                    // localPath may have been filled with the default path by the status check at
                    // bind time, so an already saved file is detected here.
                    if (FileUtils.fileExists(itemState.localPath)) {
                        ToastUtils.showShort("已下载");
                        return;
                    }

                    // A stored successful record for this key is removed first so the manager
                    // starts a fresh download instead of reusing the old one.
                    if (DownloadManager.isDownloadSuccess(DownloadManager.getInstance().getDownloadData(itemState.cacheKey))) {
                        DownloadManager.getInstance().deleteDownload(itemState.cacheKey);
                    }

                    // Original items download from the url returned by OriginManager. If no url
                    // comes back, the download fails with a toast instead of falling back to the
                    // list url.
                    String s = itemState.url;
                    if (itemState.original) {
                        if (StringUtils.isEmpty(originalUrl)) {
                            ToastUtils.showShort("下载失败！");
                            return;
                        } else {
                            s = originalUrl;
                        }
                    }

                    // The destination is always derived from the list url, matching the default
                    // path used by the bind-time existence check, so a finished file is later
                    // found as downloaded.
                    String destPath = null;
                    if (itemState.isVideo) {
                        destPath = CommonUtils.getVideoFilePath(itemState.url);
                    } else {
                        destPath = CommonUtils.getImageFilePath(itemState.url);
                    }

                    // A null return from startDownload is treated as failure. Otherwise only the
                    // map is marked; the view switches to the progress layer when a progress
                    // callback or a rebind arrives.
                    if (DownloadManager.getInstance().startDownload(s, destPath, itemState.cacheKey) == null) {
                        ToastUtils.showShort("下载失败！");
                        return;
                    } else {
                        // Marked as downloading so a rebind before the first progress event
                        // already shows the progress layer.
                        mStatusByKey.put(itemState.cacheKey, STATUS_DOWNLOADING);
                    }
                });
            });
        });

        // 更新状态
        if (!mStatusByKey.containsKey(state.cacheKey)) {
            // Only keys not yet in the map are checked against the disk and DownloadManager, so
            // cached states such as FAILED survive scrolling.
            if (StringUtils.isEmpty(state.localPath)) {
                if (state.isVideo) {
                    state.localPath = CommonUtils.getVideoFilePath(state.url);
                } else {
                    state.localPath = CommonUtils.getImageFilePath(state.url);
                }
            }
            // Precedence is a file on disk, then an active download, then not downloaded.
            if (FileUtils.fileExists(state.localPath)) {
                mStatusByKey.put(state.cacheKey, STATUS_DOWNLOADED);
            } else if (DownloadManager.getInstance().isDownloading(state.cacheKey)) {
                mStatusByKey.put(state.cacheKey, STATUS_DOWNLOADING);
            } else {
                mStatusByKey.put(state.cacheKey, STATUS_NOT_DOWNLOADED);
            }
        }

        // The map entry always exists at this point, since it was present or was just put above.
        refreshStatus(mStatusByKey.get(state.cacheKey), holder, state.cacheKey);
        // 更新标题
        if (state.userId <= 0) {
            holder.setVisible(R.id.title_tv, true);
            holder.setVisible(R.id.user_pic_iv, false);
            holder.setText(R.id.title_tv, state.title);
        } else {
            holder.setVisible(R.id.title_tv, false);
            holder.setVisible(R.id.user_pic_iv, true);
            // The default icon is set before loading, so a recycled holder does not keep the
            // previous user's picture while the new one loads.
            holder.setImageResource(R.id.user_pic_iv, R.drawable.wallpaperdd_default_user_icon);
            ImageLoaderUtils.displayImage(state.userPicUrl, holder.getView(R.id.user_pic_iv));
        }

        // 个人头像绑定
        holder.setOnClickListener(R.id.user_pic_iv, v -> {
            // 执行响应事件
            if (mUserHeadClickListener != null) {
                mUserHeadClickListener.onUserHeadClick(mActivity, itemState.userData);
            }
        });

        // 设置按钮
        holder.setOnClickListener(R.id.setting_ib, v -> {
            if (mSettingClickListener != null) {
                mSettingClickListener.onSettingClick(position, data);
            }
        });

        // 是否显示视频图标
        holder.setVisible(R.id.video_logo_iv, state.isVideo);

        // 按屏幕宽度和列数计算图片高度
        ViewGroup.LayoutParams params = picIv.getLayoutParams();
        // Falls back to fresh params if the view has none yet; width and height are then
        // overwritten.
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // The screen width minus twice one dip is split per column, then divided by 0.656 to get
        // the height. With width 1080, dip2px giving 3 and a span count of 3: 1074 / 3 = 358 and
        // 358 / 0.656 ≈ 545.7, so 545.
        params.height = (int) ((ScreenUtils.getScreenWidth() - CommonUtils.dip2px(1.0F) * 2)
                / getSpanCount()
                / 0.656F);
        picIv.setLayoutParams(params);
        ImageLoaderUtils.displayListImage(state.thumbUrl, picIv);
    }


    /**
     * 更新用户下载状态
     */
    private void refreshStatus(int status, ViewHolder holder, String cacheKey) {
        // Progress is -1 when the manager has no record, 0 when the total size is 0, and otherwise
        // a whole percent; for example, 3,500,000 of 7,000,000 bytes gives 50.
        long progress = -1L;
        DownloadData data = DownloadManager.getInstance().getDownloadData(cacheKey);
        if (data != null) {
            progress = 0L;
            if (data.total_size != 0) {
                progress = (data.down_size * 100) / data.total_size;
            }
        }
        updateStatusView(status, holder, cacheKey, progress);
    }

    /**
     * 更新状态展示
     */
    private void updateStatusView(int status, ViewHolder holder, String cacheKey, long progress) {
        // Returns quietly for a null holder or a layout missing any of the three views.
        if (holder == null) {
            return;
        }

        ImageView promptIv = holder.getView(R.id.download_prompt_iv);
        View layerFl = holder.getView(R.id.download_layer_fl);
        DownloadProgressView progressPw = holder.getView(R.id.progress_pw);

        if (promptIv == null || layerFl == null || progressPw == null) {
            return;
        }

        // Status values outside the four constants leave the views as they are.
        switch (status) {
            case STATUS_NOT_DOWNLOADED: // 未下载状态
                promptIv.setImageResource(R.drawable.wallpaperdd_userlivewallpaper_download_prompt_nodownload);

                promptIv.setVisibility(View.VISIBLE);
                promptIv.setClickable(true);

                layerFl.setVisibility(View.GONE);
                break;

            case STATUS_FAILED: // 下载失败状态
                promptIv.setImageResource(R.drawable.wallpaperdd_userlivewallpaper_download_prompt_failed);

                promptIv.setVisibility(View.VISIBLE);
                promptIv.setClickable(true);

                layerFl.setVisibility(View.GONE);
                break;

            case STATUS_DOWNLOADED: // 已下载状态
                promptIv.setImageResource(R.drawable.wallpaperdd_userlivewallpaper_download_prompt_downloaded);

                promptIv.setVisibility(View.VISIBLE);
                promptIv.setClickable(false);

                layerFl.setVisibility(View.GONE);
                break;

            // The badge is hidden and made unclickable, so only the progress view (cancel) reacts
            // while downloading.
            case STATUS_DOWNLOADING: // 下载中
                promptIv.setVisibility(View.GONE);

                layerFl.setVisibility(View.VISIBLE);
                promptIv.setClickable(false);

                // A progress of -1 keeps whatever the bar already shows.
                if (progress >= 0) {
                    progressPw.setProgress(progress);
                }
                break;
        }
    }

    /**
     * 申请存储权限后执行 action
     */
    private void runWithStoragePermission(Activity activity, Runnable action) {
        // The action runs on grant, on partial denial, and on full denial after the dialog's
        // cancel button is pressed.
        PermissionUtils.requestStoragePermission(activity, PermissionDialog.ACTION_MESSAGE_SAVE_TO_PHOTOS, new PermissionUtils.PermissionListener() {
            @Override
            public void onGranted(List<String> permissionsGranted, boolean isAllGranted) {
                // 先检查是否存在存储文件夹的目录，没有就创建一下
                DirManager.getInstance().checkStorageDir();
                // The storage directory is checked before the action, so the download has
                // somewhere to write.
                action.run();
            }

            @Override
            public void onDenied(List<String> permissionsDenied, boolean isAllDenied) {
                // If every requested permission is denied, a non-cancelable dialog points to the
                // settings, and the action runs only from its cancel button.
                if (isAllDenied) {
                    // 提示到设置中开启存储权限
                    new PermissionDeniedDialog.Builder(activity)
                            .setCancelable(false)
                            .setMessage("开启存权限才能添加到相册中哦，请在设置应用权限中允许使用存储权限")
                            .permission(PermissionDeniedDialog.PERMISSTION_STORAGE)
                            .setOnCancelClickListener(dialog -> {
                                action.run();
                                dialog.dismiss();
                            })
                            .show();
                } else {
                    // With only some permissions denied, the action still runs.
                    action.run();
                }
            }
        });
    }

    /**
     * True only when the holder's latest bind used exactly this key; a null key or a holder with
     * no recorded state gives false.
     */
    private boolean isBoundTo(ViewHolder holder, String key) {
        ItemViewState s = mStateByHolder == null ? null : mStateByHolder.get(holder);
        return s != null && key != null && key.equals(s.cacheKey);
    }

    /**
     * Called with the bind-time position and data when the setting button is tapped.
     */
    public interface OnSettingClickListener{
        void onSettingClick(int position, BaseData data);
    }


    /**
     * Each callback updates mStatusByKey first, so an item not on screen shows the new state when
     * it is next bound. It then touches a row only if the position, layer tag and isBoundTo all
     * still match the key.
     */
    private class DownloadCallback implements IDownloadListener {
        @Override
        public void onDownloadProgress(final DownloadData downloadData) {
            // Nothing is posted while the total size is unknown (0 or less).
            final long total = downloadData.total_size;
            if (total > 0) {
                final long progress = downloadData.down_size * 100 / total;
                // Only even percentages are posted to the UI thread, halving the redraws: 37 is
                // dropped, 38 is shown.
                if (progress % 2 == 0) {
                    CommonUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mPositionByKey == null) {
                                return;
                            }
                            final Integer position = mPositionByKey.get(downloadData.key);
                            if (position == null) {
                                return;
                            }
                            final ViewHolder holder = mHoldersByPosition.get(position);
                            if (holder == null) {
                                return;
                            }
                            View layerFl = holder.getView(R.id.download_layer_fl);
                            if (layerFl != null) {
                                int flTag = ConvertUtils.convertToInt(layerFl.getTag(), -1);
                                // The tag check rejects holders rebound to another position, and
                                // isBoundTo rejects holders now showing another key.
                                if (flTag == position && isBoundTo(holder, downloadData.key)) {
                                    updateStatusView(STATUS_DOWNLOADING, holder, downloadData.key, progress);
                                }
                            }
                        }
                    });
                }
            }
        }

        @Override
        public void onDownloadStart(DownloadData downloadData) {
        }

        @Override
        public void onDownloadCancel(final DownloadData downloadData) {
            CommonUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Resets to not downloaded so the badge becomes tappable again.
                    if (mStatusByKey != null) {
                        mStatusByKey.put(downloadData.key, STATUS_NOT_DOWNLOADED);
                    }
                    if (mPositionByKey == null) {
                        return;
                    }
                    Integer position = mPositionByKey.get(downloadData.key);
                    if (position == null) {
                        return;
                    }
                    ViewHolder holder = mHoldersByPosition.get(position);
                    if (holder == null) {
                        return;
                    }
                    View layerFl = holder.getView(R.id.download_layer_fl);
                    if (layerFl != null) {
                        int flTag = ConvertUtils.convertToInt(layerFl.getTag(), -1);
                        if (flTag == position && isBoundTo(holder, downloadData.key)) {
                            refreshStatus(STATUS_NOT_DOWNLOADED, holder, downloadData.key);
                        }
                    }
                }
            });
        }

        @Override
        public void onDownloadFailed(final DownloadData downloadData, final int errCode) {
            CommonUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // FAILED is kept across full rebinds and shows the failed badge, which can
                    // still be tapped to retry.
                    if (mStatusByKey != null) {
                        mStatusByKey.put(downloadData.key, STATUS_FAILED);
                    }
                    if (mPositionByKey == null) {
                        return;
                    }
                    Integer position = mPositionByKey.get(downloadData.key);
                    if (position == null) {
                        return;
                    }
                    ViewHolder holder = mHoldersByPosition.get(position);
                    if (holder == null) {
                        return;
                    }
                    View layerFl = holder.getView(R.id.download_layer_fl);
                    if (layerFl != null) {
                        int flTag = ConvertUtils.convertToInt(layerFl.getTag(), -1);
                        if (flTag == position && isBoundTo(holder, downloadData.key)) {
                            refreshStatus(STATUS_FAILED, holder, downloadData.key);
                            // The toast is shown only when the row is visible and bound. An error
                            // code of -1 gets the network-error message, and any other code gets
                            // the generic failure message.
                            if (errCode == -1) {
                                ToastUtils.showShort("网络连接错误！");
                            } else {
                                ToastUtils.showShort("下载失败");
                            }
                        }
                    }
                }
            });
        }

        @Override
        public void onDownloadFinish(final DownloadData downloadData) {
            String dataId = CommonUtils.getDatabaseKeyUrl(downloadData.key);
            String filePath = downloadData.destPath;

            // Runs on the callback's thread before posting. The file counts as a video when its
            // path contains the video path built from the key's url part or the user-video
            // directory name.
            MediaSyncUtils.copyDownFile2StorageSysMedia(dataId, filePath, filePath.contains(CommonUtils.getVideoFilePath(dataId)) || filePath.contains(EExternalFileDir.USER_VIDEO.getDirName()), 2);

            CommonUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mStatusByKey != null) {
                        // The success toast with the destination path is shown only when the row
                        // is still bound to this key.
                        mStatusByKey.put(downloadData.key, STATUS_DOWNLOADED);
                    }
                    if (mPositionByKey == null) {
                        return;
                    }
                    Integer position = mPositionByKey.get(downloadData.key);
                    if (position == null) {
                        return;
                    }
                    ViewHolder holder = mHoldersByPosition.get(position);
                    if (holder == null) {
                        return;
                    }
                    View layerFl = holder.getView(R.id.download_layer_fl);
                    if (layerFl != null) {
                        int flTag = ConvertUtils.convertToInt(layerFl.getTag(), -1);
                        if (flTag == position && isBoundTo(holder, downloadData.key)) {
                            ToastUtils.showLong("已下载到：" + downloadData.destPath);
                            refreshStatus(STATUS_DOWNLOADED, holder, downloadData.key);
                        }
                    }
                }
            });
        }
    }
}
