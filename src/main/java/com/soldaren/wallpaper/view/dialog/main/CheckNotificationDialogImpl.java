/*
 * A queue entry that reminds the user to enable notifications. It is offered only while push
 * notifications are off, the user has not opted out, and either the stored last-shown time is
 * negative or more than 48 hours have passed. show stores the current time. Every dismissal saves
 * the "don't remind again" opt-out if the box is ticked, then calls the queue's listener.
 */
package com.soldaren.wallpaper.view.dialog.main;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.CompoundButton;

import androidx.core.content.ContextCompat;

import com.soldaren.common.BaseApplication;
import com.soldaren.common.ui.view.dialog.DDAlertDialog;
import com.soldaren.common.utils.ActivityUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.utils.NotificationUtils;

public class CheckNotificationDialogImpl implements DialogQueueManage.IDialogListener {
    private DDAlertDialog alertDialog;
    /**
     * Kept on the instance, so a later show on the same object starts the checkbox in its last
     * state.
     */
    private boolean notRemindChecked = false;

    private void onCheckChanged(CompoundButton buttonView, boolean isChecked) {
        notRemindChecked = isChecked;
    }

    /**
     * Runs on every dismissal, whichever button or back press caused it, so the opt-out is saved
     * even when the user taps "later".
     */
    private void handleDismiss(DialogInterface.OnDismissListener dismissListener, DDAlertDialog dialog) {
        if (notRemindChecked) {
            // 不再提示
            AppDepend.Ins.provideDataManager().setPushNotificationCheckEnable(false);
        }

        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    @Override
    public boolean canShow() {
        boolean isEnable = NotificationUtils.checkPushEnable(BaseApplication.getContext());
        if (isEnable) {
            // 已经允许了，不再提示
            return false;
        }

        boolean enable = AppDepend.Ins.provideDataManager().getPushNotificationCheckEnable();
        if (!enable) {
            return false;
        }

        long lastCheckTime = AppDepend.Ins.provideDataManager().getLastCheckNotificationTime();
        // The window is 1000*60*60*48 = 172,800,000 ms, which fits in an int. For example, a
        // dialog last shown 50 hours ago passes and one shown 47 hours ago does not; a negative
        // stored time always passes.
        return lastCheckTime < 0 || System.currentTimeMillis() - lastCheckTime > 1000 * 60 * 60 * 48;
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

        alertDialog = new DDAlertDialog.Builder(activity)
                .setTitle("温馨提示")
                .setMessage("通知权限还未开启，将影响您接收消息")
                .setCancelable(true)
                .setCanceledOnTouchOutside(false)
                .setCheckBox("不再提示", notRemindChecked, this::onCheckChanged)
                .setLeftButton("以后再说", null)
                .setRightButtonTextColor(ContextCompat.getColor(activity, R.color.common_theme_color))
                .setRightButton("去开启", dialog -> {
                    // Dismissing after opening settings still runs handleDismiss, so the queue
                    // moves on while the user is in settings.
                    NotificationUtils.startNotificationSettings(activity);
                    dialog.dismiss();
                })
                .setOnDismissListener(dialog -> handleDismiss(dismissListener, dialog))
                .show();

        // Stored once show returns, so the 48-hour wait counts from this showing even if the user
        // just closes the dialog.
        AppDepend.Ins.provideDataManager().setLastCheckNotificationTime(System.currentTimeMillis());
    }
}
