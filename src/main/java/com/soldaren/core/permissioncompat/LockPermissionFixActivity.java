/*
 * Lists lock-screen permissions split into granted and ungranted lists, sends the user to system
 * settings for a tapped one, and detects the grant. For most types FixActivityHandler polls every
 * 500 ms while the user is away and relaunches this activity once the check passes; onNewIntent
 * then marks currentPermission granted, and onResume rechecks it or, for confirm types, shows
 * PermissionConfirmDialog. Both lists are shared with PermissionFixAdapter and edited in place.
 * Once nothing is ungranted the user may be asked to turn off a secure system lock, then the
 * result goes to the static listener and setResult before finishing.
 */
package com.soldaren.core.permissioncompat;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.soldaren.common.BaseApplication;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.ui.view.dialog.DDAlertDialog;
import com.soldaren.common.ui.view.recycler.FixLinearLayoutManager;
import com.soldaren.common.utils.SPUtils;
import com.soldaren.core.permissioncompat.auto.model.PermissionBean;
import com.soldaren.core.permissioncompat.check.PermissionCheckUtil;
import com.soldaren.core.permissioncompat.confirm.PermissionConfirmDialog;
import com.soldaren.core.permissioncompat.guide.GuideUiConfig;
import com.soldaren.core.permissioncompat.guide.PermissionGuideCompat;
import com.soldaren.core.permissioncompat.lockscreen.CommonGuideActivity;
import com.soldaren.core.permissioncompat.lockscreen.PermissionSettingUtil;
import com.soldaren.core.permissioncompat.lockscreen.RomUtil;
import com.soldaren.lockscreen.LockScreenHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class LockPermissionFixActivity extends AppCompatActivity implements PermissionItemClickListener {

    public interface PermissionFixListener {
        public void onPermissionFixResult(boolean isSuccess);
    }

    /**
     * Intent extra read once in onCreate; when true, exiting with permissions left shows
     * DetainmentDialog, and granting the last one brings up the lock prompt without the user
     * exiting.
     */
    public static final String EXTRA_IN_PROCESS = "in_process";

    /**
     * Preference key holding the lock dialog's don't-show-again choice; once saved as true,
     * showCloseLockDialog finishes with success without showing anything.
     */
    private static final String PREF_CLOSE_LOCK_DIALOG_TIP = "perf_close_system_lock_dialog_tip";
    private static final String EVENT_CLOSE_LOCK_DIALOG = "EVENT_CLOSE_SYSTEM_LOCK_DIALOG";
    private static final String EVENT_OPPO_SHOW_WHEN_LOCK_DIALOG = "EVENT_OPPO_SHOW_WHEN_LOCK_DIALOG";

    private boolean inProcess;
    /**
     * Working copy of the checkbox state, reloaded from preferences each time the lock dialog is
     * built and written back, only as true, when either of its buttons is pressed.
     */
    private boolean dontShowAgain = false;

    private PermissionGuideCompat guideCompat;
    /**
     * Permission the user last tapped; onResume and onNewIntent act on it, and only cancelling the
     * confirm dialog clears it, so for other types it stays set and is rechecked on every resume.
     */
    private PermissionBean currentPermission;

    private PermissionFixAdapter listAdapter;
    /**
     * These exact list objects are handed to the adapter, so loadPermissions must run before
     * setupViews and every later move between them must be followed by notifyDataSetChanged.
     */
    private List<PermissionBean> grantedPermissions;
    private List<PermissionBean> ungrantedPermissions;

    /**
     * Static so a caller can register it before the activity starts; each finish path reports once
     * through it and then clears it.
     */
    private static PermissionFixListener permissionFixListener;
    /**
     * Created on the first tap of a non-confirm permission; its message codes are permission
     * types.
     */
    private FixActivityHandler fixHandler;
    private DDAlertDialog lockDialog;
    private PermissionConfirmDialog confirmDialog;
    private DDAlertDialog oppoDialog;

    /**
     * 构造指南dialog的UI参数
     * @param permission    权限对象
     * @return  GuideUiConfig 对象
     */
    private GuideUiConfig buildGuideConfig(PermissionBean permission) {
        String origin = getString(R.string.permissioncompat_guide_view_open_tip);
        String name = Permissions.getPermissionName(permission.getType());
        String title = String.format(origin, name);
        // The span marks the permission name inside the title: with the name at index 6 and four
        // characters long, the span runs from 6 to 10; indexOf picks the first occurrence.
        int pos = title.indexOf(name);
        return new GuideUiConfig()
                .setType(permission.getType())
                .setTitle(title)
                .setTitleSpanStart(pos)
                .setTitleSpanEnd(pos + name.length());
    }

    /**
     * 检查当前权限的状态并刷新列表
     */
    private void refreshPermissionState() {
        // Rechecks only currentPermission, so callers must make sure it is non-null; the contains
        // guards make a repeated call with an unchanged result a no-op, and a permission revoked
        // since it was marked granted moves back to ungranted.
        int ret = PermissionCheckUtil.getInstance(getApplicationContext()).checkPermission(getApplicationContext(), currentPermission.getType());
        if (ret == PackageManager.PERMISSION_GRANTED) {
            if (!grantedPermissions.contains(currentPermission)) {
                grantedPermissions.add(currentPermission);
                ungrantedPermissions.remove(currentPermission);
                listAdapter.notifyDataSetChanged();
            }
        } else {
            if (!ungrantedPermissions.contains(currentPermission)) {
                ungrantedPermissions.add(currentPermission);
                grantedPermissions.remove(currentPermission);
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 关闭确认对话框
     */
    private void dismissConfirmDialog() {
        if (confirmDialog != null) {
            // The cancel listener is detached first so this dialog can no longer refresh state or
            // clear currentPermission after it is replaced.
            confirmDialog.setOnCancelListener(null);
            if(confirmDialog.isShowing()) {
                confirmDialog.dismiss();
            }
            confirmDialog = null;
        }
    }

    private void dismissOppoDialog() {
        if (oppoDialog != null) {
            if (oppoDialog.isShowing()) {
                oppoDialog.dismiss();
            }
            oppoDialog = null;
        }
    }

    /**
     * 关闭锁屏设置对话框
     */
    private void dismissLockDialog() {
        if (lockDialog != null) {
            if (lockDialog.isShowing()) {
                lockDialog.dismiss();
            }
            lockDialog = null;
        }
    }

    /**
     * 尝试显示“锁屏设置”对话框
     */
    private void showLockDialogIfNeeded() {
        // Outside the in-process flow, the lock prompt appears only when the user exits through
        // handleExit.
        if(inProcess && ungrantedPermissions.isEmpty()) {
            showCloseLockDialog();
        }
    }

    /**
     * 取消权限修复，通知监听器(listener)，并且关闭页面
     */
    private void finishCancelled() {
        // The listener receives at most one result because it is cleared right after;
        // RESULT_CANCELED is set even when no listener is registered.
        if(permissionFixListener != null) {
            permissionFixListener.onPermissionFixResult(false);
            removePermissionFixListener();
        }
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * 把类型为100的权限移动到ungrantedPermissions的第一个
     */
    private void moveTopPriorityToFront() {
        // Only the first type-100 entry moves and the rest keep their order: [32, 100, 3] becomes
        // [100, 32, 3]; nothing changes when no entry has that type.
        PermissionBean targetPermission = null;
        for (PermissionBean permissionBean : ungrantedPermissions) {
            if (permissionBean.getType() == 100) {
                targetPermission = permissionBean;
                break;
            }
        }
        if (targetPermission != null) {
            // 向前移动
            ungrantedPermissions.remove(targetPermission);
            ungrantedPermissions.add(0, targetPermission);
        }
    }

    private boolean isSystemLockSecure() {
        return LockScreenHelper.isKeyguardSecure(this);
    }

    /**
     * 所有权限开启后, 提示关闭系统锁屏
     */
    private void showCloseLockDialog() {
        // Read fresh each time so a choice saved from an earlier dialog applies immediately.
        dontShowAgain = SPUtils.loadPrefBoolean(this, PREF_CLOSE_LOCK_DIALOG_TIP, false);
        // With no secure keyguard, or with the user opted out, there is nothing to suggest and the
        // flow ends as a success.
        if(!isSystemLockSecure() || dontShowAgain) {
            finishSuccess();
            return;
        }
        // Any earlier lock dialog is dismissed first so only the newest one stays open and
        // referenced.
        dismissLockDialog();
        StatisticsHelper.onEvent(BaseApplication.getContext(), EVENT_CLOSE_LOCK_DIALOG, "show");
        lockDialog = new DDAlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("建议关闭系统锁屏，防止多次解锁")
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setCheckBox("不再提示", dontShowAgain, new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        dontShowAgain = isChecked;
                    }
                })
                .setLeftButtonTextColor(ContextCompat.getColor(this, R.color.common_text_black_2_color))
                .setLeftButton("取消", new DDAlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DDAlertDialog dialog) {
                        // Declining still ends as a success, since both callers reach this dialog
                        // only when no permission is left ungranted.
                        StatisticsHelper.onEvent(BaseApplication.getContext(), EVENT_CLOSE_LOCK_DIALOG, "cancel");
                        dialog.dismiss();
                        if(dontShowAgain) {
                            SPUtils.savePrefBoolean(LockPermissionFixActivity.this, PREF_CLOSE_LOCK_DIALOG_TIP, true);
                        }
                        finishSuccess();
                    }
                })
                .setRightButtonTextColor(ContextCompat.getColor(this, R.color.common_theme_color))
                .setRightButton("去关闭", new DDAlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DDAlertDialog dialog) {
                        // This button leaves the dialog open and the activity running; on return
                        // onResume drops lockDialog and calls showLockDialogIfNeeded, which in the
                        // in-process flow shows the prompt again or finishes with success once the
                        // lock is no longer secure or the opt-out was saved.
                        StatisticsHelper.onEvent(BaseApplication.getContext(), EVENT_CLOSE_LOCK_DIALOG, "close");
                        if(dontShowAgain) {
                            SPUtils.savePrefBoolean(LockPermissionFixActivity.this, PREF_CLOSE_LOCK_DIALOG_TIP, true);
                        }
                        PermissionSettingUtil.manageLockPass(LockPermissionFixActivity.this);
                    }
                })
                .show();
    }

    private void loadPermissions() {
        // Fresh lists on each call; a null list from LockScreenPermissionManager leaves both
        // empty, which sends handleExit straight to the lock prompt.
        grantedPermissions = new ArrayList<>();
        ungrantedPermissions = new ArrayList<>();

        List<PermissionBean> permissionBeans = new ArrayList<>();
        Context context = getApplicationContext();

        //管理锁屏相关权限
        List<PermissionBean> list = LockScreenPermissionManager.getInstance().getLockScreenPermissions();
        if (list != null) {
            permissionBeans.addAll(list);
        }

        for (PermissionBean permission : permissionBeans) {
            // Each permission is checked once here and placed by its result, keeping the manager's
            // order until the type-100 entry is moved to the front.
            int ret = PermissionCheckUtil.getInstance(context).checkPermission(context, permission.getType());
            if(ret == PackageManager.PERMISSION_GRANTED) {
                grantedPermissions.add(permission);
            } else {
                ungrantedPermissions.add(permission);
            }
        }
        moveTopPriorityToFront();
    }

    private void setupViews() {
        // The close button and the back key both go through handleExit, so the two exit paths
        // behave the same.
        findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleExit();
            }
        });
        RecyclerView recyclerView = findViewById(R.id.viewContain);
        recyclerView.setLayoutManager(new FixLinearLayoutManager(this));
        // The adapter keeps these list references, which is why the lists are later edited in
        // place instead of replaced.
        listAdapter = new PermissionFixAdapter(grantedPermissions, ungrantedPermissions, this);
        recyclerView.setAdapter(listAdapter);
    }

    public static void removePermissionFixListener() {
        permissionFixListener = null;
    }

    private void handleExit() {
        if(ungrantedPermissions.isEmpty()) { //所有权限已打开,需要弹出关闭锁屏
            showCloseLockDialog();
        } else {
            // With permissions left, only the in-process flow tries to keep the user with
            // DetainmentDialog showing the remaining count; leaving reports a cancellation and
            // staying just closes the dialog.
            if(inProcess) {
                // 挽留弹窗
                new DetainmentDialog(LockPermissionFixActivity.this, ungrantedPermissions.size(), new DetainmentDialog.OnLeaveButtonClickListener() {
                    @Override
                    public void onLeaveButtonClicked() {
                        finishCancelled();
                    }
                }).show();
            } else {
                finishCancelled();
            }
        }
    }

    public static void setPermissionFixListener(PermissionFixListener listener) {
        permissionFixListener = listener;
    }

    /**
     * 权限修复成功，通知Listener, 关闭页面
     */
    private void finishSuccess() {
        if(permissionFixListener != null) {
            permissionFixListener.onPermissionFixResult(true);
            removePermissionFixListener();
        }
        // RESULT_FIRST_USER is the success code callers receive, distinct from the RESULT_CANCELED
        // set by finishCancelled.
        setResult(RESULT_FIRST_USER);
        finish();
    }

    /**
     * 显示权限指南浮窗
     * @param permission    需要显示的权限对象
     */
    private void showGuide(PermissionBean permission) {
        // Type 101 gets no floating guide; for other types any previous guide is released first so
        // only one is shown.
        if(permission.getType() != 101) {
            GuideUiConfig guideUiConfig = buildGuideConfig(permission);
            if (guideCompat != null) {
                guideCompat.release();
            }
            guideCompat = new PermissionGuideCompat();
            guideCompat.show(getApplicationContext(), guideUiConfig);
        }
    }

    /**
     * 打开系统设置, 引导用户开启指定权限
     * @param permission    权限对象
     */
    private void openSettingFor(PermissionBean permission) {
        if(permission == null) {
            return;
        }
        LockScreenPermissionManager.getInstance().startSettings(this, permission.getType());
        // Type 3 on EMUI replaces the floating guide with CommonGuideActivity, started 300 ms
        // after the settings screen is launched, on this thread's looper.
        if (permission.getType() == 3 && RomUtil.isEmui()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    CommonGuideActivity.show(LockPermissionFixActivity.this, 2);
                }
            }, 300);
        } else {
            showGuide(permission);
        }
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onBackPressed() {
        handleExit();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow(); // 状态栏颜色为白色
            window.setStatusBarColor(Color.parseColor("#FFFFFF"));
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // 状态栏字体深色
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
        setContentView(R.layout.permissioncompat_activity_permission_fix);
        Intent intent = getIntent();
        if(intent != null) {
            // Defaults to false when the intent or the extra is missing, so a plain launch
            // disables the detainment dialog and the automatic lock prompt.
            inProcess = intent.getBooleanExtra(EXTRA_IN_PROCESS, false);
        }
        // Order matters: setupViews hands the lists built here to the adapter.
        loadPermissions();
        setupViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dialogs and the guide overlay are closed here, and clearing the handler drops both
        // queued polling messages and any pending relaunch runnable, so no relaunch follows once
        // the activity is destroyed.
        dismissConfirmDialog();
        dismissLockDialog();
        dismissOppoDialog();
        if(guideCompat != null) {
            guideCompat.dismiss();
            guideCompat.release();
        }
        if (fixHandler != null) {
            fixHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Treats any new intent as proof that currentPermission was granted: polling for its type
        // stops and it moves to the granted list without a fresh check; with no tapped permission
        // the intent is ignored.
        if(currentPermission == null) {
            return;
        }
        if(fixHandler != null) {
            fixHandler.removeMessages(currentPermission.getType());
        }
        if(!grantedPermissions.contains(currentPermission)) {
            grantedPermissions.add(currentPermission);
            ungrantedPermissions.remove(currentPermission);
            listAdapter.notifyDataSetChanged();
        }
        showLockDialogIfNeeded();
    }

    @Override
    public void onPermissionItemClick(final PermissionBean permission) {
        // Confirm-type permissions skip both the early check and polling; they are judged in
        // onResume through PermissionConfirmDialog.
        if(!Permissions.isNeedConfirmType(permission.getType())) {
            int ret = PermissionCheckUtil.getInstance(getApplicationContext()).checkPermission(getApplicationContext(), permission.getType());
            // Already granted: the lists are corrected, a toast is shown and settings are not
            // opened; currentPermission keeps its previous value.
            if(ret == PackageManager.PERMISSION_GRANTED) {
                if (ungrantedPermissions != null && ungrantedPermissions.contains(permission)) {
                    if(grantedPermissions != null && listAdapter != null) {
                        grantedPermissions.add(permission);
                        ungrantedPermissions.remove(permission);
                        listAdapter.notifyDataSetChanged();
                    }
                }
                showToast(getString(R.string.permissioncompat_permission_already_opened_tip));
                return;
            }
            if(fixHandler == null) {
                fixHandler = new FixActivityHandler(this);
            }
            // Polling starts before settings are opened: the message code is the permission type
            // and the first check runs 500 ms later.
            fixHandler.sendEmptyMessageDelayed(permission.getType(), FixActivityHandler.RETRY_DELAY_MS);
        }
        currentPermission = permission;
        // Type 32 on OPPO with Android Q or later gets an explanatory dialog first; only its
        // confirm button opens settings, while cancel just closes it, leaving currentPermission
        // set.
        if(permission.getType() == 32 && RomUtil.isOppo() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            dismissOppoDialog();
            oppoDialog = new DDAlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("如未找到壁纸多多锁屏显示权限，选择已开启就好了")
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setLeftButtonTextColor(ContextCompat.getColor(this, R.color.common_text_black_2_color))
                    .setLeftButton("取消", new DDAlertDialog.OnClickListener() {
                        @Override
                        public void onClick(DDAlertDialog dialog) {
                            StatisticsHelper.onEvent(BaseApplication.getContext(), EVENT_OPPO_SHOW_WHEN_LOCK_DIALOG, "cancel");
                            dialog.dismiss();
                        }
                    })
                    .setRightButtonTextColor(ContextCompat.getColor(this, R.color.common_theme_color))
                    .setRightButton("去开启", new DDAlertDialog.OnClickListener() {
                        @Override
                        public void onClick(DDAlertDialog dialog) {
                            StatisticsHelper.onEvent(BaseApplication.getContext(), EVENT_OPPO_SHOW_WHEN_LOCK_DIALOG, "confirm");
                            openSettingFor(permission);
                            dialog.dismiss();
                        }
                    })
                    .show();
        } else {
            openSettingFor(permission);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A showing OPPO dialog means settings were not opened for the tapped permission, so
        // nothing is rechecked yet.
        if(oppoDialog != null && oppoDialog.isShowing()) {
            return;
        } else if(lockDialog != null) {
            if(lockDialog.isShowing()) {
                lockDialog.dismiss();
            }
            lockDialog = null;
            showLockDialogIfNeeded();
            return;
        } else if(currentPermission == null) {
            return;
        }
        // Back in the foreground, so polling for this type stops before the state is read here.
        if(fixHandler != null) {
            fixHandler.removeMessages(currentPermission.getType());
        }
        // Confirm types rely on the user's answer in PermissionConfirmDialog; its cancel refreshes
        // the state and clears currentPermission so later resumes do not ask again.
        if(Permissions.isNeedConfirmType(currentPermission.getType())) {
            dismissConfirmDialog();
            confirmDialog = new PermissionConfirmDialog(this, currentPermission.getType());
            confirmDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    refreshPermissionState();
                    currentPermission = null;
                }
            });
            confirmDialog.show();
        } else {
            refreshPermissionState();
            showLockDialogIfNeeded();
        }
    }

    /**
     * Static with a weak activity reference so queued messages do not keep a destroyed activity
     * reachable; it uses the looper of the thread that creates it, the main thread when built in
     * onPermissionItemClick.
     */
    private static class FixActivityHandler extends Handler {
        private static final int RETRY_DELAY_MS = 500;
        private WeakReference<LockPermissionFixActivity> activityRef;

        private FixActivityHandler(LockPermissionFixActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        /**
         * 打开一个新的LockPermissionFixActivity
         * @param activity  当前的LockPermissionFixActivity
         */
        private void relaunchActivity(Activity activity) {
            // The relaunch intent carries no extras, so it never sets EXTRA_IN_PROCESS.
            activity.startActivity(new Intent(activity, LockPermissionFixActivity.class));
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            LockPermissionFixActivity activity = activityRef.get();
            // Once the activity has been collected the message is dropped without a repost, which
            // ends polling.
            if(activity != null) {
                Context context = activity.getApplicationContext();
                int ret = PermissionCheckUtil.getInstance(context).checkPermission(context, msg.what);
                if(ret == PackageManager.PERMISSION_GRANTED) { // 已经开启
                    // Drops other queued checks for the same type so this grant triggers only the
                    // relaunches below.
                    removeMessages(msg.what);
                    // Type 100 gets a second relaunch 300 ms after the immediate one that follows.
                    if(msg.what == 100) {
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                relaunchActivity(activity);
                            }
                        }, 300);
                    }
                    relaunchActivity(activity);
                } else { // 未开启, 延时重试
                    // Reposts the same type every 500 ms until the check passes or onResume,
                    // onNewIntent or onDestroy removes the messages.
                    sendEmptyMessageDelayed(msg.what, RETRY_DELAY_MS);
                }
            }
        }
    }
}
