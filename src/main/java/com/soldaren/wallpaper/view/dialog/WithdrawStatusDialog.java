/*
 * Shows the result of a withdrawal in a fixed-width modal dialog. On success it shows a message
 * with the expected arrival time; on failure it shows a message that includes the given reason.
 * The close icon dismisses the dialog and then notifies the optional CallBack.
 */
package com.soldaren.wallpaper.view.dialog;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.soldaren.common.ui.base.dialog.BaseDialog;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.wallpaper.R;

import java.util.Locale;

public class WithdrawStatusDialog extends BaseDialog {
    private String failReason = "";
    private boolean success = false;
    /**
     * May be null, so onCloseClick checks it before calling close.
     */
    private CallBack callBack = null;

    public WithdrawStatusDialog(Context context, boolean success, String failReason, CallBack callBack) {
        super(context);
        this.callBack = callBack;
        this.success = success;
        this.failReason = failReason;
    }

    private void onCloseClick(View view) {
        dismiss();
        if (callBack != null) {
            callBack.close();
        }
    }

    @Override
    protected void initListener() {
        findViewById(R.id.close_iv).setOnClickListener(this::onCloseClick);
    }

    @Override
    protected void initView() {
        TextView statusTV = findViewById(R.id.status_tv);
        TextView statusTipTV = findViewById(R.id.status_tip_tv);

        if (success) {
            statusTV.setText("提现成功");
            statusTipTV.setText("预计24小时内到账，请耐心等待");
        } else {
            statusTV.setText("提现失败");
            // failReason is inserted through %s, so a null reason shows as the text null. The tip
            // also points the user to customer support.
            statusTipTV.setText(String.format(Locale.getDefault(),"失败原因： %s\n请稍后再试或者联系客服QQ123456789", failReason));
        }
    }

    @Override
    protected void initWindow() {
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        // The width is 270 dp converted to pixels, for example 810 px at density 3. The height
        // wraps the content.
        attributes.width = (int) DensityUtils.dp2px(270);
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);
        // Back presses and outside touches are both disabled, so the close icon is the only way
        // out and CallBack.close fires only from there.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wallpaperdd_dialog_withdraw_status;
    }

    public interface CallBack {
        void close();
    }
}
