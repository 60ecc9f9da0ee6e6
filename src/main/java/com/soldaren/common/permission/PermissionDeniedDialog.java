/*
 * Builds a two-button alert telling the user a permission was denied and offering to open the
 * system settings where it can be granted. The caller picks a permission type on the builder,
 * which fills in a matching default message unless one is already set. create() then shows that
 * message as the title, colours both buttons and wires the right one to AndPermission's settings
 * screens. Write-settings goes to its own settings page, and every other type goes to the
 * runtime-permission page, started with REQUEST_CODE_SETTING.
 */
package com.soldaren.common.permission;

import android.content.Context;
import android.graphics.Color;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.soldaren.common.ui.view.dialog.DDAlertDialog;
import com.yanzhenjie.permission.AndPermission;

public class PermissionDeniedDialog extends com.soldaren.common.ui.view.dialog.DDAlertDialog {
    private static final String MESSAGE_NO_STORAGE = "当前状态无法存储，请在设置应用权限中允许使用存储权限";
    private static final String MESSAGE_NO_CAMERA = "当前状态无法打开相机，请在设置应用权限中允许使用相机权限";
    private static final String MESSAGE_NO_SYSTEM_SETTINGS = "当前状态无法修改系统设置，请在设置应用权限中允许使用系统设置权限";
    private static final String MESSAGE_NO_PHONE_STATE = "当前状态无法获取电话状态，请在设置应用权限中允许使用获取手机信息权限";
    private static final String MESSAGE_NO_RECORD_AUDIO = "当前状态无法录制音频，请在设置应用权限中允许使用录音权限";

    /**
     * Type codes accepted by Builder.permission; any other value is stored as the type but leaves
     * no default message.
     */
    public static final int PERMISSTION_STORAGE = 1;
    public static final int PERMISSTION_CAMERA = 2;
    public static final int PERMISSTION_WRITE_SETTINGS = 3;
    public static final int PERMISSTION_READ_PHONE_STATE = 4;
    public static final int PERMISSTION_RECORD_AUTDIO = 5;

    /**
     * Passed when opening the runtime-permission settings so the host can recognise the returned
     * result; write-settings navigation passes no request code.
     */
    public static final int REQUEST_CODE_SETTING = 1001;

    public static class Builder extends DDAlertDialog.Builder
    {
        /**
         * Kept in the subclass because both message lookup and settings navigation need the
         * context.
         */
        private Context context2;
        private CharSequence message2;
        private DDAlertDialog.OnClickListener cancelListener;
        private int permissionType;

        public Builder(@NonNull Context context) {
            super(context);
            context2 = context;
        }

        @Override
        public DDAlertDialog create() {
            // The message goes into the title slot rather than the body, so text from setMessage
            // or permission appears as the title.
            super.setTitle(message2);
            setRightButtonTextColor(Color.rgb(83, 158, 255));
            setLeftButtonTextColor(Color.rgb(112, 121, 127));
            setRightButton("设置权限", dialog -> openPermissionSettings(dialog));
            setLeftButton("取消", cancelListener);
            return super.create();
        }

        private void openPermissionSettings(DDAlertDialog dialog) {
            if (permissionType == PERMISSTION_WRITE_SETTINGS) {
                AndPermission.with(context2).setting().write().start();
            } else {
                AndPermission.with(context2).runtime().setting().start(REQUEST_CODE_SETTING);
            }
            // Dismissed after navigation starts, so the dialog is already closed when the user
            // comes back from settings.
            dialog.dismiss();
        }

        public Builder permission(@PermissionType int type) {
            permissionType = type;
            // The default is applied only while no message is set, so setMessage before permission
            // keeps the custom text, while setMessage after permission replaces the default.
            if (message2 == null) {
                switch (type) {
                    case PERMISSTION_CAMERA:
                        message2 = MESSAGE_NO_CAMERA;
                        break;
                    case PERMISSTION_STORAGE:
                        message2 = MESSAGE_NO_STORAGE;
                        break;
                    case PERMISSTION_WRITE_SETTINGS:
                        message2 = MESSAGE_NO_SYSTEM_SETTINGS;
                        break;
                    case PERMISSTION_READ_PHONE_STATE:
                        message2 = MESSAGE_NO_PHONE_STATE;
                        break;
                    case PERMISSTION_RECORD_AUTDIO:
                        message2 = MESSAGE_NO_RECORD_AUDIO;
                        break;
                }
            }

            return this;
        }

        public Builder setOnCancelClickListener(DDAlertDialog.OnClickListener listener) {
            cancelListener = listener;
            return this;
        }

        @Override
        public Builder setCancelable(boolean cancelable) {
            super.setCancelable(cancelable);
            // Outside-touch dismissal follows the same flag, so setCancelable(false) also ignores
            // taps outside the dialog.
            super.setCanceledOnTouchOutside(cancelable);
            return this;
        }

        @Override
        public Builder setMessage(int messageId) {
            message2 = context2.getText(messageId);
            return this;
        }

        @Override
        public Builder setMessage(@Nullable CharSequence message) {
            message2 = message;
            return this;
        }
    }

    @interface PermissionType {
    }

    protected PermissionDeniedDialog(Context context, int themeResId, Builder builder) {
        super(context, themeResId, builder);
    }
}
