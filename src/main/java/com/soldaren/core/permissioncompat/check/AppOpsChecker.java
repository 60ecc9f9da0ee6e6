/*
 * Default permission checker that answers 0 when a permission is granted and -1 when it is not.
 * Auto-start and lock-screen display are answered by PermissionConfirmManager. Background start is
 * only checked on Xiaomi or qualifying Vivo devices. The floating-window status tries the standard
 * overlay check before an app-op lookup done through reflection. The op-name constants are shared
 * with subclasses that call checkAppOp themselves.
 */
package com.soldaren.core.permissioncompat.check;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Build;
import android.os.Process;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.soldaren.core.permissioncompat.confirm.PermissionConfirmManager;
import com.soldaren.core.permissioncompat.utils.MiuiUtil;
import com.soldaren.core.permissioncompat.utils.VivoUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

class AppOpsChecker extends BaseChecker {

    static final String SHOW_WHEN_LOCKED_OP = "OP_SHOW_WHEN_LOCKED";
    static final String BG_START_ACTIVITY_OP = "OP_BACKGROUND_START_ACTIVITY";
    static final String AUTO_START_OP = "OP_AUTO_START";
    protected static final String WRITE_SETTINGS_OP = "OP_WRITE_SETTINGS";

    private static final String ALERT_WINDOW_OP = "OP_SYSTEM_ALERT_WINDOW";

    AppOpsChecker(@NonNull Context context) {
        super(context);
    }

    @Override
    int autoStartStatus() {
        return PermissionConfirmManager.getInstance(context)
                                       .checkAutoStart() ? 0 : -1;
    }

    @Override
    int bgStartStatus() {
        // Any device that is neither Xiaomi nor a Vivo with the background-start permission is
        // reported as granted (0) without asking PermissionConfirmManager.
        return isMiuiOrVivo() ?

                       (PermissionConfirmManager.getInstance(context)
                                                .checkBgStartActivity() ? 0 : -1)

                       : 0;
    }

    @Override
    int lockedDisplayStatus() {
        return PermissionConfirmManager.getInstance(context)
                                       .checkLockedDisplay() ? 0 : -1;

    }

    @Override
    int floatWindowStatus() {
        // A granted overlay permission returns 0. Otherwise API 19 and later check the
        // OP_SYSTEM_ALERT_WINDOW app op, and older releases report 0.
        return canDrawOverlays() ? 0 : Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? checkAppOp(ALERT_WINDOW_OP)
                                                                : 0;
    }

    /**
    *
    * @param methodName AppOpsManager 字段, 如 {@code OP_SYSTEM_ALERT_WINDOW}
    * @return 已授权时返回 0, 反之返回 -1
    */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    protected int checkAppOp(@NonNull final String methodName) {
        try {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            // The checkOp(int, int, String) method and the op constant are both looked up by name.
            // If either is missing on a device, the code lands in the catch and returns -1.
            Method method = AppOpsManager.class.getMethod("checkOp",
                    int.class,
                    int.class,
                    String.class);
            Field field = AppOpsManager.class.getField(methodName);
            field.setAccessible(true);
            // The field is static, so the object passed to getInt is ignored. The op is checked
            // for this process's uid and package, and only MODE_ALLOWED counts as granted.
            int value = (int) method.invoke(manager,
                    field.getInt(AppOpsManager.class),
                    Process.myUid(),
                    context.getPackageName());

            return (value == AppOpsManager.MODE_ALLOWED) ? 0 : -1;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    private boolean isMiuiOrVivo() {
        return MiuiUtil.isXiaomiDevice() || (VivoUtil.isVivoDevice() && VivoUtil.hasBgStartActivityPermission(
                context));
    }
}
