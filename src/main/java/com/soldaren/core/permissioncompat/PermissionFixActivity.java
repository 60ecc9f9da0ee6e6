/*
 * Screen that lists the special permissions from PermissionCompat, split into granted and
 * not-yet-granted lists, and guides the user through opening each missing one. Tapping an item
 * records it as currentPermission, launches its settings intent (falling back to the general
 * settings page) and shows a guide overlay. For types that need no confirmation, a FixHandler
 * polls the check every 500 ms and relaunches this screen once the permission turns on. On return,
 * onNewIntent or onResume moves the current item between the two lists; in in-process mode the
 * screen closes with success when nothing is left ungranted. Leaving reports the outcome through a
 * static PermissionFixListener, which is cleared after one use.
 */
package com.soldaren.core.permissioncompat;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.soldaren.common.ui.view.recycler.FixLinearLayoutManager;
import com.soldaren.core.permissioncompat.auto.model.IntentBean;
import com.soldaren.core.permissioncompat.auto.model.PermissionBean;
import com.soldaren.core.permissioncompat.check.PermissionCheckUtil;
import com.soldaren.core.permissioncompat.confirm.PermissionConfirmDialog;
import com.soldaren.core.permissioncompat.guide.GuideUiConfig;
import com.soldaren.core.permissioncompat.guide.PermissionGuideCompat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 权限修复页面的Activity
 */

public class PermissionFixActivity extends AppCompatActivity implements PermissionItemClickListener {
    /**
     * Read in onCreate. When true: the default-dialer item is left out, the screen closes itself
     * once all items are granted, and leaving with items open first shows a DetainmentDialog.
     */
    public static final String EXTRA_IN_PROCESS = "in_process";

    /**
     * Polls the permission whose type code is the message's what value. It holds the activity only
     * weakly, so a pending message does not keep a destroyed screen reachable.
     */
    private static class FixHandler extends Handler {
        /**
         * Poll interval; the extra relaunch for type 100 uses DELAY_MS - 200, which is 300 ms.
         */
        private static final int DELAY_MS = 500;
        private WeakReference<PermissionFixActivity> activityRef;

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);

            // If the activity has been collected while the message waited, polling stops here.
            PermissionFixActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            Context context = activity.getApplicationContext();
            if (PermissionCheckUtil.getInstance(context).checkPermission(context, msg.what) == 0) {
                // Drops any other queued poll for this type before relaunching.
                removeMessages(msg.what);
                // Type 100, the type moveBackgroundStartToFront puts first, gets a second relaunch
                // 300 ms after the immediate one below.
                if (msg.what == 100) {
                    // 后台弹出界面权限开启后，延时再回到本页面一次
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startFixActivity(activity);
                        }
                    }, DELAY_MS - 200);
                }
                // Launches this screen again so the user is brought back from the settings page.
                startFixActivity(activity);
            } else {
                // 权限未开启，继续轮询检测
                sendEmptyMessageDelayed(msg.what, DELAY_MS);
            }
        }

        private FixHandler(PermissionFixActivity activity) {
            this.activityRef = new WeakReference<PermissionFixActivity>(activity);
        }

        /**
         * Uses the activity as the context, so no NEW_TASK flag is needed.
         */
        private void startFixActivity(Activity activity) {
            Intent intent = new Intent(activity, PermissionFixActivity.class);
            activity.startActivity(intent);
        }
    }

    public interface PermissionFixListener {
        /**
         * 权限设置结果回调
         *
         * @param gotoAutoFix 权限是否全部修复
         */
        void onPermissionFixResult(boolean gotoAutoFix);
    }

    /**
     * Static so it can be set before this screen exists, which also means it is shared by every
     * instance. Both finish paths clear it after calling it once.
     */
    private static PermissionFixListener fixListener;

    /**
     * This list and the next are rebuilt by loadPermissions and shared with the adapter, so every
     * edit to them is followed by notifyDataSetChanged.
     */
    private List<PermissionBean> grantedList;
    private List<PermissionBean> ungrantedList;
    private PermissionFixLegacyAdapter adapter;
    /**
     * The item whose settings page was last opened. Null when nothing is pending, and cleared by
     * onResume while a confirm dialog handles the item.
     */
    private PermissionBean currentPermission;
    private PermissionGuideCompat guideCompat;
    /**
     * Created on the first click that starts polling; null until then, which onNewIntent, onResume
     * and onDestroy all check for.
     */
    private FixHandler handler;
    private boolean inProcess;
    private PermissionConfirmDialog confirmDialog;

    /**
     * 允许集成方添加一个监听，在启动PermissionFixActivity之前
     * 用于处理PermissionFixActivity关闭后的事件。
     *
     * @param listener 事件监听器
     */
    public static void setPermissionFixListener(PermissionFixListener listener) {
        fixListener = listener;
    }

    public static void removePermissionFixListener() {
        fixListener = null;
    }

    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    private void addDialerPermissionIfNeeded(@NonNull List<PermissionBean> dataList) {
        int sdkVersion = Build.VERSION.SDK_INT;
        // The dialer item is added only on SDK 23 and up, matching the API level that
        // createDefaultDialerPermission requires.
        if (sdkVersion >= 23) {
            dataList.add(createDefaultDialerPermission());
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private PermissionBean createDefaultDialerPermission() {
        IntentBean intent = new IntentBean();
        intent.setAction("android.telecom.action.CHANGE_DEFAULT_DIALER");
        // The extra is given as one key=value string that carries this app's package name.
        intent.setExtra("android.telecom.extra.CHANGE_DEFAULT_DIALER_PACKAGE_NAME=" + getPackageName());

        PermissionBean bean = new PermissionBean();
        // showGuide skips type 101, so this item opens without a guide overlay.
        bean.setType(101);
        bean.setIntent(intent);
        return bean;
    }

    private void dismissConfirmDialog() {
        if (confirmDialog != null) {
            confirmDialog.setOnCancelListener(null);
            if (confirmDialog.isShowing()) {
                confirmDialog.dismiss();
            }
            // Nulled so the next confirmation in onResume always builds a new dialog.
            confirmDialog = null;
        }
    }

    private void finishIfAllFixed() {
        // Only in in-process mode does an empty ungranted list close the screen by itself;
        // otherwise the user must use close or back.
        if (inProcess && this.ungrantedList.isEmpty()) {
            finishWithSuccess();
        }
    }

    private void finishWithFailure() {
        // The static listener is notified at most once and then cleared, so it does not outlive
        // this screen.
        if (fixListener != null) {
            fixListener.onPermissionFixResult(false);
            removePermissionFixListener();
        }
        setResult(RESULT_CANCELED);
        finish();
    }

    private void finishWithSuccess() {
        if (fixListener != null) {
            fixListener.onPermissionFixResult(true);
            removePermissionFixListener();
        }
        // Success uses result code 1, the same value as PermissionCompat.FIX_RESULT_OK; failure
        // uses RESULT_CANCELED, which is 0, like FIX_RESULT_FAIL.
        setResult(1);
        finish();
    }

    private void loadPermissions() {
        // New list objects are created on each call, so the adapter must be built afterwards, from
        // these instances.
        grantedList = new ArrayList<>();
        ungrantedList = new ArrayList<>();

        List<PermissionBean> dataList = new ArrayList<>();

        Context context = getApplicationContext();
        // A null special list just leaves the data list empty, apart from the dialer item.
        List<PermissionBean> permissionBeanList = PermissionCompat.getInstance().getSpecialPermissionList(context);
        if (permissionBeanList != null) {
            dataList.addAll(permissionBeanList);
        }

        if (!inProcess) {
            addDialerPermissionIfNeeded(dataList);
        }

        // A status of 0 goes to granted and any other value to ungranted; source order is kept
        // within each list.
        for (PermissionBean item: dataList) {
            if (PermissionCheckUtil.getInstance(context).checkPermission(context, item.getType()) == 0) {
                grantedList.add(item);
            } else {
                ungrantedList.add(item);
            }
        }

        // Example: ungranted [3, 32, 100] becomes [100, 3, 32], and the granted list is unchanged.
        moveBackgroundStartToFront();
    }

    private void initViews() {
        findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleExit();
            }
        });

        RecyclerView viewContain = (RecyclerView) findViewById(R.id.viewContain);
        viewContain.setLayoutManager(new FixLinearLayoutManager(this));
        // The adapter gets the same list objects, so later in-place edits appear after
        // notifyDataSetChanged.
        adapter = new PermissionFixLegacyAdapter(grantedList, ungrantedList, this);
        viewContain.setAdapter(adapter);
    }

    private void handleExit() {
        // An empty ungranted list counts as success, even outside in-process mode.
        if (ungrantedList.isEmpty()) {
            finishWithSuccess();
        } else if (inProcess) {
            int count = ungrantedList.size();
            // In in-process mode the user first sees how many items remain, and failure is
            // reported only if they choose to leave.
            new DetainmentDialog(this, count, new DetainmentDialog.OnLeaveButtonClickListener() {
                @Override
                public void onLeaveButtonClicked() {
                    finishWithFailure();
                }
            }).show();
        } else {
            finishWithFailure();
        }
    }

    private GuideUiConfig buildGuideConfig(PermissionBean bean) {
        String tipStr = getString(R.string.permissioncompat_guide_view_open_tip);
        String permissionStr = Permissions.getPermissionName(bean.getType());
        // The tip has a placeholder for the permission name, and the span marks that name in the
        // result. Example: "Please open %s" with "Autostart" gives "Please open Autostart", span
        // 12 to 21.
        tipStr = String.format(tipStr, permissionStr);
        int spanStart = tipStr.indexOf(permissionStr);
        int spanEnd = spanStart + permissionStr.length();

        GuideUiConfig guideUiConfig = new GuideUiConfig()
                .setType(bean.getType())
                .setTitle(tipStr)
                .setTitleSpanStart(spanStart)
                .setTitleSpanEnd(spanEnd);

        return guideUiConfig;
    }

    /**
     * Only the first type-100 item is moved; if there is none, the list stays as it is.
     */
    private void moveBackgroundStartToFront() {
        PermissionBean backgroundStartItem = null;
        for (PermissionBean bean: ungrantedList) {
            if (bean.getType() == 100) {
                backgroundStartItem = bean;
                break;
            }
        }

        if (backgroundStartItem != null) {
            ungrantedList.remove(backgroundStartItem);
            ungrantedList.add(0, backgroundStartItem);
        }
    }

    private void refreshCurrentPermissionState() {
        // 根据当前权限的检测结果更新已开启/未开启列表
        Context context = getApplicationContext();
        // The item is moved only if it is not already in the target list, which avoids duplicates
        // and needless adapter refreshes.
        if (PermissionCheckUtil.getInstance(context).checkPermission(context, currentPermission.getType()) == 0) {
            if (!grantedList.contains(currentPermission)) {
                grantedList.add(currentPermission);
                ungrantedList.remove(currentPermission);
                adapter.notifyDataSetChanged();
            }
        } else {
            if (!ungrantedList.contains(currentPermission)) {
                ungrantedList.add(currentPermission);
                grantedList.remove(currentPermission);
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void showGuide(PermissionBean bean) {
        // 默认拨号权限不显示引导
        if (bean.getType() == 101) {
            return;
        }

        GuideUiConfig config = buildGuideConfig(bean);
        if (guideCompat != null) {
            // Any previous guide is released before a new one replaces it.
            guideCompat.release();
        }

        guideCompat = new PermissionGuideCompat();
        guideCompat.show(getApplicationContext(), config);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 返回键与关闭按钮的处理一致
     */
    @Override
    public void onBackPressed() {
        handleExit();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // White status bar; on SDK 23 and up, dark status-bar icons are requested so they stay
        // visible on white.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.parseColor("#FFFFFF"));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }

        setContentView(R.layout.permissioncompat_activity_permission_fix);

        Intent intent = getIntent();
        if (intent != null) {
            // A missing intent or extra leaves inProcess false.
            inProcess = intent.getBooleanExtra(EXTRA_IN_PROCESS, false);
        }

        // The lists must exist before initViews hands them to the adapter.
        loadPermissions();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissConfirmDialog();

        if (guideCompat != null) {
            guideCompat.dismiss();
            guideCompat.release();
        }

        if (handler != null) {
            // Removing all pending messages and callbacks stops polls and delayed relaunches from
            // firing after this screen is gone.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // With no pending item there is nothing to update.
        if (currentPermission == null) {
            return;
        }

        if (handler != null) {
            // Stops polling for the item that is now being handled.
            handler.removeMessages(currentPermission.getType());
        }

        // Unlike onResume, this moves the item to granted without running the check again.
        if (!grantedList.contains(currentPermission)) {
            grantedList.add(currentPermission);
            ungrantedList.remove(currentPermission);
            adapter.notifyDataSetChanged();
        }
        finishIfAllFixed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Nothing has been opened since the last return, so there is nothing to re-check.
        if (currentPermission == null) {
            return;
        }

        if (handler != null) {
            handler.removeMessages(currentPermission.getType());
        }

        // For confirm types the dialog takes over the pending item. currentPermission is cleared
        // so the next onResume skips it, and the state is refreshed only if the dialog is
        // cancelled.
        if (Permissions.isNeedConfirmType(currentPermission.getType())) {
            final PermissionBean confirmPermission = currentPermission;
            currentPermission = null;
            dismissConfirmDialog();
            confirmDialog = new PermissionConfirmDialog(this, confirmPermission.getType());
            confirmDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Restores the item just long enough for refreshCurrentPermissionState to use
                    // it, then clears it again.
                    currentPermission = confirmPermission;
                    refreshCurrentPermissionState();
                    currentPermission = null;
                }
            });
            confirmDialog.show();
        } else {
            // Other types are re-checked now, and in in-process mode the screen may close.
            refreshCurrentPermissionState();
            finishIfAllFixed();
        }
    }

    @Override
    public void onPermissionItemClick(PermissionBean bean) {
        // Confirm types skip both the already-granted shortcut and polling, and always open their
        // settings page.
        if (!Permissions.isNeedConfirmType(bean.getType())) {
            Context context = getApplicationContext();
            if (PermissionCheckUtil.getInstance(context).checkPermission(context, bean.getType()) == 0) {
                // 权限已开启时，把该权限移到已开启列表
                if (ungrantedList != null && ungrantedList.contains(bean)
                        && grantedList != null && adapter != null) {
                    // The item is moved only while it is still listed as ungranted, so repeated
                    // taps do not add duplicates.
                    grantedList.add(bean);
                    ungrantedList.remove(bean);
                    adapter.notifyDataSetChanged();
                }
                showToast(getString(R.string.permissioncompat_permission_already_opened_tip));
                return;
            }

            if (handler == null) {
                handler = new PermissionFixActivity.FixHandler(this);
            }
            // Starts polling for this type; FixHandler re-posts every DELAY_MS until the check
            // returns 0 or the messages are removed.
            handler.sendEmptyMessageDelayed(bean.getType(), PermissionFixActivity.FixHandler.DELAY_MS);
        }

        // Set before the launch so onResume and onNewIntent know which item to update when the
        // user comes back.
        currentPermission = bean;
        IntentBean intentBean = bean.getIntent();
        try {
            // The type code is used as the request code; onActivityResult only calls super.
            startActivityForResult(intentBean.getIntent(), bean.getType());
            showGuide(bean);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                // If the item's own intent cannot be started, the general settings page opens
                // instead and the guide is still shown. If that also fails, the error is only
                // printed and currentPermission stays set.
                startActivity(new Intent(Settings.ACTION_SETTINGS));
                showGuide(bean);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
