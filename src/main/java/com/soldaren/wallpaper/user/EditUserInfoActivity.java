/*
 * Lets the user edit their nickname, description, avatar and profile background, then uploads any
 * newly picked images and submits the profile. The caller starts it for a result with a UserData
 * extra. checkUserData validates that extra before any view is built, and initViews fills the
 * fields and wires the clicks. Typing in the nickname or description, or picking an image through
 * SelectPicPopupWindow, marks the form modified and stores the picked local path. saveUserInfo
 * sends those paths to the shared BCSUpload instance together with a callback that calls
 * setUserProfile; on success it returns RESULT_OK and finishes, and failures go to onSaveFailed.
 */
package com.soldaren.wallpaper.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.appcompat.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.common.utils.BitmapUtils;
import com.soldaren.common.utils.FastBlurUtils;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.data.api.BCSUpload;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ImageLoaderUtils;
import com.soldaren.wallpaper.view.popup.SelectPicPopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑用户资料界面
 */
@StatisticsPage("编辑用户资料")
public class EditUserInfoActivity extends BaseActivity {
    private ImageView headIv;
    private ImageView topBgIv;
    private UserData userData;
    private ProgressDialog progressDialog;

    private SelectPicPopupWindow picPopup;
    /**
     * weiboEt and douyinEt are read on save, but initViews hides their rows and never fills them
     * from userData.
     */
    private EditText nicknameEt, weiboEt, douyinEt;
    private EditText despEt;
    private RelativeLayout weiboRl, douyinRl;
    /**
     * Set by text edits and by image picks. When it is still false, saving only closes the screen
     * and sends no request.
     */
    private boolean modified;
    /**
     * Local file paths of images picked in this session. A value of null means that picture was
     * not changed, and the null is passed on to getUploadUri at save time.
     */
    private String headPicPath;
    private String bgPicPath;
    /**
     * Intent extra key written by both startForResult overloads and read back in checkUserData.
     */
    private static final String USER_DATA_KEY = "key_user_data";

    private static final int PROFILE_TYPE = 1;

    /**
     * Callers match this request code in their own onActivityResult; a successful save answers it
     * with RESULT_OK.
     */
    public static final int REQUEST_CODE_EDIT_USERINFO = 1002;

    /**
     * Shared by the nickname and description fields, so any change marks the form modified,
     * deletions included. It is attached only after the initial setText calls, so prefilling the
     * fields does not count as an edit.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            modified = true;
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Creates the dialog lazily and reuses it on later saves. It is not cancelable, so the user
     * cannot dismiss it while an upload runs. The upload listener rewrites its message with
     * progress.
     */
    private void showUploadDialog() {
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
     * 从Activity启动
     */
    public static void startForResult(Activity activity, UserData userData) {
        Intent starter = new Intent(activity, EditUserInfoActivity.class);
        starter.putExtra(USER_DATA_KEY, userData);
        activity.startActivityForResult(starter, REQUEST_CODE_EDIT_USERINFO);
    }

    /**
     * 从Fragment启动
     */
    public static void startForResult(Fragment fragment, UserData userData) {
        Intent starter = new Intent(fragment.getActivity(), EditUserInfoActivity.class);
        starter.putExtra(USER_DATA_KEY, userData);
        fragment.startActivityForResult(starter, REQUEST_CODE_EDIT_USERINFO);
    }

    /**
     * Forwards every result to the most recently created picker popup, if there is one. Each pick
     * click replaces picPopup, so only the latest popup receives results.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (picPopup != null) {
            picPopup.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Returns before setContentView when the extra is invalid, so the activity finishes
        // without views; initViews relies on userData being non-null.
        if (!checkUserData()) {
            return;
        }

        // Translucent system bars, combined with the layout flags below, let the content draw
        // under the status bar so the background image reaches the top edge.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        setContentView(R.layout.wallpaperdd_activity_edit_user_info);
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Closes the windows tied to this activity and the shared uploader's state before the
        // activity goes away; this activity had registered its listener on that uploader.
        if (picPopup != null && picPopup.isShowing()) {
            picPopup.dismiss();
        }

        dismissProgressDialog();
        progressDialog = null;

        BCSUpload.getInstance().onDestroy();
        super.onDestroy();
    }

    /**
     * 检查 userData 是否有效，如果无效，直接 finish()
     */
    private boolean checkUserData() {
        userData = getIntent().getParcelableExtra(USER_DATA_KEY);
        // Rejects a missing extra, and also one that has neither a positive suid nor a token. A
        // user with suid 0 but a non-empty token passes.
        if (userData == null || (userData.getSuid() <= 0 && StringUtils.isEmpty(userData.getUtoken()))) {
            finish();
            ToastUtils.showShort("获取用户信息失败！");
            return false;
        }

        // Starts each launch with no pending images and no edits.
        headPicPath = null;
        bgPicPath = null;
        modified = false;
        return true;
    }

    private void initViews() {
        nicknameEt = findViewById(R.id.nickname_et);
        despEt = findViewById(R.id.desp_et);
        headIv = findViewById(R.id.change_user_head_iv);
        topBgIv = findViewById(R.id.top_bg_iv);

        Toolbar toolbarView = findViewById(R.id.toolbar_view);

        weiboRl = findViewById(R.id.weibo_rl);
        weiboEt = findViewById(R.id.weibo_et);
        douyinRl = findViewById(R.id.douyin_rl);
        douyinEt = findViewById(R.id.douyin_et);

        setSupportActionBar(toolbarView);
        nicknameEt.setText(userData.getName());
        // 设置游标到末尾
        nicknameEt.setSelection(nicknameEt.length());
        despEt.setText(userData.getDesp());

        weiboRl.setVisibility(View.GONE);
        douyinRl.setVisibility(View.GONE);

        nicknameEt.addTextChangedListener(textWatcher);
        despEt.addTextChangedListener(textWatcher);

        // The existing background is shown unblurred; only a newly picked background goes through
        // the blur in pickBgPic.
        ImageLoaderUtils.displayImage(userData.getBg(), topBgIv);
        String headPath = userData.getPicurl();
        // picurl wins whenever it is non-null, even if it is an empty string; pic is used only
        // when picurl is null.
        if (headPath != null) {
            ImageLoaderUtils.displayImage(userData.getPicurl(), headIv);
        } else {
            ImageLoaderUtils.displayImage(userData.getPic(), headIv);
        }

        findViewById(R.id.change_user_head_fl).setOnClickListener((View view) -> pickHeadPic());
        findViewById(R.id.change_bg_tv).setOnClickListener((View view) -> pickBgPic());

        findViewById(R.id.save_tv).setOnClickListener((View view) -> saveUserInfo());
        findViewById(R.id.title_back_iv).setOnClickListener((View view) -> finish());
    }

    private void saveUserInfo() {
        // 没有修改
        if (!modified) {
            // With no edits the screen closes without setting a result.
            finish();
            return;
        }

        String name = nicknameEt.getText().toString();
        // An empty nickname blocks saving before the dialog appears or anything is uploaded.
        if (StringUtils.isEmpty(name)) {
            ToastUtils.showShort("请输入昵称！");
            return;
        }

        final String weibo = weiboEt.getText().toString();
        final String douyin = douyinEt.getText().toString();

        showUploadDialog();

        final String desp = despEt.getText().toString();

        final List<WallpaperData> uploadList = new ArrayList<>();
        // Each picked image becomes an upload entry carrying its file size and pixel dimensions.
        // The list holds zero, one or two entries, with the avatar first.
        if (headPicPath != null) {
            WallpaperData data = new WallpaperData();
            data.url = headPicPath;
            data.localPath = headPicPath;
            data.size_in_byte = (int)FileUtils.getDirSize(data.url);
            int size[] = new int[2];
            // getBitmapSize writes into the array as [width, height].
            BitmapUtils.getBitmapSize(data.url, size);
            data.width = size[0];
            data.height = size[1];
            uploadList.add(data);
        }
        if (bgPicPath != null) {
            WallpaperData data = new WallpaperData();
            data.url = bgPicPath;
            data.localPath = bgPicPath;
            data.size_in_byte = (int)FileUtils.getDirSize(data.url);
            int size[] = new int[2];
            BitmapUtils.getBitmapSize(data.url, size);
            data.width = size[0];
            data.height = size[1];
            uploadList.add(data);
        }

        // The listener is set on the singleton, so it replaces whatever listener was registered
        // before. Its callbacks check mActivity because, per the comment below, they can arrive
        // after this activity is released.
        BCSUpload.getInstance().setListener(new BCSUpload.UploadListener() {

            @Override
            public void onAllSuccess() {
                // Activity 已经被释放了，不显示提示
                if (mActivity == null) {
                    return;
                }
                dismissProgressDialog();
                ToastUtils.showShort("保存成功！");
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onUploadFailed(int reason, Object extra) {
                onSaveFailed(reason, extra);
            }

            @Override
            public void onOneSuccess(int index, int totalCount) {

            }

            @Override
            public void onUploadBegin() {
                if (progressDialog != null) {
                    progressDialog.setMessage("正在上传...");
                }
            }

            @Override
            public void onUploadProgress(long uploadedSize, long totalSize) {
                if (progressDialog != null) {
                    // Gives an integer percentage. For example, 300 of 1200 bytes uploaded gives
                    // 300 * 100 / 1200 = 25, shown as 25%.
                    long percent = uploadedSize * 100 / totalSize;
                    progressDialog.setMessage("正在上传(" + percent + "%)...");
                }
            }
        });

        // Hands the uploader a copy of the list together with a callback. The callback converts
        // each stored path into an upload URI, sends the profile with the text fields through
        // setUserProfile, and reports success when err is 0, passing the server prompt along as
        // the message.
        BCSUpload.getInstance().putObjects(new ArrayList<>(uploadList), null, (object) -> {
            String headPicUri = BCSUpload.getUploadUri(null, headPicPath, false, false);
            String backgroundPicUri = BCSUpload.getUploadUri(null, bgPicPath, false, false);
            ApiResponse<?> response = AppDepend.Ins.provideDataManager()
                    .setUserProfile(headPicUri, backgroundPicUri, name, desp, weibo, douyin, null, 0)
                    .execute();
            return new BCSUpload.ReportResult(response.getErr() == 0, response.getPrompt());
        });
    }

    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void pickHeadPic() {
        // Repeated rapid clicks are ignored, so only one popup is built per burst.
        if (CommonUtils.isFastClick()) {
            return;
        }
        // The avatar is cropped square, at a 1:1 aspect with 300x300 output. The selected local
        // URI is shown directly in headIv.
        picPopup = new SelectPicPopupWindow.Builder(mActivity)
                .setAspect(1, 1)
                .setOutput(300, 300)
                .setOnSelectListener(new SelectPicPopupWindow.OnSelectListener() {
                    @Override
                    public void onSelectFinish(Uri uri, String path) {
                        headPicPath = path;
                        modified = true;
                        if (headIv != null) {
                            headIv.setImageURI(uri);
                        }
                    }

                    @Override
                    public void onSelectFailed(int code) {
                        // do nothing
                    }
                })
                .build();
        picPopup.show();
    }

    private void pickBgPic() {
        if (CommonUtils.isFastClick()) {
            return;
        }
        // The background uses a 6:5 aspect with 1080x900 output. The preview is not the picked
        // image itself: the image is decoded at a small 50x50 target and then blurred
        // asynchronously.
        picPopup = new SelectPicPopupWindow.Builder(mActivity)
                .setAspect(6, 5)
                .setOutput(1080, 900)
                .setOnSelectListener(new SelectPicPopupWindow.OnSelectListener() {
                    @Override
                    public void onSelectFinish(Uri uri, String path) {
                        bgPicPath = path;
                        modified = true;
                        if (topBgIv != null) {
                            ImageLoaderUtils.loadImage(path, new ImageSize(50, 50), new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String s, View view) {

                                }

                                @Override
                                public void onLoadingFailed(String s, View view, FailReason failReason) {

                                }

                                @Override
                                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                    // Skips the blur if the activity is already released or the
                                    // view is gone.
                                    if (mActivity != null && topBgIv != null) {
                                        FastBlurUtils.doBlurAsync(bitmap, 1, 0, (blurred) -> {
                                            // The decoded thumbnail is recycled as soon as the
                                            // blur callback runs, whether or not the blur produced
                                            // a bitmap; a null result leaves the old background in
                                            // place.
                                            if (bitmap != null) {
                                                bitmap.recycle();
                                            }
                                            if (blurred == null) {
                                                return;
                                            }

                                            if (topBgIv != null) {
                                                topBgIv.setImageBitmap(blurred);
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onLoadingCancelled(String s, View view) {

                                }
                            });
                        }
                    }

                    @Override
                    public void onSelectFailed(int code) {
                        // do nothing
                    }
                })
                .build();
        picPopup.show();
    }

    /**
     * Turns the uploader's reason code into toast text. Any code not listed keeps the generic
     * retry message.
     */
    private void onSaveFailed(int reason, Object extra) {
        if (mActivity == null) {
            return;
        }
        dismissProgressDialog();
        String tip = "很抱歉，保存失败了，请稍后重试。";
        switch (reason) {
            case 1001:
                tip = "保存失败！上传文件失败";
                break;
            case 1000:
                tip = "保存失败！文件未找到";
                break;
            case 1002:
                tip = "保存失败！网络错误";
                break;
            case 1003:
                // For reason 1003, a non-empty string in extra is shown as it is; otherwise a
                // short generic failure is shown.
                if (extra instanceof String && !StringUtils.isEmpty((String) extra)) {
                    tip = (String)extra;
                } else {
                    tip = "保存失败！";
                }
                break;
        }

        ToastUtils.showLong(tip);
    }
}
