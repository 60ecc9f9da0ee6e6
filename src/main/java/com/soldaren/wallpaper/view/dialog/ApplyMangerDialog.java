/*
 * Shows a prompt for applying as a manager, with cancel and apply buttons. Apply opens a web form
 * in WebViewActivity for users at level 9 or above; otherwise it shows a toast and leaves the
 * dialog open.
 */
package com.soldaren.wallpaper.view.dialog;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.soldaren.common.ui.base.dialog.BaseDialog;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.ui.webview.WebViewActivity;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

/**
 * @Description : 申请成为专辑管理员的弹窗
 */
public class ApplyMangerDialog extends BaseDialog {
    public ApplyMangerDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wallpaperdd_dialog_apply_group_manager;
    }

    @Override
    protected void initListener() {
        findViewById(R.id.leftButton).setOnClickListener(this::onCancelClick);
        findViewById(R.id.rightButton).setOnClickListener(this::onApplyClick);
    }

    @Override
    protected void initView() {
        TextView tvApplyButton =  findViewById(R.id.rightButton);
        tvApplyButton.setText("立即申请");
    }

    @Override
    protected void initWindow() {
        Window window = getWindow();

        WindowManager.LayoutParams attributes = window.getAttributes();
        // The dialog is 300 dp wide with a height that wraps its content; a back press closes it,
        // but an outside touch does not.
        attributes.width = (int) DensityUtils.dp2px(300);
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);

        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    private void onCancelClick(View view) {
        dismiss();
    }

    private void onApplyClick(View view){
        // The level comes from the login singleton. At level 8 the toast shows and the dialog
        // stays open; at 9 or more the dialog is dismissed before the page opens.
        if (WallpaperLoginUtils.getInstance().getLevel() >= 9){
            dismiss();
            WebViewActivity.start(mActivity, "https://wj.qq.com/s2/10100338/3654/","管理员申请", false);
        } else {
            ToastUtils.showShort("您的账号等级不足9级，还不能申请哦~");
        }
    }
}
