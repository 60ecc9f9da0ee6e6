/*
 * Shows a full-screen dialog that describes one VIP right: its title, detail text and icon, an
 * optional detail picture and an optional action button. initWindow sizes the window, initView
 * fills the views from rightData, and initListener wires the close icon and the root view to
 * dismiss. Tapping the action button logs the action title, passes the action code and content to
 * TaskHelper, then dismisses.
 */
package com.soldaren.wallpaper.view.dialog;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.ui.base.dialog.BaseDialog;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.commonres.utils.GlideRequestOptions;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.model.vip.VipRightData;
import com.soldaren.wallpaper.utils.TaskHelper;

public class VipRightDialog extends BaseDialog {
    /**
     * Set by the constructor and read by initView and onActionClick, so it must be non-null before
     * the views are filled.
     */
    private VipRightData rightData = null;

    public VipRightDialog(@NonNull Context context, VipRightData rightData) {
        super(context);
        this.rightData = rightData;
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    /**
     * Clicks that reach root_view close the dialog, just as the close icon does.
     */
    private void onRootClick(View view) {
        dismiss();
    }

    private void onActionClick(View view) {
        UmengEvent.logVipRightDialogActionClick(rightData.getAction_title());
        // The integer action code goes to TaskHelper as its decimal string, so action 3 becomes
        // "3", together with the action content.
        TaskHelper.handleTask(mActivity, String.valueOf(rightData.getAction()), rightData.getAction_content(), true);
        dismiss();
    }

    @Override
    protected void initListener() {
        findViewById(R.id.close_iv).setOnClickListener(this::onCloseClick);
        findViewById(R.id.root_view).setOnClickListener(this::onRootClick);
    }

    @Override
    protected void initView() {
        TextView nameTV = findViewById(R.id.right_name_tv);
        TextView descTV = findViewById(R.id.right_desc_tv);
        TextView actionBtn = findViewById(R.id.action_btn);
        ImageView rightIV = findViewById(R.id.right_iv);
        ImageView picIV = findViewById(R.id.pic_iv);

        nameTV.setText(rightData.getTitle());
        descTV.setText(rightData.getDetail_text());
        GlideImageLoader.bindImage(mActivity, rightData.getIcon(), rightIV);


        // The detail picture is optional. An empty detail_icon hides picIV with GONE so it takes
        // no layout space; otherwise the picture is loaded with the transparent request options.
        if (!StringUtils.isEmpty(rightData.getDetail_icon())) {
            picIV.setVisibility(View.VISIBLE);
            GlideImageLoader.bindImage(mActivity, rightData.getDetail_icon(), picIV, GlideRequestOptions.getTransparentOptions());
        } else {
            picIV.setVisibility(View.GONE);
        }

        // The button appears only when the action code is positive and the title is non-empty. For
        // example, action 0 or an empty title leaves it GONE, so onActionClick cannot be reached.
        if (rightData.getAction() > 0 && !StringUtils.isEmpty(rightData.getAction_title())) {
            actionBtn.setVisibility(View.VISIBLE);
            actionBtn.setText(rightData.getAction_title());
            actionBtn.setOnClickListener(this::onActionClick);
            dismiss();
        } else {
            actionBtn.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initWindow() {
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        // MATCH_PARENT on both sides makes the window fill its parent, and both back presses and
        // outside touches may cancel it.
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(attributes);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wallpaperdd_dialog_vip_right;
    }
}
