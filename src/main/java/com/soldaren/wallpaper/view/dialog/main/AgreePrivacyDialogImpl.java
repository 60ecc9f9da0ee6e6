/*
 * Builds and shows the privacy-agreement dialog while the data manager holds no stored agreement.
 * The message comes from a string resource filled with the app name and the privacy-policy and
 * user-agreement titles. Each title becomes a clickable span that opens its policy page in the
 * system browser. show keeps the built dialog so dismiss can close it and drop the reference; the
 * agree or decline result goes to the caller's callback.
 */
package com.soldaren.wallpaper.view.dialog.main;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.View;

import com.soldaren.common.utils.ActivityUtils;
import com.soldaren.commonres.dialog.AgreePrivacyDialog;
import com.soldaren.commonres.ui.ProtocolClickableSpan;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.kernel.PolicyUrls;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.utils.CommonUtils;

public class AgreePrivacyDialogImpl {
    private AgreePrivacyDialog agreeDialog;

    private SpannableStringBuilder buildMessage(final Context context) {
        // The format takes five arguments: the app name, then the two bracketed titles twice, so
        // each title can appear twice in the text.
        String message = context.getString(R.string.wallpaperdd_splash_permission_message, CommonUtils.getAppName(),
                "《隐私政策》", "《用户协议》",
                "《隐私政策》", "《用户协议》");

        SpannableStringBuilder ssb = new SpannableStringBuilder(message);
        // Only the first occurrence of each title gets a span, because indexOf finds the first
        // one. The end index adds 6, the length of the title including both 《 》 marks.
        ssb.setSpan(new ProtocolClickableSpan(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CommonUtils.openWebFromSystem(context, PolicyUrls.getPrivacyPolicyUrl());
                        }
                    }, false), message.indexOf("《隐私政策》"),
                message.indexOf("《隐私政策》") + 6,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ssb.setSpan(new ProtocolClickableSpan(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CommonUtils.openWebFromSystem(context, PolicyUrls.getServicePolicyUrl());
                        }
                    }, false), message.indexOf("《用户协议》"),
                message.indexOf("《用户协议》") + 6,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return ssb;
    }

    /**
     * Static so callers can check it without an instance. It stays true until the agreement flag
     * is set.
     */
    public static boolean isShowDialog() {
        return !AppDepend.Ins.provideDataManager().isAgreeSplashPrivacy();
    }

    public boolean canShow() {
        return isShowDialog();
    }

    public void dismiss() {
        if (agreeDialog != null) {
            if (agreeDialog.isShowing()) {
                agreeDialog.dismiss();
            }
            // The reference is cleared even if the dialog was already hidden, so a second dismiss
            // does nothing until show builds a new one.
            agreeDialog = null;
        }
    }

    public void show(Activity activity, AgreePrivacyDialog.Callback agreedListener) {
        // Nothing is logged or built for a destroyed activity, and agreeDialog keeps its old
        // value.
        if (ActivityUtils.isDestroy(activity)) {
            return;
        }

        UmengEvent.logAgreePrivacy("dialog_show");

        // Back presses and outside touches cannot close it, so the user has to respond through the
        // dialog itself, and the result is reported to agreedListener.
        agreeDialog = new AgreePrivacyDialog.Builder(activity)
                .setTitle(activity.getString(R.string.wallpaperdd_splash_permission_title))
                .setMessage(buildMessage(activity))
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setCallBack(agreedListener)
                .show();
    }
}
