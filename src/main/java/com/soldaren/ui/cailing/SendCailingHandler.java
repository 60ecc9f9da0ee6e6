/*
 * Second step of the gift chain. It handles the result of openCheck on the recipient's number and
 * reaches the activity and the entered values through the OpenCheckHandler it wraps. Failure
 * dismisses progress and posts a toast; success passes the sender, recipient and code to
 * buildGiftParams.
 */
package com.soldaren.ui.cailing;

import com.soldaren.common.log.DDLog;
import com.soldaren.util.cailing.RequestHandler;
import com.soldaren.util.cailing.RequstResult;

class SendCailingHandler extends RequestHandler {
    final OpenCheckHandler openCheckHandler;

    SendCailingHandler(OpenCheckHandler openCheckHandler) {
        this.openCheckHandler = openCheckHandler;
    }

    @Override
    public void onFailure(RequstResult.BaseResult result) {
        super.onFailure(result);
        openCheckHandler.activity.dismissProgress();
        DDLog.d(GiveCailingActivity.TAG, "被赠送号码尚未开通彩铃功能，无法赠送！");
        openCheckHandler.activity.showToast("被赠送号码尚未开通彩铃功能，无法赠送！");
    }

    @Override
    public void onSuccess(RequstResult.BaseResult result) {
        super.onSuccess(result);
        openCheckHandler.activity.buildGiftParams(openCheckHandler.myPhone, openCheckHandler.recipientPhone, openCheckHandler.verifyCode);
    }
}
