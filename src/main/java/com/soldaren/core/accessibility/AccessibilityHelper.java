package com.soldaren.core.accessibility;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.soldaren.core.accessibility.modle.ActionBean;

import java.util.List;

public class AccessibilityHelper {
    private AccessibilityHelper() {
    }

    /**
     * 判断无障碍功能是否开启
     *
     * @param context 上下文
     * @return boolean 无障碍功能是否开启
     */
    public static boolean accessibilityEnable(Context context) {
        if (context == null) {
            return false;
        }

        // Stays 0 when the global flag can't be read, so a failed lookup counts as disabled.
        int accessibilityEnable = 0;
        try {
            accessibilityEnable = Settings.Secure.getInt(
                    context.getApplicationContext().getContentResolver(),
                    Settings.Secure.ACCESSIBILITY_ENABLED);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The entry to look for, "package/fully.qualified.ClassName", matching the format of
            // the enabled-services list.
            String serviceComponent = context.getPackageName() + "/" + AccessibilityServiceImpl.class.getName();
            // The per-service list is consulted only while the global switch reads exactly 1.
            if (accessibilityEnable == 1) {
                TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':');
                // The proxy passes this setting straight through; only ANDROID_ID is treated
                // specially.
                String settingValue = SettingsSecureProxy.getSecureString(
                        context.getApplicationContext().getContentResolver(),
                        Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES
                );
                if (settingValue != null) {
                    // The value is colon-separated, e.g. "p/a.B:q/c.D" yields "p/a.B" then
                    // "q/c.D"; each is compared ignoring case.
                    mStringColonSplitter.setString(settingValue);

                    while (mStringColonSplitter.hasNext()) {
                        String accessibilityService = mStringColonSplitter.next();
                        if (accessibilityService.equalsIgnoreCase(serviceComponent)) {
                            return true;
                        }
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 执行无障碍事件的处理流程
     *
     * @param context   上下文
     * @param listener  执行监听器
     * @param actionBeans 执行的操作列表
     * @return IAccessibilityEventHandler
     */
    public static IAccessibilityEventHandler startAccessibilityAction(@NonNull Context context,
                                                                      @NonNull AccessibilityEventHandleListener listener, @NonNull List<ActionBean> actionBeans) {
        // Each call builds a new handler for this list of actions.
        return new AccessibilityEventHandlerImpl(context, listener, actionBeans);
    }

    /**
     * 跳转到无障碍设置页面
     *
     * @param context 上下文
     * @return boolean 是否成功跳转
     */
    public static boolean toAccessibilitySettingPage(@NonNull Context context) {
        // False only when startActivity throws; any exception is swallowed.
        boolean start = false;
        try {
            context.startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
            start = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return start;
    }


}
