/*
 * Handles what happens after an in-app payment: it polls the server for an order's result and
 * updates local user data and the UI once it is confirmed. checkRechargeResult waits briefly,
 * requests the result, and handlePayResult either finishes the order or calls checkRechargeResult
 * again with one fewer retry. Membership orders (type 1) go through handleVipResult, and coin
 * top-ups (type 2) update the coin balance and show a dialog that closes after a delay. Dialogs
 * fall back to toasts when the current activity is destroyed.
 */
package com.soldaren.wallpaper.utils;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;

import androidx.core.content.ContextCompat;

import com.soldaren.common.BaseApplication;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.HttpCallback;
import com.soldaren.common.ui.view.dialog.DDAlertDialog;
import com.soldaren.common.utils.ActivityUtils;
import com.soldaren.common.utils.GsonUtils;
import com.soldaren.common.utils.JsonUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.paysdk.PayMgr;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.manager.UserDataManager;
import com.soldaren.wallpaper.model.vip.VipGroupRight;
import com.soldaren.wallpaper.model.vip.VipInfoData;
import com.soldaren.wallpaper.model.vip.VipPayResult;
import com.soldaren.wallpaper.ui.vip.VipSuccessActivity;

import org.json.JSONObject;

/**
 * 支付后回调相关处理
 */
public class PayCallHelper {
    /**
     * 自定义信息提示框
     */
    private static void showMessageDialog(String msg) {
        Activity activity = BaseApplication.getCurrentActivity();
        // When there is no usable activity, a centred toast stands in for the dialog.
        if (ActivityUtils.isDestroy(activity)) {
            ToastUtils.showLongCenter(msg);
        } else {
            new DDAlertDialog.Builder(activity)
                    .setMessage(msg)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setLeftButtonTextColor(ContextCompat.getColor(BaseApplication.getContext(), R.color.common_theme_color))
                    .setLeftButton("确定", null)
                    .show();
        }
    }

    /**
     * 延迟 5 秒自动关闭该弹窗
     */
    private static void dismissDelayed(Dialog d) {
        if (d != null) {
            // A new main-looper handler per dialog, so the dismissal runs on the UI thread after
            // 5000 ms. A dialog the user has already closed is left alone.
            Handler handler = new Handler(Looper.getMainLooper(), msg -> {
                if (msg.what == 1) {
                    if (msg.obj instanceof Dialog) {
                        if (((Dialog) msg.obj).isShowing()) {
                            ((Dialog) msg.obj).dismiss();
                        }
                    }
                }
                return true;
            });

            Message message = Message.obtain();
            message.obj = d;
            message.what = 1;
            handler.sendMessageDelayed(message, 5000);
        }
    }

    /**
     * 检查是否支付成功、充值成功
     * type 为 1 表示会员订单，2 表示充值订单
     */
    public static void checkRechargeResult(int retry, int type, String orderId) {
        // retry counts the remaining requests: starting at 3 gives three checks (3, 2, 1), and the
        // call with 0 shows the contact-support message. Types other than 1 or 2 show nothing.
        if (retry <= 0) {
            PayCallHelper.payLog("检查支付失败");
            if (type == 1) {
                showMessageDialog("如果支付成功开通失败，请联系客服解决");
            } else if (type == 2) {
                showMessageDialog("如果支付成功充值失败，请联系客服解决");
            }
            return;
        }

        try {
            // Blocks the calling thread for 500 ms before each request, spacing the retries.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        AppDepend.Ins.provideDataManager()
                .checkPayResult(orderId, type == 1)
                .enqueue(new HttpCallback<String>() {
                    @Override
                    public void onFail(String msg, int errorCode) {
                        // A failed request only shows a toast and does not retry, so the chain
                        // stops here.
                        if (!StringUtils.isEmpty(msg)) {
                            ToastUtils.showLongCenter(msg);
                        } else {
                            ToastUtils.showLongCenter("请求失败");
                        }
                    }

                    @Override
                    public void onSuccess(ApiResponse<String> response) {
                        handlePayResult(retry, type, orderId, response.getData());
                    }
                });
    }

    /**
     * 处理是否支付成功的返回结果
     */
    private static void handlePayResult(int retry, int type, String orderId, String result) {
        // An empty body or one without "status" ends the chain silently: no retry and no message.
        if (StringUtils.isEmpty(result)) {
            return;
        }
        try {
            JSONObject obj = new JSONObject(result);
            if (obj.has("status")) {
                // A missing or non-integer status reads as -1, so only an explicit 0 counts as
                // paid; any other value triggers another check.
                if (JsonUtils.getInt(obj, "status", -1) == 0) {
                    payLog("检查支付成功");
                    if (type == 1) {
                        handleVipResult(obj);
                    } else if (type == 2) {
                        // The event is sent only when updateDDCoin returns false. The success
                        // dialog is shown either way.
                        if (!UserDataManager.updateDDCoin(JsonUtils.getString(obj, "ddcoin"))) {
                            EventManager.getInstance().sendEvent("event_user_coin_count_change");
                        }

                        showRechargeSuccess(JsonUtils.getString(obj, "inc_coin"));
                    }
                } else {
                    // Retries recursively; when the count reaches 0, the next call shows the
                    // failure message instead of requesting.
                    checkRechargeResult(--retry, type, orderId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 充值成功对话框
     */
    private static void showRechargeSuccess(String coin) {
        Activity activity = BaseApplication.getCurrentActivity();
        if (ActivityUtils.isDestroy(activity)) {
            ToastUtils.showLongCenter("支付成功");
        } else {
            String coinStr = coin + " 多多币";
            // Only the amount-and-unit part of the message is coloured with the coin price colour.
            Spannable span = SpannableUtils.getSpan("您已成功充值 " + coinStr, coinStr,
                    ContextCompat.getColor(activity.getApplicationContext(), R.color.wallpaperdd_coin_price_color), 0, false);
            Dialog dialog = new DDAlertDialog.Builder(activity)
                    .setTitle("充值成功")
                    .setMessage(span)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setLeftButtonTextColor(ContextCompat.getColor(BaseApplication.getContext(), R.color.common_theme_color))
                    .setLeftButton("确定", null)
                    .create();
            dialog.show();
            dismissDelayed(dialog);
        }
    }

    /**
     * 处理开通会员的返回结果
     */
    private static void handleVipResult(JSONObject obj) {
        // Read before updateVipInfo, so this tells whether the user was already a member before
        // this payment and picks the renewal or first-opening path.
        boolean isContinue = WallpaperLoginUtils.getInstance().isVip();
        String vip_info = JsonUtils.getString(obj, "vip_info");
        VipInfoData vipInfo = GsonUtils.jsonToBean(vip_info, VipInfoData.class);
        // The raw JSON and the parsed object are both stored; the parsed one is also passed to the
        // success screen.
        UserDataManager.updateVipInfo(vip_info, vipInfo);
        EventManager.getInstance().sendEvent("event_vip_open");

        // 统计
        if (isContinue) {
            ToastUtils.showLongCenter("续费成功");
            payLog("会员续费成功");
        } else {
            payLog("会员开通成功");
            // A first opening shows the success screen with the member info and rights list parsed
            // from the response; without a live activity it falls back to a toast.
            Activity activity = BaseApplication.getCurrentActivity();
            if (!ActivityUtils.isDestroy(activity)) {
                String vip_rights = JsonUtils.getString(obj, "vip_rights");
                VipPayResult result = new VipPayResult();
                result.setVipInfo(vipInfo);
                result.setVipRights(GsonUtils.jsonToList(vip_rights, VipGroupRight.class));
                VipSuccessActivity.start(activity, result);
            } else {
                ToastUtils.showLongCenter("会员开通成功，快去体验吧");
            }
        }
    }

    /**
     * 支付统计情况
     */
    public static void payLog(String content) {
        // Picks the log event from PayMgr.ORDER_TYPE, not from a type argument; values other than
        // 1 and 2 log nothing.
        int orderType = PayMgr.ORDER_TYPE;
        if (orderType == 1) {
            UmengEvent.logVipOpenPay(content);
        } else if (orderType == 2) {
            UmengEvent.logCoinRechargePay(content);
        }
    }
}
