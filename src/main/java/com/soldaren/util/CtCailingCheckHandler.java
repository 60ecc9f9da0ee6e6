/*
 * Handles the result of the ct check started by setCtccCailing, keeping the ring, source and phone
 * for follow-up dialogs and orders. A result counts as VIP when isVipOpen or isDiyOpen holds. The
 * four branches cover each cailing/VIP combination, and every path, including failure, dismisses
 * the owner's wait dialog. Only the first branch offers a free order, and its confirm button runs
 * CtVipOrderClickListener.
 */
package com.soldaren.util;

import com.soldaren.base.bean.RingData;
import com.soldaren.common.log.DDLog;
import com.soldaren.util.CommonUtils.ServiceType;
import com.soldaren.util.cailing.RequestHandler;
import com.soldaren.util.cailing.RequstResult.BaseResult;
import com.soldaren.util.cailing.RequstResult.CtCheckCailingAndVipResult;
import com.soldaren.util.ctcc.ChinaTelecomUtils;
import com.soldaren.util.widget.MelnodexAlertDialog;
import com.soldaren.util.widget.KwToast;

class CtCailingCheckHandler extends RequestHandler {
    /**
     * It shares the helper's tag, so logs from both read as one flow.
     */
    private static final String TAG = "CailingSetHelper";
    final CailingSetHelper owner;
    final RingData data;
    final String from;
    final String phone;

    CtCailingCheckHandler(CailingSetHelper owner, RingData data, String from, String phone) {
        this.owner = owner;
        this.data = data;
        this.from = from;
        this.phone = phone;
    }

    @Override
    public void onFailure(BaseResult result) {
        super.onFailure(result);
        owner.dismissWaitDialog();
        new MelnodexAlertDialog.Builder(owner.context)
                .setTitle("设置彩铃")
                .setMessage(result.getResMsg())
                .setPositiveButton("确定", null).create().show();
    }

    @Override
    public void onSuccess(BaseResult result) {
        super.onSuccess(result);
        if (result instanceof CtCheckCailingAndVipResult) {
            CtCheckCailingAndVipResult cailingAndVipResult = (CtCheckCailingAndVipResult)result;
            // VIP state is saved before the confirm dialog, whose ring summary omits the cost tip.
            if (cailingAndVipResult.isCailingOpen() && (cailingAndVipResult.isVipOpen() || cailingAndVipResult.isDiyOpen())) {
                // 彩铃开，VIP开
                owner.dismissWaitDialog();
                DDLog.d(TAG, "均开通，直接订购");
                owner.setVipState(true, ServiceType.ct);
                new MelnodexAlertDialog.Builder(owner.context)
                        .setTitle("设置彩铃(免费)")
                        .setContentView(owner.buildCailingInfoView(data, ServiceType.ct, false))
                        .setPositiveButton("确定", new CtVipOrderClickListener(this))
                        .setNegativeButton("取消", null).create().show();
            }
            else if (cailingAndVipResult.isCailingOpen() && !cailingAndVipResult.isVipOpen() && !cailingAndVipResult.isDiyOpen()) {
                // 彩铃开，VIP关
                DDLog.d(TAG, "彩铃开，vip关，提示开通vip");
                owner.dismissWaitDialog();
                // needVipTone is false here and true only in the all-off branch.
                owner.showVipDialog(data, from, phone, ServiceType.ct, false);
            }
            else if (!cailingAndVipResult.isCailingOpen() && (cailingAndVipResult.isVipOpen() || cailingAndVipResult.isDiyOpen())) {
                // 彩铃关，VIP开
                owner.setVipState(true, ServiceType.ct);
                DDLog.d(TAG, "彩铃关，vip开，提示开通彩铃");
                owner.dismissWaitDialog();
                // A wait_open cailing state gets only a toast. Otherwise the member-open dialog
                // runs with required true, so an open result prompts to set this ring.
                if (ChinaTelecomUtils.getInstance().getCailingState(phone).equals(ChinaTelecomUtils.cailing_state.wait_open)) {
                    KwToast.show("正在为您开通彩铃业务，请耐心等待一会儿...");
                } else {
                    owner.showMemberOpenDialog(data, from, ServiceType.ct, phone, true);
                }
            }
            else if (!cailingAndVipResult.isCailingOpen() && !cailingAndVipResult.isVipOpen() && !cailingAndVipResult.isDiyOpen()) {
                // 均关闭
                owner.dismissWaitDialog();
                if (ChinaTelecomUtils.getInstance().getCailingState(phone).equals(ChinaTelecomUtils.cailing_state.wait_open)) {
                    KwToast.show("正在为您开通彩铃业务，请耐心等待一会儿...");
                }
                else {
                    DDLog.d(TAG, "均关闭，调用一键开通");
                    owner.showVipDialog(data, from, phone, ServiceType.ct, true);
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
