package com.soldaren.callshow;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.text.TextUtils;

/**
 * Notification listener the call-show answer path needs: while it is enabled the app may read
 * the active media sessions and press the phone app's headset hook.
 */
public class CallShowNotificationListenerService extends NotificationListenerService {

    /**
     * When the user has granted notification access but the listener is not bound (e.g. the
     * process was killed), asks the system to bind it again. Without access nothing can be done
     * here; the permission guide asks for it.
     */
    public static void openNotificationListenerServiceIfClose(Context context) {
        if (context == null || !isEnabled(context)) {
            return;
        }
        ComponentName component = new ComponentName(context, CallShowNotificationListenerService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            requestRebind(component);
        } else {
            PackageManager pm = context.getPackageManager();
            pm.setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            pm.setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        }
    }

    private static boolean isEnabled(Context context) {
        String flat = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        if (TextUtils.isEmpty(flat)) {
            return false;
        }
        String own = new ComponentName(context, CallShowNotificationListenerService.class).flattenToString();
        for (String name : flat.split(":")) {
            if (own.equals(name)) {
                return true;
            }
        }
        return false;
    }
}
