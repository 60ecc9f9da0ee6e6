/*
 * A queue entry that tells the user a promotion reward is waiting. It is offered when the cached
 * promotion data has a pending reward and its id is above the last id the user silenced. Either
 * button dismisses the dialog, saves the current promotion id if "don't remind again" is ticked,
 * and reports which button was tapped. "Go collect" then opens the promotions screen. The queue's
 * dismiss listener is attached before showing, so closing the dialog advances the queue.
 */
package com.soldaren.wallpaper.view.dialog.main;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.CompoundButton;

import androidx.core.content.ContextCompat;

import com.soldaren.common.BaseApplication;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.ui.view.dialog.DDAlertDialog;
import com.soldaren.common.utils.ActivityUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.model.promotions.PromotionsData;
import com.soldaren.wallpaper.ui.promotions.PromotionsActivity;
import com.soldaren.wallpaper.utils.PromotionsHelper;

public class GotPromotionsDialogImpl implements DialogQueueManage.IDialogListener {
    private DDAlertDialog alertDialog;
    /**
     * Set by the checkbox and read when a button closes the dialog.
     */
    private boolean noMorePrompt = false;

    private void saveLastPromotionsId() {
        if (noMorePrompt) {
            int id = PromotionsHelper.getPromotionsId();
            // Only a positive id is stored; zero or a negative id leaves the saved value
            // unchanged.
            if (id > 0) {
                AppDepend.Ins.provideDataManager().setLastPromotionsGetNotTipId(id);
            }
        }
    }

    private void onCancelClick(DDAlertDialog dialog) {
        dialog.dismiss();
        saveLastPromotionsId();
        reportEvent("取消");
    }

    private void onCheckChanged(CompoundButton buttonView, boolean isChecked) {
        noMorePrompt = isChecked;
    }

    private void onGetRewardClick(Activity activity, DDAlertDialog dialog) {
        dialog.dismiss();
        saveLastPromotionsId();
        reportEvent("去领取");
        PromotionsActivity.start(activity);
    }

    private void reportEvent(String action) {
        StatisticsHelper.onEvent(BaseApplication.getContext(), "EVENT_PROMOTIONS_GET_REWARD_TIP_DIALOG", action);
    }

    @Override
    public boolean canShow() {
        PromotionsData data = PromotionsHelper.sPromotionsData;
        if (data == null) {
            return false;
        }

        // For example, with stored id 4, promotion 5 with a pending reward shows and promotion 4
        // does not. After a silenced close the stored id rises, which hides that promotion.
        return data.isHasGetReward() && data.getId() > AppDepend.Ins.provideDataManager().getLastPromotionsGetNotTipId();
    }

    @Override
    public void dismiss() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    @Override
    public void show(Activity activity, DialogInterface.OnDismissListener dismissListener) {
        if (ActivityUtils.isDestroy(activity)) {
            return;
        }

        // Back presses and outside touches are disabled, so every close goes through a button and
        // therefore through saveLastPromotionsId and reportEvent.
        alertDialog = new DDAlertDialog.Builder(activity)
                .setTitle("温馨提示")
                .setMessage("您有新的活动奖励待领取，快去领取吧~")
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setLeftButtonTextColor(ContextCompat.getColor(BaseApplication.getContext(), R.color.common_text_black_2_color))
                .setLeftButton("取消", dialog -> onCancelClick(dialog))
                .setCheckBox("不再提示", false, this::onCheckChanged)
                .setRightButtonTextColor(ContextCompat.getColor(BaseApplication.getContext(), R.color.common_theme_color))
                .setRightButton("去领取", dialog -> onGetRewardClick(activity, dialog))
                .create();

        alertDialog.setOnDismissListener(dismissListener);
        // "展示" is reported only after a successful show. If the dialog fails to show, the dismiss
        // listener is called directly so the queue can move on.
        try {
            alertDialog.show();
            reportEvent("展示");
        } catch (Exception ignored) {
            // The listener is called here only if the dialog is not on screen, so it does not run
            // twice.
            if (dismissListener != null && !alertDialog.isShowing()) {
                dismissListener.onDismiss(alertDialog);
            }
        }
    }
}
