/*
 * Binds wallpaper items of a user page grid and tracks each item's download state by a cache key
 * built from the wallpaper URL and data id. A full bind records the holder and position for each
 * key. It resolves the state from the local file or the shared DownloadManager, and wires the
 * download prompt, cancel, avatar and setting taps. DownloadStatusListener is registered in the
 * constructor and removed in onDestory; it receives progress, finish, failure and cancel events.
 * Each event moves to the UI thread, updates downloadStates, and redraws the matching holder only
 * if its layer tag still equals the recorded position. A bind with the PAYLOAD_DOWNLOAD_STATUS
 * payload only re-resolves and redraws the download overlay.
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
import com.soldaren.wallpaper.list.WallpaperList;
import com.soldaren.wallpaper.listeners.IUserHeadClickListener;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtils;
import com.soldaren.wallpaper.utils.ImageLoaderUtils;
import com.soldaren.wallpaper.utils.MediaSyncUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description : 专门用于用户页静态壁纸页面的适配器
 */
public class UserImageAdapter extends CommonAdapter<BaseData> {
    /**
     * Log tag used by the bind trace in the full convert.
     */
    private static final String TAG = "UserLiveWallpaperAdapter";
    // 列表项间距（dp）
    public static final int ITEM_SPACING = 1;
    // 载荷
    public static final String PAYLOAD_DOWNLOAD_STATUS = "payload_download_status";

    // 未下载状态
    private static final int STATE_NOT_DOWNLOADED = 1;
    // 下载失败状态
    private static final int STATE_FAILED = 2;
    // 下载成功状态
    private static final int STATE_DOWNLOADED = 3;
    // 下载中状态
    private static final int STATE_DOWNLOADING = 4;
    private OnSettingClickListener settingClickListener;
    private IUserHeadClickListener headClickListener;
    /**
     * Set by onDestory and checked in the origin-URL callback, so a tap whose callback arrives
     * after teardown starts no download.
     */
    private boolean destroyed = false;
    // 保存所有正在显示的列表项的 ViewHolder 对象，每当 bindViewHolder 时，就会保存新
    // 暂未发现移除时机，建议在 rvAdapter 的 onViewRecycled() 移除
    private SparseArray<ViewHolder> holderCache = new SparseArray<>();
    // 保存所有下载项的 position，以及对应的 key，通过每次 bindViewHolder 更新
    private Map<String, Integer> positionByKey = new HashMap<>();
    /**
     * Last known state per cache key, one of the STATE_ constants; on a full bind a key already
     * present is not re-resolved, so later changes come from taps and listener callbacks.
     */
    private Map<String, Integer> downloadStates = new HashMap<>();
    /**
     * One listener instance, so the same object can be removed from DownloadManager in onDestory.
     */
    private DownloadStatusListener downloadListener = new DownloadStatusListener();

    /**
     * The listener is registered for the adapter's lifetime; callers must call onDestory to
     * unregister it.
     */
    public UserImageAdapter(Activity ctx, WallpaperList wallpaperList) {
        super(ctx, wallpaperList, R.layout.wallpaperdd_item_userlivewallpaper_list);
        DownloadManager.getInstance().addListener(downloadListener);
    }

    /**
     * Marks the adapter destroyed and unregisters the listener; origin-URL callbacks still pending
     * then return early.
     */
    public void onDestory() {
        destroyed = true;
        DownloadManager.getInstance().removeListener(downloadListener);
    }

    public void setOnSettingClickListener(OnSettingClickListener listener) {
        settingClickListener = listener;
    }

    public void setOnUserHeadClickListener(IUserHeadClickListener clickListener) {
        headClickListener = clickListener;
    }

    /**
     * Partial bind: when the first payload equals PAYLOAD_DOWNLOAD_STATUS, ignoring case, and the
     * item is a WallpaperData, only the download overlay is recomputed. Any other payload, or
     * none, falls through to the full bind via super.
     */
    @Override
    protected void convert(ViewHolder holder, BaseData item, int position, List<Object> payloads) {
        if (payloads != null && payloads.size() > 0 && payloads.get(0) != null) {
            if (StringUtils.equalsIgnoreCase(payloads.get(0).toString(), PAYLOAD_DOWNLOAD_STATUS)
                    && item instanceof WallpaperData) {
                // 更新下载状态
                WallpaperData wallpaper = (WallpaperData) item;
                // Same key formula as the full bind and as the key given to startDownload, so
                // stored states and positions line up with the keys in listener events.
                final String cacheKey = CommonUtils.generateDatabaseDownCacheKey(wallpaper.url, wallpaper.getDataid());

                // 判断是否已经下载
                if (StringUtils.isEmpty(wallpaper.localPath)) {
                    // When no path is set, fills in the expected save path derived from the URL,
                    // so the existence check below has something to test.
                    wallpaper.localPath = CommonUtils.getImageFilePath(wallpaper.url);
                }

                // Unlike the full bind, the state is always re-derived here: an existing file
                // comes before an active download, which comes before not downloaded. Failed is
                // never produced here, so a failed item shows as not downloaded after this
                // refresh.
                if (FileUtils.fileExists(wallpaper.localPath)) {
                    // 保存文件存在，说明已经下载到本地。但是不太稳定
                    downloadStates.put(cacheKey, STATE_DOWNLOADED);
                } else if (DownloadManager.getInstance().isDownloading(cacheKey)) {
                    // 下载管理器中正在下载，说明正在下载。
                    downloadStates.put(cacheKey, STATE_DOWNLOADING);
                } else {
                    downloadStates.put(cacheKey, STATE_NOT_DOWNLOADED);
                }
                refreshDownloadState(downloadStates.get(cacheKey), holder, cacheKey);
                return;
            }
        }

        // 调用父类的 convert 方法进行视图绑定，因为父类的 convert 方法真正进行了视图绑定
        super.convert(holder, item, position, payloads);
    }

    /**
     * Percent comes from DownloadManager's record for the key: -1 when there is no record, 0 when
     * total size is zero, otherwise down_size*100/total_size in integer math (350 of 1000 bytes
     * gives 35).
     */
    private void refreshDownloadState(int downloadState, final ViewHolder holder, final String cacheKey) {
        long percent = -1;
        DownloadData data = DownloadManager.getInstance().getDownloadData(cacheKey);
        if (data != null) {
            percent = 0;
            if (data.total_size != 0) {
                percent = data.down_size * 100L / data.total_size;
            }
        }

        updateDownloadView(downloadState, holder, cacheKey, percent);
    }

    /**
     * Maps a state to the overlay: not downloaded and failed show a tappable prompt icon,
     * downloaded shows a non-tappable icon, and downloading hides the icon and shows the progress
     * layer.
     */
    private void updateDownloadView(int downloadState, final ViewHolder holder, final String cacheKey, long percent) {
        if (holder == null) {
            return;
        }
        ImageView downloadPromptImg = holder.getView(R.id.download_prompt_iv);
        final View downloadLayerFl = holder.getView(R.id.download_layer_fl);
        DownloadProgressView progressView = holder.getView(R.id.progress_pw);

        // Layouts lacking any of the three overlay views are left unchanged.
        if (downloadPromptImg == null || downloadLayerFl == null || progressView == null) {
            return;
        }

        switch (downloadState) {
            case STATE_NOT_DOWNLOADED:
                downloadPromptImg.setImageResource(R.drawable.wallpaperdd_userlivewallpaper_download_prompt_nodownload);
                downloadPromptImg.setVisibility(View.VISIBLE);
                downloadPromptImg.setClickable(true);
                downloadLayerFl.setVisibility(View.GONE);
                break;

            case STATE_FAILED:
                downloadPromptImg.setImageResource(R.drawable.wallpaperdd_userlivewallpaper_download_prompt_failed);
                downloadPromptImg.setVisibility(View.VISIBLE);
                downloadPromptImg.setClickable(true);
                downloadLayerFl.setVisibility(View.GONE);
                break;

            case STATE_DOWNLOADED:
                downloadPromptImg.setImageResource(R.drawable.wallpaperdd_userlivewallpaper_download_prompt_downloaded);
                downloadPromptImg.setVisibility(View.VISIBLE);
                downloadPromptImg.setClickable(false);
                downloadLayerFl.setVisibility(View.GONE);
                break;

            case STATE_DOWNLOADING:
                downloadPromptImg.setVisibility(View.GONE);
                downloadLayerFl.setVisibility(View.VISIBLE);
                downloadPromptImg.setClickable(false);
                // A negative percent means there is no download record, so the progress view keeps
                // its previous value.
                if (percent >= 0) {
                    progressView.setProgress(percent);
                }

                break;
        }
    }

    /**
     * Full bind: records holder and position for the key, wires taps, resolves the download state
     * once per key, shows a title or the uploader avatar, and sizes the preview to one column
     * width.
     */
    @Override
    protected void convert(final ViewHolder holder, final BaseData item, final int position) {
        DDLog.d(TAG,"bindVideoViewHolder：position = "+position);
        if (!(item instanceof WallpaperData)) {
            return;
        }
        final WallpaperData wallpaper = (WallpaperData) item;
        final ImageView previewImg = holder.getView(R.id.pic_iv);

        // holderCache and positionByKey let listener callbacks find the holder for a key; each
        // bind overwrites the entry for its position and key.
        holderCache.put(position, holder); // 记录正在显示的项
        final String cacheKey = CommonUtils.generateDatabaseDownCacheKey(wallpaper.url, wallpaper.getDataid());
        positionByKey.put(cacheKey, position);

        // 下载提示
        ImageView downloadPromptImg = holder.getView(R.id.download_prompt_iv);
        final View downloadLayerFl = holder.getView(R.id.download_layer_fl);
        View progressContainer = holder.getView(R.id.progress_pw);
        // Callbacks check this tag: a recycled holder rebound to another position gets a new tag,
        // so a stale position no longer matches and that holder is not redrawn.
        downloadLayerFl.setTag(position);
        // Tapping the progress layer cancels the download, then resets the overlay to not
        // downloaded if the holder still shows this key's position.
        progressContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DownloadManager.getInstance().cancelDownload(cacheKey);
                int pos = positionByKey.get(cacheKey);
                ViewHolder holder = holderCache.get(pos);
                if (holder == null) { return; }
                View downloadLayerFl = holder.getView(R.id.download_layer_fl);
                if (downloadLayerFl != null && ConvertUtils.convertToInt(downloadLayerFl.getTag(), -1) == pos) {
                    downloadStates.put(cacheKey, STATE_NOT_DOWNLOADED);
                    refreshDownloadState(STATE_NOT_DOWNLOADED, holder, cacheKey);
                }
            }
        });

        downloadPromptImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rapid repeated taps are ignored.
                if (CommonUtils.isFastClick()) {
                    return;
                }

                if (mActivity != null) {
                    // Order of steps: storage permission, then the origin URL check, then the
                    // download. The state becomes downloading only when startDownload returns a
                    // record; later progress callbacks redraw the overlay.
                    requestStorageThen(mActivity, () -> {
                        OriginManager.getInstance().checkOriginalUrl(wallpaper, false, ((resultCode, originalUrl) -> {
                            if (destroyed) return;

                            // 判断是否已经下载
                            if (FileUtils.fileExists(wallpaper.localPath)) {
                                ToastUtils.showShort("该图片已下载");
                                return;
                            }

                            DownloadData downloadData = DownloadManager.getInstance().getDownloadData(cacheKey);
                            // The file is absent at this point, so a record marked successful for
                            // this key is deleted before the download restarts.
                            if (DownloadManager.isDownloadSuccess(downloadData)) {
                                DownloadManager.getInstance().deleteDownload(cacheKey);
                            }

                            String downloadUrl = wallpaper.url;

                            // Original-quality wallpapers download from the URL OriginManager
                            // returns, and an empty one aborts. The save path still derives from
                            // wallpaper.url, so the bind-time existence check finds the file.
                            if (wallpaper.original) {
                                if (StringUtils.isEmpty(originalUrl)) {
                                    ToastUtils.showShort("下载失败！");
                                    return;
                                }

                                downloadUrl = originalUrl;
                            }

                            // 开始下载
                            downloadData = DownloadManager.getInstance()
                                    .startDownload(downloadUrl, CommonUtils.getImageFilePath(wallpaper.url), cacheKey);
                            if (downloadData == null) {
                                ToastUtils.showShort("下载失败！");
                                return;
                            }
                            downloadStates.put(cacheKey, STATE_DOWNLOADING);
                        }));
                    });
                }
            }
        });

        // 判断是否已经下载
        if (!downloadStates.containsKey(cacheKey)) {
            if (StringUtils.isEmpty(wallpaper.localPath)) {
                wallpaper.localPath = CommonUtils.getImageFilePath(wallpaper.url);
            }

            if (FileUtils.fileExists(wallpaper.localPath)) {
                // 保存文件存在，说明已经下载到本地。但是不太稳定
                downloadStates.put(cacheKey, STATE_DOWNLOADED);
            } else if (DownloadManager.getInstance().isDownloading(cacheKey)){
                // 下载管理器中正在下载，说明正在下载。
                downloadStates.put(cacheKey, STATE_DOWNLOADING);
            } else {
                downloadStates.put(cacheKey, STATE_NOT_DOWNLOADED);
            }
        }
        refreshDownloadState(downloadStates.get(cacheKey), holder, cacheKey);

        // A suid of zero or less means there is no uploader, so the name is shown instead of an
        // avatar.
        if (wallpaper.suid <= 0) {
            // 无上传用户，显示标题
            holder.setVisible(R.id.title_tv, true);
            holder.setVisible(R.id.user_pic_iv, false);
            holder.setText(R.id.title_tv, wallpaper.getName());
        } else {
            // 有上传用户，显示头像
            holder.setVisible(R.id.title_tv, false);
            holder.setVisible(R.id.user_pic_iv, true);
            // The placeholder icon is set first, so a recycled holder does not show the previous
            // avatar while the new one loads.
            holder.setImageResource(R.id.user_pic_iv, R.drawable.wallpaperdd_default_user_icon);
            ImageLoaderUtils.displayImage(wallpaper.user_pic_url, holder.getView(R.id.user_pic_iv));
        }
        holder.setOnClickListener(R.id.user_pic_iv, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (headClickListener != null) {
                    headClickListener.onUserHeadClick(mActivity, wallpaper.getUserData());
                }
            }
        });
        holder.setOnClickListener(R.id.setting_ib, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (settingClickListener != null) {
                    settingClickListener.onSettingClick(position, wallpaper);
                }
            }
        });

        ViewGroup.LayoutParams params = previewImg.getLayoutParams();
        if(params == null){
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int totalWidth = ScreenUtils.getScreenWidth();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        //noinspection ConstantConditions,IntegerDivisionInFloatingPointContext
        params.height = (totalWidth - CommonUtils.dip2px(ITEM_SPACING)) / getSpanCount();
        previewImg.setLayoutParams(params);

        ImageLoaderUtils.displayListImage(wallpaper.thumblink, previewImg);
    }

    /**
     * Runs action after asking for storage permission. On grant it first has DirManager check the
     * storage directory. On denial the action still runs: at once, or after the permanently-denied
     * dialog is cancelled.
     */
    private void requestStorageThen(Activity activity, Runnable action) {
        PermissionUtils.requestStoragePermission(activity, PermissionDialog.ACTION_MESSAGE_SAVE_TO_PHOTOS, new PermissionUtils.PermissionListener() {
            @Override
            public void onGranted(List<String> permissionsName, boolean immediate) {
                // 通知目录管理器检查目录
                DirManager.getInstance().checkStorageDir();
                action.run();
            }

            @Override
            public void onDenied(List<String> permissionsName, boolean never) {
                if (never) {
                    new PermissionDeniedDialog.Builder(activity)
                            .setCancelable(false)
                            .setMessage("开启存权限才能添加到相册中哦，请在设置应用权限中允许使用存储权限")
                            .permission(PermissionDeniedDialog.PERMISSTION_STORAGE)
                            .setOnCancelClickListener(dialog -> {
                                action.run();
                                dialog.dismiss();
                            }).show();
                } else {
                    action.run();
                }
            }
        });
    }

    /**
     * DownloadManager delivers the callbacks; each one posts its UI work to the UI thread and
     * redraws only when the key's position has a cached holder whose layer tag equals that
     * position.
     */
    private class DownloadStatusListener implements IDownloadListener {
        @Override
        public void onDownloadStart(DownloadData data) {

        }

        @Override
        public void onDownloadProgress(DownloadData data) {
            // A percent needs a positive total size, and the UI refreshes only when the integer
            // percent is even; for example 34 redraws and 35 does not.
            if (data.total_size > 0) {
                long percent = data.down_size * 100L / data.total_size;
                if (percent % 2 == 0) { // 每 2% 刷新一次
                    CommonUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (positionByKey == null) {
                                return;
                            }
                            // Keys never bound in this adapter have no recorded position and are
                            // ignored.
                            Integer pos = positionByKey.get(data.key);
                            if (pos == null) {
                                return;
                            }
                            ViewHolder holder = holderCache.get(pos);
                            if (holder == null) { return; }
                            View downloadLayerFl = holder.getView(R.id.download_layer_fl);
                            if (downloadLayerFl != null && ConvertUtils.convertToInt(downloadLayerFl.getTag(), -1) == pos) {
                                updateDownloadView(STATE_DOWNLOADING, holder, data.key, percent);
                            }
                        }
                    });
                }
            }
        }

        /**
         * The copy into the system media library runs on the callback thread, before the UI update
         * is posted.
         */
        @Override
        public void onDownloadFinish(DownloadData data) {
            // 同步到系统媒体库
            MediaSyncUtils.copyDownFile2StorageSysMedia(
                    CommonUtils.getDatabaseKeyUrl(data.key),
                    data.destPath, false,
                    1);

            CommonUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (downloadStates != null) {
                        // The state is stored even when the item is off screen, so the next bind
                        // shows it as downloaded.
                        downloadStates.put(data.key, STATE_DOWNLOADED);
                    }
                    if (positionByKey == null) {
                        return;
                    }
                    Integer pos = positionByKey.get(data.key);
                    if (pos == null) {
                        return;
                    }
                    ViewHolder holder = holderCache.get(pos);
                    if (holder == null) { return; }
                    View downloadLayerFl = holder.getView(R.id.download_layer_fl);
                    if (downloadLayerFl != null && ConvertUtils.convertToInt(downloadLayerFl.getTag(), -1) == pos) {
                        // The toast with the saved path appears only when the item is still on
                        // screen.
                        ToastUtils.showLong("已下载到：" + data.destPath);
                        refreshDownloadState(STATE_DOWNLOADED, holder, data.key);
                    }
                }
            });
        }

        @Override
        public void onDownloadFailed(DownloadData data, int errCode) {
            CommonUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (downloadStates != null) {
                        downloadStates.put(data.key, STATE_FAILED);
                    }
                    if (positionByKey == null) {
                        return;
                    }
                    Integer pos = positionByKey.get(data.key);
                    if (pos == null) {
                        return;
                    }
                    ViewHolder holder = holderCache.get(pos);
                    if (holder == null) { return; }
                    View downloadLayerFl = holder.getView(R.id.download_layer_fl);
                    if (downloadLayerFl != null && ConvertUtils.convertToInt(downloadLayerFl.getTag(), -1) == pos) {
                        refreshDownloadState(STATE_FAILED, holder, data.key);
                        // Error code -1 shows a network error message; any other code shows a
                        // generic failure.
                        if (errCode == -1) {
                            ToastUtils.showShort("网络连接错误！");
                        } else {
                            ToastUtils.showShort("下载失败");
                        }
                    }
                }
            });

        }

        @Override
        public void onDownloadCancel(DownloadData data) {
            CommonUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A cancelled download returns the key to not downloaded, so the prompt
                    // becomes tappable again.
                    if (downloadStates != null) {
                        downloadStates.put(data.key, STATE_NOT_DOWNLOADED);
                    }
                    if (positionByKey == null) {
                        return;
                    }
                    Integer pos = positionByKey.get(data.key);
                    if (pos == null) {
                        return;
                    }
                    ViewHolder holder = holderCache.get(pos);
                    if (holder == null) { return; }
                    View downloadLayerFl = holder.getView(R.id.download_layer_fl);
                    if (downloadLayerFl != null && ConvertUtils.convertToInt(downloadLayerFl.getTag(), -1) == pos) {
                        refreshDownloadState(STATE_NOT_DOWNLOADED, holder, data.key);
                    }
                }
            });
        }
    }

    /**
     * Receives setting-button taps with the bound position and wallpaper.
     */
    public interface OnSettingClickListener {
        void onSettingClick(int position, WallpaperData wallpaper);
    }
}
