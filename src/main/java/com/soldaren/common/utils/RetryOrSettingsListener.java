/*
 * Handles the right button of the denial dialog. DeniedPermissionAction decides openSettings and
 * passes itself in, so this class can reuse that object's activity, listener and permissions.
 */
package com.soldaren.common.utils;

import com.soldaren.common.ui.view.dialog.DDAlertDialog;
import com.yanzhenjie.permission.AndPermission;

class RetryOrSettingsListener implements DDAlertDialog.OnClickListener {
    final DeniedPermissionAction action;
    final boolean openSettings;

    RetryOrSettingsListener(DeniedPermissionAction action, boolean openSettings) {
        this.action = action;
        this.openSettings = openSettings;
    }

    @Override
    public void onClick(DDAlertDialog alertDialog) {
        // The retry passes false, so the reason dialog is not shown again; the settings page
        // carries SETTING_REQUEST_CODE back to the activity.
        if (openSettings)
            AndPermission.with(action.activity)
                    .runtime()
                    .setting()
                    .start(UserPermissionUtils.SETTING_REQUEST_CODE);
        else
            UserPermissionUtils.requestPermissions(action.activity, false, action.listener, action.permissions);

        alertDialog.cancel();
    }

}
