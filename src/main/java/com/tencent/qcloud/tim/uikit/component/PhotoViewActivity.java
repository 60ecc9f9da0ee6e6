/*
 * Shows one chat image full screen and lets the user fetch its original through the IM SDK. The
 * image comes from the static mOriginalImage, which must be set before the activity starts and is
 * cleared in onDestroy. initView picks what to display and which buttons to show: a saved
 * original, then the "origin_image_data" path, then "image_data". Both buttons go through
 * downOriginal, storage permission and downloadImage into mPicDownPath, and end in
 * downImageFinish. Only the download icon saves the file visibly and triggers a media scan; the
 * view-original button just swaps in the full image.
 */
package com.tencent.qcloud.tim.uikit.component;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaren.common.permission.PermissionDeniedDialog;
import com.soldaren.common.permission.PermissionDialog;
import com.soldaren.common.ui.view.dialog.DDAlertDialog;
import com.soldaren.common.ui.view.imageview.TouchImageView;
import com.soldaren.common.utils.ActivityUtils;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.common.utils.PermissionUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.component.chat.App;
import com.tencent.imsdk.v2.V2TIMDownloadCallback;
import com.tencent.imsdk.v2.V2TIMElem;
import com.tencent.imsdk.v2.V2TIMImageElem;
import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.component.picture.imageEngine.impl.GlideEngine;
import com.tencent.qcloud.tim.uikit.utils.ImageUtil;

import java.io.File;
import java.util.List;

/**
 * 图片查看，设置为沉浸模式
 */
public class PhotoViewActivity extends Activity {

    /**
     * Read only by initView and downOriginal; because it is static and nulled in onDestroy,
     * another instance that reads it after this one is destroyed sees null.
     */
    public static V2TIMImageElem.V2TIMImage mOriginalImage;

    /**
     * Target file for the original, built from the image UUID and type; stays null when
     * mOriginalImage was null at initView.
     */
    private String mPicDownPath;
    private TouchImageView mPhotoView;
    private ImageView mDownOriginalIv;
    private TextView mViewOriginalBtn;

    /**
     * isDown is passed to downImageFinish as its show-icon flag, so the same download serves both
     * the save action and the view-original action.
     */
    private void downloadImage(boolean isDown) {
        showLoginDialog(this);
        File file = new File(mPicDownPath);
        // An existing file skips the SDK call and goes straight to the finish step.
        if (!file.exists()) {
            mOriginalImage.downloadImage(mPicDownPath, new V2TIMDownloadCallback() {
                @Override
                public void onProgress(V2TIMElem.V2ProgressInfo progressInfo) {

                }

                @Override
                public void onError(int code, String desc) {
                    // Only the dialog is closed here; the view-original listener stays attached,
                    // so the user can tap again to retry.
                    closeLoginDialog();
                    ToastUtils.showShort("下载失败");
                }

                @Override
                public void onSuccess() {
                    downImageFinish(isDown);
                }
            });
        } else {
            downImageFinish(isDown);
        }
    }

    /**
     * When isShowIcon is true it marks the icon as downloaded, shows the saved path and asks the
     * config to media-scan the file. In both cases it then shows the downloaded file and disables
     * the view-original button.
     */
    private void downImageFinish(boolean isShowIcon) {
        closeLoginDialog();
        if (isShowIcon) {
            if (mDownOriginalIv != null) {
                mDownOriginalIv.setImageResource(R.drawable.chat_icon_downed);
            }
            ToastUtils.showLong("已保存到" + mPicDownPath);
            //扫描
            App.getConfig().config().sysMediaScanFile(mPicDownPath, false);
        }
        if (mPhotoView != null && mViewOriginalBtn != null) {
            setImage(mPicDownPath);
            mViewOriginalBtn.setText("已完成");
            // Removing the listener stops later taps from starting another download.
            mViewOriginalBtn.setOnClickListener(null);
        }
    }

    /**
     * 点击退出
     *
     * @param view 点击的view
     */
    private void onBackClick(View view) {
        finish();
    }

    private void onPhotoClick(View view) {
        finish();
    }

    private void downOriginal(final boolean isShowIcon) {
        // Without an image element there is nothing to download, so neither button does anything.
        if (mOriginalImage == null) {
            return;
        }

        // 检查文件是否已存在
        if (FileUtils.fileExists(mPicDownPath)) {
            // The view-original button gets no message here, because initView hides that button
            // when this file already exists.
            if (isShowIcon) {
                ToastUtils.showLong("已保存到" + mPicDownPath);
            }
            return;
        }

        checkStoragePermission(this, () -> downloadImage(isShowIcon));
    }

    /**
     * Shared with VideoViewActivity. The runnable runs when permission is granted and on a plain
     * denial. After a permanent denial it runs only when the cancel button of the denied dialog is
     * pressed. So callers cannot rely on permission being held when the runnable runs.
     */
    public static void checkStoragePermission(Activity activity, Runnable runnable) {
        PermissionUtils.requestStoragePermission(activity, PermissionDialog.ACTION_MESSAGE_SAVE_TO_PHOTOS, new PermissionUtils.PermissionListener() {
            @Override
            public void onGranted(List<String> grantedPermissions, boolean isAllGranted) {
                runnable.run();
            }

            @Override
            public void onDenied(List<String> deniedPermissions, boolean neverAskAgain) {
                if (neverAskAgain) {
                    // Non-cancelable, so the dialog can only be closed through its buttons.
                    new PermissionDeniedDialog.Builder(activity)
                            .setCancelable(false)
                            .setMessage("开启存权限才能添加到相册中哦，请在设置应用权限中允许使用存储权限")
                            .permission(PermissionDeniedDialog.PERMISSTION_STORAGE)
                            .setOnCancelClickListener(new DDAlertDialog.OnClickListener() {
                                @Override
                                public void onClick(DDAlertDialog dialog) {
                                    runnable.run();
                                    dialog.dismiss();
                                }
                            })
                            .show();
                } else {
                    runnable.run();
                }
            }
        });
    }

    /**
     * 点击下载按钮
     *
     * @param view 点击的view
     */
    private void onDownClick(View view) {
        downOriginal(true);
    }

    /**
     * 点击查看原图下载
     *
     * @param view 点击view
     */
    private void onViewOriginalClick(View view) {
        downOriginal(false);
    }


    /**
     * Must run after initView, because it uses the views that initView looks up.
     */
    private void initListener() {
        findViewById(R.id.photo_view_back).setOnClickListener(view -> {
            onBackClick(view);
        });
        // 图片点击监听
        mPhotoView.setOnClickListener(view -> {
            onPhotoClick(view);
        });
        mDownOriginalIv.setOnClickListener(view -> {
            onDownClick(view);
        });
        mViewOriginalBtn.setOnClickListener(view -> {
            onViewOriginalClick(view);
        });
    }

    /**
     * Three display states, checked in order. If the saved original exists, the download icon
     * shows as done. If only the passed origin path exists, both controls are hidden. Otherwise
     * the preview from image_data is shown, with the view-original button and an undownloaded
     * icon.
     */
    private void initView() {
        String imageData = getIntent().getStringExtra("image_data");
        String originPath = getIntent().getStringExtra("origin_image_data");
        mPhotoView = findViewById(R.id.photo_view);
        mPhotoView.setFitScale(true);
        mDownOriginalIv = findViewById(R.id.down_original);
        mViewOriginalBtn = findViewById(R.id.view_original_btn);
        if (mOriginalImage != null) {
            mPicDownPath = App.getConfig().config()
                    .getSavePath(ImageUtil.generateImagePath(mOriginalImage
                            .getUUID(), mOriginalImage.getType()), false);
        }
        final boolean isOriginalExit = FileUtils.fileExists(mPicDownPath);
        final boolean originPathExit = FileUtils.fileExists(originPath);
        if (isOriginalExit) {
            mViewOriginalBtn.setVisibility(View.GONE);
            mDownOriginalIv.setVisibility(View.VISIBLE);
            mDownOriginalIv.setImageResource(R.drawable.chat_icon_downed);
            setImage(mPicDownPath);
        } else if (originPathExit) {
            mViewOriginalBtn.setVisibility(View.GONE);
            mDownOriginalIv.setVisibility(View.GONE);
            setImage(originPath);
        } else {
            mViewOriginalBtn.setVisibility(View.VISIBLE);
            mDownOriginalIv.setVisibility(View.VISIBLE);
            mDownOriginalIv.setImageResource(R.drawable.chat_icon_down);
            setImage(imageData);
        }
    }

    private void setImage(String imageData) {
        if (mPhotoView != null) {
            GlideEngine.loadFullImage(mPhotoView, imageData);
        }
    }

    /**
     * Created lazily and set back to null when closed, so the next show builds a new dialog.
     */
    private ProgressDialog mLoginDialog;

    public void closeLoginDialog() {
        if (ActivityUtils.isDestroy(this)) {
            return;
        }
        // The field is cleared before dismiss, so a later show cannot reuse the dialog being
        // dismissed.
        if (mLoginDialog != null && mLoginDialog.isShowing()) {
            ProgressDialog dialog = mLoginDialog;
            mLoginDialog = null;
            dialog.dismiss();
        }
    }

    /**
     * requestWindowFeature must be called before any content is set, so it comes ahead of
     * setContentView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 不显示标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // 设置为全屏模式
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_photo_view);
        initView();
        initListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mOriginalImage = null;
    }

    /**
     * Reuses the existing dialog and shows it only if hidden, so repeated calls do not stack
     * dialogs.
     */
    public void showLoginDialog(Activity activity) {
        if (ActivityUtils.isDestroy(activity)) {
            return;
        }

        if (mLoginDialog == null) {
            mLoginDialog = new ProgressDialog(activity);
            mLoginDialog.setCancelable(false);
            mLoginDialog.setIndeterminate(false);
            mLoginDialog.setTitle("");
            mLoginDialog.setMessage("下载中，请稍候...");
        }

        if (!mLoginDialog.isShowing()) {
            mLoginDialog.show();
        }
    }
}
