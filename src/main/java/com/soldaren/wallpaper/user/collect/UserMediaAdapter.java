/*
 * Shows a user's collected wallpapers and videos as list items, each with a thumbnail, an
 * edit-mode check mark, an in-use or original badge and a download control. A full bind builds a
 * per-holder TempData, records the download key, position and holder in three maps, and resolves a
 * cached download status, while payload binds refresh only the download, selection or in-use
 * parts. Tapping the download prompt runs a chain of storage permission, pre-download check,
 * original URL lookup and DownloadManager.startDownload. A registered DownloadStatusListener maps
 * each download event back through key, position and holder to the visible item on the UI thread.
 * onDestroy must be called to unregister that listener and clear the maps.
 */
package com.soldaren.wallpaper.user.collect;

import android.app.Activity;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;

import com.soldaren.common.download.DownloadData;
import com.soldaren.common.download.DownloadManager;
import com.soldaren.common.download.IDownloadListener;
import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.permission.PermissionDialog;
import com.soldaren.common.ui.adapter.CommonAdapter;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.common.ui.view.DownloadProgressView;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.common.utils.UserPermissionUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.data.file.cache.DirManager;
import com.soldaren.wallpaper.data.file.cache.EStorageDir;
import com.soldaren.wallpaper.list.AutoChangeImageList;
import com.soldaren.wallpaper.list.AutoChangeLiveWallpaperList;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.manager.OriginManager;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtils;
import com.soldaren.wallpaper.video.DownPreController;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserMediaAdapter extends CommonAdapter<BaseData> {
    private static final String LOG_TAG = "UserMediaAdapter";
    private static final String PAYLOAD_DOWNLOAD_STATUS = "payload_download_status";
    private static final String PAYLOAD_SELECTED_STATUS = "payload_selected_status";
    private static final String PAYLOAD_USING_STATUS = "payload_using_status";
    /**
     * These codes are only compared for equality in updateDownloadView's switch, so their numeric
     * order means nothing; FAILED is reached only through the status cache, never by checking the
     * disk.
     */
    private static final int STATUS_NOT_DOWNLOADED = 1;
    private static final int STATUS_DOWNLOADED = 3;
    private static final int STATUS_DOWNLOAD_FAILED = 2;
    private static final int STATUS_DOWNLOADING = 4;
    /**
     * Fetched once in the constructor; membership of an item in either list switches its badge to
     * the in-use icon. Both are nulled in onDestroy, after which the badge falls back to the
     * original-or-hidden rule.
     */
    private AutoChangeImageList autoChangeImageList;
    private AutoChangeLiveWallpaperList liveWallpaperList;
    private DownloadStatusListener downloadListener;
    /**
     * Cache of download status per download key, filled on the first full bind of an item and then
     * overwritten by click handlers and download callbacks; once a key is present, a full bind
     * reuses the cached value instead of checking the disk again.
     */
    private Map<String, Integer> downloadStatusByKey;
    /**
     * Last holder bound at each position. Entries are overwritten, never removed, so after
     * recycling one holder can sit under several positions; every lookup is therefore confirmed
     * against the position tag on the download layer view.
     */
    private SparseArray<ViewHolder> holderByPosition;
    /**
     * One reusable TempData per holder. buildTempData resets and refills it, so any listener that
     * captured it sees the values of whatever item the holder was rebound to last.
     */
    private Map<ViewHolder, TempData> tempDataByHolder;
    /**
     * Download key to the position it was last bound at; download callbacks start their lookup
     * here.
     */
    private Map<String, Integer> positionByKey;
    /**
     * When this equals 101 the original badge is never shown, though the in-use badge still is.
     */
    private int sourceType;
    private EditSelectListener editSelectListener;
    private CallBack callBack;
    /**
     * Set only by onDestroy; the click listeners and startDownloadWithUrl check it and stop.
     */
    private boolean isDestroyed = false;
    /**
     * Created lazily on the first download tap and shared by every DownloadClickListener of this
     * adapter.
     */
    private DownPreController preDownController;

    public UserMediaAdapter(Activity activity, MelnodexList<BaseData> data, int sourceType) {
        super(activity, data, R.layout.wallpaperdd_item_collect_media_list);
        this.sourceType = sourceType;
        positionByKey = new HashMap<>();
        tempDataByHolder = new HashMap<>();
        holderByPosition = new SparseArray<>();
        downloadStatusByKey = new HashMap<>();
        downloadListener = new DownloadStatusListener();
        // The singleton DownloadManager holds this listener until onDestroy removes it, so the
        // adapter keeps receiving events until then.
        DownloadManager.getInstance().addListener(downloadListener);
        autoChangeImageList = (AutoChangeImageList) WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.LID_AUTO_CHANGE_IMAGE_LIST);
        liveWallpaperList = (AutoChangeLiveWallpaperList) WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.LID_AUTO_CHANGE_LIVE_WALLPAPER_LIST);
    }

    @Override
    protected void convert(ViewHolder holder, BaseData data, int position, List<Object> payloads) {
        // Only the first payload is examined, compared case-insensitively with the three
        // constants; no payload or an unrecognised one falls through to the superclass's convert.
        // A download-status refresh also redraws the badge, since either one may change at the
        // same moment.
        if (payloads != null && payloads.size() > 0 && payloads.get(0) != null && StringUtils.equalsIgnoreCase(payloads.get(0).toString(), PAYLOAD_DOWNLOAD_STATUS)) {
            updateDownloadStatus(holder, data, position);
            //更新"Origin"标志
            updateUsingStatus(holder, data, position);
        } else if (payloads != null && payloads.size() > 0 && payloads.get(0) != null && StringUtils.equalsIgnoreCase(payloads.get(0).toString(), PAYLOAD_SELECTED_STATUS)) {
            updateSelectStatus(holder, data, position);
        } else if (payloads != null && payloads.size() > 0 && payloads.get(0) != null && StringUtils.equalsIgnoreCase(payloads.get(0).toString(), PAYLOAD_USING_STATUS)) {
            updateUsingStatus(holder, data, position);
        } else {
            super.convert(holder, data, position, payloads);
        }
    }

    /**
     * Recomputes status from the disk and DownloadManager, ignoring and not writing
     * downloadStatusByKey. It can never produce FAILED: a missing file with no running download
     * gives NOT_DOWNLOADED, so a failed prompt reverts to the plain download icon on this refresh.
     */
    private void updateDownloadStatus(ViewHolder holder, BaseData data, int position) {
        TempData tempData = buildTempData(holder, data);
        int downloadStatus;
        if (FileUtils.fileExists(tempData.localPath)) {
            downloadStatus = STATUS_DOWNLOADED;
        } else {
            if (DownloadManager.getInstance().isDownloading(tempData.key)) {
                downloadStatus = STATUS_DOWNLOADING;
            } else {
                downloadStatus = STATUS_NOT_DOWNLOADED;
            }
        }
        bindDownloadStatus(holder, downloadStatus, tempData.key);
    }

    /**
     * Same edit-mode logic as the full bind. The badge is hidden with alpha 0 rather than
     * visibility, so its in-use or original visibility survives edit mode and returns when alpha
     * goes back to 1.
     */
    private void updateSelectStatus(ViewHolder holder, BaseData data, int position) {
        if (data == null) {
            return;
        }
        if (isInEditMode()) {
            holder.setVisible(R.id.check_iv, true);
            holder.setSelected(R.id.check_iv, isItemSelected(data.getDataid()));
            holder.setVisible(R.id.mark_bg_fl, true);
            holder.setAlpha(R.id.origin_logo_iv, 0);
        } else {
            //如果不是编辑模式，则立即把勾选框与遮罩隐藏
            holder.setVisible(R.id.check_iv, false);
            holder.setVisible(R.id.mark_bg_fl, false);
            holder.setAlpha(R.id.origin_logo_iv, 1f);
        }
    }

    private void updateUsingStatus(ViewHolder holder, BaseData data, int position) {
        if (data == null) {
            return;
        }

        // In-use beats original: an item in either auto-change list always shows the in-use icon,
        // whatever sourceType or its original flag say.
        if ((liveWallpaperList != null && liveWallpaperList.indexOf(data) >= 0)
                || (autoChangeImageList != null && autoChangeImageList.indexOf(data) >= 0)) {
            holder.setImageResource(R.id.origin_logo_iv, R.drawable.wallpaperdd_icon_useing);
            holder.setVisible(R.id.origin_logo_iv, true);
        } else {
            // Passing the holder refills that holder's shared TempData, which the listeners set in
            // convert also reference.
            TempData tempData = buildTempData(holder, data);

            holder.setImageResource(R.id.origin_logo_iv, R.drawable.wallpaperdd_icon_item_origin);
            boolean displayOriginIcon = tempData.original && (sourceType != 101);
            holder.setVisible(R.id.origin_logo_iv, displayOriginIcon);
        }
    }

    /**
     * Progress is a whole percent taken from DownloadManager's record: -1 when there is no record,
     * 0 when total_size is 0, otherwise truncated, e.g. 700 of 2048 gives 70000 / 2048 = 34.
     */
    private void bindDownloadStatus(ViewHolder holder, int downloadStatus, String downloadKey) {
        long progress = -1;
        DownloadData data = DownloadManager.getInstance().getDownloadData(downloadKey);
        if (data != null) {
            progress = data.total_size == 0 ? 0 : (data.down_size * 100 / data.total_size);
        }
        updateDownloadView(holder, downloadStatus, progress);
    }

    /**
     * Returns silently if the holder or any of the three views is missing. A status outside the
     * four codes leaves every view as it was.
     */
    private void updateDownloadView(ViewHolder holder, int downloadStatus, long progress) {
        if (holder == null) {
            return;
        }
        ImageView downloadPromptView = holder.getView(R.id.download_prompt_iv);
        View downloadLayerView = holder.getView(R.id.download_layer_fl);
        DownloadProgressView progressView = holder.getView(R.id.progress_pw);
        if (downloadPromptView == null || downloadLayerView == null || progressView == null) {
            return;
        }

        switch (downloadStatus) {
            // Not-downloaded and failed both show a clickable prompt, differing only in icon;
            // downloaded and downloading hide it and make it unclickable.
            case STATUS_NOT_DOWNLOADED:
                downloadPromptView.setImageResource(R.drawable.wallpaperdd_icon_download_prompt_nodownload);
                downloadPromptView.setVisibility(View.VISIBLE);
                downloadPromptView.setClickable(true);
                downloadLayerView.setVisibility(View.GONE);
                break;
            case STATUS_DOWNLOADED:
                downloadPromptView.setImageResource(R.drawable.wallpaperdd_icon_download_prompt_downloaded);
                downloadPromptView.setVisibility(View.GONE);
                downloadPromptView.setClickable(false);
                downloadLayerView.setVisibility(View.GONE);
                break;
            case STATUS_DOWNLOADING:
                downloadPromptView.setVisibility(View.GONE);
                downloadLayerView.setVisibility(View.VISIBLE);
                downloadPromptView.setClickable(false);
                // A negative progress means no record was found, so the bar keeps whatever value
                // it showed before.
                if (progress >= 0) {
                    progressView.setProgress(progress);
                }
                break;
            case STATUS_DOWNLOAD_FAILED:
                downloadPromptView.setImageResource(R.drawable.wallpaperdd_icon_download_prompt_failed);
                downloadPromptView.setVisibility(View.VISIBLE);
                downloadPromptView.setClickable(true);
                downloadLayerView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * The action runs only from onGranted, after checkStorageDir; the other callbacks only supply
     * text for the permission flow.
     */
    private void requestStoragePermissionThen(Activity activity, Runnable action) {
        UserPermissionUtils.requestStoragePermission(activity, new UserPermissionUtils.PermissionListener() {
            @Override
            public String getReasonText() {
                return PermissionDialog.ACTION_MESSAGE_DOWN_MEDIA;
            }

            @Override
            public void onGranted(List<String> list) {
                DirManager.getInstance().checkStorageDir();
                action.run();
            }

            @Override
            public String getDeniedText() {
                return "图片、视频下载需要使用存储权限，请您授予该权限";
            }

            // Denial ends the download chain with no feedback from this adapter.
            @Override
            public void onDenied(List<String> list) {

            }
        });
    }

    /**
     * Full bind. Data that is neither VideoData nor WallpaperData returns at once, leaving the
     * holder's views and listeners as they were.
     */
    @Override
    protected void convert(ViewHolder holder, BaseData data, int position) {
        DDLog.d(LOG_TAG, "bindVideoViewHolder：position = " + position);
        if (!(data instanceof VideoData) && !(data instanceof WallpaperData)) {
            return;
        }

        TempData tempData = buildTempData(holder, data);

        // These registrations must happen on every full bind, before any download event for this
        // key, because the callbacks find the view only through key to position to holder.
        tempDataByHolder.put(holder, tempData);
        holderByPosition.put(position, holder);
        positionByKey.put(tempData.key, position);

        //显示编辑状态
        if (isInEditMode()) {
            holder.setVisible(R.id.check_iv, true);
            holder.setSelected(R.id.check_iv, isItemSelected(tempData.dataId));
            holder.setVisible(R.id.mark_bg_fl, true);
            holder.setAlpha(R.id.origin_logo_iv, 0f);
        } else {
            holder.setVisible(R.id.check_iv, false);
            holder.setVisible(R.id.mark_bg_fl, false);
            holder.setAlpha(R.id.origin_logo_iv, 1f);
        }

        if ((liveWallpaperList != null && liveWallpaperList.indexOf(data) >= 0)
                || (autoChangeImageList != null && autoChangeImageList.indexOf(data) >= 0)) {
            holder.setImageResource(R.id.origin_logo_iv, R.drawable.wallpaperdd_icon_useing);
            holder.setVisible(R.id.origin_logo_iv, true);
        } else {
            holder.setImageResource(R.id.origin_logo_iv, R.drawable.wallpaperdd_icon_item_origin);
            boolean displayOriginIcon = tempData.original && (sourceType != 101);
            holder.setVisible(R.id.origin_logo_iv, displayOriginIcon);
        }

        holder.setVisible(R.id.video_logo_iv, tempData.isVideo);
        GlideImageLoader.bindImage(mActivity, tempData.thumbUrl, holder.getView(R.id.pic_iv), CommonUtils.getListRadius());

        ImageView downloadPromptView = holder.getView(R.id.download_prompt_iv);
        View downloadLayerView = holder.getView(R.id.download_layer_fl);
        View progressView = holder.getView(R.id.progress_pw);
        // The tag records which position this holder now shows. Callbacks compare it with the
        // looked-up position: if a holder bound at 3 is later rebound at 10, holderByPosition
        // still maps 3 to it, but the tag reads 10, so events for item 3 are ignored.
        downloadLayerView.setTag(position);
        // Tapping the progress bar, shown only while downloading, cancels the download.
        progressView.setOnClickListener(new CancelDownloadClickListener(tempData));
        downloadPromptView.setOnClickListener(new DownloadClickListener(data, tempData, position));

        // The cache wins over the disk: only a key seen for the first time is resolved from the
        // file and DownloadManager and then stored.
        Integer downloadStatus = downloadStatusByKey.get(tempData.key);
        if (!downloadStatusByKey.containsKey(tempData.key)) {
            if (FileUtils.fileExists(tempData.localPath)) {
                downloadStatus = STATUS_DOWNLOADED;
            } else {
                if (DownloadManager.getInstance().isDownloading(tempData.key)) {
                    downloadStatus = STATUS_DOWNLOADING;
                } else {
                    downloadStatus = STATUS_NOT_DOWNLOADED;
                }
            }
            downloadStatusByKey.put(tempData.key, downloadStatus);
        }
        if (downloadStatus != null) {
            bindDownloadStatus(holder, downloadStatus, tempData.key);
        }

        // These lambdas capture data, position and the holder's shared TempData as they stand at
        // this bind; a later rebind of the same holder replaces the listeners.
        holder.getConvertView().setOnClickListener(view -> handleItemClick(data, tempData, position, view));

        holder.getConvertView().setOnLongClickListener(v -> handleItemLongClick(data, tempData, position, v));
    }

    /**
     * With a holder already in tempDataByHolder its object is reused; with a null or unregistered
     * holder a fresh one is created, which DownloadClickListener relies on. Any data that is not
     * VideoData is cast to WallpaperData, so only those two types may reach here.
     */
    private TempData buildTempData(ViewHolder holder, BaseData data) {
        TempData tempData = null;
        if (tempDataByHolder != null) {
            tempData = tempDataByHolder.get(holder);
        }
        if (tempData == null) {
            tempData = new TempData();
        }
        // Clearing first keeps values from the item this holder showed before from leaking into
        // fields the new item leaves unset.
        tempData.reset();

        if (data instanceof VideoData) {
            VideoData videoData = (VideoData) data;
            tempData.url = videoData.url;
            tempData.localPath = videoData.path;
            tempData.original = videoData.original;
            tempData.thumbUrl = videoData.thumb_url;
            tempData.suid = videoData.suid;
            tempData.isVideo = true;
            // An empty local path is replaced with the derived storage path and written back into
            // the model, so later binds and the file-exists checks all test the same path.
            if (StringUtils.isEmpty(tempData.localPath)) {
                tempData.localPath = CommonUtils.getVideoStoragePath(tempData.url);
                videoData.path = tempData.localPath;
            }
        } else {
            WallpaperData wallpaperData = (WallpaperData) data;
            tempData.url = wallpaperData.url;
            tempData.localPath = wallpaperData.localPath;
            tempData.original = wallpaperData.original;
            tempData.thumbUrl = wallpaperData.thumblink;
            tempData.suid = wallpaperData.suid;
            tempData.isVideo = false;
            if (StringUtils.isEmpty(tempData.localPath)) {
                tempData.localPath = CommonUtils.getImageStoragePath(tempData.url);
                wallpaperData.localPath = tempData.localPath;
            }
        }
        tempData.dataId = data.getDataid();
        // The key combines URL and data id and is the single identity shared by DownloadManager,
        // downloadStatusByKey and positionByKey.
        tempData.key = CommonUtils.generateDatabaseDownCacheKey(tempData.url, tempData.dataId);

        return tempData;
    }

    /**
     * With no listener set, the adapter is never in edit mode and nothing counts as selected.
     */
    private boolean isInEditMode() {
        return editSelectListener != null && editSelectListener.isEditMode();
    }

    private boolean isItemSelected(int dataid) {
        return editSelectListener != null && editSelectListener.isSelected(dataid);
    }

    private void handleItemClick(BaseData data, TempData tempData, int position, View view) {
        if (callBack != null) {
            if (isInEditMode()) {
                callBack.onEditModeClick(data, tempData, position);
            } else {
                callBack.onClick(data, tempData, position);
            }
        }
    }

    /**
     * Long presses are passed on only outside edit mode, and the event is always reported as not
     * consumed.
     */
    private boolean handleItemLongClick(BaseData data, TempData tempData, int position, View view) {
        if (callBack != null && !isInEditMode()) {
            callBack.onLongClick(data, tempData, position);
        }
        return false;
    }

    /**
     * Starts a download for a position as if its prompt had been tapped. It does nothing unless a
     * holder has been bound at that position, and it is still subject to the fast-click, edit-mode
     * and destroyed checks in onClick.
     */
    public void downMedia(BaseData data, int position) {
        if (holderByPosition == null) {
            return;
        }

        if (data == null) {
            return;
        }

        ViewHolder holder = holderByPosition.get(position);
        if (holder == null) {
            return;
        }

        // The view argument is unused by onClick, so null is passed.
        DownloadClickListener listener = new DownloadClickListener(data, buildTempData(holder, data), position);
        listener.onClick(null);
    }

    /**
     * Redraws only the badge of one item; the position is not range-checked here, only that the
     * list is non-empty.
     */
    public void notifyCurrentUseStatus(int position) {
        if (mData != null && mData.getListSize() > 0) {
            notifyDataItemChanged(position, PAYLOAD_USING_STATUS);
        }
    }

    /**
     * Refreshes every item through the payload path, recomputing status from the disk rather than
     * from the cache.
     */
    public void notifyDownloadStatus() {
        if (mData != null && mData.getListSize() > 0) {
            notifyDataItemRangeChanged(0, mData.getListSize(), PAYLOAD_DOWNLOAD_STATUS);
        }
    }

    public void notifySelectStatus() {
        if (mData != null && mData.getListSize() > 0) {
            notifyDataItemRangeChanged(0, mData.getListSize(), PAYLOAD_SELECTED_STATUS);
        }
    }

    /**
     * The maps are cleared rather than nulled, so callbacks already posted to the UI thread find
     * no position and return without touching views.
     */
    public void onDestroy() {
        isDestroyed = true;
        if (downloadListener != null) {
            DownloadManager.getInstance().removeListener(downloadListener);
            downloadListener = null;
        }
        if (positionByKey != null) {
            positionByKey.clear();
        }
        if (tempDataByHolder != null) {
            tempDataByHolder.clear();
        }
        if (downloadStatusByKey != null) {
            downloadStatusByKey.clear();
        }
        if (holderByPosition != null) {
            holderByPosition.clear();
        }
        autoChangeImageList = null;
        liveWallpaperList = null;
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public void setEditSelectListener(EditSelectListener editSelectListener) {
        this.editSelectListener = editSelectListener;
    }

    /**
     * The adapter calls onClick and onLongClick only outside edit mode and onEditModeClick only
     * inside it.
     */
    public interface CallBack {
        void onClick(BaseData data, TempData tempData, int position);

        void onLongClick(BaseData data, TempData tempData, int position);

        void onEditModeClick(BaseData data, TempData tempData, int position);

        void onAddCurrentUse(BaseData data, TempData tempData, int position);
    }

    /**
     * Queried on every bind; selection is keyed by the item's data id.
     */
    public interface EditSelectListener {
        boolean isEditMode();

        boolean isSelected(int dataId);
    }

    /**
     * Cancels the download for one item, then resets its cached status and view directly, without
     * waiting for any cancel callback.
     */
    private class CancelDownloadClickListener implements View.OnClickListener {
        private TempData tempData;

        public CancelDownloadClickListener(TempData tempData) {
            this.tempData = tempData;
        }

        @Override
        public void onClick(View v) {
            // A tap that CommonUtils.isFastClick reports as a rapid repeat is dropped.
            if (CommonUtils.isFastClick()) {
                return;
            }

            if (isInEditMode()) {
                return;
            }

            if (isDestroyed) {
                return;
            }

            if (tempData == null
                    || positionByKey == null
                    || holderByPosition == null) {
                return;
            }

            //终止下载。
            DownloadManager.getInstance().cancelDownload(tempData.key);
            Integer positionValue = positionByKey.get(tempData.key);
            if (positionValue == null) {
                return;
            }
            int position = positionValue;
            ViewHolder viewHolder = holderByPosition.get(position);
            if (viewHolder == null) {
                return;
            }
            View downloadLayerView = viewHolder.getView(R.id.download_layer_fl);
            // The status is reset only when the holder still shows this position; otherwise the
            // cache keeps its old value until a later event updates it.
            if (downloadLayerView != null && ConvertUtils.convertToInt(downloadLayerView.getTag(), -1) == position) {
                downloadStatusByKey.put(tempData.key, STATUS_NOT_DOWNLOADED);
                bindDownloadStatus(viewHolder, STATUS_NOT_DOWNLOADED, tempData.key);
            }
        }
    }

    /**
     * Each step after onClick runs asynchronously: permission, then DownPreController, then
     * OriginManager, then startDownloadWithUrl, which rechecks state because the item or adapter
     * may have changed meanwhile.
     */
    private class DownloadClickListener implements View.OnClickListener {
        private BaseData data;
        private int position;
        private TempData tempData;

        public DownloadClickListener(BaseData data, TempData tempData, int position) {
            this.data = data;
            this.tempData = tempData;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (CommonUtils.isFastClick()) {
                return;
            }

            if (isDestroyed || tempData == null || isInEditMode()) {
                return;
            }
            // A separate TempData keeps this item's values while the asynchronous steps run.
            tempData = buildTempData(null, data);

            // An already present file ends the tap with a toast and no permission request.
            if (FileUtils.fileExists(tempData.localPath)) {
                ToastUtils.showShort("已下载");
                return;
            }

            Runnable runnable = () -> checkPreDownload();
            requestStoragePermissionThen(mActivity, runnable);
        }

        /**
         * The controller is shared, and setOnDownListener replaces the previous listener, so its
         * callback goes to whichever item was tapped most recently.
         */
        private void checkPreDownload() {
            if (preDownController == null) {
                preDownController = new DownPreController(mActivity);
            }
            DownPreController.OnDownListener listener = () -> {
                requestOriginalUrl();
            };
            preDownController.setOnDownListener(listener);
            preDownController.checkDown(data);
        }

        private void requestOriginalUrl() {
            // The callback's URL is used only for items flagged as original; the type value is
            // passed along but not read.
            OriginManager.getInstance().checkOriginalUrl(data, false, (originalType, originalUrl) -> {
                startDownloadWithUrl(originalType, originalUrl);
            });
        }

        /**
         * The disk and destroyed checks are repeated because the permission, pre-download and URL
         * steps may take time.
         */
        private void startDownloadWithUrl(int originalType, String originalUrl) {
            if (isDestroyed || tempData == null) {
                return;
            }
            if (FileUtils.fileExists(tempData.localPath)) {
                ToastUtils.showShort("已下载");
                return;
            }

            DownloadData oldData = DownloadManager.getInstance().getDownloadData(tempData.key);
            // A leftover successful record for this key, whose file is gone, is deleted so the
            // download can start again.
            if (DownloadManager.isDownloadSuccess(oldData)) {
                DownloadManager.getInstance().deleteDownload(tempData.key);
            }
            String url = tempData.url;
            // Original items must download from the URL OriginManager returns; an empty one fails
            // with a toast instead of falling back to the listing URL.
            if (tempData.original) {
                if (!StringUtils.isEmpty(originalUrl)) {
                    url = originalUrl;
                } else {
                    ToastUtils.showShort("下载失败！");
                    return;
                }
            }
            // The destination is derived from the listing URL, not the download URL, so an
            // original file lands at the same path the item checks. For example, listing URL A and
            // original URL B download from B into getImageStoragePath(A).
            String filePath;
            if (tempData.isVideo) {
                filePath = CommonUtils.getVideoStoragePath(tempData.url);
            } else {
                filePath = CommonUtils.getImageStoragePath(tempData.url);
            }
            DownloadData data = DownloadManager.getInstance().startDownload(url, filePath, tempData.key);
            if (data == null) {
                ToastUtils.showShort("下载失败！");
                return;
            }
            // Only the cache changes here; the visible item switches to the progress layer on its
            // next even-percent progress event or rebind.
            downloadStatusByKey.put(tempData.key, STATUS_DOWNLOADING);
        }
    }

    /**
     * Callbacks may come from any thread, so every view update is posted to the UI thread and
     * re-resolved through key, position, holder and tag; events for keys never bound here find no
     * position and are ignored.
     */
    private class DownloadStatusListener implements IDownloadListener {
        @Override
        public void onDownloadStart(DownloadData data) {

        }

        @Override
        public void onDownloadProgress(DownloadData downloadData) {
            if (downloadData != null) {
                // The positive-size guard avoids division by zero. Only even percentages are
                // posted, so 37 is skipped and 38 redraws; progress events never write the status
                // cache.
                if (downloadData.total_size > 0) {
                    long progress = (downloadData.down_size * 100 / downloadData.total_size);
                    if (progress % 2 == 0) {
                        CommonUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (positionByKey == null) {
                                    return;
                                }
                                Integer positionValue = positionByKey.get(downloadData.key);
                                if (positionValue == null) {
                                    return;
                                }
                                int position = positionValue;
                                ViewHolder viewHolder = holderByPosition.get(position);
                                if (viewHolder == null) {
                                    return;
                                }
                                View downloadLayerView = viewHolder.getView(R.id.download_layer_fl);
                                if (downloadLayerView != null && ConvertUtils.convertToInt(downloadLayerView.getTag(), -1) == position) {
                                    updateDownloadView(viewHolder, STATUS_DOWNLOADING, progress);
                                }
                            }
                        });
                    }
                }
            }
        }

        @Override
        public void onDownloadFinish(DownloadData downloadData) {
            // Media scanning and DownPreController.subDownCount run on the callback's thread
            // before anything is posted. A file counts as video when its path contains the video
            // storage path derived from the key's value or the user video directory name.
            String dataid = CommonUtils.getDatabaseKeyUrl(downloadData.key);
            String filePath = downloadData.destPath;
            boolean isVideoFile = filePath.contains(CommonUtils.getVideoStoragePath(dataid)) || filePath.contains(EStorageDir.USER_VIDEO.getDirName());
            CommonUtils.sysMediaScanFile(filePath, isVideoFile); // 扫描文件，通知系统多媒体库更新
            DownPreController.subDownCount(downloadData.key, isVideoFile);
            CommonUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (downloadStatusByKey != null) {
                        // The cache is updated even when no visible holder shows the item, so its
                        // next full bind shows it as downloaded.
                        downloadStatusByKey.put(downloadData.key, STATUS_DOWNLOADED);
                    }
                    if (positionByKey == null) {
                        return;
                    }
                    Integer positionValue = positionByKey.get(downloadData.key);
                    if (positionValue == null) {
                        return;
                    }
                    int position = positionValue;
                    ViewHolder viewHolder = holderByPosition.get(position);
                    if (viewHolder == null) {
                        return;
                    }
                    View downloadLayerView = viewHolder.getView(R.id.download_layer_fl);
                    if (downloadLayerView != null && ConvertUtils.convertToInt(downloadLayerView.getTag(), -1) == position) {
                        // The toast naming the destination appears only while the finished item is
                        // still on screen.
                        ToastUtils.showLong("已下载到：" + downloadData.destPath);
                        bindDownloadStatus(viewHolder, STATUS_DOWNLOADED, downloadData.key);
                    }
                }
            });
        }

        @Override
        public void onDownloadFailed(DownloadData downloadData, int reason) {
            CommonUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (downloadStatusByKey != null) {
                        // Failure is recorded in the cache, so a later full bind keeps the failed
                        // icon until a payload refresh recomputes it from the disk.
                        downloadStatusByKey.put(downloadData.key, STATUS_DOWNLOAD_FAILED);
                    }
                    if (positionByKey == null) {
                        return;
                    }
                    Integer positionValue = positionByKey.get(downloadData.key);
                    if (positionValue == null) {
                        return;
                    }
                    int position = positionValue;
                    ViewHolder viewHolder = holderByPosition.get(position);
                    if (viewHolder == null) {
                        return;
                    }
                    View downloadLayerView = viewHolder.getView(R.id.download_layer_fl);
                    if (downloadLayerView != null && ConvertUtils.convertToInt(downloadLayerView.getTag(), -1) == position) {
                        bindDownloadStatus(viewHolder, STATUS_DOWNLOAD_FAILED, downloadData.key);
                        // A reason of -1 gets the network error message; any other reason gets the
                        // generic failure message.
                        if (reason == -1) {
                            ToastUtils.showShort("网络连接错误！");
                        } else {
                            ToastUtils.showShort("下载失败");
                        }
                    }
                }
            });
        }

        @Override
        public void onDownloadCancel(DownloadData downloadData) {
            CommonUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (downloadStatusByKey != null) {
                        // A cancel from any source, including CancelDownloadClickListener, returns
                        // the cached status to not downloaded.
                        downloadStatusByKey.put(downloadData.key, STATUS_NOT_DOWNLOADED);
                    }
                    if (positionByKey == null) {
                        return;
                    }

                    Integer positionValue = positionByKey.get(downloadData.key);
                    if (positionValue == null) {
                        return;
                    }
                    int position = positionValue;
                    ViewHolder viewHolder = holderByPosition.get(position);
                    if (viewHolder == null) {
                        return;
                    }
                    View downloadLayerView = viewHolder.getView(R.id.download_layer_fl);
                    if (downloadLayerView != null && ConvertUtils.convertToInt(downloadLayerView.getTag(), -1) == position) {
                        bindDownloadStatus(viewHolder, STATUS_NOT_DOWNLOADED, downloadData.key);
                    }
                }
            });
        }
    }

    /**
     * Values copied from either model type plus the derived key, so the rest of the adapter never
     * branches on VideoData versus WallpaperData.
     */
    public static class TempData {
        int dataId;
        int suid;
        String localPath;
        String url;
        String key;
        String thumbUrl;
        boolean original;
        boolean isVideo;

        /**
         * Restores zero and empty values before each refill; buildTempData then sets every field
         * for whichever model type it gets.
         */
        public void reset() {
            dataId = 0;
            suid = 0;
            localPath = "";
            url = "";
            key = "";
            thumbUrl = "";
            original = false;
            isVideo = false;
        }
    }
}
