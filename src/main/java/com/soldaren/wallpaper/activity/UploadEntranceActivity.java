/*
 * Lets the user pick one local image, either through the system image picker or from a file path
 * passed in the launching intent, and checks it. It then shows a small preview with fields for
 * name, description, uploader and category, and uploads the image with that metadata. On submit, a
 * background UploadWorker decodes the original twice: once into a large JPEG with its height
 * capped at 1280, and once into a thumbnail capped at 400. It then posts both files in one
 * multipart request whose query string carries the form values. The worker reports each stage
 * through the UploadCallback methods this activity implements. Those methods only post Message
 * objects to messageHandler, which updates the views on the thread that created it. The UI thread
 * writes fields such as localPath, picName, category and uploaderName before the worker starts,
 * and the worker reads them afterwards. Uploaded paths are appended to a shared preference so the
 * same file is refused later.
 */
package com.soldaren.wallpaper.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.data.PathConstants;
import com.soldaren.wallpaper.data.UserManager;
import com.soldaren.wallpaper.data.UserProfile;
import com.soldaren.wallpaper.kernel.App;
import com.soldaren.wallpaper.kernel.Logger;
import com.soldaren.wallpaper.upload.UploadListsActivity;
import com.soldaren.wallpaper.upload.UploadPicData;
import com.soldaren.wallpaper.utils.Constants;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.wallpaper.utils.NameUtils;
import com.soldaren.wallpaper.utils.PrefUtils;
import com.soldaren.wallpaper.utils.ServerUrls;
import com.soldaren.wallpaper.utils.StringUtils;
import com.soldaren.wallpaper.utils.UploadCallback;
import com.soldaren.wallpaper.utils.WallpaperBaseActivity;
import com.soldaren.wallpaper.utils.WallpaperUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Acts as its own UploadCallback, so the worker thread reports to this activity, which forwards
 * each report to messageHandler.
 */
public class UploadEntranceActivity extends WallpaperBaseActivity implements UploadCallback {
    private static final String TAG = UploadEntranceActivity.class.getSimpleName();

    // 上传前压缩图片的存放目录
    public static final String UPLOAD_DIR = "upload/";

    // 当前用户的Token
    private String userToken;

    // 待上传的图片（原始图片的本地路径）
    private String localPath;

    // 用户输入的图片名称
    private String picName;

    // 用户输入的图片描述
    private String picTag;

    // 用户输入的上传人名称
    private String uploaderName;

    // 用户选中的图片分类
    private String category;

    // 选中图片的长宽
    private int imageWidth;
    /**
     * Set only by checkImageFile from the decoded bounds. The preview decode and both compression
     * passes read these values, so checkImageFile must succeed before either runs.
     */
    private int imageHeight;

    // 压缩之后图片的长宽
    private int compressedWidth;
    /**
     * Written only during the 1280-height compression pass and sent as the width and height query
     * parameters, so that pass must finish before uploadFiles builds its URL.
     */
    private int compressedHeight;

    // 图片上传功能已上传标志
    private boolean uploadDone = false;

    // 图片上传功能SharedPreference key
    private static final String PREF_UPLOAD_PATH = "pref_upload_path";
    /**
     * Holds the last non-empty uploader name typed on submit; onCreate restores it into the
     * uploader field ahead of the stored nickname.
     */
    private static final String PREF_UPLOAD_NAME = "pref_upload_name";

    // 界面控件
    private LinearLayout pickLayout; // 选择图片的界面
    private ScrollView editInfoLayout; // 提交图片信息的ScrollView
    private ImageView previewImage ; // 图片预览
    private EditText picNameEdit; //图片名称编辑框
    private EditText uploaderNameEdit; // 上传人名称编辑框
    private ImageButton backButton; // 返回按钮
    private Button submitButton; // 提交按钮
    private EditText picTagEdit; // 图片描述编辑框
    private TextView categoryText; // 分类选择按钮
    private CategoryPopup categoryPopup; // 分类选择弹出框
    /**
     * The current upload thread. Each submit replaces it, and a discarded worker has its callback
     * cleared, so it stops reporting but is not interrupted.
     */
    private UploadWorker uploadWorker;

    // 不同结果的返回值
    final int resultCode0 = 0; // 成功
    final int resultCode1 = 1; // 图片文件超过服务器大小
    final int resultCode2 = 2; // 图片文件超过服务器大小
    final int resultCode3 = 3; // 中间断网
    final int resultCode4 = 4; // 图片未找到
    final int resultCode5 = 5; // 大小为0
    final int resultCode6 = 6; // 文件不存在或无法打开
    final int resultCode7 = 7; // 网络错误或服务器无响应
    final int resultCode8 = 8; // json解析出错
    /**
     * Shares the value 0 with resultCode0; UploadWorker.run treats any other value returned by
     * compressToFile as a failure. Codes 9 to 12 below are produced only by compressToFile and are
     * shown through MSG_COMPRESS_FAILED.
     */
    final int compressSuccess = 0; // 压缩成功
    final int resultCode9 = 9; // 手机内存不足
    final int resultCode10 = 10; // 文件路径为空
    final int resultCode11 = 11; // 文件创建、写入等读写错误
    final int resultCode12 = 12; // 图片解码失败或bitmap.compress返回false，图片格式错误

    /**
     * Message what-codes for messageHandler, one for each UploadCallback method; handleMessage
     * switches on them.
     */
    private final int MSG_UPLOAD_START = 14608;
    private final int MSG_UPLOAD_PROGRESS = 14609;
    private final int MSG_UPLOAD_SUCCESS = 14610;
    private final int MSG_UPLOAD_FAILED = 14611;
    private final int MSG_COMPRESS_START = 14612;
    private final int MSG_COMPRESS_DONE = 14613;
    private final int MSG_COMPRESS_FAILED = 14614;

    /**
     * 上传图片类别
     */
    // 映射类型名称到类型ID
    HashMap<String, Integer> categoryIds = new HashMap<String, Integer>();
    /**
     * Labels shown in the lower popup grid. Every label here is also a key in categoryIds, which
     * matters because submit rejects category text that is not a key.
     */
    public String[] categoryNames = {"美女", "情感", "明星", "文字", "动漫", "风景", "物语", "影视",
            "性感", "卡通", "动物", "城市", "创意", "汽车", "科技", "运动", "品牌", "其它"};
    /**
     * Labels for the other popup grid, used when CategoryAdapter is built with showOriginal set to
     * true; each one is also mapped in fillCategoryMap.
     */
    public String[] originalNames = {"自拍", "生活", "旅行", "摄影"};

    /**
     * Maps each label from both arrays to the integer sent as the category query parameter.
     * onCreate calls it first, so the map is full before any listener or the worker looks a label
     * up.
     */
    private void fillCategoryMap() {
        categoryIds.put("美女", 11);
        categoryIds.put("情感", 26);
        categoryIds.put("明星", 12);
        categoryIds.put("文字", 27);
        categoryIds.put("动漫", 13);
        categoryIds.put("风景", 18);
        categoryIds.put("物语", 22);
        categoryIds.put("影视", 25);
        categoryIds.put("动物", 14);
        categoryIds.put("城市", 17);
        categoryIds.put("创意", 21);
        categoryIds.put("汽车", 15);
        categoryIds.put("科技", 19);
        categoryIds.put("运动", 20);
        categoryIds.put("品牌", 16);
        categoryIds.put("其它", 23);
        categoryIds.put("性感", 28);
        categoryIds.put("卡通", 29);
        categoryIds.put("自拍", 40);
        categoryIds.put("生活", 41);
        categoryIds.put("旅行", 42);
        categoryIds.put("摄影", 43);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fillCategoryMap();
        setContentView(R.layout.wallpaperdd_upload_entrance_activity_layout);
        // Read once here; the worker later URL-encodes it into the utoken query parameter.
        userToken = PrefUtils.getString(this, "pref_wallpaperduoduo_user_token", "");

        // 启动图片上传的按钮。按钮按下后将启动系统的选取图片界面
        ImageButton uploadBtn = (ImageButton) findViewById(R.id.wallpaperdd_upload_button);

        // 选择图片的界面（一开始显示）
        pickLayout = (LinearLayout) findViewById(R.id.wallpaperdd_pick_picture_layout);
        // 编辑图片的ScrollView（一开始未显现）
        editInfoLayout = (ScrollView) findViewById(R.id.wallpaperdd_edit_info_layout);
        // Starts in the picking state. backClickListener uses the visibility of pickLayout to
        // decide between finishing at once and asking for confirmation.
        editInfoLayout.setVisibility(View.GONE);
        pickLayout.setVisibility(View.VISIBLE);

        // 图片预览ImageView
        previewImage = (ImageView) findViewById(R.id.wallpaperdd_upload_pic_preview);

        // 分类信息TextView
        categoryText = (TextView) findViewById(R.id.upload_pic_category_text_btn);

        // 图片名称
        picNameEdit = (EditText) findViewById(R.id.upload_pic_name_edit);

        // 上传人名称
        uploaderNameEdit = (EditText) findViewById(R.id.uploader_name_edit);
        // Prefers the last name used for an upload, then the stored nickname; if neither is set,
        // the field stays empty and submit will generate a name.
        String preUsedName = PrefUtils.getString(this, PREF_UPLOAD_NAME, "");
        if (preUsedName != null && preUsedName.length()>0) {
            uploaderNameEdit.setText(preUsedName);
        } else {
            String defaultName = PrefUtils.getString(this, "pref_wallpaperdudouo_user_nickname", "");
            if (defaultName != null && defaultName.length() > 0) {
                uploaderNameEdit.setText(defaultName);
            }
        }

        // 图片描述
        picTagEdit = (EditText) findViewById(R.id.upload_pic_tag_edit);

        // Opens an image picker with request code 3043, which onActivityResult matches. Checking
        // resolveActivity first avoids starting an intent no installed app can handle; in that
        // case a toast is shown instead.
        uploadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_PICK);
                if (getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                    startActivityForResult(intent, 3043);
                } else {
                    Toast.makeText(UploadEntranceActivity.this, "打开上传页面失败", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The popup is built on first use and reused afterwards. The window is dimmed to 0.3 alpha
        // while the popup is shown and set back to 1.0 in the dismiss listener.
        categoryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (categoryPopup == null) {
                    categoryPopup = new CategoryPopup(UploadEntranceActivity.this);
                }
                WallpaperUtils.setWindowAlpha(UploadEntranceActivity.this, 0.3f);
                categoryPopup.showAtLocation(editInfoLayout, Gravity.CENTER, 0, 0);
                categoryPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        WallpaperUtils.setWindowAlpha(UploadEntranceActivity.this, 1.0f);
                    }
                });
            }
        });

        // 提交按钮，提交按钮按下后会将填写的信息进行一系列的验证，然后上传选中的图片等信息
        submitButton = (Button) findViewById(R.id.submit_selected_picture);
        submitButton.setOnClickListener(submitClickListener);

        // 返回按钮
        backButton = (ImageButton) findViewById(R.id.upload_back_button);
        backButton.setOnClickListener(backClickListener);

        // Opens UploadListsActivity without passing any extras.
        Button uploadListButton = (Button) findViewById(R.id.upload_list_button);
        uploadListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UploadEntranceActivity.this, UploadListsActivity.class);
                UploadEntranceActivity.this.startActivity(intent);
            }
        });

        // 如果是从分享入口过来的
        String shareMediaPath = getIntent().getStringExtra("share_media_path");
        // With a share_media_path extra, the file is loaded directly as a file URI and the result
        // is ignored, so a rejected file leaves the picking layout on screen. Without the extra,
        // the picker opens at once through performClick.
        if (shareMediaPath != null) {
            Uri uri = Uri.fromFile(new File(shareMediaPath));
            loadImageFromUri(uri);
        } else {
            uploadBtn.performClick();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Sends the hardware back key through backButton so both share the same confirmation
        // logic; returning true keeps the default finish from running.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backButton.performClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Rounds each source-to-target ratio and keeps the smaller one, then raises the value until
     * the decoded pixel count is at most twice the target pixel count. Example: 3000x4000 toward
     * 960x1280 gives ratios 3.125 and 3.125, both rounding to 3. 12,000,000 / 9 is about
     * 1,333,333, which is within the cap of 2,457,600, so the result is 3.
     */
    private int calcInSampleSize(int width, int height, int targetWidth, int targetHeight) {
        int inSampleSize = 1;
        if (height > targetHeight || width > targetWidth) {
            final int halfHeight = Math.round((float) height
                    / (float) targetHeight);
            final int halfWidth = Math.round((float) width
                    / (float) targetWidth);
            inSampleSize = halfHeight < halfWidth ? halfHeight : halfWidth;
        }
        // If neither dimension exceeds its target, the value stays 1 here, and the loop below
        // raises it only when the pixel count alone is over the cap.
        float totalPixels = width * height;
        float totalReqPixelsCap = targetWidth * targetHeight * 2;
        while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
            inSampleSize++;
        }
        return inSampleSize;
    }

    /**
     * Decodes localPath sampled toward a height of 1280 and writes it as a quality-100 JPEG under
     * PathConstants.IMAGE_DIR. It returns the saved path, or null when decoding runs out of memory
     * or the output file cannot be opened.
     */
    private String compressImage(String localPath) {
        Logger.d(TAG, "original width = " + imageWidth + ", height = " + imageHeight);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;

        if (imageHeight > 1280) {
            int targetHeight = 1280;
            int targetWidth = (int) (imageWidth * (float)targetHeight/imageHeight);
            options.inSampleSize = calcInSampleSize(imageWidth, imageHeight, targetWidth, targetHeight);
            Logger.d(TAG, "inSampleSize = " + options.inSampleSize);
        }

        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeFile(localPath, options);
        } catch (OutOfMemoryError error) {
            return null;
        }

        Logger.d(TAG, "compressed width = " + bitmap.getWidth() + ", height = " +  bitmap.getHeight());

        // The file name comes from NameUtils.encodeName applied to the source path, plus a .jpg
        // suffix.
        String savePath = WallpaperUtils.getSavePath() + PathConstants.IMAGE_DIR +
                NameUtils.encodeName(localPath) + ".jpg";

        // 把bitmap写到cache文件
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(savePath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            if(bitmap != null) {
                bitmap.recycle();
            }
            return null;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (bitmap != null) {
            bitmap.recycle();
        }

        return savePath;
    }

    /**
     * Runs the checks in order and stops at the first failure, showing a toast and returning
     * false. It rejects paths in the app's own folder (except App.localPicDir), paths already
     * recorded as uploaded, unreadable bounds, heights under 800 (except in App.localPicDir) and
     * height-to-width ratios above 2. On success it stores the dimensions that later decoding
     * depends on.
     */
    private boolean checkImageFile(String localPath) {
        // 判断是不是在本应用的目录下
        if (localPath != null && localPath.toLowerCase().contains("/soldaren/wallpaper/") &&
                !localPath.contains(WallpaperUtils.getSavePath() + App.localPicDir)) {
            Toast.makeText(this, "不允许上传壁纸多多文件夹中的图片,否则会造成图片重复,请理解。", Toast.LENGTH_SHORT).show();
            return false;
        }
        // 判断是否已经上传过
        if (isUploaded(this, localPath)) {
            Toast.makeText(this, "您选择的图片已经上传过，请换张图片试试吧。", Toast.LENGTH_SHORT).show();
            return false;
        }
        // 判断图片的长宽
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decoding fills outWidth and outHeight without allocating pixels, so even a
        // very large image can be checked cheaply.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(localPath, options);
        int origHeight = options.outHeight;
        int origWidth = options.outWidth;
        if (origHeight == 0 || origWidth == 0) { // 获取不到图片的宽度和高度
            Toast.makeText(this, "您选择的图片格式有误，请换张图片试试吧。", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            if (origHeight < 800 && !localPath.contains(WallpaperUtils.getSavePath() + App.localPicDir)) {
                Toast.makeText(this, "您选择的图片高度应大于800像素，请换张图片试试吧。", Toast.LENGTH_SHORT).show();
                return false;
            } else {
                // 判断图片的比例是否过窄
                float ratio = (origWidth == 0) ? (float) 99999 : (float)origHeight / (float)origWidth;
                if (ratio > 2.0f) {
                    Toast.makeText(this, "您选择的图片比例过窄，请换张图片试试吧。", Toast.LENGTH_SHORT).show();
                    return false;
                } else {
                    this.imageWidth = origWidth;
                    this.imageHeight = origHeight;
                    return true;
                }
            }
        }
    }

    /**
     * Decodes the preview. Images at least 800 tall are aimed at a height of 400 with width kept
     * in proportion; shorter ones keep their own size, so the sample size is 1. Example: 1080x1920
     * aims at 225x400, both ratios round to 5, and 2,073,600 / 25 is within the 180,000 cap, so
     * the sample size is 5. Returns null when decoding fails or runs out of memory.
     */
    private Bitmap decodeScaledBitmap(String localPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;

        // 这里是把选中的图片正常显示就行
        int targetWidth = this.imageWidth;
        int targetHeight = this.imageHeight;
        if (this.imageHeight >= 800) {
            targetHeight = 400;
            targetWidth = (int)((float)this.imageWidth/this.imageHeight * targetHeight);
        }
        options.inSampleSize = calcInSampleSize(imageWidth, imageHeight, targetWidth, targetHeight);

        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeFile(localPath, options);
        } catch (OutOfMemoryError error) {
            // 内存不足时返回null
        }

        return bitmap;
    }

    /**
     * Turns a content or file URI into localPath, runs checkImageFile, decodes the preview and
     * switches to the editing state. Every failure returns false; all of them except a null URI
     * show a toast first. onActivityResult finishes the activity on false, while the share path in
     * onCreate ignores the result.
     */
    private boolean loadImageFromUri(Uri uri) {
        if (uri == null) {
            return false;
        }
        Logger.d("uri", uri.toString());
        if (!uri.getScheme().equalsIgnoreCase("content") &&
                !uri.getScheme().equalsIgnoreCase("file")) {
            Toast.makeText(UploadEntranceActivity.this, getResources().getString(R.string.toast_fail_load_local_pic), Toast.LENGTH_SHORT).show();
            return false;
        }

        if (uri.getScheme().equalsIgnoreCase("content")) {
            // Content URIs are resolved to a File by WallpaperUtils.getFileFromUri, because the
            // later checks and decoding all work on a filesystem path.
            File pictureFile = WallpaperUtils.getFileFromUri(uri.toString(), this);
            if (pictureFile == null) {
                Toast.makeText(this, "没有找到您要上传的图片，请确认您选择的图片是否还在。", Toast.LENGTH_SHORT).show();
                return false;
            }
            localPath = pictureFile.getAbsolutePath();
        } else {
            // For file URIs the path part of the URI is used as the local path directly.
            localPath = uri.getPath();
        }

        if (!checkImageFile(localPath)) {
            return false;
        }
        Bitmap bitmap = decodeScaledBitmap(localPath);
        if (bitmap == null) {
            Toast.makeText(this, "您选择的图片过大，无法加载到内存中，请换一张图片试试。", Toast.LENGTH_SHORT).show();
            return false;
        }

        // 显示缩小后的预览图
        previewImage.setImageBitmap(bitmap);

        // Only the picking layout is hidden here; the edit layout is made visible at the end,
        // after the form is reset.
        pickLayout.setVisibility(View.GONE);

        // important(需要重新Listener)。否则第一次确定后，第二次就直接finish本Activity了。
        submitButton.setOnClickListener(submitClickListener);
        // Also restores the label and clickability that the in-progress and success states change.
        // The name, description and category are cleared, while the uploader name is kept.
        submitButton.setText("提交");
        submitButton.setClickable(true);

        // 进入待编辑状态，初始化相关的文字框和分类信息
        picNameEdit.setText("");
        picTagEdit.setText("");
        categoryText.setText("");
        editInfoLayout.setVisibility(View.VISIBLE);
        return true;
    }

    /**
     * 从系统选图界面返回后，系统会自动回调这个函数。因此选好了图就可以直接显示出来了。另外，该函数里还对
     * 待上传图片的相关信息进行了初始化操作，使得用户可以重新编辑。
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only the picker's request code. Every outcome except a successful load finishes
        // the activity: a cancel, a missing URI, another result code, or a rejected image.
        if (requestCode == 3043) {
            if (resultCode == RESULT_OK) {
                Uri uri = data.getData();
                if (uri != null ) {
                    if (!loadImageFromUri(uri)) {
                        UploadEntranceActivity.this.finish();
                    }
                } else {
                    Toast.makeText(UploadEntranceActivity.this, getResources().getString(R.string.toast_fail_load_local_pic), Toast.LENGTH_SHORT).show();
                    UploadEntranceActivity.this.finish();
                }
            } else {
                if (resultCode == RESULT_CANCELED) {
                    UploadEntranceActivity.this.finish();
                } else {
                    Toast.makeText(UploadEntranceActivity.this, getResources().getString(R.string.toast_fail_load_local_pic), Toast.LENGTH_SHORT).show();
                    UploadEntranceActivity.this.finish();
                }
            }
        }
        // Called for every request code, including those this activity does not handle.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Clearing the worker's callback means the thread reports nothing more. Nulling
        // messageHandler also makes the callback methods, which check it for null, drop anything
        // already in flight.
        super.onDestroy();

        if (categoryPopup != null) {
            categoryPopup.release();
            categoryPopup = null;
        }
        if (uploadWorker != null) {
            uploadWorker.setCallback(null);
            uploadWorker = null;
        }
        messageHandler = null;
    }

    /**
     * Handles three states. If the picking layout is visible, it finishes. After a successful
     * upload, it finishes with RESULT_OK and a result extra of "success". Otherwise it asks for
     * confirmation and, on OK, detaches the worker and finishes; cancelling the dialog does
     * nothing.
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (pickLayout.getVisibility() == View.VISIBLE) {
                UploadEntranceActivity.this.finish();
            } else {
                // 当前状态为向服务器上传图片或者图片待编辑的状态
                if (uploadDone) {
                    // 图片已上传至服务器
                    if (uploadWorker != null) {
                        uploadWorker.setCallback(null);
                        uploadWorker = null;
                    }
                    pickLayout.setVisibility(View.VISIBLE);
                    Intent intent = new Intent();
                    intent.putExtra("result", "success");
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                    editInfoLayout.setVisibility(View.GONE);
                    uploadDone = false;
                } else {
                    // 图片未上传至服务器或准备上传
                    new AlertDialog.Builder(UploadEntranceActivity.this)
                            .setTitle(getResources().getString(R.string.alert_dialog_header))
                            .setMessage("确定不上传当前选中的图片吗？")
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton(getResources().getString(R.string.text_ok_button),
                                    new AlertDialog.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (uploadWorker != null) {
                                                uploadWorker.setCallback(null);
                                                uploadWorker = null;
                                            }
                                            pickLayout.setVisibility(View.VISIBLE);
                                            UploadEntranceActivity.this.finish();
                                            editInfoLayout.setVisibility(View.GONE);
                                            uploadDone = false;
                                        }
                                    }).setNegativeButton(getResources().getString(R.string.text_cancel_button),
                            new AlertDialog.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).show();
                }
            }
        }
    };

    /**
     * Disables the button first so repeated taps cannot start a second worker; each validation
     * failure turns it back on before returning. The name must be non-empty, the category text
     * must be a key in categoryIds (the empty text left by a reset form is not), and the file must
     * report a non-zero size. The description is optional.
     */
    private View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            submitButton.setClickable(false);

            // 获取用户输入的图片名称
            picName = picNameEdit.getText().toString().trim();
            if (picName == null || picName.length() == 0) {
                Toast.makeText(UploadEntranceActivity.this, "您还没有输入图片名字呢。", Toast.LENGTH_SHORT).show();
                picNameEdit.requestFocus();
                submitButton.setClickable(true);
                return;
            }

            // 分类
            category = categoryText.getText().toString().trim();
            if (category == null || !categoryIds.containsKey(category)) {
                Toast.makeText(UploadEntranceActivity.this, "请选择图片所属类别", Toast.LENGTH_SHORT).show();
                submitButton.setClickable(true);
                return;
            }

            // 判断图片是否可以上传
            long imageSize = 0;
            try {
                FileInputStream inputStream = new FileInputStream(new File(localPath));
                // available() on a freshly opened file stream is used as a size probe; only the
                // zero result is acted on.
                imageSize = inputStream.available();
                inputStream.close();
            } catch (FileNotFoundException e) {
                Toast.makeText(UploadEntranceActivity.this, "读取图片时出错，请重试。", Toast.LENGTH_SHORT).show();
                submitButton.setClickable(true);
                return;
            } catch (IOException e) {
                Toast.makeText(UploadEntranceActivity.this, "读取图片时出错，请重试。", Toast.LENGTH_SHORT).show();
                submitButton.setClickable(true);
                return;
            }
            if (imageSize == 0) {
                Toast.makeText(UploadEntranceActivity.this, "读取图片时出错，请重试。", Toast.LENGTH_SHORT).show();
                submitButton.setClickable(true);
                return;
            }

            // 获取图片描述
            picTag = picTagEdit.getText().toString().trim();

            // 记录名字
            uploaderName = uploaderNameEdit.getText().toString().trim();
            // A typed name is saved for next time. When the field is empty, a generated name is
            // used for this upload only and not stored.
            if (!StringUtils.isEmpty(uploaderName)) {
                PrefUtils.putString(UploadEntranceActivity.this, PREF_UPLOAD_NAME, uploaderName);
            } else {
				uploaderName = WallpaperUtils.generateName();
			}

            // Any earlier worker is detached before the new one starts, so only the newest thread
            // reports to this activity.
            if (uploadWorker != null) {
                uploadWorker.setCallback(null);
                uploadWorker = null;
            }

            uploadWorker = new UploadWorker();
            uploadWorker.setCallback(UploadEntranceActivity.this);
            uploadWorker.start();
        }
    };

    /**
     * A null context or an empty path counts as already uploaded, so callers reject it. Otherwise
     * it does a case-insensitive substring search in the '$'-joined list: stored "$/sdcard/a.jpg"
     * makes "/SDCARD/A.JPG" return true.
     */
    public static boolean isUploaded(Context context, String picPath) {
        if (context == null || picPath == null || picPath.length() == 0) {
            return true;
        }
        String prefPath = PrefUtils.getString(context, PREF_UPLOAD_PATH);
        if (prefPath != null && picPath != null && prefPath.toLowerCase().contains(picPath.toLowerCase())) {
            return true;
        }
        return false;
    }

    /**
     * Appends "$" and the path to the stored string, starting from empty when nothing is stored.
     * Two uploads give "$/a.jpg" and then "$/a.jpg$/b.jpg".
     */
    public static void recordUploadedPath(Context context, String picPath) {
        if (context == null || picPath == null || picPath.length() == 0) {
            return;
        }
        String prefPath = PrefUtils.getString(context, PREF_UPLOAD_PATH);
        if (prefPath == null) {
            prefPath = "";
        }
        prefPath = prefPath + "$" + picPath;
        PrefUtils.putString(context, PREF_UPLOAD_PATH, prefPath);
    }

    /**
     * One adapter class serves both popup grids; the flag chooses which label array supplies the
     * count and the text.
     */
    private class CategoryAdapter extends BaseAdapter {
        private boolean showOriginal = true;
        public CategoryAdapter(boolean showOriginal) {
            this.showOriginal = showOriginal;
        }

        @Override
        public int getCount() {
            return showOriginal ? originalNames.length : categoryNames.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * The inflated root is cast to TextView, so the button layout's root must be a TextView. A
         * new click listener is set on every bind, so a recycled view always writes the label for
         * its current position.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view;
            if (convertView != null) {
                view = convertView;
            } else {
                view = LayoutInflater.from(UploadEntranceActivity.this).inflate(R.layout.wallpaperdd_upload_select_category_button_layout, parent, false);
            }
            TextView button;
            if (showOriginal) {
                button = (TextView) view;
                button.setText(originalNames[position]);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tapped label is written into categoryText, and submitClickListener
                        // later reads that text back to look up the category id.
                        if(categoryPopup != null) {
                            categoryPopup.dismiss();
                            categoryText.setText(originalNames[position]);
                        }
                    }
                });
            } else {
                button = (TextView) view;
                button.setText(categoryNames[position]);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(categoryPopup != null) {
                            categoryPopup.dismiss();
                            categoryText.setText(categoryNames[position]);
                        }
                    }
                });
            }
            return view;
        }
    }

    /**
     * A focusable popup holding the two category grids and an exit button. Its width is 90% of
     * App.screenWidth using integer arithmetic, so a width of 1080 gives 972.
     */
    public class CategoryPopup extends PopupWindow {
        private View contentView;
        private GridView categoryGrid;
        private GridView originalGrid;
        private ImageButton exitButton;
        public CategoryPopup(Context context) {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            contentView = inflater.inflate(R.layout.wallpaperdd_category_popup_layout, null);
            setContentView(contentView);
            setWidth(App.screenWidth * 9 / 10);
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            setFocusable(true);
            // A touch that reaches the content root's listener dismisses the popup.
            contentView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    CategoryPopup.this.dismiss();
                    return true;
                }
            });

            originalGrid = (GridView) contentView.findViewById(R.id.original_popup_grid);
            CategoryAdapter originalCategoryAdapter = new CategoryAdapter(true);
            originalGrid.setAdapter(originalCategoryAdapter);

            categoryGrid = (GridView) contentView.findViewById(R.id.category_popup_grid);
            categoryGrid.setHorizontalSpacing(WallpaperUtils.dpToPx(4.0F));
            CategoryAdapter adapter = new CategoryAdapter(false);
            categoryGrid.setAdapter(adapter);

            exitButton = (ImageButton) contentView.findViewById(R.id.btn_exit_category_popup);
            exitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CategoryPopup.this.dismiss();
                }
            });
        }

        /**
         * Called from onDestroy to drop this popup's references to its inflated views.
         */
        public void release() {
            categoryGrid = null;
            contentView = null;
            exitButton = null;
        }
    }

    /**
     * Runs compression and upload off the UI thread. Every callback call happens under lock with a
     * null check, so once setCallback(null) returns on the UI thread, this worker makes no further
     * calls into the activity.
     */
    private class UploadWorker extends Thread {
        private Object lock = new Object();
        private UploadCallback callback = null;

        public void setCallback(UploadCallback callback) {
            synchronized (lock) {
                this.callback = callback;
            }
        }

        @Override
        public void run() {
            // 生成压缩文件
            String tempPath = WallpaperUtils.getSavePath() + UPLOAD_DIR + NameUtils.encodeName(localPath);
            String bigImagePath = tempPath + ".jpg";
            String thumbnailPath = tempPath + "_thumb.jpg";
            int ret;
            synchronized (lock) {
                if (callback != null) {
                    callback.onCompressStart();
                }
            }
            // The large pass must come first because it fills compressedWidth and
            // compressedHeight, which the upload URL needs. A non-zero code from either pass is
            // reported through onCompressFailed and ends the thread before any upload.
            ret = compressToFile(bigImagePath, 1280, 100);
            if (ret != 0) {
                synchronized (lock) {
                    if (callback != null) {
                        callback.onCompressFailed(ret);
                    }
                }
                return;
            }
            ret = compressToFile(thumbnailPath, 400, 70);
            if (ret != 0) {
                synchronized (lock) {
                    if (callback != null) {
                        callback.onCompressFailed(ret);
                    }
                }
                return;
            }

            synchronized (lock) {
                if (callback != null) {
                    callback.onCompressDone();
                }
            }

            String[] files = {bigImagePath, thumbnailPath};
            // The unboxed lookup depends on submit having checked that category is a key in
            // categoryIds.
            uploadFiles(files, picName, picTag, uploaderName, categoryIds.get(category));
        }

        /**
         * Writes a JPEG at the given quality, sampled down when the original is taller than
         * height. It returns compressSuccess, or 10 for an empty path, 11 for file errors, 9 for
         * out of memory, and 12 when decoding yields null or compress returns false.
         */
        private int compressToFile(String bigImagePath, int height, int quality) {
            if (StringUtils.isEmpty(bigImagePath))
                return resultCode10;

            // 文件创建
            try {
                FileUtils.createFile(bigImagePath);
            } catch (Exception e) {
                return resultCode11;
            }

            Logger.d(TAG, "original width = " + imageWidth + ", height = " + imageHeight);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;

            // Example: a 1080x1920 image with height 1280 aims at 720x1280. Both ratios of 1.5
            // round to 2, and 2,073,600 / 4 = 518,400 is within the cap of 1,843,200, so the
            // sample size is 2.
            if (imageHeight > height) {
                int targetHeight = height;
                int targetWidth = (int) (imageWidth * (float)targetHeight/imageHeight);
                options.inSampleSize = calcInSampleSize(imageWidth, imageHeight, targetWidth, targetHeight);
                Logger.d(TAG, "inSampleSize = " + options.inSampleSize);
            }

            Bitmap oldBm;
            try {
                oldBm = BitmapFactory.decodeFile(localPath, options);
            } catch (OutOfMemoryError error) {
                return resultCode9;
            }

            if (oldBm == null) {
                return resultCode12;
            }

            // A height of 1280 marks the large pass, so the thumbnail pass leaves the recorded
            // upload dimensions unchanged.
            if (height == 1280) {
                compressedWidth = oldBm.getWidth();
                compressedHeight = oldBm.getHeight();
            }

            Logger.d(TAG, "compressed width = " + oldBm.getWidth() + ", height = " +  oldBm.getHeight());

            // 质量压缩
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(bigImagePath);
                // A false result from compress deletes the partly written file so no broken JPEG
                // is left for uploadFiles; exceptions do the same but return code 11.
                if (!oldBm.compress(Bitmap.CompressFormat.JPEG, quality, fos)) {
                    if (oldBm != null) {
                        oldBm.recycle();
                        oldBm = null;
                    }
                    FileUtils.deleteFile(new File(bigImagePath));
                    return resultCode12;
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (oldBm != null) {
                    oldBm.recycle();
                }
                FileUtils.deleteFile(new File(bigImagePath));
                return resultCode11;
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            if (oldBm != null) {
                oldBm.recycle();
            }

            return compressSuccess;
        }

        /**
         * Sends both files in one multipart POST and reports the result through the callback.
         * Missing files give code 6. A non-200 status, an absent body or an I/O error gives 7. An
         * unparsable JSON body gives 8. A non-zero "err" value from the server is passed through
         * unchanged. It returns true only when err is 0.
         */
        private boolean uploadFiles(String[] files, String picName, String picDescription, String uploaderName, int category) {
            int errCode = resultCode0;
            // A random UUID is used as the multipart boundary, and every part and the closing
            // delimiter are built from it.
            String BOUNDARY = UUID.randomUUID().toString();
            String PREFIX = "--";
            String LINE_END = "\r\n";
            String CONTENT_TYPE = "multipart/form-data"; // 内容类型
            synchronized (lock) {
                if (callback != null) {
                    callback.onUploadStart();
                }
            }
            // The total byte count of both files is the denominator for progress; the loop also
            // confirms that each file exists before any connection opens.
            int total = 0;
            for (int i = 0; i < files.length; i++) {
                File f = new File(files[i]);
                if (f.isFile() && f.exists()) {
                    total += f.length();
                } else {
                    synchronized (lock) {
                        if (callback != null) {
                            callback.onUploadFailed(resultCode6);
                        }
                    }
                    return false;
                }
            }

            // Metadata travels in the query string, not in form parts; each text value is
            // URL-encoded, while the numeric category and dimensions are appended as they are.
            String uploadUrl = ServerUrls.getUploadUrl() + "type=multi_upload&name=" + URLEncoder.encode(picName)
                    + "&category=" + category
                    + "&tag=" + URLEncoder.encode(picDescription)
                    + "&uploader=" + URLEncoder.encode(uploaderName)
                    + "&width=" + compressedWidth + "&height=" + compressedHeight
                    + "&utoken=" + URLEncoder.encode(userToken)
                    + "&uid=" + URLEncoder.encode(Constants.uid);
            HttpURLConnection conn = null;
            InputStream is = null;
            try {
                URL url = new URL(uploadUrl);
                conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(20 * 1000); // 读取超时
                conn.setConnectTimeout(20 * 1000);
                conn.setDoInput(true); // 允许输入
                conn.setDoOutput(true); // 允许输出
                conn.setUseCaches(false); // 不允许使用缓存
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Charset", "utf-8");
                conn.setRequestProperty("connection", "keep-alive");
                conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary=" + BOUNDARY);
                OutputStream outputStream = conn.getOutputStream();
                DataOutputStream dos = new DataOutputStream(outputStream);

                int readTotal = 0;
                int progress = 0;
                int preProgress = 0;

                // Each file becomes a part named img0, img1 and so on, with its own file name, an
                // octet-stream content type, its bytes copied in 2048-byte chunks, and a trailing
                // CRLF.
                for (int i = 0; i < files.length; i++) {
                    File f = new File(files[i]);
                    StringBuffer sb = new StringBuffer();
                    sb.append(PREFIX);
                    sb.append(BOUNDARY);
                    sb.append(LINE_END);

                    // name为表单字段名，filename为文件名（包含后缀名）
                    sb.append("Content-Disposition: form-data; name=\"img" + i + "\"; filename=\"" + f.getName() + "\""
                            + LINE_END);
                    sb.append("Content-Type: application/octet-stream; charset=utf-8" + LINE_END);
                    sb.append(LINE_END);
                    dos.write(sb.toString().getBytes());
                    is = new FileInputStream(f);
                    byte[] bytes = new byte[2048];
                    int len = 0;
                    while ((len = is.read(bytes)) != -1) {
                        dos.write(bytes, 0, len);
                        readTotal += len;
                        // The product is computed as a long so that large files do not overflow
                        // int, since readTotal times 100 passes the int limit once about 21 MB is
                        // read. A report is sent only when the whole percentage rises: with
                        // 500,000 bytes in total, each chunk adds about 0.41%, so roughly every
                        // third chunk reports.
                        progress = (int) ((long) readTotal * 100 / total);
                        if (progress > preProgress) {
                            synchronized (lock) {
                                if (callback != null) {
                                    callback.onUploadProgress(progress);
                                }
                            }
                        }
                        preProgress = progress;
                    }
                    dos.write(LINE_END.getBytes());
                    is.close();
                }
                // Closing delimiter: two dashes, the boundary, two more dashes and CRLF.
                byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes();
                dos.write(end_data);

                dos.flush();

                // Reading the status code completes the request and waits for the server's answer,
                // within the 20-second timeouts set above.
                int res = conn.getResponseCode();
                Logger.i(TAG, "response code:" + res);
                if (res == 200) {
                    InputStream input = conn.getInputStream();
                    if (input != null) {
                        byte[] buffer = new byte[1024];
                        BufferedInputStream bi = new BufferedInputStream(input);
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        int n;
                        while ((n = bi.read(buffer)) > 0) {
                            out.write(buffer, 0, n);
                        }
                        bi.close();
                        input.close();

                        String response = out.toString();
                        if (response != null) {
                            try {
                                JSONObject jsonObj = new JSONObject(response);
                                // The err field is read as a string and parsed as an integer; a
                                // non-numeric value throws and is mapped to code 8 by the catch
                                // below.
                                errCode = Integer.valueOf(jsonObj.getString("err"));
                                if (0 == errCode) {
                                    UploadPicData picData = WallpaperUtils.parseUploadPic(jsonObj);
                                    synchronized (lock) {
                                        if (callback != null) {
                                            callback.onUploadSuccess(picData);
                                        }
                                    }
                                    // Returning here still runs the finally block, so the
                                    // connection is closed on success as well.
                                    return true;
                                }
                            } catch(Exception ex) {
                                errCode = resultCode8;
                            }
                        } else {
                            errCode = resultCode8;
                        }
                    } else {
                        errCode = resultCode7;
                    }
                } else {
                    errCode = resultCode7;
                }

            } catch (MalformedURLException e) {
                errCode = resultCode7;
                e.printStackTrace();
            } catch (IOException e) {
                errCode = resultCode7;
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
            // Reached only on failure, with whichever errCode was set last; the failure callback
            // fires once per attempt.
            synchronized (lock) {
                if (callback != null) {
                    callback.onUploadFailed(errCode);
                }
            }
            return false;
        }
    }

    /**
     * These callbacks run on the worker thread and only post messages. Integer values travel in
     * arg1, and the upload result travels as the message object.
     */
    @Override
    public void onUploadStart() {
        if(messageHandler != null) {
            messageHandler.sendEmptyMessage(MSG_UPLOAD_START);
        }
    }

    @Override
    public void onUploadProgress(int progress) {
        if(messageHandler != null) {
            Message message = messageHandler.obtainMessage(MSG_UPLOAD_PROGRESS, progress, 0);
            messageHandler.sendMessage(message);
        }
    }

    @Override
    public void onUploadSuccess(UploadPicData picData) {
        if(messageHandler != null) {
            Message message = messageHandler.obtainMessage(MSG_UPLOAD_SUCCESS, picData);
            messageHandler.sendMessage(message);
        }
    }

    @Override
    public void onUploadFailed(int errCode) {
        if(messageHandler != null) {
            Message message = messageHandler.obtainMessage(MSG_UPLOAD_FAILED, errCode, 0);
            messageHandler.sendMessage(message);
        }
    }

    @Override
    public void onCompressStart() {
        if(messageHandler != null) {
            messageHandler.sendEmptyMessage(MSG_COMPRESS_START);
        }
    }

    @Override
    public void onCompressDone() {
        if(messageHandler != null) {
            messageHandler.sendEmptyMessage(MSG_COMPRESS_DONE);
        }
    }

    @Override
    public void onCompressFailed(int errCode) {
        if(messageHandler != null) {
            Message message = messageHandler.obtainMessage(MSG_COMPRESS_FAILED, errCode, 0);
            messageHandler.sendMessage(message);
        }
    }

    /**
     * Drives the submit button through its states. On success it records the path, sets uploadDone
     * and refreshes the profile, then swaps the button listener so the next tap acts like back and
     * finishes with RESULT_OK. Upload and compression failures show a message and re-enable the
     * button for another attempt.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String errString = "";
            switch (msg.what) {
                case MSG_UPLOAD_START:
                    submitButton.setText("正在上传...");
                    break;
                case MSG_UPLOAD_PROGRESS:
                    int progress = msg.arg1;
                    submitButton.setText("正在上传(" + progress + "%)...");
                    break;
                case MSG_UPLOAD_SUCCESS:
                    // Recording the path here makes checkImageFile refuse the same file in later
                    // sessions.
                    recordUploadedPath(UploadEntranceActivity.this, localPath);
                    uploadDone = true;
                    // The profile is fetched with the stored token and Constants.uid and refreshed
                    // right after a successful upload.
                    UserProfile userProfile = (UserProfile)UserManager.getInstance().getUser(
                            PrefUtils.getString(UploadEntranceActivity.this, "pref_wallpaperduoduo_user_token", ""),
                            Constants.uid);
                    userProfile.refresh();
                    submitButton.setText("上传成功！点击返回");
                    submitButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            backButton.performClick();
                        }
                    });
                    submitButton.setClickable(true);
                    break;
                case MSG_UPLOAD_FAILED:
                    int errCode = msg.arg1;
                    // uploadFiles itself produces only 6, 7 and 8; the other cases can arrive only
                    // as the server's err value, and any unlisted value gets the generic message.
                    switch (errCode) {
                        case resultCode1:
                        case resultCode2:
                            errString = "很抱歉，图片文件超出服务器大小限制，请压缩后再传。";
                            break;
                        case resultCode3:
                            errString = "很抱歉，图片文件上传中断，请重试。";
                            break;
                        case resultCode4:
                        case resultCode6:
                            errString = "没有找到要上传的图片。";
                            break;
                        case resultCode5:
                            errString = "上传图片格式有误，大小为0。";
                            break;
                        case resultCode7:
                            errString = "很抱歉，上传失败，请检查您的网络后再试。";
                            break;
                        case resultCode8:
                        case 999: // 服务器升级
                            errString = "很抱歉，上传服务正在升级中，请稍后再上传。";
                            break;
                        default:
                            errString = "很抱歉，上传失败了，请稍后重试。";
                    }
                    Toast.makeText(UploadEntranceActivity.this, errString, Toast.LENGTH_SHORT).show();
                    submitButton.setText("提交");
                    submitButton.setClickable(true);
                    break;
                case MSG_COMPRESS_START:
                    submitButton.setText("正在压缩...");
                    break;
                // Nothing changes here, so the button keeps its compressing label until
                // MSG_UPLOAD_START replaces it.
                case MSG_COMPRESS_DONE:
                    break;
                case MSG_COMPRESS_FAILED:
                    int errCode2 = msg.arg1;
                    errString = "";
                    // Every code that compressToFile can return on failure has a matching message
                    // here.
                    switch (errCode2) {
                        case resultCode9:
                            errString = "手机内存不足,请稍后重试。";
                            break;
                        case resultCode10:
                            errString = "您选择的图片文件有误,请重新选择。";
                            break;
                        case resultCode11:
                            errString = "读写文件时发生错误,请检查手机空间后重试。";
                            break;
                        case resultCode12:
                            errString = "图片格式错误,请重新选择图片上传。";
                            break;
                    }
                    Toast.makeText(UploadEntranceActivity.this, errString, Toast.LENGTH_SHORT).show();
                    submitButton.setText("提交");
                    submitButton.setClickable(true);
                    break;
            }
        }
    };
}
