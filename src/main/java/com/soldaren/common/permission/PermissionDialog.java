/*
 * Shows a modal that lists which permissions the app is about to request and why. The builder
 * collects permission names, an optional reason text and a confirm callback. create() inflates a
 * fixed layout, hides every permission row, then reveals only the rows matching the requested
 * permissions. When a reason is given, that same text goes under every visible row. Back press and
 * outside touch are disabled, so the confirm button is the only way to close it; it runs the
 * callback and then dismisses. show() builds and shows in one step and returns null instead of
 * throwing.
 */
package com.soldaren.common.permission;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.soldaren.common.BaseApplication;
import com.soldaren.common.R;
import com.soldaren.common.utils.AppUtils;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.common.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PermissionDialog extends Dialog {
    public static String ACTION_MESSAGE_DOWN_MEDIA = "用于保存下载图片、视频";
    public static String ACTION_MESSAGE_SLIDE_VIDEO = "用于录制和保存视频";
    public static String ACTION_MESSAGE_TEMP_SAVE_VIDEO = "用于保存视频";
    public static String ACTION_MESSAGE_LIVE_WALLPAPER = "用于设置动态壁纸";
    public static String ACTION_MESSAGE_SETTING_RINGTORN = "用于设置铃声";
    public static String ACTION_MESSAGE_SAVE_TO_PHOTOS = "用于下载、设置图片和视频";
    public static String ACTION_MESSAGE_LOCAL_SCAN = "用于获取本地媒体资源文件";
    public static String ACTION_MESSAGE_TAKE_PHOTOS = "用于拍摄照片";
    public static String ACTION_MESSAGE_QQ_SHARE = "qq分享需要使用存储权限";
    public static String ACTION_MESSAGE_RECORD_AUDIO = "发送语音需要使用麦克风权限";

    public static String ACTION_MESSAGE_NEED_STORAGE = "开启存储权限才能正常使用该功能";
    public static String ACTION_MESSAGE_DENIED_NEED_STORAGE = "存储权限是必须权限，请您授予该权限";

    private PermissionDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        private Context context;
        private List<String> permissions;
        private String message;
        private OnConfirmListener confirmListener;

        public Builder(@NonNull Context context) {
            this.context = context;
        }

        private void setupContent(final PermissionDialog dialog) {
            View contentView = View.inflate(context, R.layout.common_dialog_boot_permission, null);
            // Width is 300dp converted to pixels and rounded, and height wraps the content.
            dialog.setContentView(contentView, new ViewGroup.LayoutParams(Math.round(DensityUtils.dp2px(300)), ViewGroup.LayoutParams.WRAP_CONTENT));

            TextView titleView = contentView.findViewById(R.id.title_tv);
            // The app name comes from the application context, not from the builder's context.
            titleView.setText(String.format("%s需要下列权限才能正常使用", AppUtils.getAppName(BaseApplication.getContext())));
            View phoneView = contentView.findViewById(R.id.phone_state_ll);
            View storageView = contentView.findViewById(R.id.storage_ll);
            View cameraView = contentView.findViewById(R.id.camera_ll);
            View audioView = contentView.findViewById(R.id.record_audio_ll);
            // Every row starts hidden so that only requested permissions appear; permissions
            // without a row here add nothing to the dialog.
            phoneView.setVisibility(View.GONE);
            storageView.setVisibility(View.GONE);
            cameraView.setVisibility(View.GONE);
            audioView.setVisibility(View.GONE);
            // Either storage permission reveals the one storage row, so requesting both still
            // shows it once.
            if (permissions.contains(Manifest.permission.READ_EXTERNAL_STORAGE) || permissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                storageView.setVisibility(View.VISIBLE);
                // A null or empty reason leaves the row with the text the layout already holds.
                if (!StringUtils.isEmpty(message)) {
                    TextView storageTv = contentView.findViewById(R.id.storage_tv);
                    storageTv.setText(message);
                }
            }
            if (permissions.contains(Manifest.permission.CAMERA)) {
                cameraView.setVisibility(View.VISIBLE);
                if (!StringUtils.isEmpty(message)) {
                    TextView cameraTv = contentView.findViewById(R.id.camera_tv);
                    cameraTv.setText(message);
                }
            }
            if (permissions.contains(Manifest.permission.READ_PHONE_STATE)) {
                phoneView.setVisibility(View.VISIBLE);
                if (!StringUtils.isEmpty(message)) {
                    TextView phoneTv = contentView.findViewById(R.id.phone_state_tv);
                    phoneTv.setText(message);
                }
            }
            if (permissions.contains(Manifest.permission.RECORD_AUDIO)) {
                audioView.setVisibility(View.VISIBLE);
                if (!StringUtils.isEmpty(message)) {
                    TextView audioTv = contentView.findViewById(R.id.audio_tv);
                    audioTv.setText(message);
                }
            }

            // The confirm button is the only close control wired here.
            contentView.findViewById(R.id.confirm_tv).setOnClickListener((v) -> onConfirmClicked(dialog, v));
        }


        private void onConfirmClicked(PermissionDialog dialog, View v) {
            // The callback runs before dismiss, so it receives the dialog while it is still
            // showing.
            if (confirmListener != null) {
                confirmListener.onConfirm(dialog);
            }
            dialog.dismiss();
        }

        public PermissionDialog create() {
            final PermissionDialog dialog = new PermissionDialog(context, R.style.Common_Dialog);
            setupContent(dialog);
            // Both are disabled, so confirm is the only way out.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        }

        public Builder permission(String... permissions) {
            // Each call replaces the list instead of adding to it, and it must come before create,
            // because setupContent reads the list.
            this.permissions = new ArrayList<>(permissions.length);
            Collections.addAll(this.permissions, permissions);
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setOnConfirmListener(OnConfirmListener listener) {
            confirmListener = listener;
            return this;
        }

        /**
         * Any exception from building or showing is printed and becomes a null return, so callers
         * must check the result before using it.
         */
        public PermissionDialog show() {
            PermissionDialog dlg = null;
            try {
                dlg = create();
                dlg.show();
            } catch (Exception exception) {
                exception.printStackTrace();
                dlg = null;
            }
            return dlg;
        }
    }

    public interface OnConfirmListener {
        void onConfirm(PermissionDialog dialog);
    }
}
