/*
 * Runs the storage-permission request an activity makes at launch and reports completion through
 * BootPermissionListener. requestPermission allows a prompt at most once per 48 hours, tracked by
 * a stored timestamp, then branches on permissionStyle. Depending on the style, it shows an
 * explanatory PermissionDialog before the runtime request, makes the runtime request directly, or
 * uses a bare system prompt. A denial can lead to a rationale dialog whose confirm button either
 * repeats the request or opens the settings page, and the settings result must be forwarded to
 * onActivityResult. The activity is held weakly, and destroy dismisses the dialogs and drops the
 * listener.
 */
package com.soldaren.wallpaper.controller;

import android.app.Activity;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.soldaren.common.BaseApplication;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.permission.PermissionDialog;
import com.soldaren.common.ui.view.dialog.DDAlertDialog;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.data.file.cache.DirManager;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

/**
 * 功能：启动时的权限控制
 */

public class BootPermissionController {
    // 最小申请权限的间隔
    private static final long MIN_REQUEST_PERMISSION_INTERVAL = 48 * 60 * 60 * 1000;
    /**
     * Request code used when opening the app settings page; onActivityResult reacts only to this
     * code.
     */
    private static final int REQUEST_CODE_SETTINGS = 1001;
    private static final String TAG = "BootPermissionController";

    /**
     * Values for permissionStyle. An unknown value takes the STYLE_DIALOG_ONE branch in
     * requestPermission, while onActivityResult does nothing for STYLE_SYSTEM or unknown values.
     */
    public static final int STYLE_FORCE = 1;
    public static final int STYLE_SYSTEM = 2;
    public static final int STYLE_SYSTEM_DIALOG = 3;
    public static final int STYLE_DIALOG_SYSTEM = 4;
    public static final int STYLE_DIALOG_ONE = 5;

    private static final String[] PERMISSIONS = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
    /**
     * Weak, so this controller does not keep a finished activity alive; once destroy clears it,
     * getActivity returns null.
     */
    private WeakReference<Activity> activityRef;
    private int permissionStyle = STYLE_DIALOG_ONE;
    private PermissionDialog permissionDialog;
    private DDAlertDialog alertDialog;
    /**
     * Set only by the STYLE_DIALOG_ONE flow; while true, a denial goes straight to the listener
     * instead of the rationale dialog.
     */
    private boolean pendingComplete = false;
    private BootPermissionListener listener;

    @interface PermissionStyle {

    }

    public BootPermissionController(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    // 判断 sd 卡是否不可用
    private boolean isSdCardUnavailable(Activity activity) {
        return !DirManager.hasSDCardMounted();
    }

    /**
     * Dismisses only if showing, then nulls the field so a second call does nothing.
     */
    private void dismissPermissionDialog() {
        if (permissionDialog != null) {
            if (permissionDialog.isShowing()) {
                permissionDialog.dismiss();
            }
            permissionDialog = null;
        }
    }

    private void dismissAlertDialog() {
        if (alertDialog != null) {
            if (alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
            alertDialog = null;
        }
    }

    private void notifyComplete() {
        if (listener != null) {
            listener.onComplete();
        }
    }

    /**
     * Grant handler for the checkAndRequest flows: it recreates the storage directories and logs
     * the grant before telling the listener.
     */
    private void onStorageGranted(List<String> permissions) {
        // 授权成功，检查文件夹
        DirManager.getInstance().checkStorageDir();
        // 友盟数据
        UmengEvent.logSplashBootPermissionGranted();
        // 回调
        notifyComplete();
    }

    /**
     * Decides what follows a denial. In STYLE_DIALOG_ONE the listener is told at once; if the
     * activity is finishing, nothing happens; otherwise the rationale dialog is shown, carrying
     * the same killActivity choice.
     */
    private void onPermissionDenied(Activity activity, boolean killActivity, List<String> permissions) {
        if (pendingComplete) {
            // 直接回调
            notifyComplete();
        } else if (activity.isFinishing()) {
            // 被销毁了，不处理
        } else {
            showRationaleDialog(activity, killActivity);
        }
    }

    /**
     * Starts the AndPermission runtime request for both storage permissions. dialog is null when
     * checkAndRequest skips the explanatory dialog.
     */
    private void requestPermissions(Activity activity, boolean killActivity, PermissionDialog dialog) {
        if (activity.isFinishing()) {
            // 被销毁了，不处理
            return;
        }
        System.currentTimeMillis();

        // 直接申请权限
        AndPermission.with(activity).runtime().permission(PERMISSIONS).onGranted((permissions -> {
            onStorageGranted(permissions);
        })).onDenied((permissions -> {
            onPermissionDenied(activity, killActivity, permissions);
        })).start();
    }

    private void onGrantedAfterShow(List<String> permissions) {
        DirManager.getInstance().checkStorageDir();
        UmengEvent.logSplashBootPermissionGranted();
        notifyComplete();
    }

    /**
     * show is a one-element array so the lambda in requestWithSystemPrompt can set it. The denied
     * event is logged only when it is true, and the listener is told either way, with no rationale
     * dialog.
     */
    private void onDeniedAfterShow(boolean[] show, List<String> permissions) {
        if (show[0]) {
            // 用户取消授权
            UmengEvent.logSplashBootPermissionDenied();
        }
        notifyComplete();
    }

    /**
     * Returns silently, without calling the listener, if the activity is gone or no SD card is
     * mounted. Otherwise it closes any open dialogs and completes at once if both permissions are
     * already held. Failing that, it requests them either after the PermissionDialog is confirmed
     * or immediately, and killActivity travels on to the rationale dialog's cancel button.
     */
    private void checkAndRequest(boolean showForce, boolean showDialog, boolean killActivity) {
        Activity activity = getActivity();
        if (activity == null) {
            // Activity 已被销毁
            return;
        }
        if (isSdCardUnavailable(activity)) {
            // sd卡无效
            return;
        }
        dismissPermissionDialog();
        dismissAlertDialog();

        // Even when already granted, checkStorageDir runs so the directories exist, and no
        // analytics event is logged.
        if (AndPermission.hasPermissions(activity, PERMISSIONS)) {
            // 已有权限
            DirManager.getInstance().checkStorageDir();
            notifyComplete();
            return;
        }
        if (showForce) {
            // 如果是强制显示，则回调友盟
            UmengEvent.logSplashBootPermissionShow();
        }
        PermissionDialog.OnConfirmListener confirmListener = (dialog -> requestPermissions(activity, killActivity, dialog));
        if (showDialog) {
            // 需要提前弹窗
            permissionDialog = new PermissionDialog.Builder(activity).setOnConfirmListener(confirmListener).permission(PERMISSIONS).show();
        } else {
            // No explanatory dialog: the confirm path runs directly with a null dialog.
            confirmListener.onConfirm(null);
        }
    }

    /**
     * @param showForce 为 true 时记录弹出事件并直接申请，否则先弹说明窗；拒绝后取消会结束 Activity
     */
    private void requestWithDialog(boolean showForce) {
        checkAndRequest(showForce, !showForce, true);
    }

    /**
     * STYLE_SYSTEM flow with the same early returns as checkAndRequest, but no PermissionDialog,
     * no rationale dialog, and its own grant and denial handlers.
     */
    private void requestWithSystemPrompt() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (isSdCardUnavailable(activity)) {
            return;
        }
        // android 原生方式
        if (AndPermission.hasPermissions(activity, PERMISSIONS)) {
            DirManager.getInstance().checkStorageDir();
            notifyComplete();
            return;
        }
        // 记录系统申请框是否弹出过
        final boolean[] show = {false};
        Action<List<String>> onShowing = (permissions) -> {
            // 用户调起申请
            UmengEvent.logSplashBootPermissionShow();
            show[0] = true;
        };
        // 2.0.1 has no onShowing hook: permissions are missing here, so start() brings up the system prompt
        onShowing.onAction(Arrays.asList(PERMISSIONS));
        // show[0] was set just above, before start, so a denial here logs the denied event.
        AndPermission.with(activity).runtime().permission(PERMISSIONS).onGranted((permissions -> {
            onGrantedAfterShow(permissions);
        })).onDenied((permissions -> {
            onDeniedAfterShow(show, permissions);
        })).start();
    }

    /**
     * @param showForce 为 true 时记录弹出事件并直接申请，否则先弹说明窗
     */
    private void requestWithSystemDialog(boolean showForce) {
        // killActivity is false here, so cancelling the rationale dialog completes instead of
        // finishing the activity, unlike requestWithDialog.
        checkAndRequest(showForce, !showForce, false);
    }

    /**
     * Returns null after destroy, after the activity is collected, or while it is finishing, so
     * callers need only one null check.
     */
    private Activity getActivity() {
        if (activityRef == null) {
            return null;
        }
        Activity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        return activity;
    }

    private void showRationaleDialog(Activity activity, boolean killActivity) {
        // Read once before the dialog is built. A permission that is always denied cannot be
        // prompted again, so the open button goes to the settings page instead.
        boolean hasAlwaysDeniedPermission = AndPermission.hasAlwaysDeniedPermission(BaseApplication.getContext(), PERMISSIONS);
        dismissAlertDialog();
        // Not cancelable by back or outside touch, so the user must pick one of the two buttons.
        alertDialog = new DDAlertDialog.Builder(activity).setCancelable(false).setCanceledOnTouchOutside(false).setTitle("提示").setMessage(String.format("%s需要获取[存储空间]权限，用于下载、缓存、设置图片和视频", CommonUtils.getAppName())).setLeftButtonTextColor(ContextCompat.getColor(activity, R.color.common_text_black_2_color)).setLeftButton("取消", new DDAlertDialog.OnClickListener() {
            @Override
            public void onClick(DDAlertDialog dialog) {
                UmengEvent.logSplashBootPermissionDenied();
                dialog.cancel();
                // Cancel either closes the activity or lets startup continue, depending on how
                // this flow was entered.
                if (killActivity) {
                    if (!activity.isFinishing()) {
                        activity.finish();
                    }
                } else {
                    notifyComplete();
                }
            }
        }).setRightButtonTextColor(ContextCompat.getColor(activity, R.color.common_theme_color)).setRightButton("开启", new DDAlertDialog.OnClickListener() {
            @Override
            public void onClick(DDAlertDialog dialog) {
                // The settings result returns through onActivityResult with REQUEST_CODE_SETTINGS.
                // Otherwise the request repeats with no explanatory dialog and no show event.
                if (hasAlwaysDeniedPermission) {
                    // 跳设置页
                    AndPermission.with(activity).runtime().setting().start(REQUEST_CODE_SETTINGS);
                } else {
                    checkAndRequest(false, false, killActivity);
                }
                dialog.cancel();
            }
        }).show();
    }

    /**
     * After this, notifyComplete does nothing and getActivity returns null, so the
     * checkAndRequest-based flows stop early.
     */
    public void destroy() {
        dismissPermissionDialog();
        dismissAlertDialog();
        if (activityRef != null) {
            activityRef.clear();
            activityRef = null;
        }
        listener = null;
    }

    /**
     * Returning from settings re-enters checkAndRequest, which completes at once if the
     * permissions were granted there.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_SETTINGS) {
            // 直接通过checkAndRequest判断是否已有权限
            switch (permissionStyle) {
                case STYLE_DIALOG_ONE:
                case STYLE_DIALOG_SYSTEM:
                    checkAndRequest(false, true, false);
                    break;
                case STYLE_SYSTEM_DIALOG:
                    requestWithSystemDialog(false);
                    break;
                case STYLE_FORCE:
                    // STYLE_FORCE passes false, so the explanatory dialog is shown before
                    // re-requesting, with killActivity still true.
                    requestWithDialog(false);
                    break;
            }
        }
    }

    /**
     * 请求启动时的权限
     */
    public void requestPermission() {
        AppDepend depend = AppDepend.Ins;
        long lastBootPermissionTime = depend.provideDataManager().getLastBootPermissionTime();
        long lastBootDuration = System.currentTimeMillis() - lastBootPermissionTime;
        DDLog.d(TAG, "lastBootPermissionTime: " + lastBootPermissionTime + " difLastBootDuration: " + lastBootDuration);
        // The stored time must be negative or older than 48*60*60*1000 = 172,800,000 ms. For
        // example, a prompt 30 hours ago gives 108,000,000 ms, so the listener is told at once
        // without prompting.
        boolean isAllowDisplay = lastBootPermissionTime < 0 || lastBootDuration > MIN_REQUEST_PERMISSION_INTERVAL;
        if (!isAllowDisplay) {
            notifyComplete();
            return;
        }
        // Saved before the flow runs, so the interval counts from this attempt whatever the user
        // answers.
        depend.provideDataManager().setLastBootPermissionTime(System.currentTimeMillis());
        switch (permissionStyle) {
            case STYLE_FORCE:
                // 直接申请，拒绝后弹窗，取消则结束页面
                requestWithDialog(true);
                break;
            case STYLE_SYSTEM_DIALOG:
                // 先调原生，拒绝后再弹窗
                requestWithSystemDialog(true);
                break;
            case STYLE_SYSTEM:
                // 直接调原生申请
                requestWithSystemPrompt();
                break;
            case STYLE_DIALOG_SYSTEM:
                // 先弹窗说明再申请
                checkAndRequest(true, true, false);
                break;
            case STYLE_DIALOG_ONE:
            default:
                // 直接弹窗授权，拒绝后直接回调
                pendingComplete = true;
                checkAndRequest(true, true, false);
                break;
        }
    }

    /**
     * Set before requestPermission, since notifyComplete skips the callback while listener is
     * null.
     */
    public void setBootPermissionListener(BootPermissionListener listener) {
        this.listener = listener;
    }

    /**
     * Read by requestPermission and onActivityResult, so set it before either; the default is
     * STYLE_DIALOG_ONE.
     */
    public void setPermissionStyle(@PermissionStyle int permissionStyle) {
        this.permissionStyle = permissionStyle;
    }

    public interface BootPermissionListener {
        void onComplete();
    }
}
