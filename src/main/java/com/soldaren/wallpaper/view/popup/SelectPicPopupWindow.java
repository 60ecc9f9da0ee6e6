/*
 * A full-screen popup that lets the user take a photo or pick one from an album, crops the image
 * with UCrop when needed, and reports the result. The nested Builder holds the host (an activity,
 * or a fragment together with its activity), the crop aspect and output size, and whether the
 * app's own album is used. show() offers the two choices over an animated dim. Each choice closes
 * the popup and starts another activity. The host must pass the result to onActivityResult(),
 * which may start a crop and then, on the crop result, calls OnSelectListener. The lazily created
 * imageFile is shared by all steps as camera output, crop destination and final result.
 */
package com.soldaren.wallpaper.view.popup;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.melnodex.componentbase.template.config.ISelectPicPopupWindow;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.permission.PermissionDialog;
import com.soldaren.common.utils.FileProviderUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.common.utils.UserPermissionUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.data.file.cache.DirManager;
import com.soldaren.wallpaper.data.file.cache.EExternalCacheDir;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.ui.local.LocalDataActivity;
import com.soldaren.wallpaper.ui.local.LocalDataOption;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 拍照or从相册选择的弹窗组件
 */
public class SelectPicPopupWindow extends PopupWindow implements ISelectPicPopupWindow{
    private static final String TAG = SelectPicPopupWindow.class.getSimpleName();
    /**
     * Request codes used when starting activities and when dispatching in onActivityResult; the
     * host must forward results with these codes unchanged.
     */
    public static final int REQUEST_CODE_CAMERA = 1003;// 拍照
    private static final int REQUEST_CODE_LOCAL_PICK = 1004;// 从选择器获取图片
    public static final int REQUEST_CODE_ALBUM = 1005;//从相册选取
    public static final int REQUEST_CODE_CROP = 1006;//裁剪后图片
    //Activity为空
    public static final int ERROR_CODE_ACTIVITY_EMPTY = 2001;
    // 创建拍照保存文件失败
    public static final int ERROR_CODE_CREATE_IMAGE_FILE = 2002;
    //uri为空
    public static final int ERROR_CODE_URI_EMPTY = 2003;

    /**
     * Created at most once per window and then reused, so the camera output, the crop output and
     * the reported result all point at this one file.
     */
    private File imageFile;
    private Builder builder;

    /**
     * Creates a file named "selectpic_" plus the current milliseconds plus ".jpg" in the external
     * cache directory. An IOException is only logged, so every caller checks exists() afterwards.
     */
    private void createImageFile() {
        imageFile = new File(DirManager.getInstance().getExternalCacheDir(EExternalCacheDir.CACHE),
                "selectpic_" + System.currentTimeMillis() + ".jpg");
        try {
            imageFile.createNewFile();
        } catch (IOException e) {
            DDLog.e(TAG, "createImageFile: " + e.getMessage());
        }
    }

    /**
     * Checks the activity, the output file and its URI in turn, reporting the matching error code
     * and stopping at the first failure. It then starts UCrop from the fragment when one is set,
     * so the crop result reaches that fragment with REQUEST_CODE_CROP.
     */
    private void startCrop(Uri uri) {
        if (builder.activity == null) {
            if (builder.listener != null) {
                builder.listener.onSelectFailed(ERROR_CODE_ACTIVITY_EMPTY);
            }
            return;
        }

        if (imageFile == null) {
            createImageFile();
        }

        // createImageFile() may have failed quietly, so a file that was never created is reported
        // as ERROR_CODE_CREATE_IMAGE_FILE.
        if (!imageFile.exists()) {
            if (builder.listener != null) {
                builder.listener.onSelectFailed(ERROR_CODE_CREATE_IMAGE_FILE);
            }
            return;
        }

        Uri outputUri = FileProviderUtils.getUriForFile23(imageFile);
        if (outputUri == null) {
            if (builder.listener != null) {
                builder.listener.onSelectFailed(ERROR_CODE_CREATE_IMAGE_FILE);
            }
            return;
        }

        UCrop uCrop = UCrop.of(uri, outputUri)
                .withOptions(buildCropOptions());

        if (builder.fragment != null) {
            uCrop.start(builder.activity, builder.fragment, REQUEST_CODE_CROP);
        } else {
            uCrop.start(builder.activity, REQUEST_CODE_CROP);
        }
    }

    /**
     * With Builder defaults this gives a 1:1 crop capped at 600×600 pixels. Bottom controls are
     * hidden, the status bar and toolbar colors come from app resources, and every gesture is
     * allowed in all three gesture slots.
     */
    private UCrop.Options buildCropOptions() {
        UCrop.Options option = new UCrop.Options();
        option.withAspectRatio(builder.aspectX, builder.aspectY);
        option.withMaxResultSize(builder.outputWidth, builder.outputHeight);
        option.setHideBottomControls(true);
        option.setStatusBarColor(AppDepend.Ins.provideContext().getResources().getColor(R.color.wallpaperdd_colorPrimaryDark));
        option.setToolbarColor(AppDepend.Ins.provideContext().getResources().getColor(R.color.wallpaperdd_crop_title_bg_color));
        option.setAllowedGestures(UCropActivity.ALL, UCropActivity.ALL, UCropActivity.ALL);

        return option;
    }

    /**
     * setDimBackground(false) dismisses the popup before the permission request. takePhoto() runs
     * only after permission is granted, and a denial does nothing further here.
     */
    private void onTakePhotosClick(View dimmer, View target) {
        setDimBackground(false, dimmer);
        // 处理动态权限
        UserPermissionUtils.requestCameraPermission(builder.activity, new UserPermissionUtils.PermissionListener() {
            @Override
            public String getReasonText() {
                return PermissionDialog.ACTION_MESSAGE_TAKE_PHOTOS;
            }

            @Override
            public void onGranted(List<String> permissions) {
                takePhoto();
            }

            @Override
            public void onDenied(List<String> permissions) {
            }

            @Override
            public String getDeniedText() {
                return "拍照需要使用相机权限，请您授予该权限";
            }
        });
    }

    /**
     * Starts the album before dismissing the popup, which is the reverse of the order used for the
     * camera option.
     */
    private void onAlbumClick(View dimmer, View target) {
        pickFromAlbum();
        setDimBackground(false, dimmer);
    }

    private void onOutsideClick(View dimmer, View target) {
        setDimBackground(false, dimmer);
    }

    /**
     * Looks up the image's file path in the MediaStore DATA column. Any exception while querying
     * or reading is logged, and the method falls back to uri.getPath().
     */
    private String parseFilePath(Context context, @NonNull Uri uri) {
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri,
                filePathColumn, null, null, null)) {
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String picturePath = cursor.getString(columnIndex);
            cursor.close();
            return picturePath;
        } catch (Exception e) {
            DDLog.e(TAG, "parseFilePath: " + e.getMessage());
        }

        return uri.getPath();
    }

    // 从相册选取图片
    private void pickFromAlbum() {
        if (builder.activity == null) {
            if (builder.listener != null) {
                builder.listener.onSelectFailed(ERROR_CODE_ACTIVITY_EMPTY);
            }
            return;
        }

        // 自选相册
        if(builder.useOwnerAlbum){
            // Opens the app's album in selection mode, limited to one item.
            LocalDataOption option = new LocalDataOption()
                    .setPageType(LocalDataOption.EPageType.SELECT)
                    .setDataType(253)
                    .setSelectMaxSize(1);
            // With cropping on, the crop options and imageFile's URI travel inside the option, so
            // the cropped image ends up in imageFile. onActivityResult then reads the result from
            // that file.
            if (builder.needCrop) {
                option.setNeedCrop(true);

                if (imageFile == null) {
                    createImageFile();
                }

                if (!imageFile.exists()) {
                    if (builder.listener != null) {
                        builder.listener.onSelectFailed(ERROR_CODE_CREATE_IMAGE_FILE);
                    }
                    return;
                }

                Uri outputUri = FileProviderUtils.getUriForFile23(imageFile);
                if (outputUri == null) {
                    if (builder.listener != null) {
                        builder.listener.onSelectFailed(ERROR_CODE_CREATE_IMAGE_FILE);
                    }
                    return;
                }
                option.setCropOptions(buildCropOptions(), outputUri);
            }

            if (builder.fragment != null) {
                LocalDataActivity.startForResult(builder.fragment, REQUEST_CODE_ALBUM, option);
            } else {
                LocalDataActivity.startForResult(builder.activity, REQUEST_CODE_ALBUM, option);
            }

        }else{
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            // 需要检查相册是否存在，以防用户相册不存在
            if (builder.activity.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                try {
                    if (builder.fragment != null) {
                        builder.fragment.startActivityForResult(intent, REQUEST_CODE_ALBUM);
                    } else {
                        builder.activity.startActivityForResult(intent, REQUEST_CODE_ALBUM);
                    }
                } catch (Exception e) {
                    ToastUtils.showShort("打开图库失败！");
                }
            } else {
                ToastUtils.showShort("打开图库失败！");
            }
        }

    }

    /**
     * Passes imageFile's URI as EXTRA_OUTPUT, so the camera writes into imageFile. The
     * REQUEST_CODE_CAMERA branch reads that file rather than the returned intent.
     */
    private void takePhoto() {//拍照
        if (builder.activity == null) {
            if (builder.listener != null) {
                builder.listener.onSelectFailed(ERROR_CODE_ACTIVITY_EMPTY);
            }
            return;
        }

        if (imageFile == null) {
            createImageFile();
        }

        if (!imageFile.exists()) {
            if (builder.listener != null) {
                builder.listener.onSelectFailed(ERROR_CODE_CREATE_IMAGE_FILE);
            }
            return;
        }

        Intent photo_intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri photo_uri = FileProviderUtils.getUriForFile(imageFile);
        photo_intent.putExtra(MediaStore.EXTRA_OUTPUT, photo_uri);
        if (builder.activity.getPackageManager().resolveActivity(photo_intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
            if (builder.fragment != null) {
                builder.fragment.startActivityForResult(photo_intent, REQUEST_CODE_CAMERA);
            } else {
                builder.activity.startActivityForResult(photo_intent, REQUEST_CODE_CAMERA);
            }
        } else {
            ToastUtils.showShort("打开相机失败！");
        }
    }

    /**
     * With isShow true, the dimmer's background fades from transparent to black over 150 ms. At
     * the end value 0.6 the alpha is (int)(255*0.6)=153. With isShow false the popup is only
     * dismissed, with no reverse fade.
     */
    private void setDimBackground(boolean isShow, View dimmer) {
        if (isShow) {
            ValueAnimator animator = ValueAnimator.ofFloat(0f, 0.6f)
                    .setDuration(150);
            animator.addUpdateListener(animation -> {
                Float alpha = (Float) animation.getAnimatedValue();
                int color = Color.argb((int) (255 * alpha), 0, 0, 0);
                dimmer.setBackgroundColor(color);
            });
            animator.start();
        } else {
            dismiss();
        }
    }

    /**
     * Private, so instances come only from Builder.build(); the builder is kept and read whenever
     * a step runs.
     */
    private SelectPicPopupWindow(Builder builder) {
        this.builder = builder;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Activity.RESULT_OK != resultCode) {
            return;
        }

        Uri uri;
        switch (requestCode) {
            // Reads the first entry of the "key_select_datas" list as WallpaperData and uses its
            // localPath. The image is either cropped or reported directly.
            case REQUEST_CODE_LOCAL_PICK:
                ArrayList selectData = data.getParcelableArrayListExtra("key_select_datas");
                if (selectData == null || !(selectData.get(0) instanceof WallpaperData)) {
                    if (builder.listener != null) {
                        builder.listener.onSelectFailed(ERROR_CODE_URI_EMPTY);
                    }
                    break;
                }
                String localPath = ((WallpaperData) selectData.get(0)).localPath;
                if (builder.needCrop){
                    Uri outPutUri = FileProviderUtils.getUriForFile23(new File(localPath));
                    startCrop(outPutUri);
                }else if (builder.listener != null) {
                    Uri outPutUri = FileProviderUtils.getUriForFile(new File(localPath));
                    builder.listener.onSelectFinish(outPutUri, localPath);
                }
                break;
            // The photo is already in imageFile, so the returned intent is not read; the image is
            // either cropped or reported with its resolved path.
            case REQUEST_CODE_CAMERA:// 拍照
                if (imageFile == null) {
                    if (builder.listener != null) {
                        builder.listener.onSelectFailed(ERROR_CODE_CREATE_IMAGE_FILE);
                    }
                    break;
                }

                Uri sourceUri = FileProviderUtils.getUriForFile23(imageFile);
                if (sourceUri == null) {
                    if (builder.listener != null) {
                        builder.listener.onSelectFailed(ERROR_CODE_CREATE_IMAGE_FILE);
                    }
                    break;
                }

                if (builder.needCrop) {
                    startCrop(sourceUri);
                } else if (builder.listener != null) {
                    String filePath = parseFilePath(builder.activity, sourceUri);
                    builder.listener.onSelectFinish(sourceUri, filePath);
                }
                break;
            case REQUEST_CODE_ALBUM://从相册选取
                // With cropping on in the own album, the album result is taken to be the cropped
                // file already in imageFile, whatever data holds. Nothing is reported when no
                // listener is set.
                if (builder.needCrop && builder.useOwnerAlbum) {
                    if (builder.listener != null) {
                        if (imageFile == null) {
                            builder.listener.onSelectFailed(ERROR_CODE_CREATE_IMAGE_FILE);
                            break;
                        }
                        sourceUri = FileProviderUtils.getUriForFile23(imageFile);
                        if (sourceUri == null) {
                            builder.listener.onSelectFailed(ERROR_CODE_CREATE_IMAGE_FILE);
                            break;
                        }
                        String filePath = parseFilePath(builder.activity, sourceUri);
                        builder.listener.onSelectFinish(sourceUri, filePath);
                    }
                } else {
                    // The own album without cropping returns WallpaperData whose url is treated as
                    // a file path. A missing intent, an empty list or a different item type leaves
                    // uri null.
                    if(builder.useOwnerAlbum){
                        if(data != null){
                            ArrayList mData = data.getParcelableArrayListExtra("key_select_datas");
                            if (mData != null && mData.size() > 0 && mData.get(0) instanceof WallpaperData) {
                                uri = FileProviderUtils.getUriForFile23(new File(((WallpaperData) mData.get(0)).url));
                            } else {
                                uri = null;
                            }
                        }else{
                            uri = null;
                        }
                    }else{
                        // The system picker returns the chosen image's content URI as the intent
                        // data.
                        uri = data == null ? null : data.getData();
                    }

                    // A null URI reports ERROR_CODE_URI_EMPTY. Otherwise the image is cropped, or
                    // reported with its resolved path when cropping is off.
                    if (uri == null) {
                        if (builder.listener != null) {
                            builder.listener.onSelectFailed(ERROR_CODE_URI_EMPTY);
                        }
                    } else if (builder.needCrop) {
                        startCrop(uri);
                    } else if (builder.listener != null) {
                        String filePath = parseFilePath(builder.activity, uri);
                        builder.listener.onSelectFinish(uri, filePath);
                    }
                }
                break;

            // UCrop wrote into imageFile, so the result is taken from that file and not from the
            // intent.
            case REQUEST_CODE_CROP://裁剪后
                if (builder.listener != null){
                    if (imageFile == null) {
                        builder.listener.onSelectFailed(ERROR_CODE_CREATE_IMAGE_FILE);
                        break;
                    }

                    sourceUri = FileProviderUtils.getUriForFile23(imageFile);
                    if (sourceUri == null) {
                        builder.listener.onSelectFailed(ERROR_CODE_CREATE_IMAGE_FILE);
                        break;
                    }

                    String filePath = parseFilePath(builder.activity, sourceUri);
                    builder.listener.onSelectFinish(sourceUri, filePath);
                }
                break;
        }
    }

    //region public interface 

    @Override
    public void setAspect(int aspectX, int aspectY) {
        // The interface setters change the shared builder. They affect only steps that run after
        // the call, because every step reads the builder when it runs.
        builder.setAspect(aspectX, aspectY);
    }

    @Override
    public void setNeedCrop(boolean needCrop) {
        builder.setNeedCrop(needCrop);
    }

    @Override
    public void setOnSelectListener(ISelectPicPopupWindow.OnSelectListener selectListener) {
        // Wraps the interface listener in this class's own listener. After this call
        // builder.listener is never null, even when selectListener is, and callbacks are then
        // dropped inside the wrapper.
        builder.setOnSelectListener(new com.soldaren.wallpaper.view.popup.SelectPicPopupWindow.OnSelectListener() {
            @Override
            public void onSelectFailed(int errorCode) {
                if (selectListener != null) {
                    selectListener.onSelectFailed(errorCode);
                }
            }

            @Override
            public void onSelectFinish(Uri sourceUri, String path) {
                if (selectListener != null) {
                    selectListener.onSelectFinish(sourceUri, path);
                }
            }
        });
    }

    @Override
    public void setOutput(int outputWidth, int outputHeight) {
        builder.setOutput(outputWidth, outputHeight);
    }

    /**
     * @param useOwnerAlubm true表示自定义相册,false表示使用系统相册
     * */
    @Override
    public void setUseOwnerAlubm(boolean useOwnerAlubm){
        builder.setUseOwnerAlbum(useOwnerAlubm);
    }

    @Override
    public void show() {
        if (builder == null) {
            return;
        }

        if (builder.activity == null) {
            if (builder.listener != null) {
                builder.listener.onSelectFailed(ERROR_CODE_ACTIVITY_EMPTY);
            }
            return;
        }

        View contentView = View.inflate(builder.activity, R.layout.wallpaperdd_select_pic_popupwindow, null);
        // The inflated root view is passed as the dimmer, so each option handler can close the
        // popup through setDimBackground(false, ...).
        contentView.findViewById(R.id.take_photos_tv).setOnClickListener(v -> onTakePhotosClick(contentView, v));
        contentView.findViewById(R.id.album_choose_tv).setOnClickListener(v -> onAlbumClick(contentView, v));
        contentView.setOnClickListener(v -> onOutsideClick(contentView, v));

        // Starts the dim fade before the popup is shown; the fade runs on the content view's own
        // background.
        setDimBackground(true, contentView);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setTouchable(true);
        setFocusable(true);
        setOutsideTouchable(false);
        setBackgroundDrawable(new ColorDrawable());
        // The popup covers the whole screen, anchored to the activity's android.R.id.content view.
        showAtLocation((View) builder.activity.findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
    }

    //endregion

    //region public class 

    public interface OnSelectListener {
        void onSelectFailed(int errorCode);

        void onSelectFinish(Uri sourceUri, String path);
    }

    /**
     * Holds all settings. The fragment constructor takes its activity from fragment.getActivity(),
     * which is null when the fragment is not attached, and that leads to
     * ERROR_CODE_ACTIVITY_EMPTY.
     */
    public static class Builder {
        private Activity activity;
        private Fragment fragment;
        private boolean needCrop;
        private int aspectX;
        private int aspectY;
        private OnSelectListener listener;
        private int outputWidth;
        private int outputHeight;
        private boolean useOwnerAlbum;

        public Builder(@NonNull Activity activity) {
            this.activity = activity;

            initDefaults();
        }

        public Builder(@NonNull Fragment fragment) {
            this.fragment = fragment;
            this.activity = fragment.getActivity();

            initDefaults();
        }

        /**
         * Defaults to cropping on, a 1:1 aspect, 600×600 output and the app's own album.
         */
        private void initDefaults() {
            this.needCrop = true;
            this.aspectX = 1;
            this.aspectY = 1;
            this.outputWidth = 600;
            this.outputHeight = 600;
            this.useOwnerAlbum = true;
        }

        public SelectPicPopupWindow build() {
            return new SelectPicPopupWindow(this);
        }

        public Builder setAspect(int x, int y) {
            aspectX = x;
            aspectY = y;

            return this;
        }

        public Builder setNeedCrop(boolean needCrop) {
            this.needCrop = needCrop;

            return this;
        }

        public Builder setOnSelectListener(OnSelectListener listener) {
            this.listener = listener;

            return this;
        }

        public Builder setOutput(int width, int height) {
            outputWidth = width;
            outputHeight = height;

            return this;
        }

        public Builder setUseOwnerAlbum(boolean useOwnerAlbum){
            this.useOwnerAlbum = useOwnerAlbum;
            return this;
        }

        /**
         * Each call builds a new window around this Builder, so the host must forward
         * onActivityResult to that same window instance.
         */
        public void show() {
            build().show();
        }
    }

    //endregion
}
