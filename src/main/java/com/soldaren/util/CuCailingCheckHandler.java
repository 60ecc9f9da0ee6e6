/*
 * Handles the cu check result with the ring, source, phone and a province flag. Cailing codes
 * 40307 or 40308 send the user back to the phone dialog. Otherwise the VIP flag chooses between a
 * free-order confirmation and the VIP dialog. Every path dismisses the owner's wait dialog.
 */
package com.soldaren.util;

import com.soldaren.base.bean.RingData;
import com.soldaren.common.log.DDLog;
import com.soldaren.util.CommonUtils.ServiceType;
import com.soldaren.util.cailing.RequestHandler;
import com.soldaren.util.cailing.RequstResult.BaseResult;
import com.soldaren.util.cailing.RequstResult.CuCheckCailingAndVipResult;
import com.soldaren.util.widget.MelnodexAlertDialog;

class CuCailingCheckHandler extends RequestHandler {
    private static final String TAG = "CailingSetHelper";
    final CailingSetHelper owner;
    final RingData data;
    final String from;
    final String phone;
    final boolean inQualifiedArea;

    CuCailingCheckHandler(CailingSetHelper owner, RingData data, String from, String phone, boolean inQualifiedArea) {
        this.owner = owner;
        this.data = data;
        this.from = from;
        this.phone = phone;
        this.inQualifiedArea = inQualifiedArea;
    }

    @Override
    public void onFailure(BaseResult result) {
        super.onFailure(result);
        owner.dismissWaitDialog();
        new MelnodexAlertDialog.Builder(owner.context)
                .setTitle("设置彩铃")
                .setMessage("设置未成功, 原因:" + result.getResMsg())
                .setPositiveButton("确定", null).create().show();
    }

    @Override
    public void onSuccess(BaseResult result) {
        super.onSuccess(result);
        if (result instanceof CuCheckCailingAndVipResult) {
            CuCheckCailingAndVipResult cailingAndVipResult = (CuCheckCailingAndVipResult)result;
            // This runs before the VIP check, and the current phone is prefilled as the dialog's
            // default.
            if (cailingAndVipResult.cailingResult.getResCode().equals("40307") ||
                    cailingAndVipResult.cailingResult.getResCode().equals("40308")) {
                owner.dismissWaitDialog();
                owner.showPhoneNumDialog(data, from, phone);
                return;
            }
            // VIP alone allows the order. When cailing is off, the summary shows the cost tip.
            if (cailingAndVipResult.isVipOpen()) {
                owner.dismissWaitDialog();
                DDLog.d(TAG, "会员开通，直接订购, 未开通炫铃会订购时自动开通， 炫铃：" + cailingAndVipResult.isCailingOpen());
                owner.setVipState(true, ServiceType.cu);
                new MelnodexAlertDialog.Builder(owner.context)
                        .setTitle("设置彩铃(免费)")
                        .setContentView(owner.buildCailingInfoView(data, ServiceType.cu, !cailingAndVipResult.isCailingOpen()))
                        .setPositiveButton("确定", new CuVipOrderClickListener(this))
                        .setNegativeButton("取消", null).create().show();
            }
            else {
                DDLog.d(TAG, "会员关闭，提示开通会员, 炫铃功能：" + cailingAndVipResult.isCailingOpen());
                owner.dismissWaitDialog();
                // The ring is refused only when both the area and is4GAndSupportVip fail.
                // Otherwise the VIP dialog opens with needVipTone false.
                if (!inQualifiedArea && !cailingAndVipResult.is4GAndSupportVip()){
                    new MelnodexAlertDialog.Builder(owner.context)
                            .setTitle("设置彩铃")
                            .setMessage("抱歉，您所在的当前区域不支持铃声多多的彩铃功能！")
                            .setPositiveButton("确定", null).create().show();
                }
                else {
                    owner.showVipDialog(data, from, phone, ServiceType.cu, false);
                }
            }
        }
        else {
            owner.dismissWaitDialog();
            new MelnodexAlertDialog.Builder(owner.context)
                    .setTitle("设置彩铃")
                    .setMessage(result != null ? result.getResMsg() : "设置失败")
                    .setPositiveButton("确定", null).create().show();
            DDLog.e(TAG, "checkCailingAndVip failed");
        }
    }
}
