/*
 * Builds and launches an ACTION_SEND intent so that another installed app can receive either plain
 * text or a content URI. The nested Builder collects the settings with defaults (type FILE,
 * request code -1, chooser on), and build() copies them into a LocalShare. shareBySystem then runs
 * a fixed sequence: validate the fields, build the intent, optionally wrap it in a system chooser,
 * check that something can handle it, and start it with or without a result callback. Nothing is
 * checked at build time, so an incomplete builder only fails later, when shareBySystem logs an
 * error and returns.
 */
package com.soldaren.common.share;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;

/**
 * 使用系统API进行分享的工具类。
 * 被分享到的APP显示，由系统决定。
 *
 *  *使用方法：
 * <p>
 *          LocalShare.Builder localShareBuilder = new LocalShare
                    .Builder(this)
                    .setContentType(EFileContentType.IMAGE)
                    .setShareToComponent("com.tencent.mm",
                            "com.tencent.mm.ui.tools.ShareImgUI")
                    .setShareFileUri(UriUtils.getShareFileUri(filePath, RingDDApp.getAppContext()))
                    .build();
 *  本地分享
 *  localShareBuilder.shareBySystem();
 * </p>
 */
public class LocalShare {
    private static final String TAG = "LocalShare";

    private Activity activity;           // context

    private EFileContentType contentType;                // 分享的内容类型，必须设置。
    private String title;                // 当有多个App可以接受分享的内容时，会弹出引导框，指定这个引导框的标题。
    private Uri fileUri;
    private String textContent;

    private String componentPackage;    // 指定分享的APP包名，若要指定，必须同时指定包名和类名
    private String componentClass;        // 指定分享APP的类名，若要指定，必须同时指定包名和类名

    private int requestCode;         // startActivityForResult 的请求码，小于0时使用 startActivity
    private boolean useSystemChooser;    // 是否使用系统提供的对话框引导用户选择哪个应用分享

    // 数据检查是否合法
    private boolean isShareDataValid() {
        // The checks run in this order and stop at the first failure. A failure is only logged;
        // the caller gets no error, and shareBySystem just returns.
        if (activity == null) {
            Log.e(TAG, "activity is null.");
            return false;
        }

        if (contentType == null) {
            Log.e(TAG, "Share content type is empty.");
            return false;
        }

        // TEXT needs non-empty text and ignores the URI. Every other type needs a non-null URI and
        // ignores the text, so IMAGE with only setTextContent set fails here.
        if (EFileContentType.TEXT.equals(contentType)) {
            if (TextUtils.isEmpty(textContent)) {
                Log.e(TAG, "Share text context is empty.");
                return false;
            }
        } else {
            if (fileUri == null) {
                Log.e(TAG, "Share file path is null.");
                return false;
            }
        }
        return true;
    }

    // 创建出分享的Intent
    private Intent buildIntent() {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareIntent.addCategory(Intent.CATEGORY_DEFAULT);

        // The explicit component is applied only when both names are non-empty. Supplying just one
        // leaves the intent implicit, so the system resolves receivers by action and MIME type.
        if (!TextUtils.isEmpty(componentPackage) && !TextUtils.isEmpty(componentClass)) {
            shareIntent.setComponent(new ComponentName(componentPackage, componentClass));
        }

        switch (contentType) {
            case FILE:
            case IMAGE:
            case AUDIO:
            case VIDEO: {
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.addCategory(Intent.CATEGORY_DEFAULT);
                // The MIME type comes from the content type, so it decides which receivers match
                // the intent.
                shareIntent.setType(contentType.getType());
                shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);  // 赋予接收方读取URI的权限

                Log.d(TAG, "Share uri: " + fileUri.toString());

                // On API 19 and below, read access to the URI is also granted directly to each
                // package that has a matching activity. The grant goes to every matching package,
                // not only the one the user ends up picking.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                    List<ResolveInfo> resInfoList = activity.getPackageManager()
                            .queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);

                    String packageName;
                    for (ResolveInfo resolveInfo : resInfoList) {
                        packageName = resolveInfo.activityInfo.packageName;
                        activity.grantUriPermission(packageName, fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                }
                break;
            }
            case TEXT: {
                shareIntent.putExtra(Intent.EXTRA_TEXT, textContent);
                shareIntent.setType("text/plain");
                break;
            }
            // Reached for any enum constant not listed above; the null return makes shareBySystem
            // log and abort.
            default: {
                Log.e(TAG, contentType + " is not support share type.");
                shareIntent = null;
                break;
            }
        }

        return shareIntent;
    }

    /**
     * 本地分享
     */
    public void shareBySystem() {
        if (!isShareDataValid()) {
            return;
        }

        Intent intent = buildIntent();
        if (intent == null) {
            Log.e(TAG, "shareBySystem cancel.");
            return;
        }

        // createChooser gets an empty title rather than null when none was set; this writes back
        // to the field.
        if (title == null) {
            title = "";
        }

        // When the chooser is on (the default), the share intent is wrapped. The resolve check and
        // the start below then apply to the chooser intent rather than to the target app.
        if (useSystemChooser) {
            intent = Intent.createChooser(intent, title);

        }

        // If nothing resolves the intent, the method returns silently without starting anything.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            try {
                // A request code of 0 or above selects startActivityForResult; the default -1
                // selects startActivity.
                if (requestCode >= 0) {
                    // FLAG_ACTIVITY_NEW_TASK is cleared first because Android returns an immediate
                    // cancel result to an activity launched for result into a new task. For
                    // example, code 5 starts without the flag, while code -1 keeps it.
                    intent.setFlags(intent.getFlags() & ~Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivityForResult(intent, requestCode);
                } else {
                    activity.startActivity(intent);
                }
            } catch (Exception e) {
                // A failure to start the activity is only logged, not rethrown.
                Log.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * Copies every builder field one to one; the constructor is private, so instances come only
     * from Builder.build().
     */
    private LocalShare(Builder builder){
        this.activity = builder.activity;
        this.contentType = builder.contentType;
        this.title = builder.title;
        this.fileUri = builder.fileUri;
        this.textContent = builder.textContent;

        this.componentPackage = builder.componentPackage;
        this.componentClass = builder.componentClass;

        this.requestCode = builder.requestCode;
        this.useSystemChooser = builder.useSystemChooser;
    }

    public static class Builder {
        private Activity activity;           // context

        /**
         * Defaults to FILE, so a null type during validation only arises from
         * setContentType(null).
         */
        private EFileContentType contentType = EFileContentType.FILE;                // 分享的内容类型，必须设置。
        private String title;                // 当有多个App可以接受分享的内容时，会弹出引导框，指定这个引导框的标题。
        private Uri fileUri;
        private String textContent;

        private String componentPackage;    // 指定分享的APP包名，若要指定，必须同时指定包名和类名
        private String componentClass;        // 指定分享APP的类名，若要指定，必须同时指定包名和类名

        private int requestCode = -1;         // startActivityForResult 的请求码，小于0时使用 startActivity
        private boolean useSystemChooser = true;    // 是否使用系统提供的对话框引导用户选择哪个应用分享

        public Builder(Activity activity) {
            this.activity = activity;
        }

        /**
         * No validation happens here; the returned object is checked only when shareBySystem runs.
         */
        public LocalShare build(){
            final LocalShare localShare = new LocalShare(this);
            return  localShare;

        }

        // 强制使用系统的默认选择器。
        public Builder forcedUseSystemChooser(boolean isForced) {
            // Passing false makes shareBySystem start the share intent itself instead of a chooser
            // wrapping it.
            this.useSystemChooser = isForced;
            return this;
        }

        public Builder setContentType(EFileContentType contentType) {
            this.contentType = contentType;
            return this;
        }

        /**
         * 获取选择框点击后得到的回调，requestCode 小于0时不回调
         */
        public Builder setOnActivityResult(int requestCode) {
            // Stored as given; any negative value means startActivity is used and no result comes
            // back.
            this.requestCode = requestCode;
            return this;
        }

        public Builder setShareFileUri(Uri fileUri){
            this.fileUri = fileUri;
            return this;
        }

        /**
         * 指定APP分享。
         * @param packageName 包名
         * @param className 类名
         */
        public Builder setShareToComponent(String packageName, String className) {
            componentPackage = packageName;     // 指定分享的APP包名，若要指定，必须同时指定包名和类名
            componentClass = className;     // 指定分享APP的类名，若要指定，必须同时指定包名和类名
            return this;
        }

        public Builder setTextContent(String text){
            textContent = text;
            return this;
        }

        public Builder setTitle(String title){
            this.title = title;
            return this;
        }
    }
}
