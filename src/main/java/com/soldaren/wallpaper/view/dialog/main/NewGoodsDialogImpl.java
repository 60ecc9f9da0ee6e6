/*
 * A queue entry that shows an interstitial goods dialog built from the "interstitial_msg" server
 * config. canShow parses that JSON into messageData and accepts it when its id differs from the
 * stored interstitial id and it has goods; show then builds the dialog from the cached data.
 * dismiss closes the dialog and clears the cache, so a later show without a new canShow reports
 * dismissal at once.
 */
package com.soldaren.wallpaper.view.dialog.main;

import android.app.Activity;
import android.content.DialogInterface;

import com.soldaren.common.utils.ActivityUtils;
import com.soldaren.common.utils.ListUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.wallpaper.data.parser.SystemMessageParse;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.kernel.ServerConfig;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.model.InterstitialDialogData;
import com.soldaren.wallpaper.model.UserSysMessageData;
import com.soldaren.wallpaper.view.dialog.NewGoodsDialog;

public class NewGoodsDialogImpl implements DialogQueueManage.IDialogListener {
    private UserSysMessageData messageData;
    private NewGoodsDialog goodsDialog;

    @Override
    public boolean canShow() {
        String jsonStr = ServerConfig.getString("interstitial_msg", "");
        if (StringUtils.isEmpty(jsonStr)) {
            return false;
        }

        // The config is parsed again on every call and the result is kept for show, so the dialog
        // uses the data from the most recent canShow.
        messageData = new SystemMessageParse().parse(jsonStr);
        long lastMsgId = AppDepend.Ins.provideDataManager().getLastInterstitialMsgId();
        // For example, a stored id of 12 rejects message 12, while message 13 with at least one
        // goods entry passes.
        return messageData != null && messageData.getId() != lastMsgId && !ListUtils.isEmpty(messageData.getGoodsDataList());
    }

    @Override
    public void dismiss() {
        if (goodsDialog != null && goodsDialog.isShowing()) {
            goodsDialog.dismiss();
        }
        messageData = null;
    }

    @Override
    public void show(Activity activity, DialogInterface.OnDismissListener dismissListener) {
        if (ActivityUtils.isDestroy(activity)) {
            return;
        }
        // With no cached message the listener is called with null in place of a dialog, so the
        // queue still moves on.
        if (messageData == null) {
            dismissListener.onDismiss(null);
            return;
        }

        InterstitialDialogData interstitialData = messageData.getInterstitialDialogData();
        goodsDialog = new NewGoodsDialog.Builder(activity)
                .setMessageData(messageData)
                .setShowScaleAnim(interstitialData != null && !StringUtils.isEmpty(interstitialData.getBannerUrl()))
                .create();

        // Attached before show so that a normal close advances the queue.
        goodsDialog.setOnDismissListener(dismissListener);
        try {
            goodsDialog.show();
            UmengEvent.logInterstitialGoodsDialogShow(String.valueOf(messageData.getId()));
        } catch (Exception ignored) {
        }
        // BaseDialog.show() swallows its own failures, so a dialog that did not show is found by
        // isShowing(), not by an exception.
        if (!goodsDialog.isShowing()) {
            dismissListener.onDismiss(null);
        }
    }
}
