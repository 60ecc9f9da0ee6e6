/*
 * Checks whether the logged-in user's phone number has the cailing and VIP services open with its
 * operator, and reports the outcome to an OnCheckUserStatusListener. updateUserStatus stores the
 * listener, picks the operator from the phone number, and starts one asynchronous check. Each
 * check shows a progress dialog, and its callbacks dismiss it, mostly record the result in
 * UserInfo through setVipState, and then call notifySuccess or notifyFailed. setVipState also
 * saves the UserInfo, logs a logged-out user in with an onLogin broadcast, and notifies VIP
 * observers. The listener field must be set before showProgress runs, because the dialog is only
 * shown when a listener exists.
 */
package com.soldaren.util.cailing;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;

import com.soldaren.base.bean.UserInfo;
import com.soldaren.common.log.DDLog;
import com.soldaren.core.messagemgr.MessageID;
import com.soldaren.core.messagemgr.MessageManager;
import com.soldaren.core.modulemgr.ModMgr;
import com.soldaren.core.observers.IUserCenterObserver;
import com.soldaren.core.observers.IVipObserver;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.CommonUtils.ServiceType;
import com.soldaren.util.StringUtil;
import com.soldaren.util.cmcc.ChinaMobileWebMgr;
import com.soldaren.util.ctcc.ChinaTelecomUtils;
import com.soldaren.util.cucc.ChinaUnicomUtils;

/**
 * 检测用户在三家运营商是否订购了彩铃业务，同时提供触发相应的处理流程。
 */
public class CheckCailingStatusHelper {
    private final static String TAG = "CheckCailingStatusHelper";
    /**
     * Used only to build the progress dialog, which requires it to be an Activity.
     */
    private Context context;
    /**
     * Non-null only while a dialog created by showProgress has not yet been dismissed through
     * dismissProgress.
     */
    private ProgressDialog progressDialog = null;
    private OnCheckUserStatusListener listener;

    public CheckCailingStatusHelper(Context context) {
        this.context = context;
    }

    /**
     * The two callbacks are not a plain open/closed answer. The ct check calls onFailed when only
     * one service is open, while the cm and cu checks call onSuccess for any well-formed result,
     * so callers should read the vip and cailing types from UserInfo.
     */
    public interface OnCheckUserStatusListener {
        void onSuccess();

        void onFailed();
    }

    /**
     * The listener is replaced on every call and read only when a result arrives, so a second call
     * before the first finishes sends both results to the newer listener.
     */
    public void updateUserStatus(OnCheckUserStatusListener listener) {
        this.listener = listener;

        String phoneNum = ModMgr.getUserInfoMgr().getUserInfo().getPhoneNum();

        // An empty phone number or a logged-out user fails at once, with no dialog or request.
        if(TextUtils.isEmpty(phoneNum) || !ModMgr.getUserInfoMgr().isLogin()){
            notifyFailed();
            return;
        }

        // Each operator branch is asynchronous and returns before the listener hears back; only
        // the failures in this method are reported synchronously.
        ServiceType service = CommonUtils.getOperatorType(phoneNum);
        switch (service) {
            case cm: {
                checkCmccStatus();
            }
                break;

            case cu: {
                checkCuccStatus(phoneNum);
            }
                break;

            case ct: {
                checkCtccStatus(phoneNum);
            }
                break;

            default: {
                notifyFailed();
            } break;
        }
    }

    /**
     * Null-checked because updateUserStatus stores whatever listener it is given, including null.
     */
    private void notifyFailed() {
        if (listener != null) {
            listener.onFailed();
        }
    }

    private void notifySuccess() {
        if (listener != null) {
            listener.onSuccess();
        }
    }

    /**
     * Both callbacks dismiss the dialog before notifying, so it stays up only for this one
     * request.
     */
    private void checkCtccStatus(final String phoneNum) {
        showProgress("请稍候...");
        ChinaTelecomUtils.getInstance().checkCailingAndVip(phoneNum, new RequestHandler() {
            @Override
            public void onFailure(RequstResult.BaseResult result) {
                super.onFailure(result);
                dismissProgress();
                notifyFailed();
            }

            @Override
            public void onSuccess(RequstResult.BaseResult result) {
                super.onSuccess(result);
                dismissProgress();
                if (result instanceof RequstResult.CtCheckCailingAndVipResult) {
                    RequstResult.CtCheckCailingAndVipResult subResult = (RequstResult.CtCheckCailingAndVipResult) result;

                    // These four branches cover every combination of cailing open and VIP-or-DIY
                    // open, with DIY counting the same as VIP. Example: cailing open with VIP
                    // closed and DIY open gives setVipState(true, true) and onSuccess, while
                    // cailing open with both closed gives setVipState(false, true) and onFailed.
                    if (subResult.isCailingOpen() && (subResult.isVipOpen()||subResult.isDiyOpen())) {
                        DDLog.d(TAG,"均开通，直接订购");
                        setVipState(true, true, ServiceType.ct);
                        notifySuccess();
                    } else if (subResult.isCailingOpen() && !subResult.isVipOpen() && !subResult.isDiyOpen()) {
                        setVipState(false, true, ServiceType.ct);
                        DDLog.d(TAG, "彩铃开，vip关，提示开通vip");
                        notifyFailed();
                    } else if (!subResult.isCailingOpen() && (subResult.isVipOpen() || subResult.isDiyOpen())) {
                        setVipState(true, false, ServiceType.ct);
                        DDLog.d(TAG, "彩铃关，vip开，提示开通彩铃");
                        notifyFailed();
                    } else if (!subResult.isCailingOpen() && !subResult.isVipOpen() && !subResult.isDiyOpen()) {
                        setVipState(false, false, ServiceType.ct);
                        notifyFailed();
                    }
                } else {
                    // A result of another type is treated as both services closed.
                    setVipState(false, false, ServiceType.ct);
                    notifyFailed();
                }
            }
        });
    }

    /**
     * 移动用户，自动根据保存的用户数据，获取彩铃信息并生成正确的用户登录信息
     * 如果已经登录，更新用户登录信息到彩铃开通、多多VIP开通状态。
     * 否则
     *      如果有手机号，则使用手机号生成用户登录信息，并触发 对应的 onLogin 回调。
     *      没有手机号，则使用 多多vip 生成用户登录信息，并触发 对应的 onLogin 回调。
     */
    private void checkCmccStatus() {
        showProgress("请稍候...");
        final UserInfo info = ModMgr.getUserInfoMgr().getUserInfo();
        // initWebSdk gets the stored phone number and true, and its result carries separate
        // cailing and VIP sub-results.
        ChinaMobileWebMgr.getInstance().initWebSdk(new RequestHandler() {
            @Override
            public void onFailure(RequstResult.BaseResult result) {
                dismissProgress();
                // A failed SDK start clears both flags for the cm type before reporting failure.
                setVipState(false, false,ServiceType.cm);

                notifyFailed();
            }

            @Override
            public void onSuccess(RequstResult.BaseResult result) {
                dismissProgress();
                if (result instanceof RequstResult.CmCheckCailingAndVipResult) {
                    RequstResult.CmCheckCailingAndVipResult subResult = (RequstResult.CmCheckCailingAndVipResult) result;
                    // Each service counts as open when its own sub-request succeeded.
                    boolean cailingOpen = subResult.cailingResult.isSucceed();
                    boolean vipOpen = subResult.vipResult.isSucceed();

                    // Both branches amount to setVipState(vipOpen, cailingOpen, cm).
                    if (vipOpen) {
                        setVipState(true, cailingOpen,ServiceType.cm);
                    } else {
                        setVipState(false, cailingOpen,ServiceType.cm);
                    }

                    // This runs after setVipState, which already sends onLogin when the user was
                    // not logged in, so on that path observers receive onLogin twice.
                    MessageManager.getInstance().syncNotify(MessageID.OBSERVER_USER_CENTER, new MessageManager.Caller<IUserCenterObserver>() {
                        @Override
                        public void call() {
                            ob.onLogin(1,true,"","");
                        }
                    });

                    // Success here means the check completed, whatever values the two flags have.
                    notifySuccess();
                }
                else {
                    notifyFailed();
                }
            }
        },info.getPhoneNum(),true);
    }

    private void checkCuccStatus(final String phone) {
        showProgress("请稍候...");
        // Stores the number in ChinaUnicomUtils before the location request, since
        // checkCuccCailingAndVip passes no phone of its own.
        ChinaUnicomUtils.getInstance().setPhone(phone);
        ChinaUnicomUtils.getInstance().qryUserLocation(phone, new RequestHandler() {
            @Override
            public void onFailure(RequstResult.BaseResult result) {
                super.onFailure(result);
                dismissProgress();
                notifyFailed();
            }

            @Override
            public void onSuccess(RequstResult.BaseResult result) {
                super.onSuccess(result);
                if (result instanceof RequstResult.UserLocationResult) {
                    RequstResult.UserLocationResult subResult = (RequstResult.UserLocationResult) result;
                    DDLog.d(TAG,"user location, provinceid:" + subResult.provinceId + ", province name:" + subResult.provinceName);
                    // Only a qualified province goes on to the second request; the dialog stays up
                    // meanwhile and is dismissed in checkCuccCailingAndVip.
                    if (ChinaUnicomUtils.getInstance().isInQualifiedArea(subResult.provinceId)) {
                        checkCuccCailingAndVip();
                    }
                    else {
                        // An unqualified province marks cu as unsupported and fails without
                        // changing the VIP state.
                        ChinaUnicomUtils.getInstance().setSupportCucc(false,"","");
                        dismissProgress();
                        notifyFailed();
                    }
                }
                else {
                    dismissProgress();

                    notifyFailed();
                }
            }
        });
    }

    private void checkCuccCailingAndVip() {
        ChinaUnicomUtils.getInstance().checkCailingAndVip(new RequestHandler() {
            @Override
            public void onFailure(RequstResult.BaseResult result) {
                super.onFailure(result);
                dismissProgress();

                notifyFailed();
            }

            @Override
            public void onSuccess(RequstResult.BaseResult result) {
                super.onSuccess(result);
                dismissProgress();
                if (result instanceof RequstResult.CuCheckCailingAndVipResult) {
                    RequstResult.CuCheckCailingAndVipResult subResult = (RequstResult.CuCheckCailingAndVipResult) result;

                    // An open VIP records cailing as open too, whatever isCailingOpen reports; a
                    // closed VIP records both as closed.
                    if (subResult.isVipOpen()) {
                        DDLog.d(TAG, "会员开通，直接订购, 未开通炫铃会订购时自动开通， 炫铃："+subResult.isCailingOpen());
                        setVipState(true, true, ServiceType.cu);
                    }
                    else {
                        setVipState(false, false, ServiceType.cu);
                        DDLog.d(TAG, "会员关闭，提示开通会员, 炫铃功能："+subResult.isCailingOpen());
                    }

                    // these result codes are checked but not acted upon
                    if(subResult.cailingResult.getResCode().equals("40307")) {

                    }
                    else if (subResult.cailingResult.getResCode().equals("40308")) {
                    }

                    // Reached for any CuCheckCailingAndVipResult, so the listener hears onSuccess
                    // even when VIP is closed.
                    notifySuccess();
                }
                else {
                    notifyFailed();

                }
            }
        });
    }


    /**
     * Maps the type to a code (1 for cm, 2 for ct, 3 for cu) and stores it as the vip or cailing
     * type, or 0 when that service is closed. Example: ct with isVip true and isCailingOpen false
     * stores vipType 2 and cailingType 0. Any other type stores 0 for both.
     */
    private void setVipState(boolean isVip, boolean isCailingOpen, ServiceType type) {
        DDLog.d(TAG,"setVipState, isVip:" + isVip + ", type:" + type.toString());
        UserInfo info = ModMgr.getUserInfoMgr().getUserInfo();

        int vipType = 0, cailingType = 0;
        if (type.equals(ServiceType.cm)) {
            vipType = 1;
            cailingType = 1;
        }
        else if (type.equals(ServiceType.ct)) {
            vipType = 2;
            cailingType = 2;
        }
        else if (type.equals(ServiceType.cu)) {
            vipType = 3;
            cailingType = 3;
        }

        info.setVipType(isVip?vipType:0);
        info.setCailingType(isCailingOpen? cailingType: 0);

        // A user who is not logged in is logged in here from the phone number, with login status
        // 1, a saved UserInfo and an onLogin broadcast; a logged-in user's info is only saved.
        if(!info.isLogin()){
            DDLog.d(TAG,"user is not login, phoneNum:" + info.getPhoneNum());
            // The cm type with no phone number gets a fixed user name instead; in both branches
            // the uid is built from the phone number.
            if (type == ServiceType.cm && StringUtil.isNullOrEmpty(info.getPhoneNum())) {
                info.setUserName("多多VIP");
                info.setUid("phone_" + info.getPhoneNum());
            }
            else {
                info.setUserName(info.getPhoneNum());
                info.setUid("phone_" + info.getPhoneNum());
            }
            info.setLoginStatus(1);
            ModMgr.getUserInfoMgr().updateUserInfo(info);

            MessageManager.getInstance().syncNotify(MessageID.OBSERVER_USER_CENTER, new MessageManager.Caller<IUserCenterObserver>() {
                @Override
                public void call() {
                    ob.onLogin(1,true,"","");
                }
            });
        }
        else {
            DDLog.d(TAG,"user is login, update userinfo");
            ModMgr.getUserInfoMgr().updateUserInfo(info);
        }
        // VIP observers are notified on every call, whether or not the user was logged in.
        MessageManager.getInstance().syncNotify(MessageID.OBSERVER_VIP, new MessageManager.Caller<IVipObserver>() {
            @Override
            public void call() {
                ob.onStateChange();
            }
        });
    }

    /**
     * Shows at most one dialog. Nothing happens when one is already open, no listener is set, or
     * the context is not an Activity, since a ProgressDialog needs an activity window.
     */
    private void showProgress(String msg) {
        if (progressDialog == null) {
            if (listener != null) {
                if (context instanceof Activity) {
                    progressDialog = new ProgressDialog(context);
                    progressDialog.setMessage(msg);
                    progressDialog.setIndeterminate(false);
                    // The back key can cancel the dialog but outside touches cannot; a cancelled
                    // dialog keeps the field set until dismissProgress runs.
                    progressDialog.setCancelable(true);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.show();
                }
            }
        }
    }

    /**
     * Clearing the field lets the next showProgress create a fresh dialog.
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
