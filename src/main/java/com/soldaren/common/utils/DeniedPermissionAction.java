/*
 * Reacts when a runtime permission request comes back denied. If the listener gives no denied
 * text, it reports the denial at once. Otherwise it shows a dialog that cannot be dismissed
 * without a button: the left button reports the denial, and the right button hands off to
 * RetryOrSettingsListener. That listener reads this object's activity, listener and requested
 * permissions, then either asks again or opens the settings page.
 */
package com.soldaren.common.utils;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.soldaren.common.BaseApplication;
import com.soldaren.common.R;
import com.soldaren.common.ui.view.dialog.DDAlertDialog;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.util.List;

final class DeniedPermissionAction implements Action<List<String>> {
    /**
     * Time the request was started, in milliseconds; onAction measures how soon the denial
     * followed it.
     */
    final long startTime;
    /**
     * The full requested set, not the denied list that onAction receives; the always-denied check
     * and any retry use this set.
     */
    final String[] permissions;
    final UserPermissionUtils.PermissionListener listener;
    final Activity activity;

    DeniedPermissionAction(long startTime, String[] permissions, UserPermissionUtils.PermissionListener listener, Activity activity) {
        this.startTime = startTime;
        this.permissions = permissions;
        this.listener = listener;
        this.activity = activity;
    }

    /**
     * openSettings is true only when the denial came less than 500 ms after startTime and
     * AndPermission reports an always-denied permission in the requested set. For example, a
     * denial 300 ms in with a permanently refused permission sends the right button to settings,
     * while a denial 2 s in retries the request.
     */
    @Override
    public void onAction(@NonNull List<String> permissions) {
        // 拒绝权限的回调 + 是否拒绝了权限获取
        final boolean openSettings = System.currentTimeMillis() - startTime < 500
                && AndPermission.hasAlwaysDeniedPermission(BaseApplication.getContext(), this.permissions);
        final String deniedText = listener.getDeniedText();

        // An empty denied text skips the dialog entirely.
        if (StringUtils.isEmpty(deniedText)) {
            listener.onDenied(permissions);
            return;
        }

        new DDAlertDialog.Builder(activity)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setTitle("提示")
                .setMessage(deniedText)
                .setLeftButtonTextColor(ContextCompat.getColor(activity, R.color.common_text_black_2_color))
                .setLeftButton("取消", new DDAlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DDAlertDialog alertDialog) {
                        // Reports the denied list from the callback, not the full requested set.
                        listener.onDenied(permissions);
                        alertDialog.cancel();
                    }
                })
                .setRightButtonTextColor(ContextCompat.getColor(activity, R.color.common_theme_color))
                .setRightButton("开启", new RetryOrSettingsListener(this, openSettings))
                .show();
    }

}
