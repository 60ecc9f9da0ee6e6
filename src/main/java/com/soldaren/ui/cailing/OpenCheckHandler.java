/*
 * First step of the gift chain started by submitCtOrder; it holds the activity and the three
 * values the user entered. If openCheck on the sender's number fails, progress is dismissed and a
 * dialog offers to open the service: its yes button is bound to RingToneBuyButtonListener with
 * this handler, and its no button only closes the dialog. On success it checks the recipient's
 * number and passes itself to SendCailingHandler, which reads these fields.
 */
package com.soldaren.ui.cailing;

import android.app.AlertDialog;

import com.soldaren.common.log.DDLog;
import com.soldaren.util.cailing.RequestHandler;
import com.soldaren.util.cailing.RequstResult;
import com.soldaren.util.ctcc.ChinaTelecomUtils;

class OpenCheckHandler extends RequestHandler {
    /**
     * Package-visible finals so that SendCailingHandler can read them directly.
     */
    final GiveCailingActivity activity;
    final String recipientPhone;
    final String myPhone;
    final String verifyCode;

    OpenCheckHandler(GiveCailingActivity activity, String recipientPhone,
                        String myPhone, String verifyCode) {
        this.activity = activity;
        this.recipientPhone = recipientPhone;
        this.myPhone = myPhone;
        this.verifyCode = verifyCode;
    }

    @Override
    public void onFailure(RequstResult.BaseResult result) {
        super.onFailure(result);
        activity.dismissProgress();
        DDLog.d(GiveCailingActivity.TAG, "本机号码没有开通彩铃功能");
        new AlertDialog.Builder(activity)
                    .setTitle("订购彩铃")
                    .setMessage("对不起，您还未开通彩铃功能，是否立即开通？")
                    .setPositiveButton("是", new RingToneBuyButtonListener(this))
                    .setNegativeButton("否", null)
                    .show();
    }

    @Override
    public void onSuccess(RequstResult.BaseResult result) {
        super.onSuccess(result);
        DDLog.d(GiveCailingActivity.TAG, "本机号码已开通彩铃功能");
        ChinaTelecomUtils.getInstance().openCheck(recipientPhone,
                new SendCailingHandler(this));
    }
}
