/*
 * Process-wide entry point for the permission-compat feature. init stores the application context
 * and initializes SpecialPermissionHelper, and the check, scan and open-page methods then use that
 * stored context. Status queries go to PermissionCheckUtil, and the special-permission list comes
 * from SpecialPermissionHelper. The open-page methods start the fix screens as new tasks.
 * startPermissionFixProcess starts AutoFixPermissionActivity and queues a listener, which
 * fireAutoFixResult later notifies once and then drops. Methods that go through
 * getApplicationContext throw IllegalStateException if init has not run; checkPermission passes
 * the raw field instead, which is null before init.
 */
package com.soldaren.core.permissioncompat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.service.notification.NotificationListenerService;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.soldaren.core.permissioncompat.auto.AutoFixPermissionActivity;
import com.soldaren.core.permissioncompat.auto.model.PermissionBean;
import com.soldaren.core.permissioncompat.check.PermissionCheckUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 权限兼容类
 */

public class PermissionCompat {
    public static final int FIX_RESULT_OK = 1;    // 一键修复返回成功
    public static final int FIX_RESULT_FAIL = 0;  // 一键修复返回失败

    /**
     * Kept by a static singleton for the whole process, so it should be the application context
     * that init's doc asks for.
     */
    private Context context;
    /**
     * Only stored and handed out here; null until registerNotificationListenerService is called.
     */
    private Class<? extends NotificationListenerService> notificationListenerClass;
    /**
     * Listeners waiting for a single auto-fix result; fireAutoFixResult empties the list as it
     * notifies them.
     */
    private ArrayList<AutoFixResultListener> autoFixResultListeners = new ArrayList<>();

    public interface AutoFixResultListener {
        /**
         * 结果回调
         *
         * @param success 是否修复成功
         */
        void onAutoFixResult(boolean success);
    }

    private static class InstanceHolder {
        /**
         * The singleton holds a Context in a static field, hence the lint suppression.
         */
        @SuppressLint("StaticFieldLeak")
        private static PermissionCompat INSTANCE = new PermissionCompat();
    }

    private PermissionCompat() {
    }

    /**
     * 添加修复结果监听器
     *
     * @param listener 监听器
     */
    private void addAutoFixResultListener(AutoFixResultListener listener) {
        // Null and already-queued listeners are ignored, so starting the process twice with the
        // same listener still notifies it only once per fire.
        if (listener == null || autoFixResultListeners.contains(listener)) {
            return;
        }

        this.autoFixResultListeners.add(listener);
    }

    public static boolean noShowHotSplashAd(Activity activity) {
        // True only when the activity is one of the two permission-fix screens.
        return activity instanceof AutoFixPermissionActivity || activity instanceof PermissionFixActivity;
    }

    public static PermissionCompat getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 检查权限
     *
     * @param permissionType 权限类型
     * @return 权限状态 0 = 授权
     */
    public int checkPermission(int permissionType) {
        // Uses -1 as the mode for the three-argument check, with the stored context rather than
        // getApplicationContext, so it does not throw before init.
        return PermissionCheckUtil.getInstance(context).checkPermission(context, permissionType, -1);
    }

    public int checkPermission(int permissionType, int mode) {
        return PermissionCheckUtil.getInstance(context).checkPermission(context, permissionType, mode);
    }

    /**
     * 清除修复结果监听器
     */
    public void clearAutoFixResultListeners() {
        autoFixResultListeners.clear();
    }

    /**
     * 触发修复结果回调方法
     */
    public void fireAutoFixResult(boolean success) {
        // Each listener is removed right after it is called, so a result is delivered once and the
        // list ends empty. A listener that throws stays in the list, and so do the ones after it.
        Iterator<AutoFixResultListener> iterator = autoFixResultListeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onAutoFixResult(success);
            iterator.remove();
        }
    }

    /**
     * 获取当前app的Context
     *
     * @return app context
     */
    @NonNull
    public Context getApplicationContext() {

        // Every method that goes through this fails fast if init was never called.
        if (context == null) {
            throw new IllegalStateException("Init method may not called in Application");
        }
        return context;
    }

    /**
     * 获取通知服务
     */
    @Nullable
    public Class<? extends NotificationListenerService> getNotificationListenerServiceClass() {
        return this.notificationListenerClass;
    }

    /**
     * 获取可能需要打开的特殊权限列表
     *
     * @return 权限列表
     */
    @Nullable
    public List<PermissionBean> getSpecialPermissionList(@NonNull Context context) {
        // May return null, which scanSpecialPermissions treats as not all granted.
        return SpecialPermissionHelper.getInstance().getSpecialPermissionList(context);
    }

    /**
     * 初始化操作
     *
     * @param context ApplicationContext
     */
    public void init(@NonNull Context context) {
        // The context is stored before SpecialPermissionHelper is initialized with it.
        this.context = context;
        SpecialPermissionHelper.getInstance().init(context);
    }

    /**
     * 打开锁屏时权限修复页面
     *
     * @param fixListener 权限修复结果监听器
     */
    public void openLockPermissionFixPage(LockPermissionFixActivity.PermissionFixListener fixListener) {
        Context context = getApplicationContext();
        Intent permissionFixIntent = new Intent(context, LockPermissionFixActivity.class);
        // NEW_TASK is required because the launch is made from the stored non-Activity context.
        permissionFixIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Uses the same "in_process" key that PermissionFixActivity reads as EXTRA_IN_PROCESS.
        permissionFixIntent.putExtra("in_process", true);
        context.startActivity(permissionFixIntent);
        LockPermissionFixActivity.setPermissionFixListener(fixListener);
    }

    /**
     * 打开权限修复页面
     */
    public void openPermissionFixPage() {
        Context context = getApplicationContext();
        Intent permissionFixIntent = new Intent(context, PermissionFixActivity.class);
        permissionFixIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(permissionFixIntent);
    }

    /**
     * 注册NotificationListenerService
     *
     * @param clazz NotificationListenerService类
     * @return PermissionCompat
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public PermissionCompat registerNotificationListenerService(@NonNull Class<? extends NotificationListenerService> clazz) {
        // Only the class is recorded; nothing is started or bound here. Returning this allows
        // chaining after getInstance.
        this.notificationListenerClass = clazz;
        return this;
    }

    /**
     * 检查所需要的特殊权限
     *
     * @return true 表示所有权限项已开启;false 表示有需要开启的项
     */
    public boolean scanSpecialPermissions() {
        Context context = getApplicationContext();
        List<PermissionBean> permissionList = getSpecialPermissionList(context);
        // A null list counts as "needs fixing", so the method returns false instead of true.
        if (permissionList == null) {
            return false;
        }

        for (PermissionBean item: permissionList) {
            // Example: with three types where the second returns a non-zero status, the loop
            // returns false without checking the third. An empty list returns true.
            if (PermissionCheckUtil.getInstance(context).checkPermission(context, item.getType()) != 0) {
                return false;
            }
        }

        return true;
    }

    public void startPermissionFixProcess(@NonNull Context context, AutoFixResultListener fixResultListener) {
        // Unlike the open-page methods, this adds no NEW_TASK flag, so the given context must be
        // able to start an activity without it, such as an Activity.
        Intent intent = new Intent(context, AutoFixPermissionActivity.class);
        context.startActivity(intent);
        // The listener is queued after the launch and is notified only when fireAutoFixResult is
        // called.
        addAutoFixResultListener(fixResultListener);
    }
}
