/*
 * Shows the first-launch privacy consent dialog as one entry of a dialog queue, whose manager
 * calls canShow, then show, and can later call dismiss. The message text has tappable spans that
 * open the privacy policy and user agreement pages. Only the confirm button records consent; the
 * close button leaves the dialog open. Dismissal is passed back to the queue's listener so it can
 * move on.
 */
package com.soldaren.wallpaper.view.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import androidx.core.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.View;

import com.soldaren.common.ui.view.AgreePrivacyDialog;
import com.soldaren.common.utils.SplashToastUtil;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.ui.MyWebViewActivity;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.view.ProtocolClickableSpan;

public class AgreePrivacyDialogImpl implements DialogQueueManage.IDialogListener {
    /**
     * Stays null until show builds a dialog, so dismiss has to check for null.
     */
    private AgreePrivacyDialog privacyDialog;

    /**
     * Only the first occurrence of each title becomes clickable, because indexOf returns the first
     * match, even though each title is passed twice.
     */
    private SpannableStringBuilder buildPrivacyMessage(Context context) {
        String wallpaperText = context.getString(R.string.wallpaperdd_splash_permission_message,
                CommonUtils.getAppName(),
                "《隐私政策》",
                "《用户协议》",
                "《隐私政策》",
                "《用户协议》");
        SpannableStringBuilder privacyBuilder = new SpannableStringBuilder(wallpaperText);
        privacyBuilder.setSpan(new ProtocolClickableSpan(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyWebViewActivity.startProtocolPrivacy(context);
            }
        }, false), wallpaperText.indexOf("《隐私政策》"),
                wallpaperText.indexOf("《隐私政策》") + 6,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        privacyBuilder.setSpan(new ProtocolClickableSpan(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyWebViewActivity.startProtocolUser(context);
            }
        }, false), wallpaperText.indexOf("《用户协议》"),
                wallpaperText.indexOf("《用户协议》") + 6,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return privacyBuilder;
    }

    @Override
    public boolean canShow() {
        // Shown only when consent has not been stored and the start count is 0.
        int startCount = AppDepend.Ins.provideDataManager().getAppStartCount();
        return !AppDepend.Ins.provideDataManager().isAgreeSplashPrivacy() && (startCount == 0);
    }

    @Override
    public void dismiss() {
        // This guard makes dismiss a no-op if show never ran, returned early, or the dialog is
        // already closed.
        if (privacyDialog != null && privacyDialog.isShowing()) {
            privacyDialog.dismiss();
        }
    }

    @Override
    public void show(Activity activity, DialogInterface.OnDismissListener dismissListener) {
        // Returning here shows nothing and never calls dismissListener.
        if (activity == null || activity.isDestroyed()) {
            return;
        }
        UmengEvent.logAgreePrivacy("dialog_show");
        privacyDialog = new AgreePrivacyDialog.Builder(activity)
                .setTitle(activity.getString(R.string.wallpaperdd_splash_permission_title))
                .setMessage(buildPrivacyMessage(activity))
                .setLineSpacingMultiplier(1.2f)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setCloseButtonClickListener(new AgreePrivacyDialog.OnClickListener() {
                    @Override
                    public void onClick(AgreePrivacyDialog dialog) {
                        UmengEvent.logAgreePrivacy("dialog_close");
                        // The dialog stays open; the toast tells the user that confirming is
                        // required to continue.
                        SplashToastUtil.showLong("需要点击确定后才可以继续使用" + CommonUtils.getAppName());
                    }
                })
                .setRightButtonTextColor(ContextCompat.getColor(activity, R.color.common_theme_color))
                .setRightButton("确定", new AgreePrivacyDialog.OnClickListener() {
                    @Override
                    public void onClick(AgreePrivacyDialog dialog) {
                        // Consent is saved only after dismiss, and the dismiss listener forwards
                        // the close to the queue.
                        dialog.dismiss();
                        UmengEvent.logAgreePrivacy("dialog_confirm");
                        AppDepend.Ins.provideDataManager().agreeSplashPrivacy();
                    }
                })
                .setOnDismissListener(new AgreePrivacyDialog.OnDismissListener() {
                    @Override
                    public void onDismiss(AgreePrivacyDialog dialog) {
                        if (dismissListener != null) {
                            dismissListener.onDismiss(dialog);
                        }
                    }
                }).show();
    }
}
