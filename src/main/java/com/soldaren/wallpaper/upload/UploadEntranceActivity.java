/*
 * Lets the user pick up to nine local wallpaper or video items, add a description and tags, and
 * upload them through the shared UploadManager. The selection starts with the item passed in the
 * intent if its local file exists; otherwise the local picker opens at once. While isPickingMode
 * is still true, coming back from the picker with nothing selected closes the screen. startUpload
 * registers a listener whose callbacks update the submit button and a modal progress dialog. On
 * success the uploaded URLs are saved to preferences and the screen closes with RESULT_OK. The
 * overridden finish asks for confirmation while an upload is running or items remain selected.
 */
package com.soldaren.wallpaper.upload;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.activity.AlertDialogHelper;
import com.soldaren.wallpaper.activity.LocalWallpaperActivity;
import com.soldaren.wallpaper.activity.WallpaperBaseActivity;
import com.soldaren.wallpaper.adapter.UploadEntrancePicAdapter;
import com.soldaren.wallpaper.adapter.UploadTagAdapter;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.data.UserPostList;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.data.WallpaperListManager;
import com.soldaren.wallpaper.local.LocalDataActivity;
import com.soldaren.wallpaper.local.LocalWallpaperList;
import com.soldaren.wallpaper.search.GridSpacingItemDecoration;
import com.soldaren.wallpaper.utils.AccountManager;
import com.soldaren.wallpaper.utils.AppSettings;
import com.soldaren.wallpaper.utils.AppUtils;
import com.soldaren.wallpaper.utils.ConfigUtils;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.wallpaper.utils.PrefUtils;
import com.soldaren.wallpaper.utils.StringUtils;
import com.soldaren.wallpaper.utils.ToastUtils;
import com.soldaren.wallpaper.utils.stat.EventTracker;
import com.soldaren.wallpaper.video.VideoData;
import com.soldaren.wallpaper.view.OnRecyclerItemClickListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * 新的上传界面
 */
public class UploadEntranceActivity extends WallpaperBaseActivity {
    /**
     * Intent key for the Parcelable first item, written by both start helpers and read in
     * readIntentData.
     */
    public static final String EXTRA_BASE_DATA = "key_base_data";
    /**
     * Request code for the local picker; onActivityResult handles only this code.
     */
    public static final int REQUEST_SELECT_PICS = 100;
    /**
     * Upper limit on the selection, passed to the picker.
     */
    public static final int MAX_PIC_COUNT = 9;
    // 上传成功后把资源地址追加到这个pref中
    public static final String PREF_UPLOAD_PATH = "pref_upload_path";
    /**
     * Holds System.currentTimeMillis() from the most recent successful upload.
     */
    public static final String PREF_UPLOAD_LAST_TIME = "pref_upload_last_time";
    public static final String UPLOAD_PATH_PREFIX = "upload/";

    private ArrayList<BaseData> mDataList; // 选择的资源（壁纸、动态壁纸）列表
    private UploadEntrancePicAdapter wallPicAdapter; // 图片适配器
    private List<String> mTagList; // 标签列表
    private UploadTagAdapter mTagAdapter; // 标签适配器

    private UploadTask uploadTask;
    /**
     * Set in startUpload and cleared on error or success. While true, item taps and long-press
     * drags are refused and finish asks for confirmation.
     */
    private boolean isUploading = false; // 是否正在上传
    /**
     * Stays true until the intent item is accepted or the picker returns items. While true, an
     * empty picker result closes the screen.
     */
    private boolean isPickingMode = true; // 是否是选择状态
    private ProgressDialog mProgressDialog;
    private RecyclerView picRecyclerView; // 图片位
    private TextView tagTextView; // 标签行 text view
    private RecyclerView selectTagRecyclerView; // 展开的所有标签列表 list view

    private ItemTouchHelper mItemTouchHelper; // 拖拽和滑动
    private Button submitButton;
    /**
     * Set only in onUploadSuccess; finish turns it into RESULT_OK, otherwise RESULT_CANCELED.
     */
    private boolean uploadSucceeded = false; // 上传为成功状态

    /**
     * 从Activity启动当前Activity
     *
     * @param requestCode     请求码
     * @param callerActivity  启动Activity
     * @param firstSelectData 要添加到上传列表中的第一个资源
     */
    public static void startForActivity(Activity callerActivity, int requestCode, BaseData firstSelectData) {
        Intent intent = new Intent(callerActivity, UploadEntranceActivity.class);
        intent.putExtra(UploadEntranceActivity.EXTRA_BASE_DATA, firstSelectData);
        callerActivity.startActivityForResult(intent, requestCode);
    }

    /**
     * 从Fragment启动当前Activity
     *
     * @param requestCode    请求码
     * @param callerFragment 启动fragment
     * @param firstSelectData 要添加到上传列表中的第一个资源
     */
    public static void startForFragment(Fragment callerFragment, int requestCode, BaseData
            firstSelectData) {
        Intent intent = new Intent(callerFragment.getActivity(), UploadEntranceActivity.class);
        intent.putExtra(UploadEntranceActivity.EXTRA_BASE_DATA, firstSelectData);
        callerFragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaperdd_activity_upload_entrance_new);

        // Order matters here: readIntentData creates the lists that initViews hands to the
        // adapters, and bindListeners uses the adapter and button that initViews sets up.
        readIntentData();

        initViews();

        bindListeners();

        // With no usable item from the intent, the picker opens at once and isPickingMode stays
        // true, so cancelling the picker closes this screen.
        if (mDataList.size() <= 0) {
            openLocalPicker();
        } else {
            isPickingMode = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (uploadTask != null) {
            uploadTask.cancel();
            uploadTask = null;
        }
        // Drops this screen's listener from the shared UploadManager, which would otherwise keep it.
        UploadManager.getInstance().setUploadListener(null);

        dismissProgressDialog();
        mProgressDialog = null;

        // Removes the preview list that item taps install, so the shared manager no longer holds a
        // list built from this screen's selection.
        WallpaperListManager.getInstance().setCurrentLocalList(null);
    }

    private void readIntentData() {
        Intent intent = getIntent();
        // Null when the activity is started without the extra; instanceof is false for null, so
        // localPath stays null and nothing is added.
        BaseData firstSelectData = intent.getParcelableExtra(EXTRA_BASE_DATA);

        mDataList = new ArrayList<>();
        mTagList = new ArrayList<>();
        isUploading = false;

        String localPath = null;
        // Only VideoData and WallpaperData carry a localPath, so any other BaseData is never added
        // here.
        if (firstSelectData instanceof VideoData) {
            localPath = ((VideoData) firstSelectData).localPath;
        } else if (firstSelectData instanceof WallpaperData) {
            localPath = ((WallpaperData) firstSelectData).localPath;
        }

        // 传入的数据有本地文件时先加进列表
        if (!StringUtils.isEmpty(localPath)) {
            // The file must be on disk. For example, an item whose file was deleted is dropped,
            // and onCreate then opens the picker.
            if (FileUtils.fileExists(localPath)) {
                mDataList.add(firstSelectData);
            }
        }

        // The "upload_tags" config value is passed to ConfigUtils.getOrDefault, with the built-in
        // list as the default.
        String tagString = AppSettings.getInstance().getConfig("upload_tags");
        tagString = ConfigUtils.getOrDefault(tagString, "壁纸|自拍|文字|随手拍|明星|二次元|王者荣耀|萌宠|花|爱情|鹿晗|TFBoys|汽车|头像|搞怪|美女|高清|游戏|性感|风景");
        // The escape is needed because split takes a regex and a bare "|" would split between
        // every character. For example "A|B|C" gives three tags in that order, "A||B" gives an
        // empty tag between them, and trailing empty parts are dropped.
        String[] tagArray = tagString.split("\\|");
        mTagList.addAll(Arrays.asList(tagArray));
    }

    private void initViews() {
        descEditText = (EditText) findViewById(R.id.desc_et);
        tagTextView = (TextView) findViewById(R.id.tag_tv);
        selectTagRecyclerView = (RecyclerView) findViewById(R.id.select_tag_rv);
        picRecyclerView = (RecyclerView) findViewById(R.id.pic_rv);
        submitButton = (Button) findViewById(R.id.submit_btn);

        TextView titleTextView = (TextView) findViewById(R.id.title_name_tv);
        titleTextView.setText("上传");

        // The layout's own hint is replaced only when the config value is non-empty.
        String desc_hint = EventTracker.getConfigParam(mActivity, "upload_desc_hint_text");
        if (!StringUtils.isEmpty(desc_hint)) {
            descEditText.setHint(desc_hint);
        }

        // 标签
        selectTagRecyclerView.setLayoutManager(new GridLayoutManager(mActivity, 5));
        // Five tags per row, with 10dp gaps converted to pixels.
        selectTagRecyclerView.addItemDecoration(new GridSpacingItemDecoration(AppUtils.dp2px(10.0F), AppUtils.dp2px(10.0F)));
        mTagAdapter = new UploadTagAdapter(mActivity, mTagList);
        mTagAdapter.setOnTagCheckListener(new UploadTagAdapter.OnTagCheckListener() {
            @Override
            public void onTagChecked(int position, String tag, boolean isChecked) {
                AppUtils.hideSoftInput(UploadEntranceActivity.this.mActivity);
                // Nothing is updated if the views or the adapter are not set up yet.
                if (tagTextView == null || mTagAdapter == null) {
                    return;
                }

                // 更新标签字符串
                Set<String> allSelectTags = mTagAdapter.getSelectedTags();
                // The whole label is rebuilt from the selected set on every toggle. For example,
                // selecting A and then B shows "# A B " in the set's iteration order, and clearing
                // every tag leaves "# ".
                StringBuilder tagBuilder = new StringBuilder();
                tagBuilder.append("# ");
                for (String oneTag : allSelectTags) {
                    tagBuilder.append(oneTag);
                    tagBuilder.append(" ");
                }
                tagTextView.setText(tagBuilder.toString());
            }
        });
        selectTagRecyclerView.setAdapter(mTagAdapter);

        // 图片
        picRecyclerView.setLayoutManager(new GridLayoutManager(mActivity, 4));
        picRecyclerView.addItemDecoration(new ItemSpacingDecoration());
        wallPicAdapter = new UploadEntrancePicAdapter(mDataList);
        wallPicAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                AppUtils.hideSoftInput(UploadEntranceActivity.this.mActivity);

                // Each tap wraps mDataList in a new LocalWallpaperList and installs it in the
                // manager before starting LocalWallpaperActivity with LID_LOCAL_LIST and the
                // tapped position; onDestroy clears it again.
                WallpaperListManager.getInstance().setCurrentLocalList(new LocalWallpaperList
                        (mDataList));
                LocalWallpaperActivity.start((Context) UploadEntranceActivity.this
                        .mActivity, WallpaperListManager.LID_LOCAL_LIST, position, null, null, null);
            }
        });
        // Long-press dragging is turned off inside the helper, so a drag starts only from
        // onItemLongClick in bindListeners, which can refuse it.
        mItemTouchHelper = new ItemTouchHelper(new ItemDragAndSwipeCallback(wallPicAdapter) {
            @Override
            public boolean isLongPressDragEnabled() {
                return false;
            }
        });
        // The helper is attached before the adapter is set, so drag handling is in place before
        // any item is bound.
        mItemTouchHelper.attachToRecyclerView(picRecyclerView);
        picRecyclerView.setAdapter(wallPicAdapter);
    }

    private void bindListeners() {
        // item 子控件点击
        wallPicAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // During an upload both delete and add taps stop here with a toast, so the
                // selection cannot change mid-upload.
                if (isUploading) {
                    ToastUtils.show(mActivity, "正在上传，不能操作！");
                    return;
                }

                AppUtils.hideSoftInput(UploadEntranceActivity.this.mActivity);
                // The delete icon removes the item at that position and the add icon reopens the
                // picker; taps on other child views are ignored.
                switch (view.getId()) {
                    case R.id.delete_iv:
                        removePic(position);
                        break;
                    case R.id.pic_add_iv:
                        openLocalPicker();
                        break;
                    default:
                        break;
                }
            }
        });
        // item 长按拖动
        picRecyclerView.addOnItemTouchListener(new OnRecyclerItemClickListener(picRecyclerView) {
            @Override
            public void onItemLongClick(RecyclerView.ViewHolder viewHolder) {
                if (isUploading) {
                    return;
                }
                // The last adapter position never starts a drag. For example, with getItemCount()
                // of 4, a long press on position 3 does nothing.
                if(viewHolder.getLayoutPosition() == wallPicAdapter.getItemCount()-1){
                    return;
                }
                mItemTouchHelper.startDrag(viewHolder);
            }

            @Override
            public void onItemClick(RecyclerView.ViewHolder viewHolder) {

            }
        });
        // recycler的点击
        picRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returns false so the touch still reaches the RecyclerView's scrolling and item
                // listeners; the only effect is hiding the keyboard.
                AppUtils.hideSoftInput(UploadEntranceActivity.this.mActivity);
                return false;
            }
        });
        // 标题栏点击
        findViewById(R.id.title_back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 点击定位
        findViewById(R.id.position_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.hideSoftInput(UploadEntranceActivity.this.mActivity);
                // Only shows a toast; no location is read.
                showLocationNotice();
            }
        });
        // 点击标签展开
        findViewById(R.id.select_tag_spread_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTagAdapter != null) {
                    AppUtils.hideSoftInput(UploadEntranceActivity.this.mActivity);

                    // 展开标签
                    if (v.isSelected()) {
                        v.setSelected(false);
                        mTagAdapter.setExpanded(false);
                    } else {
                        v.setSelected(true);
                        mTagAdapter.setExpanded(true);
                    }
                }
            }
        });
        // 点击提交
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.hideSoftInput(UploadEntranceActivity.this.mActivity);

                // The keyboard is hidden before the upload begins.
                startUpload();
            }
        });
        // 点击背景
        findViewById(R.id.root_view).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps on the background only hide the keyboard.
                        AppUtils.hideSoftInput(UploadEntranceActivity.this.mActivity);
                    }
                }
        );
    }

    /**
     * 启动本地图图片列表
     */
    private void openLocalPicker() {
        // The current selection and MAX_PIC_COUNT are passed to the picker, and its result comes
        // back to onActivityResult under REQUEST_SELECT_PICS.
        LocalDataActivity.startForResult(mActivity, 1, 252,
                MAX_PIC_COUNT, REQUEST_SELECT_PICS, mDataList);
    }

    /**
     * 从图片位删除图片
     *
     * @param position 删除的位置，0开始
     */
    private void removePic(int position) {
        // Positions at or past the end of mDataList are ignored. For example, with two items,
        // position 2 returns without change.
        if (wallPicAdapter == null || picRecyclerView == null || mDataList == null || mDataList.size() <= position) {
            return;
        }

        wallPicAdapter.removePic(position);
    }

    /**
     * 点击位置
     * 提示获取当前的位置
     */
    private void showLocationNotice() {
        ToastUtils.show(mActivity, "获取当前的位置");
    }

    private EditText descEditText;

    /**
     * 开始提交上传
     */
    private void startUpload() {
        // With nothing selected, only a toast is shown; the button, the flags and the dialog stay
        // unchanged.
        if (mDataList.isEmpty()) {
            ToastUtils.show(mActivity, "您还没有选择图片哦~");
            return;
        }

        // The button is disabled and isUploading is set before the upload starts; both stay that
        // way until onError or onSuccess resets them.
        submitButton.setClickable(false);
        isUploading = true;
        showProgressDialog();

        String desc = descEditText.getText().toString();
        // The selected tags are copied into a new ArrayList when the upload call is made, so the
        // upload gets the tags as they were at submit time.
        Set<String> tags = mTagAdapter.getSelectedTags();

        // Setting a listener replaces any earlier one on the shared manager, and onDestroy clears
        // it again.
        UploadManager.getInstance().setUploadListener(new UploadManager.UploadListener() {
            @Override
            public void onStart() {
                showUploadStarted();
            }

            @Override
            public void onError(int errof, Object object) {
                showUploadError(errof);
            }

            @Override
            public void onProgress(int process, int total) {
                int progress = 0;
                // Integer percentage clamped to 100. For example, 3 of 8 gives 300/8 = 37, and 9
                // of 8 gives 112, which is shown as 100.
                progress = (process * 100) / total;
                progress = progress > 100 ? 100 : progress;
                showUploadProgress(progress);
            }

            @Override
            public void onSuccess() {
                onUploadSuccess();
            }

            @Override
            public void onStepProgress(int process, int total) {
                int progress = 0;
                // Uses the same formula as onProgress and shows it in the same places, so step and
                // overall progress look alike.
                progress = (process * 100) / total;
                progress = progress > 100 ? 100 : progress;
                showUploadProgress(progress);
            }
        });
        // The upload runs on the whole selection together with the description text read at submit
        // time.
        UploadManager.getInstance().upload(mDataList, desc, new ArrayList<String>(tags));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_SELECT_PICS) { // 从本地图片列表中返回
            // While still in picking mode, a null intent or an empty list closes the screen
            // whatever the result code.
            if (isPickingMode) { // 还没有选中过图片，本次也没有返回图片时，就关闭当前的Activity
                if (data == null) {
                    finish();
                    return;
                }

                ArrayList dataList = data.getParcelableArrayListExtra("key_select_datas");
                if (dataList == null || dataList.size() == 0) {
                    finish();
                    return;
                }
            }

            // Only RESULT_OK applies a selection: the returned list goes to
            // wallPicAdapter.replacePics and picking mode ends.
            if (resultCode == Activity.RESULT_OK) {
                ArrayList dataList = data.getParcelableArrayListExtra("key_select_datas");
                if (dataList != null) {
                    if (wallPicAdapter != null) {
                        if (isPickingMode && dataList.size() == 0) { //如果本次选择状态，但是也没有选择图片，则结束当前Activity
                            finish();
                            return;
                        }

                        wallPicAdapter.replacePics(dataList);
                        isPickingMode = false;
                    }
                }
            }
        }
    }

    @Override
    public void finish() {
        // Every close goes through this override, including the back icon and the success path.
        // Confirming calls super.finish without setResult, so the caller gets RESULT_CANCELED.
        if (isUploading) {
            new AlertDialogHelper.DialogBuilder(mActivity).setTitle(getResources().getString(R.string.alert_dialog_header))
                    .setMessage("确定不上传当前选中的图片吗？")
                    .setPositiveButton(getResources().getString(R.string.text_ok_button), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // 关闭Activity
                            UploadEntranceActivity.super.finish();
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.text_cancel_button), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        } else if (mDataList != null && mDataList.size() > 0) {
            // Same confirmation as during an upload, shown whenever selected items remain.
            new AlertDialogHelper.DialogBuilder(mActivity).setTitle(getResources().getString(R.string.alert_dialog_header))
                    .setMessage("确定不上传当前选中的图片吗？")
                    .setPositiveButton(getResources().getString(R.string.text_ok_button), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // 关闭Activity
                            UploadEntranceActivity.super.finish();
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.text_cancel_button), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        } else {
            // Reached when nothing is selected or after onUploadSuccess has set mDataList to null;
            // the result is RESULT_OK only when uploadSucceeded is true.
            Intent data = new Intent();
            setResult(uploadSucceeded ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
            super.finish();
        }
    }

    private void showUploadStarted() {
        // Resets both progress displays to 0% when the upload begins.
        if (submitButton != null) {
            submitButton.setText("正在上传(" + 0 + "%)...");
        }
        if (mProgressDialog != null) {
            mProgressDialog.setMessage("正在上传(" + 0 + "%)...");
        }
    }

    private void showUploadError(int reason) {
        // All error handling, including clearing isUploading, re-enabling the button and
        // dismissing the dialog, runs only when submitButton exists.
        if (submitButton != null) {
            String errMsg;
            // Codes 1000 to 1003 map to file-not-found, generic, network and server-response
            // messages; any other code shows a generic retry message.
            switch (reason) {
                case 1001:
                    errMsg = "上传失败！";
                    break;
                case 1002:
                    errMsg = "上传失败！网络错误";
                    break;
                case 1003:
                    errMsg = "上传失败！服务器响应错误";
                    break;
                case 1000:
                    errMsg = "上传失败！文件未找到";
                    break;
                default:
                    errMsg = "很抱歉，上传失败了，请稍后重试。";
                    break;
            }
            Toast.makeText(mActivity, errMsg, Toast.LENGTH_SHORT).show();
            submitButton.setText("提交");
            submitButton.setClickable(true);
            isUploading = false;
            dismissProgressDialog();
        }
    }

    private void showUploadProgress(int progress) {
        // Both the button and the dialog show the same percentage.
        if (submitButton != null) {
            submitButton.setText("正在上传(" + progress + "%)...");
        }
        if (mProgressDialog != null) {
            mProgressDialog.setMessage("正在上传(" + progress + "%)...");
        }
    }

    private void onUploadSuccess() {
        // 把上传成功的地址记录到pref中
        savePathsToPrefs(mActivity, mDataList);
        // The time is saved after the URLs, and only on success.
        PrefUtils.putLong(mActivity, PREF_UPLOAD_LAST_TIME, System.currentTimeMillis());

        //清空上传的个人帖文列表资源
        UserData userData = AccountManager.getInstance().getUserData();
        // A new UserPostList for the current account is marked with setForceOld.
        UserPostList userPostList = new UserPostList(userData.getSuid(), userData.getUtoken());
        userPostList.setForceOld();

        if (submitButton != null) {
            submitButton.setText("上传成功！点击返回");
            submitButton.setOnClickListener(view -> {
                finish();
            });
            submitButton.setClickable(true);
            isUploading = false;
            dismissProgressDialog();
            ToastUtils.show(mActivity, "上传成功！");
            // Setting mDataList to null and uploadSucceeded to true before finish() makes finish
            // take its last branch, closing without a dialog and with RESULT_OK.
            mDataList = null;
            uploadSucceeded = true;
            finish();
        }
    }

    /**
     * Does nothing for a null context or list, or an empty list. For example, a stored "$a" plus
     * wallpapers with URLs b and c becomes "$a$b$c"; items of other types add nothing.
     */
    private static void savePathsToPrefs(Context context, ArrayList<BaseData> dataList) {
        if (context == null || dataList == null || dataList.size() == 0)
            return;
        StringBuilder oldHistoryBuilder = new StringBuilder(ConfigUtils.getOrDefault(PrefUtils.getString(context, PREF_UPLOAD_PATH), ""));
        for (BaseData data : dataList) {
            if (data instanceof VideoData) {
                oldHistoryBuilder.append("$").append(((VideoData) data).url);
            } else if (data instanceof WallpaperData) {
                oldHistoryBuilder.append("$").append(((WallpaperData) data).url);
            }
        }
        PrefUtils.putString(context, PREF_UPLOAD_PATH, oldHistoryBuilder.toString());
    }

    private void showProgressDialog() {
        // The dialog is created once and reused. Back presses and outside touches cannot cancel
        // it, so only error, success or onDestroy close it.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mActivity);
            mProgressDialog.setMessage("正在上传...");
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
        }

        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    private void dismissProgressDialog() {
        // Safe to call repeatedly or before any dialog exists, which is why onDestroy and both
        // upload outcomes call it.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
