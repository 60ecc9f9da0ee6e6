/*
 * Runs a screen that collects up to nine local images or videos, a description and at least one
 * tag, and then publishes them. On submit, work passes through a fixed chain of background stages:
 * video thumbnail generation, then a check that rejects protected originals, then (only in
 * original mode) a stage that writes original data and fills fileNameMap, and finally the
 * BCSUpload transfer. BCSUpload calls back into reportToServer, which posts the description and
 * tags and stores the returned postId. The uploading flag, dataList, fileNameMap and postId are
 * shared across these stages. The success and failure handlers reset the UI, and finish() decides
 * whether to ask for confirmation and which result to return.
 */
package com.soldaren.wallpaper.ui.upload;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;
import com.soldaren.common.BaseApplication;
import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.common.ui.view.dialog.DDAlertDialog;
import com.soldaren.common.ui.view.recycler.FixGridLayoutManager;
import com.soldaren.common.ui.view.recycler.OnRecyclerItemClickListener;
import com.soldaren.common.utils.DeviceUtils;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.common.utils.GsonUtils;
import com.soldaren.common.utils.JsonUtils;
import com.soldaren.common.utils.SPUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.commonres.ui.ProtocolClickableSpan;
import com.soldaren.commonres.view.DDTopBar;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.data.api.BCSUpload;
import com.soldaren.wallpaper.data.api.service.converter.LogTaskConverter;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.kernel.ServerConfig;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.list.PostList;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.listeners.CommonMediaClickListener;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.CirclesData;
import com.soldaren.wallpaper.model.RealUploadTag;
import com.soldaren.wallpaper.model.UploadTagData;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.model.level.LogTaskData;
import com.soldaren.wallpaper.ui.local.LocalDataActivity;
import com.soldaren.wallpaper.ui.local.LocalDataOption;
import com.soldaren.wallpaper.ui.local.VideoProcessThread;
import com.soldaren.wallpaper.ui.original.OriginApplyActivity;
import com.soldaren.wallpaper.ui.upload.adapter.UploadEntrancePicAdapter;
import com.soldaren.wallpaper.ui.upload.thread.CheckOriginalThread;
import com.soldaren.wallpaper.ui.upload.thread.VideoThumbnailGenerateThread;
import com.soldaren.wallpaper.ui.upload.thread.WriteOriginalThread;
import com.soldaren.wallpaper.ui.upload.view.SelectedTagView;
import com.soldaren.wallpaper.ui.vframe.VideoFrameActivity;
import com.soldaren.wallpaper.ui.webview.WebViewActivity;
import com.soldaren.wallpaper.user.UserDetailActivity;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.DDLockCommonUtils;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The annotation labels this page for the statistics helper. Every listener callback below touches
 * views, so onDestroy detaches the listeners before the activity's views go away.
 */
@StatisticsPage("上传")
public class UploadEntranceActivity extends BaseActivity {

    private static final String TAG = "UploadEntranceActivity";

    /**
     * Request codes that onActivityResult uses to tell the file selector's result apart from the
     * video frame picker's result.
     */
    public static final int SELECT_PIC_REQUEST_CODE = 100;
    public static final int SELECT_VIDEO_THUMB_REQUEST_CODE = 101;

    /**
     * Maximum number of items the selector may return, passed through setSelectMaxSize.
     */
    public static final int UPLOAD_PIC_MAX_SIZE = 9;

    /**
     * Intent extra keys written by the start helpers below; initData reads the base data, circles
     * data and original-mode extras back.
     */
    public static final String KEY_BASE_DATA = "key_base_data";
    public static final String KEY_CIRCLES_DATA = "key_circles_data";
    public static final String KEY_AUTO_JUMP = "key_auto_jump";
    public static final String KEY_IS_ORIGINAL = "key_is_original";

    /**
     * Preference key under which onUploadSuccess stores the wall-clock time, in milliseconds, of
     * the last successful upload.
     */
    public static final String PREF_UPLOAD_LAST_TIME = "pref_upload_last_time";

    /**
     * The same list instance is handed to the adapter, the selector (as preselection) and every
     * background stage. onUploadSuccess sets it to null so that finish() no longer treats the page
     * as holding unsent data.
     */
    private ArrayList<BaseData> dataList; // 选择器选择后的数据
    /**
     * While true, drag and item child clicks are blocked, and finish() asks for confirmation
     * before closing.
     */
    private boolean uploading = false; // 标志位， 标示是否正在上传

    private UploadEntrancePicAdapter picAdapter;
    private RecyclerView picRecyclerView;
    private EditText descEditText;
    private SelectedTagView selectTagView;
    private TextView submitTextView;

    private ItemTouchHelper dragHelper;

    private ProgressDialog progressDialog;
    /**
     * Stays true until the first selector result with data arrives; an empty or missing first
     * result closes the page.
     */
    private boolean firstLoad = true; // 是否是第一次加载，如果是第一次加载，并且没有选中任何数据，则直接关闭页面。
    /**
     * Read by finish() to choose RESULT_OK and to force the post list to refresh.
     */
    private boolean uploadSucceeded = false; // 上传成功

    // 多多社区相关
    private CirclesData circlesData;

    /**
     * One field per pipeline stage, so that onDestroy and a repeated stage can cancel the running
     * instance and detach its listener.
     */
    private VideoThumbnailGenerateThread thumbnailThread;
    private CheckOriginalThread checkOriginalThread = null;
    private WriteOriginalThread writeOriginalThread = null;
    private VideoProcessThread videoProcessThread = null;

    private boolean isOriginal = false; // 判断是否为原创上传模式
    /**
     * Filled by WriteOriginalThread in original mode and then handed to BCSUpload.putObjects;
     * otherwise it is passed empty.
     */
    private Map<Integer, String> fileNameMap;

    /**
     * Written by reportToServer from the server reply; saveUploadPath skips caching when it is
     * zero or negative.
     */
    private int postId = 0; // 上传成功后web服务器返回的postid
    /**
     * Index of the item whose cover is being chosen; openVideoFrame and the thumbnail result both
     * read it.
     */
    private int videoThumbIndex = 0; // 上传视频模式下，记录上次点击生成封面的是第几个数据
    private UploadEntranceViewModel viewModel;

    @Override
    protected boolean isThemeStatusBar() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The ViewModel outlives recreation of the activity, so needOpenSelector, cleared after
        // the first open, stops the selector from reopening on rotation.
        viewModel = ViewModelProviders.of(this).get(UploadEntranceViewModel.class);
        setContentView(R.layout.wallpaperdd_activity_upload_entrance_new);
        initData();
        initView();
        bindListeners();
        // The selector opens only when the intent brought no usable item. Otherwise the page
        // already has content and firstLoad is cleared, so an empty selector result later does not
        // close it.
        if (viewModel.needOpenSelector && dataList.size() <= 0) {
            // 用户不是从视频页或单个数据上传，同时之前没有打开过选择器，可以打开选择器
            openLocalSelector();
            viewModel.needOpenSelector = false;
        } else {
            firstLoad = false;
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses the dialog and cancels every stage thread, detaching each listener so that
        // late callbacks cannot touch views of the destroyed activity.
        super.onDestroy();
        closeProgressDialog();
        progressDialog = null;
        if (thumbnailThread != null) {
            thumbnailThread.cancel();
            thumbnailThread.setOnGenerateListener(null);
            thumbnailThread = null;
        }
        if (checkOriginalThread != null) {
            checkOriginalThread.cancel();
            checkOriginalThread.setOnCheckListener(null);
            checkOriginalThread = null;
        }

        if (writeOriginalThread != null) {
            writeOriginalThread.cancel();
            writeOriginalThread.setOnCheckListener(null);
            writeOriginalThread = null;
        }

        if (picAdapter != null) {
            picAdapter.destroy();
        }

        if (videoProcessThread != null) {
            videoProcessThread.cancel();
            videoProcessThread = null;
        }
        // BCSUpload is a shared singleton, so it is told to release its work for this screen.
        BCSUpload.getInstance().onDestroy();
    }

    /**
     * First pipeline stage. When thumbnails finish it starts the original-content check; a failure
     * stops the chain through onGenerateFailed.
     */
    private class VideoThumbnailListener implements VideoThumbnailGenerateThread.OnGenerateListener {

        @Override
        public void onFinish() {
            // A previous checker from an earlier submit is cancelled and detached before it is
            // replaced, so two checkers never report to the UI at the same time.
            if (checkOriginalThread != null) {
                checkOriginalThread.cancel();
                checkOriginalThread.setOnCheckListener(null);
            }

            checkOriginalThread = new CheckOriginalThread(dataList);
            checkOriginalThread.setOnCheckListener(new CheckOriginalListener());
            checkOriginalThread.start();
        }

        @Override
        public void onFailed(int index, BaseData data) {
            onGenerateFailed(index, data);
        }

        @Override
        public void onProgress(int current, int total) {
            updateProcessProgress(current, total);
        }
    }

    /**
     * Second stage. On success it either starts writing original data or goes straight to the
     * upload, depending on isOriginal.
     */
    private class CheckOriginalListener implements CheckOriginalThread.OnCheckListener {
        @Override
        public void onFailed(int index, BaseData data) {
            onCheckFailed(index, data);
        }

        @Override
        public void onFinish() {
            // The map is reused across attempts but emptied, so names from an earlier failed run
            // are not sent again.
            if (fileNameMap != null) {
                fileNameMap.clear();
            } else {
                fileNameMap = new HashMap<>();
            }

            if (isOriginal) {
                if (writeOriginalThread != null) {
                    writeOriginalThread.cancel();
                    writeOriginalThread.setOnCheckListener(null);
                }
                writeOriginalThread = new WriteOriginalThread(dataList, fileNameMap, getUploadKey());
                writeOriginalThread.setOnCheckListener(new WriteOriginalListener());
                writeOriginalThread.start();
            } else {
                startBcsUpload();
            }
        }

        @Override
        public void onProgress(int current, int total) {
            updateProcessProgress(current, total);
        }
    }

    /**
     * Third stage, used only in original mode. Its success starts the transfer with the
     * fileNameMap it has filled.
     */
    private class WriteOriginalListener implements WriteOriginalThread.OnCheckListener {
        @Override
        public void onFailed(int index, String msg, BaseData data) {
            onWriteFailed(index, msg, data);
        }

        @Override
        public void onFinish() {
            startBcsUpload();
        }

        @Override
        public void onProgress(int current, int total) {
            updateProcessProgress(current, total);
        }
    }

    /**
     * 点击条目处理
     */
    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        CommonUtils.closeSoftKeyboard(mActivity);

        CommonMediaClickListener listener = new CommonMediaClickListener();
        listener.setPreview(false);
        listener.onMediaClick(mActivity, position, dataList);
    }

    /**
     * Ignores indexes at or beyond the list size and removes through the adapter, so the adapter's
     * own removal logic runs.
     */
    private void removeItem(int index) {
        if (picAdapter == null || picRecyclerView == null || dataList == null) {
            return;
        }

        if (dataList.size() > index) {
            picAdapter.removeData(index);
        }
    }

    private void bindListeners() {
        // The long press is handled by hand: the ItemDragAndSwipeCallback in initView turns off
        // its own long-press drag.
        picAdapter.setOnItemChildClickListener((adapter, view, position) -> onPicChildClick(adapter, view, position));
        picRecyclerView.addOnItemTouchListener(new OnRecyclerItemClickListener(picRecyclerView) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder itemHolder) {

            }

            @Override
            public void onItemLongClick(RecyclerView.ViewHolder itemHolder) {
                // Drag starts only when no upload is running and the pressed row is not the
                // adapter's last position.
                if (!uploading && itemHolder.getLayoutPosition() != picAdapter.getItemCount() - 1) {
                    dragHelper.startDrag(itemHolder);
                }
            }
        });

        // Returning false lets the RecyclerView still receive the touch for scrolling; the
        // listener only hides the keyboard and leaves tag delete mode.
        picRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                CommonUtils.closeSoftKeyboard(mActivity);
                if (selectTagView != null) {
                    selectTagView.exitDeleteView();
                }
                return false;
            }
        });

        submitTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.closeSoftKeyboard(mActivity);
                submit();
            }
        });

        // A tap on the background likewise hides the keyboard and leaves tag delete mode.
        findViewById(R.id.content_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.closeSoftKeyboard(mActivity);
                if (selectTagView != null) {
                    selectTagView.exitDeleteView();
                }
            }
        });
    }

    /**
     * Child clicks are refused while uploading, so the list cannot change under the running
     * stages.
     */
    private void onPicChildClick(BaseQuickAdapter adapter, View view, int position) {
        if (uploading) {
            ToastUtils.showShort("正在上传，不能操作！");
            return;
        }
        CommonUtils.closeSoftKeyboard(mActivity);
        int id = view.getId();
        if (id == R.id.delete_iv) {
            removeItem(position);
        } else if (id == R.id.pic_add_iv) {
            openLocalSelector();
        }
    }

    /**
     * Both branches open the same selector with the current dataList as the preselection and the
     * same size cap. They differ in the data type constant, and only the first passes the original
     * flag.
     */
    private void openLocalSelector() {
        if (BaseApplication.isWallpaperApp()) {
            LocalDataOption option = new LocalDataOption()
                    .setPageType(LocalDataOption.EPageType.SELECT)
                    .setDataType(252)
                    .setContainWallpaperCache(false) // 不包含壁纸缓存
                    .setUpload(true) // 上传选择
                    .setOriginal(isOriginal) // 判断是否为原创上传模式
                    .setSelectMaxSize(UPLOAD_PIC_MAX_SIZE)
                    .setSelectDatas(dataList);
            LocalDataActivity.startForResult(mActivity, SELECT_PIC_REQUEST_CODE, option);
        } else {
            LocalDataOption option = new LocalDataOption()
                    .setPageType(LocalDataOption.EPageType.SELECT)
                    .setDataType(254)
                    .setContainWallpaperCache(false) // 不包含壁纸缓存
                    .setUpload(true) // 上传选择
                    .setSelectMaxSize(UPLOAD_PIC_MAX_SIZE)
                    .setSelectDatas(dataList);
            LocalDataActivity.startForResult(mActivity, SELECT_PIC_REQUEST_CODE, option);
        }
    }

    /**
     * Opens the frame picker only when the stored index is in range and points at a VideoData;
     * otherwise nothing happens.
     */
    private void openVideoFrame() {
        if (dataList != null && videoThumbIndex < dataList.size()) {
            BaseData data = dataList.get(videoThumbIndex);
            if (data instanceof VideoData) {
                VideoFrameActivity
                        .startForResult(this, SELECT_VIDEO_THUMB_REQUEST_CODE, ((VideoData) data).path);
            }
        }
    }

    /**
     * The checks run in order: phone binding, at least one item, at least one tag. Only after all
     * three pass does the screen lock and start the first stage.
     */
    private void submit() {
        if (WallpaperLoginUtils.getInstance().bindPhone("phone_verify_upload_enable", this)) {
            // 没有绑定手机号码，先跳转到绑定手机页面去。
            return;
        }

        if (dataList.isEmpty()) {
            ToastUtils.showShort("您还没有选择图片哦~");
            return;
        }

        List<UploadTagData> selectTagList = selectTagView.getSelectedTagList();
        if (selectTagList == null || selectTagList.size() == 0) {
            ToastUtils.showShort("至少选择一个标签哦~");
            return;
        }

        // The button is disabled and uploading is set before any thread starts; every failure
        // handler and the success handler restore both.
        submitTextView.setClickable(false);
        uploading = true;

        showProgressDialog();

        // 启动生成视频缩略图线程
        thumbnailThread = new VideoThumbnailGenerateThread(dataList);
        thumbnailThread.setOnGenerateListener(new VideoThumbnailListener());
        thumbnailThread.start();
    }

    // 检测到不能上传的文件
    private void onCheckFailed(int index, BaseData data) {
        // The index from the thread is zero-based and is shown one-based: index 2 is reported as
        // item 3.
        ToastUtils.showShort("第" + (index + 1) + "个数据为壁纸多多原创内容，请删除后重新上传");

        submitTextView.setText("提交");
        submitTextView.setClickable(true);
        uploading = false;
        closeProgressDialog();
    }

    /**
     * Shows a zero percent state on both the button and the dialog as soon as BCSUpload reports
     * the start.
     */
    private void showUploadStart() {
        if (submitTextView != null) {
            submitTextView.setText("正在上传(0%)...");
        }
        if (progressDialog != null) {
            progressDialog.setMessage("正在上传(0%)...");
        }
    }

    private void updateUploadProgress(int progress) {
        if (submitTextView != null) {
            submitTextView.setText("正在上传(" + progress + "%)...");
        }
        if (progressDialog != null) {
            progressDialog.setMessage("正在上传(" + progress + "%)...");
        }
    }

    /**
     * The upload paths are saved before dataList is set to null, because saveUploadPath needs the
     * list and the postId set by reportToServer.
     */
    private void onUploadSuccess() {
        saveUploadPath(dataList);

        SPUtils.savePrefLong(CommonUtils.getAppContext(), PREF_UPLOAD_LAST_TIME, System.currentTimeMillis());

        // 成功上传后，标记个人动态列表需要刷新
        UserData userData = WallpaperLoginUtils.getInstance().getUserData();
        // Marks the current user's post list as stale, so that it reloads the new post later.
        WallpaperListManager.getInstance()
                .getUserPostList(userData.getSuid(), userData.getUtoken()).setForceOld();

        // If the view is already gone, the cache and the timestamp have still been saved; only the
        // UI updates are skipped.
        if (submitTextView == null) {
            return;
        }
        submitTextView.setText("上传成功！点击返回");
        submitTextView.setOnClickListener(v -> onResultBackClick(v));
        submitTextView.setClickable(true);
        uploading = false;
        closeProgressDialog();
        // A null list plus uploadSucceeded makes finish() skip the discard prompt and return
        // RESULT_OK.
        dataList = null;

        uploadSucceeded = true;
        showUploadSuccessDialog();
    }

    /**
     * Maps BCSUpload error codes to toast text: 1000 file not found, 1001 generic, 1002 network,
     * 1003 server response (the message in userInfo is used when it is a non-empty String), 1004
     * background failure. Any other code gets a retry message. The submit state is then restored.
     */
    private void onUploadFailed2(int reason, Object userInfo) {
        if (submitTextView == null) {
            closeProgressDialog();
            return;
        }
        String failedReason = null;
        DDLog.d(TAG, "onUploadFailed reason == " + reason);
        switch (reason) {
            case 1000:
                failedReason = "上传失败！文件未找到";
                break;
            case 1001:
                failedReason = "上传失败！";
                break;
            case 1002:
                failedReason = "上传失败！网络错误";
                break;
            case 1003:
                failedReason = "上传失败！服务器响应错误";
                if (userInfo instanceof String) {
                    String msg = (String) userInfo;
                    if (!StringUtils.isEmpty(msg)) {
                        failedReason = msg;
                    }
                }
                break;
            case 1004:
                // For code 1004, the background-run help dialog appears only when
                // DeviceUtils.isHuawei() is true and the activity is still alive.
                if (DeviceUtils.isHuawei() && !CommonUtils.isDestroy(mActivity)) {
                    showAutoStartHelp();
                }
                failedReason = "后台上传失败！";
                break;
            default:
                failedReason = "很抱歉，上传失败了，请稍后重试。";
                break;
        }

        if (!StringUtils.isEmpty(failedReason)) {
            ToastUtils.showShort(failedReason);
        }

        submitTextView.setText("提交");
        submitTextView.setClickable(true);
        uploading = false;
        closeProgressDialog();
    }

    /**
     * The dialog is created once and reused. It cannot be cancelled by back or by an outside tap,
     * so the user cannot dismiss it while a stage is running.
     */
    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mActivity);
            progressDialog.setMessage("正在上传...");
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }

        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Converts the stage counters to a percentage with float math, so small ratios do not truncate
     * to zero first: current 3 of total 4 gives (int)75.0, which is 75.
     */
    private void updateProcessProgress(int current, int total) {
        if (submitTextView != null) {
            submitTextView.setText("正在处理(" + (int) (current * 100f / total) + "%)...");
        }
        if (progressDialog != null) {
            progressDialog.setMessage("正在处理(" + (int) (current * 100f / total) + "%)...");
        }
    }

    private void closeProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Reached when a video thumbnail cannot be produced. It reports the one-based position and
     * unlocks the screen so the item can be removed.
     */
    private void onGenerateFailed(int index, BaseData data) {
        ToastUtils.showShort("第" + (index + 1) + "个数据无法上传，请删除后重新上传");

        submitTextView.setText("提交");
        submitTextView.setClickable(true);
        uploading = false;

        closeProgressDialog();
    }

    /**
     * The message from the writer thread is placed between the item position and the removal hint.
     */
    private void onWriteFailed(int index, String msg, BaseData data) {
        ToastUtils.showShort("第" + (index + 1) + "个数据 " + msg + "，请删除后重新上传");

        submitTextView.setText("提交");
        submitTextView.setClickable(true);
        uploading = false;

        closeProgressDialog();
    }

    /**
     * 上传成功后，把上传文件的地址和postid保存到本地缓存
     */
    private void saveUploadPath(ArrayList<BaseData> list) {
        // Appends "#<location>pid=<postId>" for each remote url and each local path that the
        // cached string does not already contain. For example, an empty cache, a url "a", a path
        // "b" and postId 7 give "#apid=7#bpid=7". Entries are only appended, never removed.
        if (list == null || list.size() == 0 || postId <= 0) {
            return;
        }

        StringBuilder sb = new StringBuilder(AppDepend.Ins.provideDataManager().getUploadPath());

        for (BaseData data : list) {
            if (data instanceof VideoData) {
                VideoData videoData = (VideoData) data;
                if (!sb.toString().contains(videoData.url)) {
                    sb.append("#");
                    sb.append(videoData.url);
                    sb.append("pid=");
                    sb.append(postId);
                }

                if (!sb.toString().contains(videoData.path)) {
                    sb.append("#");
                    sb.append(videoData.path);
                    sb.append("pid=");
                    sb.append(postId);
                }
            } else if (data instanceof WallpaperData) {
                WallpaperData wallpaperData = (WallpaperData) data;

                if (!sb.toString().contains(wallpaperData.url)) {
                    sb.append("#");
                    sb.append(wallpaperData.url);
                    sb.append("pid=");
                    sb.append(postId);
                }

                if (!sb.toString().contains(wallpaperData.localPath)) {
                    sb.append("#");
                    sb.append(wallpaperData.localPath);
                    sb.append("pid=");
                    sb.append(postId);
                }
            }
        }

        AppDepend.Ins.provideDataManager().setUploadPath(sb.toString());
    }

    /**
     * The item from the intent is kept only if its local file still exists, so a stale path leaves
     * the list empty and causes the selector to open.
     */
    private void initData() {
        Intent intent = getIntent();
        BaseData baseData = intent.getParcelableExtra(KEY_BASE_DATA);

        dataList = new ArrayList<>();
        uploading = false;

        String onlinePath = null;
        if (baseData instanceof VideoData) {
            onlinePath = ((VideoData) baseData).path;
        } else if (baseData instanceof WallpaperData) {
            onlinePath = ((WallpaperData) baseData).localPath;
        }

        if (!StringUtils.isEmpty(onlinePath) && FileUtils.fileExists(onlinePath)) {
            dataList.add(baseData);
        }

        intent = getIntent();
        if (intent != null) {
            // 标志是否为原创上传模式
            isOriginal = intent.getBooleanExtra(UploadEntranceActivity.KEY_IS_ORIGINAL, false);

            // 多多社区相关
            circlesData = intent.getParcelableExtra(KEY_CIRCLES_DATA);
        }
    }

    /**
     * A circles entry from the intent is preselected as a tag, which also meets submit's
     * requirement of at least one tag.
     */
    private void initView() {
        descEditText = findViewById(R.id.desc_et);
        picRecyclerView = findViewById(R.id.pic_rv);
        submitTextView = findViewById(R.id.submit_tv);
        selectTagView = findViewById(R.id.select_tag_view);
        if (circlesData != null) {
            List<UploadTagData> tagList = new ArrayList<>();
            tagList.add(circlesData.convertUploadTagData());
            selectTagView.updateSelectedTagData(tagList);
        }

        TextView tipTextView = findViewById(R.id.upload_tip_tv);
        tipTextView.setText(buildUploadTip());
        tipTextView.setMovementMethod(LinkMovementMethod.getInstance());//该句一定要有否则点不了
        DDTopBar ddTopBar = findViewById(R.id.top_bar);
        ddTopBar.setTitle("上传");
        ddTopBar.setLeftBackClickListener(v -> onBackClick(v));

        String hintText = StatisticsHelper.getConfigParams(mActivity, "upload_desc_hint_text");

        if (!StringUtils.isEmpty(hintText)) {
            descEditText.setHint(hintText);
        }

        // Four-column grid. The adapter gets the shared dataList and the original flag.
        picRecyclerView.setLayoutManager(new FixGridLayoutManager(mActivity, 4));
        picRecyclerView.addItemDecoration(new UploadGridItemDecoration());
        picAdapter = new UploadEntrancePicAdapter(dataList, isOriginal);
        picAdapter.setOnItemClickListener((adapter, view, position) -> onItemClick(adapter, view, position));
        // The cover button stores its index first, because openVideoFrame and the later result
        // both read videoThumbIndex.
        picAdapter.setVideoThumbOnClickListener(new UploadEntrancePicAdapter.VideoThumbOnClickListener() {
            @Override
            public void onClickListener(View view, int index) {
                videoThumbIndex = index;
                openVideoFrame();
            }
        });

        // 图片拖动
        ItemDragAndSwipeCallback itemDragAndSwipeCallback = new ItemDragAndSwipeCallback(picAdapter) {
            @Override
            public boolean isLongPressDragEnabled() {
                return false;
            }
        };

        dragHelper = new ItemTouchHelper(itemDragAndSwipeCallback);
        dragHelper.attachToRecyclerView(picRecyclerView);
        picRecyclerView.setAdapter(picAdapter);
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onResultBackClick(View v) {
        finish();
    }

    /**
     * Makes the tip clickable from the first "4." in the string through its end; a click logs an
     * event and opens the original-author application page.
     */
    private SpannableStringBuilder buildUploadTip() {
        String tipStr = getString(R.string.wallpaperdd_upload_tip);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(tipStr);
        spannableStringBuilder.setSpan(new ProtocolClickableSpan(new View.OnClickListener() {
            @Override
            public void onClick(View widget) {
                UmengEvent.logOriginAuthorApplyClick("upload_page");
                OriginApplyActivity.start(UploadEntranceActivity.this);
            }
        }, true, R.color.wallpaperdd_upload_origin_tip_color), tipStr.indexOf("4."), tipStr.length(),
                SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableStringBuilder;
    }

    /**
     * 获取写入原创文件时使用的密钥
     */
    @SuppressLint("DefaultLocale")
    private String getUploadKey() {
        return String.format("%s%d", "bizhiduoduo",
                WallpaperLoginUtils.getInstance().getUserData().getSuid());
    }

    /**
     * 启动上传
     */
    private void startBcsUpload() {
        // The listener is installed before putObjects, so the begin and progress callbacks reach
        // this screen.
        BCSUpload.getInstance().setListener(new BCSUpload.UploadListener() {
            @Override
            public void onUploadBegin() {
                showUploadStart();
            }

            @Override
            public void onUploadProgress(long downloadedByte, long totalByte) {
                // Multiplies before dividing, in long, so integer division does not round to zero:
                // 512 of 2048 bytes gives 51200 / 2048, which is 25.
                long progress = downloadedByte * 100 / totalByte;
                updateUploadProgress((int) progress);
            }

            @Override
            public void onOneSuccess(int index, int total) {

            }

            @Override
            public void onAllSuccess() {
                onUploadSuccess();
            }

            @Override
            public void onUploadFailed(int errCode, Object userInfo) {
                onUploadFailed2(errCode, userInfo);
            }
        });

        // BCSUpload transfers the files and then calls reportToServer with a JSON object. The
        // screen adds the description and tags to it, posts it synchronously through execute(),
        // and returns whether the server accepted it.
        BCSUpload.getInstance().putObjects(dataList, fileNameMap, new BCSUpload.ReportToServerCallback() {
            @Override
            public BCSUpload.ReportResult reportToServer(JSONObject object) {
                String desc = "";
                if (descEditText != null) {
                    desc = descEditText.getText().toString();
                }

                // Every non-null tag name goes into "labels", but only tags with a positive id are
                // also serialised into "circles_tags", and that key is added only when at least
                // one exists.
                List<String> tagNameList = new ArrayList<>();
                JSONArray tagArray = new JSONArray();
                List<UploadTagData> uploadTags = selectTagView.getSelectedTagList();
                if (uploadTags != null) {
                    for (UploadTagData tagData : uploadTags) {
                        if (tagData == null) {
                            continue;
                        }
                        tagNameList.add(tagData.getName());
                        if (tagData.getId() > 0) {
                            try {
                                tagArray.put(new JSONObject(GsonUtils.toJsonString(new RealUploadTag(tagData.getId(), tagData.getName()))));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                try {
                    object.put("text", desc);
                    object.put("labels", new JSONArray(tagNameList));
                    if (tagArray.length() > 0) {
                        object.put("circles_tags", tagArray);
                    }
                } catch (JSONException e) {
                    DDLog.e(TAG, "reportToServer: " + e.getMessage());
                }

                // The report blocks until the server replies.
                ApiResponse<String> response = AppDepend.Ins.provideDataManager()
                        .reportUploadResult(object.toString(), isOriginal).execute();
                boolean reportSuccess;
                String resultMessage = null;
                int postid = 0;
                // errCode starts at -1, so a null response, an empty body or a parse error all
                // count as failure.
                int errCode = -1;
                if (response != null) {
                    try {
                        if (!StringUtils.isEmpty(response.getData())) {
                            JSONObject resultObj = new JSONObject(response.getData());
                            errCode = JsonUtils.getInt(resultObj, "err");
                            resultMessage = JsonUtils.getString(resultObj, "prompt");
                            JSONObject data = JsonUtils.getJsonObject(resultObj, "data");
                            String dotaskresult = JsonUtils.getString(resultObj, "do_task_result");
                            if (data != null) {
                                postid = JsonUtils.getInt(data, "postid");
                            }
                            // When err is 0, the task result is handled, the cached post count is
                            // increased by one and the tags are saved as recent. Any exception
                            // here is swallowed and does not change the success result.
                            if (errCode == 0) {
                                try {
                                    // 处理上传任务的结果
                                    LogTaskData taskData = GsonUtils.jsonToBean(dotaskresult, LogTaskData.class);
                                    LogTaskConverter.Ins.handleTaskResult(taskData, "", 1015);
                                    int postCount = AppDepend.Ins.provideDataManager()
                                            .getUserPostCount() + 1;
                                    AppDepend.Ins.provideDataManager().setUserPostCount(postCount);
                                    DDLog.d(TAG, "userPostCount +1: " + postCount);

                                    // 上传成功，保存一下标签数据
                                    UploadTagHelper.saveRecentUploadTags(uploadTags);
                                } catch (Exception ignored) {

                                }

                            }

                        }

                    } catch (Exception ignored) {

                    }
                }
                reportSuccess = errCode == 0;
                // postId is overwritten on every report, with 0 when no postid was parsed;
                // saveUploadPath treats 0 as nothing to cache.
                postId = postid; // 保存上传成功后，web服务器返回的postid
                return new BCSUpload.ReportResult(reportSuccess, resultMessage);
            }
        });
    }

    // 显示上传成功对话框
    private void showUploadSuccessDialog() {
        // Builds the success dialog. The promotion line appears only when the server config
        // provides text, and its link opens the configured URL in a web view. The dialog cannot be
        // cancelled, so either button ends the activity.
        View view = View.inflate(mActivity, R.layout.wallpaperdd_dialog_upload_success, null);

        TextView msgTextView = view.findViewById(R.id.message_tv);
        msgTextView.setText("上传内容审核中，到个人主页中查看");
        TextView promotionTextView = view.findViewById(R.id.promotion_tv);

        String promotionDesc = ServerConfig.getString("douyin_promotion_desc", "");
        if (!StringUtils.isEmpty(promotionDesc)) {
            SpannableStringBuilder se = new SpannableStringBuilder(promotionDesc);
            se.setSpan(new ProtocolClickableSpan(new View.OnClickListener() {
                @Override
                public void onClick(View widget) {
                    String promotionUrl = ServerConfig.getString("douyin_promotion_url", "");
                    WebViewActivity.start(mActivity, promotionUrl, "活动详情", false);
                    StatisticsHelper.onEvent(mActivity, "EVENT_DOUYIN_PROMOTION_CLICK", "上传成功");
                }
            }, true, R.color.wallpaperdd_theme_color), 0, promotionDesc.length(),
                    SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
            promotionTextView.setText(se);
            promotionTextView.setHighlightColor(Color.TRANSPARENT); // 去背景
            promotionTextView.setMovementMethod(LinkMovementMethod.getInstance());
            promotionTextView.setVisibility(View.VISIBLE);
        } else {
            promotionTextView.setVisibility(View.GONE);
        }

        new DDAlertDialog.Builder(mActivity)
                .setTitle("上传成功")
                .setContentView(view)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setLeftButton("查看", new DDAlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DDAlertDialog dialog) {
                        dialog.dismiss();
                        // Opens the user's detail page only when still logged in; the page closes
                        // in both cases.
                        if (WallpaperLoginUtils.getInstance().isLogin()) {
                            UserDetailActivity.start(mActivity, WallpaperLoginUtils.getInstance().getUserData());
                        }
                        finish();
                    }
                })
                .setRightButton("返回", new DDAlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DDAlertDialog dialog) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .show();
    }

    /**
     * Checks run in order: leaving tag delete mode consumes the back action; an active upload or a
     * non-empty selection asks for confirmation and then calls super.finish(); only otherwise is a
     * result set and the page closed.
     */
    @Override
    public void finish() {
        // 判断selectTagView是否显示删除按钮
        if (selectTagView != null && selectTagView.isShowDelete()) {
            selectTagView.exitDeleteView();
            return;
        }

        if (uploading) {
            // 正在上传
            new DDAlertDialog.Builder(mActivity)
                    .setTitle(getResources().getString(R.string.wallpaperdd_alert_dialog_header))
                    .setMessage("确定不上传当前选中的图片吗？")
                    .setLeftButton(getResources().getString(R.string.wallpaperdd_text_ok_button), new DDAlertDialog.OnClickListener() {
                        @Override
                        public void onClick(DDAlertDialog dialog) {
                            dialog.dismiss();
                            UploadEntranceActivity.super.finish();
                        }
                    })
                    .setRightButton(getResources().getString(R.string.wallpaperdd_text_cancel_button), null)
                    .show();
        } else if (dataList != null && dataList.size() > 0) {
            // 有要上传的图片
            new DDAlertDialog.Builder(mActivity)
                    .setTitle(getResources().getString(R.string.wallpaperdd_alert_dialog_header))
                    .setMessage("确定不上传当前选中的图片吗？")
                    .setLeftButton(getResources().getString(R.string.wallpaperdd_text_ok_button), new DDAlertDialog.OnClickListener() {
                        @Override
                        public void onClick(DDAlertDialog dialog) {
                            dialog.dismiss();
                            UploadEntranceActivity.super.finish();
                        }
                    })
                    .setRightButton(getResources().getString(R.string.wallpaperdd_text_cancel_button), null)
                    .show();
        } else {
            // 关闭页面
            if (uploadSucceeded) {
                // After a success in the wallpaper app, a shared list fetched by fixed ids is
                // forced to refresh in real time, if that list is a PostList.
                PostList list = null;
                if (BaseApplication.isWallpaperApp()) {
                    MelnodexList tmp = WallpaperListManager.getInstance().getWallpaperList(1006, 40001);
                    if (tmp instanceof PostList) {
                        list = (PostList) tmp;
                    }
                }

                if (list != null) {
                    list.forceRealtime();
                }
                setResult(RESULT_OK, new Intent());
            } else {
                setResult(RESULT_CANCELED, new Intent());
            }

            super.finish();
        }
    }

    /**
     * Both short overloads delegate with original mode off; the first one also passes no circles
     * data.
     */
    public static void start(Context context, BaseData data, boolean autoJump) {
        start(context, data, null, autoJump, false);
    }

    public static void start(Context context, BaseData data, CirclesData circlesData, boolean autoJump) {
        start(context, data, circlesData, autoJump, false);
    }

    public static void start(Context context, BaseData data, CirclesData circlesData, boolean autoJump, boolean isOriginal) {
        Intent intent = new Intent(context, UploadEntranceActivity.class);
        intent.putExtra(KEY_BASE_DATA, data);
        intent.putExtra(KEY_CIRCLES_DATA, circlesData);
        intent.putExtra(KEY_AUTO_JUMP, autoJump);
        intent.putExtra(KEY_IS_ORIGINAL, isOriginal);
        context.startActivity(intent);
    }

    /**
     * These variants put neither circles data nor the original flag, so initData reads null and
     * false.
     */
    public static void startForResult(Activity activity, int requestCode, BaseData data, boolean autoJump) {
        Intent intent = new Intent(activity, UploadEntranceActivity.class);
        intent.putExtra(KEY_BASE_DATA, data);
        intent.putExtra(KEY_AUTO_JUMP, autoJump);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startForResult(Fragment fragment, int requestCode, BaseData data, boolean autoJump) {
        Intent intent = new Intent(fragment.getActivity(), UploadEntranceActivity.class);
        intent.putExtra(KEY_BASE_DATA, data);
        intent.putExtra(KEY_AUTO_JUMP, autoJump);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * For selector results, the page closes on the first load if the selector returned no data or
     * an empty list. Otherwise a successful result replaces the adapter data.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == SELECT_PIC_REQUEST_CODE) {
            if (firstLoad) {
                if (data == null) {
                    finish();
                    return;
                }
                ArrayList<BaseData> list = data.getParcelableArrayListExtra("key_select_datas");
                if (list == null || list.size() == 0) {
                    finish();
                    return;
                }
            }

            if (resultCode == RESULT_OK) {
                ArrayList<BaseData> list = data.getParcelableArrayListExtra("key_select_datas");
                if (list != null && picAdapter != null) {
                    if (firstLoad && list.size() == 0) {
                        finish();
                        return;
                    }
                    picAdapter.setData(list);
                    firstLoad = false;

                    // 更新视频缩略图
                    for (BaseData baseData : list) {
                        if (baseData instanceof VideoData) {
                            VideoData videoData = (VideoData) baseData;
                            if (!FileUtils.fileExists(videoData.thumb_url)) {
                                if (videoProcessThread == null) {
                                    videoProcessThread = new VideoProcessThread();
                                    videoProcessThread.start();
                                }
                                videoProcessThread.addData(videoData);
                            }
                        }
                    }
                }
            }
        } else if (requestCode == SELECT_VIDEO_THUMB_REQUEST_CODE) {
            // A chosen cover is applied only if the file exists and the stored index still points
            // at a VideoData; the whole list is then redrawn.
            if (resultCode == RESULT_OK) {
                String path = data.getStringExtra("extra_key_video_thumb_path");
                if (!FileUtils.fileExists(path)) {
                    return;
                }

                if (picAdapter != null && dataList != null && videoThumbIndex >= 0 && videoThumbIndex < dataList.size()) {
                    BaseData baseData = dataList.get(videoThumbIndex);
                    if (baseData instanceof VideoData) {
                        VideoData videoData = (VideoData) baseData;
                        videoData.thumb_url = path;
                        picAdapter.notifyDataSetChanged();
                    }
                }
            }
        } else if (requestCode == 1000) {
            selectTagView.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Explains how to allow background activity and offers a button that opens the system's
     * auto-start management page.
     */
    private void showAutoStartHelp() {
        DDLog.d(TAG, "uploadFailHelp");
        new DDAlertDialog.Builder(mActivity)
                .setTitle("后台上传失败，请允许壁纸多多后台运行")
                .setMessage("设置方式：应用启动管理页面->找到壁纸多多->打开手动管理->勾选允许后台活动")
                .setCanceledOnTouchOutside(false)
                .setLeftButton("取消", new DDAlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DDAlertDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .setRightButtonTextColor(ContextCompat.getColor(mActivity, R.color.wallpaperdd_theme_color))
                .setRightButton("去设置", new DDAlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DDAlertDialog dialog) {
                        openAutoStartSettings(dialog);
                    }
                })
                .show();
    }

    /**
     * Opens the settings page first and then dismisses the dialog.
     */
    private void openAutoStartSettings(DDAlertDialog dialog) {
        DDLockCommonUtils.openHuaweiAutoStartManagement(mActivity);
        dialog.dismiss();
    }
}
