package com.soldaren.ui.cailing;

import android.content.DialogInterface;

import com.soldaren.common.log.DDLog;
import com.soldaren.util.cailing.RequestHandler;
import com.soldaren.util.cailing.RequstResult;
import com.soldaren.util.ctcc.ChinaTelecomUtils;

/**
 * "Open ring-back tone now?" yes: opens China Telecom's 彩铃 for the sender's number with the SMS
 * code entered, then continues the gift with the recipient check.
 */
class RingToneBuyButtonListener implements DialogInterface.OnClickListener {
    final OpenCheckHandler openCheckHandler;

    RingToneBuyButtonListener(OpenCheckHandler openCheckHandler) {
        this.openCheckHandler = openCheckHandler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final GiveCailingActivity activity = openCheckHandler.activity;
        activity.showProgress("请稍候...");
        ChinaTelecomUtils.getInstance().openCailing(openCheckHandler.myPhone, openCheckHandler.verifyCode,
                new RequestHandler() {
                    @Override
                    public void onFailure(RequstResult.BaseResult result) {
                        super.onFailure(result);
                        activity.dismissProgress();
                        DDLog.d(GiveCailingActivity.TAG, "开通彩铃失败");
                        activity.showToast(result == null ? "开通彩铃失败，请稍后再试" : result.getResMsg());
                    }

                    @Override
                    public void onSuccess(RequstResult.BaseResult result) {
                        super.onSuccess(result);
                        DDLog.d(GiveCailingActivity.TAG, "本机号码开通彩铃成功");
                        ChinaTelecomUtils.getInstance().openCheck(openCheckHandler.recipientPhone,
                                new SendCailingHandler(openCheckHandler));
                    }
                });
    }
}
