/*
 * Sets a downloaded video or image as the call screen, either globally or for chosen contacts, and
 * for videos can also set a ringtone taken from the video's audio. downCallshowData reports
 * through CallshowSetterListener after it finds the file at its storage path, copies it from an
 * older cache path, or downloads it once DownPreController's pre-check calls back.
 * settingCallshowResource may first run MuxerAudioThread to produce the ringtone file, then starts
 * a background SetCallshowTask. That task's result reaches onSettingCallshowResult through
 * onPostExecute on the main thread. The dialog, download task, muxer thread, controller and
 * pending tasks are held in fields so release can dismiss, pause or cancel them.
 */
package com.soldaren.wallpaper.video.callshow;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.soldaren.callshow.CallShowHelper;
import com.soldaren.callshow.ui.ImageContentView;
import com.soldaren.callshow.ui.VideoContentView;
import com.soldaren.common.AppExecutors;
import com.soldaren.common.BaseApplication;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.ui.view.dialog.DDAlertDialog;
import com.soldaren.common.utils.ActivityUtils;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.core.ringtone.RingtoneTask;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.manager.OriginManager;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.MuxerAudioThread;
import com.soldaren.wallpaper.utils.RingtoneUtil;
import com.soldaren.wallpaper.video.DownPreController;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class VideoCallshowSetterImpl extends BaseCallshowSetterImpl<BaseData> {
    private static final String LOG_TAG = "VideoCallshowSetterImpl";
    /**
     * Created lazily by realSettingCallshowResource; a task is removed once its onPostExecute
     * reaches onSetTaskFinished.
     */
    private List<SetCallshowTask> pendingTasks; // 设置来电秀的异步任务，需要在页面销毁时取消，防止内存泄漏
    private MuxerAudioThread muxerThread; // 视频来电音频合成线程
    private DownPreController downPreController; // 下载管理类
    /**
     * Only the latest task is tracked; starting a new download pauses the previous one by id, and
     * release pauses it too.
     */
    private BaseDownloadTask downloadTask; // FileDownloader 下载任务
    /**
     * Shared by the old-file copy and the ringtone muxing steps; each showProgressDialog call
     * replaces whatever dialog is held here.
     */
    private ProgressDialog progressDialog;

    /**
     * The field is set to null after dismissing, so the next showProgressDialog builds a fresh
     * dialog and onProgress sees no dialog.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }

    /**
     * Gives the older cache location, derived from the url by CommonUtils. Returns an empty string
     * when the id is not positive or the data is neither a video nor a wallpaper.
     */
    private String getCachedFilePath(BaseData data) {
        String filePath = "";
        if (data instanceof VideoData) {
            if (data.getDataid() > 0) {
                VideoData video = (VideoData) data;
                filePath = CommonUtils.getVideoFilePath(video.url);
            }
        }
        else if (data instanceof WallpaperData) {
            if (data.getDataid() > 0) {
                WallpaperData video = (WallpaperData) data;
                filePath = CommonUtils.getImageFilePath(video.url);
            }
        }
        return filePath;
    }

    /**
     * 生成下载保存文件路径
     */
    private String getStoragePath(BaseData data) {
        String storagePath = "";
        // The computed path is written back into video.path or wallpaper.localPath, so later
        // calls, including those from SetCallshowTask, return the same value; other data types
        // give an empty string.
        if (data instanceof VideoData) {
            VideoData video = (VideoData) data;
            if (StringUtils.isEmpty(video.path)) {
                video.path = CommonUtils.getVideoStoragePath(video.url);
                storagePath = video.path;
            }
            else {
                storagePath = video.path;
            }
        }
        else if (data instanceof WallpaperData) {
            WallpaperData wallpaper = (WallpaperData) data;
            if (StringUtils.isEmpty(wallpaper.localPath)) {
                wallpaper.localPath = CommonUtils.getImageStoragePath(wallpaper.url);
                storagePath = wallpaper.localPath;
            }
            else {
                storagePath = wallpaper.localPath;
            }
        }
        return storagePath;
    }

    /**
     * Collects only the permissions not yet granted: placing calls, answering calls on Android O
     * and above, and writing external storage. The array is empty when all of them are held.
     */
    private String[] getMissingPermissions(Activity activity) {
        List<String> missingPermissions = new ArrayList<>();
        if (!AndPermission.hasPermissions(activity, new String[]{"android.permission.CALL_PHONE"})) {
            missingPermissions.add("android.permission.CALL_PHONE");
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!AndPermission.hasPermissions(activity, new String[]{"android.permission.ANSWER_PHONE_CALLS"})) {
                missingPermissions.add("android.permission.ANSWER_PHONE_CALLS");
            }
        }

        if (!AndPermission.hasPermissions(activity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"})) {
            missingPermissions.add("android.permission.WRITE_EXTERNAL_STORAGE");
        }

        return missingPermissions.toArray(new String[0]);
    }

    /**
     * Reached from SetCallshowTask.onPostExecute on the main thread; removing the task means
     * release no longer tries to cancel it.
     */
    private void onSetTaskFinished(SetCallshowTask task, boolean result) {
        onSettingCallshowResult(result);
        if (pendingTasks != null) {
            pendingTasks.remove(task);
        }
    }

    /**
     * Does nothing for a destroyed activity; an empty message is replaced by a default waiting
     * text.
     */
    private void showProgressDialog(Activity activity, String msg) {
        if (ActivityUtils.isDestroy(activity)) {
            return;
        }

        if (StringUtils.isEmpty(msg)) {
            msg = "请稍等...";
        }

        // Dismissing first always leaves progressDialog null, so the block below runs on every
        // call and builds a new dialog that cannot be cancelled by back or outside touch.
        dismissProgressDialog();
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setIndeterminate(false);
            progressDialog.setTitle("");
            progressDialog.setMessage(msg);
        }
        progressDialog.show();
    }

    /**
     * Package-visible so PermissionClickListener can pass in the bracketed permission names; the
     * app name is inserted twice into the message.
     */
    final void showPermissionDeniedDialog(String permissionText, Activity activity) {
        if (ActivityUtils.isDestroy(activity)) {
            return;
        }

        new DDAlertDialog.Builder(activity)
            .setTitle("权限申请")
            .setCancelable(false)
            .setCanceledOnTouchOutside(false)
            .setMessage("在设置-应用-" + activity.getResources().getString(R.string.app_name)
                + "-权限中开启" + permissionText + "权限，以正常使用" + activity.getResources().getString(R.string.app_name)
                + "功能")
            .setRightButtonTextColor(ContextCompat.getColor(BaseApplication.getContext(), R.color.wallpaperdd_theme_color))
            .setRightButton("去开启", new DDAlertDialog.OnClickListener() {
                @Override
                public void onClick(DDAlertDialog dialog) {
                    // 引导用户到设置中去进行设置
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // Points the settings screen at this app's own details page, where the user
                    // can grant the permissions by hand.
                    Uri uri = Uri.fromParts("package", CommonUtils.getPackageName(), null);
                    intent.setData(uri);
                    // A failure to open settings is ignored so the dialog is still dismissed
                    // below.
                    try {
                        activity.startActivity(intent);
                    } catch (Exception e) {
                    }
                    dialog.dismiss();
                }
            })
            .setLeftButton("取消", new DDAlertDialog.OnClickListener() {
                @Override
                public void onClick(DDAlertDialog dialog) {
                    dialog.dismiss();
                }
            }).show();
    }

    /**
     * 开始下载
     */
    private void startDownload(BaseData data, final String path, final CallshowSetterListener listener) {
        String url = "";
        if (data instanceof VideoData) {
            VideoData video = (VideoData) data;
            url = video.url;
            // Items flagged as original download from the url that OriginManager holds for this id
            // instead of the normal url.
            if (video.original) {
                url = OriginManager.getInstance().getOriginUrl(data.getDataid());
            }
        }
        else if (data instanceof WallpaperData) {
            WallpaperData wallpaper = (WallpaperData) data;
            url = wallpaper.url;
            if (wallpaper.original) {
                url = OriginManager.getInstance().getOriginUrl(data.getDataid());
            }
        }

        // Only one download runs through this field; the old task is paused by id before the field
        // is overwritten.
        if (downloadTask != null) {
            FileDownloader.getImpl().pause(downloadTask.getId());
        }
        // The false flag tells FileDownloader that path is a file rather than a directory;
        // progress is called back at most 300 times, with the speed sampled every 400 ms.
        downloadTask = FileDownloader.getImpl().create(url)
            .setPath(path, false)
            .setCallbackProgressTimes(300)
            .setMinIntervalUpdateSpeed(400)
            .setListener(new FileDownloadSampleListener() {

                @Override
                protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    listener.onDownloadStart();
                }

                @Override
                protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    // Converts bytes to a percentage; for example, 512 of 2048 bytes gives 25.0.
                    // Multiplying by 1.0 first avoids integer division.
                    listener.onDownloadProgress((float) (soFarBytes / (totalBytes * 1.0) * 100));
                }

                @Override
                protected void completed(final BaseDownloadTask task) {
                    listener.onDownloadComplete();

                    // Registers the new file with the media scanner, then calls
                    // DownPreController.subDownCount with true for videos and false for images.
                    if (data instanceof VideoData) {
                        CommonUtils.sysMediaScanVideo(path);
                        DownPreController.subDownCount(((VideoData) data).url, data.getDataid(), true);
                    }
                    else if (data instanceof WallpaperData) {
                        CommonUtils.sysMediaScanImage(path);
                        DownPreController.subDownCount(((WallpaperData) data).url, data.getDataid(), false);
                    }
                    
                    // The statistics below branch on mData from the base class, not on the data
                    // argument used above.
                    if (mData instanceof VideoData) {
                        // 下载成功增加下载量，忽略请求结果
                        UmengEvent.logLiveWallpaperDownload();
                        AppDepend.Ins.provideDataManager().logVideoWPDown(mData.getDataid(), 
                                1001, ((VideoData) mData).suid, false).enqueue(null);
                    }
                    else if (mData instanceof WallpaperData) {
                        // 下载成功增加下载量，忽略请求结果
                        UmengEvent.logStaticWallpaperDownload();
                        AppDepend.Ins.provideDataManager().logRealDownload(mData.getDataid(), 
                                ((WallpaperData) mData).suid, false).enqueue(null);
                    }

                    // 增加下载次数
                    int wallpaperCount = AppDepend.Ins.provideDataManager().getWallpaperDownloadCount();
                    wallpaperCount++;
                    // The stored total is read, incremented and written back on every completed
                    // download of either type.
                    AppDepend.Ins.provideDataManager().setWallpaperDownloadCount(wallpaperCount);
                    DDLog.d(LOG_TAG, "wallpaperDownloadCount +1: " + wallpaperCount);
                }

                @Override
                protected void error(BaseDownloadTask task, Throwable e) {
                    // An error only notifies the listener; the task stays in downloadTask until a
                    // new download or release pauses it.
                    listener.onDownloadError();
                }
            });
        downloadTask.start();
    }

    /**
     * 在异步任务中设置来电秀资源，保存异步任务是为了防止
     * 内存泄漏，需要在页面销毁时取消该异步任务
     *
     * @param context 上下文
     * @param data 视频和图片数据
     * @param options 设置选项
     */
    public void realSettingCallshowResource(@Nullable Context context, BaseData data,
                                            @Nullable CallshowOptions options) {
        if (pendingTasks == null) {
            pendingTasks = new ArrayList<>();
        }

        SetCallshowTask task = new SetCallshowTask(this);
        SetCallshowParams params = new SetCallshowParams();
        params.data = data;
        params.options = options;
        // The task holds this setter only through a weak reference; keeping it in pendingTasks
        // lets release cancel it if the page goes away first.
        task.execute(params);
        pendingTasks.add(task);
    }

    @Override
    public void release() {
        super.release();
        dismissProgressDialog();
        // 暂停 FileDownloader 下载
        if (downloadTask != null) {
            FileDownloader.getImpl().pause(downloadTask.getId());
        }

        // 取消未处理/未结束的异步任务
        if (pendingTasks != null) {
            for (SetCallshowTask task : pendingTasks) {
                // Cancelling makes AsyncTask call onCancelled instead of onPostExecute, so no
                // result is reported and any contact ringtone job the task started is cancelled
                // too.
                if (!task.isCancelled()) {
                    task.cancel(true);
                }
            }
        }
        // 清除视频来电音频合成异步任务
        if (muxerThread != null) {
            muxerThread.cancel();
            muxerThread.setOnCheckListener(null);
            muxerThread = null;
        }
        // 清除下载管理器
        if (downPreController != null) {
            downPreController.release();
            downPreController = null;
        }
    }

    /**
     * 设置来电秀开始
     */
    public void setCallShowStart(Activity activity, BaseData data) {
        // Permissions are checked only on versions newer than LOLLIPOP; older versions go straight
        // to setCallshow.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            String[] permissions = getMissingPermissions(activity);
            // If the check on the missing list passes, setting continues at once; otherwise the
            // explanation dialog shows those permissions and PermissionClickListener requests them
            // when the user opens.
            if (AndPermission.hasPermissions(activity, permissions)) {
                setCallshow(activity, data);
            }
            else {
                new PermissionExplainDialog(activity, new PermissionClickListener(
                    this, activity, permissions, data), permissions).show();
            }
        }
        else {
            setCallshow(activity, data);
        }
    }

    @Override
    protected void downCallshowData(BaseData data, @NonNull CallshowSetterListener listener) {
        // getStoragePath also stores this path in the data object, where SetCallshowTask and the
        // muxing step read it later.
        final String storagePath = getStoragePath(data);
        // 检查数据源是否存在
        if (FileUtils.fileExists(storagePath)) {
            // 已经下载直接设置来电秀回调
            listener.onDownloadComplete();
            return;
        }

        // 之前已经下载该文件，兼容旧版本
        final String cachedPath = getCachedFilePath(data);
        // The copy runs on the disk IO executor, and the outcome is handled on the main thread,
        // where the progress dialog is dismissed.
        if (FileUtils.fileExists(cachedPath) && !StringUtils.equals(storagePath, cachedPath)) {
            showProgressDialog(getActivity(), "正在复制老文件，请稍等...");
            AppExecutors.getInstance().diskIO().execute(new Runnable() {
                @Override
                public void run() {
                    // Skips the copy if the page was destroyed while the job waited in the queue.
                    if (ActivityUtils.isDestroy(getActivity())) {
                        return;
                    }

                    final boolean fileCopy = FileUtils.fileCopy(new File(cachedPath), new File(storagePath));
                    // 切换到主线程
                    AppExecutors.getInstance().mainThread().execute(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                            // On success, completion is reported only if the target file now
                            // exists; a failed copy shows a toast and reports an error.
                            if (fileCopy) {
                                if (FileUtils.fileExists(storagePath)) {
                                    // 已经下载直接设置来电秀回调
                                    if (listener != null) {
                                        listener.onDownloadComplete();
                                    }
                                }
                            }
                            else {
                                ToastUtils.showShort("文件拷贝出错");
                                if (listener != null) {
                                    listener.onDownloadError();
                                }
                            }
                        }
                    });
                }
            });
            return;
        }

        // 进入下载流程
        if (downPreController == null) {
            downPreController = new DownPreController(getActivity());
        }

        downPreController.setOnDownListener(new DownPreController.OnDownListener() {
            @Override
            public void onStartDown() {
                startDownload(data, storagePath, listener);
            }
        });
        // 预检查
        downPreController.checkDown(data);
    }

    @Override
    protected String getThumbUrl(BaseData data) {
        String thumbUrl = "";
        if (data instanceof VideoData) {
            thumbUrl = ((VideoData) data).thumb_url;
        }
        else if (data instanceof WallpaperData) {
            thumbUrl = ((WallpaperData) data).thumblink;
        }
        return thumbUrl;
    }

    @Override
    protected void settingCallshowResource(@Nullable final Context context, final BaseData data,
                                           @Nullable final CallshowOptions options) {
        // 视频来电需要设置铃声时，先从视频中合成音频
        if (data instanceof VideoData && options != null && options.getRingType() == 1) {
            // Ring type 1 is the only value that leads to ringtone handling in this class. The
            // ringtone file is keyed by the item id, so an existing file is reused without muxing
            // again.
            String ringPath = RingtoneUtil.getRingtoneStoragePath(data.getDataid());
            if (!FileUtils.fileExists(ringPath)) {
                // 铃声文件不存在，开始合成音频
                muxerThread = new MuxerAudioThread(((VideoData) data).path, ringPath);
                muxerThread.setOnCheckListener(new MuxerAudioThread.OnTaskListener() {
                    @Override
                    public void onStart() {
                        // 弹窗，提示设置进度
                        showProgressDialog(getActivity(), "铃声获取中，请稍后...");
                    }

                    @Override
                    public void onProgress(int percent, int totalSize) {
                        // Progress only updates an open dialog, so it is dropped if onStart found
                        // the activity destroyed and showed no dialog.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.setProgress(percent);
                            progressDialog.setMessage("设置铃声中 " + percent + " %");
                        }
                    }

                    @Override
                    public void onFinish(boolean result) {
                        if (data != null) {
                            UmengEvent.logCallShowMuxerAudio(result, data.getDataid());
                        }
                        // 关闭弹窗
                        dismissProgressDialog();
                        // Setting continues whether or not muxing succeeded; the result is only
                        // logged.
                        realSettingCallshowResource(context, data, options);
                    }
                });
                muxerThread.start();
            }
            else {
                realSettingCallshowResource(context, data, options);
            }
        }
        else {
            realSettingCallshowResource(context, data, options);
        }
    }


    /**
     * 设置来电秀异步任务
     */
    private static class SetCallshowTask extends AsyncTask<SetCallshowParams, Void, Boolean> {
        /**
         * A weak reference, so a running task does not keep the setter alive; every callback
         * checks it for null.
         */
        private WeakReference<VideoCallshowSetterImpl> implRef;
        /**
         * Assigned only in the contact branch, so that onCancelled can stop that job.
         */
        private RingtoneTask ringtoneTask; // 设置铃声任务

        public SetCallshowTask(VideoCallshowSetterImpl impl) {
            implRef = new WeakReference<>(impl);
        }

        @Override
        protected Boolean doInBackground(SetCallshowParams... params) {
            VideoCallshowSetterImpl impl = implRef.get();
            // Any missing piece ends the task with false: a collected setter, no activity, null
            // params, or data of another type.
            if (impl == null) {
                return false;
            }

            Activity activity = impl.getActivity();
            if (activity == null) {
                return false;
            }

            SetCallshowParams p = params[0];
            if (p == null) {
                return false;
            }

            CallshowOptions options = p.options;
            BaseData data = p.data;
            Class c;
            // The view class given to CallShowHelper follows the data type: VideoContentView for
            // videos and ImageContentView for wallpapers.
            if (data instanceof VideoData) {
                c = VideoContentView.class;
            }
            else if (data instanceof WallpaperData) {
                c = ImageContentView.class;
            }
            else {
                return false;
            }

            // 来电秀批量设置
            boolean result;
            // With a non-empty contact list, each contact gets the content on its own and the
            // global setting below is skipped.
            if (options != null && options.getContactList() != null && !options.getContactList().isEmpty()) {
                ArrayList<SimpleContact> contactList = options.getContactList();
                List<String> contactIdSet = new ArrayList<>();
                for (SimpleContact contact : contactList) {
                    // 设置来电秀总开关
                    boolean settingCallshowTag = CallShowHelper.Settings.setEnable(activity, true);
                    boolean callshowTag = CallShowHelper.Personal.setContentView(
                        activity, contact.getPhone(), c, impl.getStoragePath(data), options.getSlot());
                    if (settingCallshowTag && callshowTag) {
                        //  存储设置的来电联系人集合
                        contactIdSet.add(contact.getContactId());
                    }
                }
                // 设置过来电秀才设置铃声
                if (!contactIdSet.isEmpty()) {
                    // 设置来电视频铃声
                    if (options.getRingType() == 1 && (data instanceof VideoData)) {
                        // For the ringtone, slot 0 maps to phone type 1, slot 1 to 2 and any other
                        // slot to 0; for example, slot 1 gives 2. This mapping differs from the
                        // one used for the global content below.
                        int phoneType = 0;
                        if (options.getSlot() == 0) {
                            phoneType = 1;
                        }
                        else if (options.getSlot() == 1) {
                            phoneType = 2;
                        }
                        ringtoneTask = RingtoneUtil.setContactsRingtone(activity,
                            data.getDataid(), contactIdSet, phoneType);
                    }
                    // The batch counts as successful if at least one contact succeeded, even if
                    // others failed; the ringtone outcome does not affect it.
                    result = true;
                }
                else {
                    result = false;
                }
                return result;
            }

            // 设置来电秀总开关
            boolean enableTag = CallShowHelper.Settings.setEnable(activity, true);
            boolean callshowTag;
            // 设置全局来电秀
            if (options != null) {
                // For global content, slot 0 maps to type 0, slot 1 to type 1, and any other slot
                // to type 2.
                int phoneType = 2;
                if (options.getSlot() == 0) {
                    phoneType = 0;
                }
                else if (options.getSlot() == 1) {
                    phoneType = 1;
                }
                callshowTag = CallShowHelper.Settings.setContentView(
                    activity, c, impl.getStoragePath(data), phoneType);
            }
            else {
                // Without options, the overload without a phone type is used.
                callshowTag = CallShowHelper.Settings.setContentView(
                    activity, c, impl.getStoragePath(data));
            }

            // 设置来电视频铃声
            if (enableTag && callshowTag && options != null && options.getRingType() == 1 && (data instanceof VideoData)) {
                int phoneType = 0;
                if (options.getSlot() == 0) {
                    phoneType = 1;
                }
                else if (options.getSlot() == 1) {
                    phoneType = 2;
                }
                RingtoneUtil.setRingtone(activity, data.getDataid(), 1, phoneType);
            }

            // The ringtone call's own outcome is not part of the result.
            result = enableTag && callshowTag;
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            VideoCallshowSetterImpl impl = implRef.get();
            if (impl != null) {
                impl.onSetTaskFinished(this, result);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (ringtoneTask != null) {
                ringtoneTask.cancel(true);
            }
        }
    }

    /**
     * Carries data and options from realSettingCallshowResource to doInBackground; the task can
     * read these private fields because both classes are nested in the same outer class.
     */
    private static class SetCallshowParams {
        private BaseData data;
        private CallshowOptions options;
    }
}
