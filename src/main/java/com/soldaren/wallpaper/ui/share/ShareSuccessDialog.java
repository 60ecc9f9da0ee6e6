/*
 * Confirms a finished share with two buttons: one only dismisses, and the other reopens
 * ImShareDialog with the same content so it can be shared again. initView relabels the layout's
 * shared left and right buttons for this dialog. The content is kept only until onStop.
 */
package com.soldaren.wallpaper.ui.share;

import android.content.Context;
import android.os.Parcelable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.soldaren.common.ui.base.dialog.BaseDialog;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.kernel.UmengEvent;

/**
 * 分享成功提示弹窗
 */
public class ShareSuccessDialog extends BaseDialog {
    /**
     * Content of the finished share, reused by the continue button; it becomes null after onStop.
     */
    private Parcelable shareContent;

    private TextView knowButton;
    private TextView continueButton;

    public ShareSuccessDialog(Context context, Parcelable content) {
        super(context);
        shareContent = content;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wallpaperdd_dialog_share_success;
    }

    @Override
    protected void initListener() {
        knowButton.setOnClickListener(v -> onKnowClick(v));
        continueButton.setOnClickListener(v -> onContinueClick(v));
    }

    @Override
    protected void initView() {
        knowButton = findViewById(R.id.leftButton);
        knowButton.setTextColor(ContextCompat.getColor(getContext(), R.color.common_text_black_2_color));
        knowButton.setText("我知道了");

        continueButton = findViewById(R.id.rightButton);
        continueButton.setText("继续分享");

        UmengEvent.logImShareSuccessDialog("展示");
    }

    @Override
    protected void initWindow() {
        Window window = getWindow();
        WindowManager.LayoutParams windowAttrs = window.getAttributes();
        windowAttrs.width = (int) DensityUtils.dp2px(300);
        windowAttrs.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(windowAttrs);

        setCancelable(true);
        // The back key closes the dialog but an outside tap does not, matching the preview dialog.
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onStop() {
        super.onStop();
        shareContent = null;
    }

    private void onKnowClick(View view) {
        UmengEvent.logImShareSuccessDialog("我知道了");
        dismiss();
    }

    private void onContinueClick(View view) {
        UmengEvent.logImShareSuccessDialog("继续分享");
        if (shareContent != null) {
            // ImShareDialog is opened on mActivity before this dialog is dismissed. Once onStop
            // has cleared the content, the continue button only dismisses.
            ImShareDialog.show(mActivity, shareContent);
        }
        dismiss();
    }
}
