/*
 * Shows a dialog that takes a phone number, plus an SMS code for ct, and opens a monthly
 * subscription through carrier-specific request utilities. onCreate lays out the views by
 * serviceType and, for ct with a prefilled number, asks for a code at once. An open click sends cu
 * through a fee prompt and a second-confirm web page. It sends ct to a VIP-only or
 * VIP-plus-cailing request, chosen by useCailingMode. Successful paths update the local user and
 * report to the server, then post MSG_OPEN_SUCCESS; failures post MSG_OPEN_FAILED. DialogHandler
 * turns these into the callback and a dismiss, and the progress dialog is also shown and hidden
 * through that handler.
 */
package com.soldaren.ui.cailing;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soldaren.App;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.common.log.DDLog;
import com.soldaren.core.messagemgr.MessageID;
import com.soldaren.core.messagemgr.MessageManager;
import com.soldaren.core.modulemgr.ModMgr;
import com.soldaren.core.observers.IUserCenterObserver;
import com.soldaren.core.observers.IVipObserver;
import com.soldaren.ringtone.R;
import com.soldaren.ringtone.activity.CommonWebActivity;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.DDThreadPool;
import com.soldaren.util.HttpRequest;
import com.soldaren.util.StringUtil;
import com.soldaren.util.cailing.RequestHandler;
import com.soldaren.util.cailing.RequstResult;
import com.soldaren.util.ctcc.ChinaTelecomUtils;
import com.soldaren.util.cucc.ChinaUnicomUtils;
import com.soldaren.util.widget.MelnodexAlertDialog;
import com.soldaren.util.widget.KwToast;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 开通多多vip的dialog
 * 包含接口调用，和号码注册的能力
 * 电信只需要短信验证码
 * 联通只需要电话号码注册
 * 移动暂时没开通
 */
public class MelnodexVipDialog extends Dialog implements View.OnClickListener {
    private final static String TAG = "MelnodexVipDialog";

    /**
     * Holds the constructor value; onCreate forces it to true for ct before setSmsSectionVisible
     * reads it at the end of onCreate.
     */
    private boolean showSmsSection; // 是否显示发送短信验证码的部分
    /**
     * Never null after construction because a null argument is replaced by an empty RingData, so
     * later reads of ctcid and rid need no null check.
     */
    private RingData ringData;
    private Context context;
    private TextView bottomTipsView;
    private String phoneNumber;
    private RelativeLayout phoneAuthLayout;
    private TextView costHintView;
    private EditText phoneInput;
    private EditText randomKeyInput;
    private Button smsButton;
    private String fromSource;
    /**
     * Only lets the get-code click tell a repeated request for the same number from a new one.
     */
    private String lastRequestPhone; // 上次请求验证码的电话号码
    /**
     * Built once in the constructor; RightsAdapter reads its entries by position.
     */
    private ArrayList<Map<String, Object>> rightsData;
    /**
     * May be null; DialogHandler checks it before reporting the open result.
     */
    private OpenVipCallback openVipCallback;
    /**
     * Created in the constructor without an explicit looper, so it runs on the looper of the
     * thread that builds the dialog; result messages and progress show/dismiss all execute there.
     */
    private DialogHandler handler;
    /**
     * Set by the free-trial listeners or restored from App parameter ctfree in onCreate. When
     * true, reportOpenVipResult adds &ctfree=1 for ct and retries a failed report once.
     */
    boolean ctFreeTrial;
    /**
     * The click listeners in this package dismiss it when it is not null.
     */
    MelnodexAlertDialog confirmDialog;

    /**
     * Package-visible so the free-trial listeners can append the (首月免费) marker to its text.
     */
    TextView openTipsView;

    private ListView vipRightsListView;
    /**
     * 60-second countdown ticking every second; it drives the get-code button's label and
     * clickability and is cancelled in the dismiss listener.
     */
    private SmsCountDownTimer smsTimer;
    /**
     * Picks openCailingAndVipByCt over openVipByCt and switches the tip texts in onCreate.
     */
    private boolean useCailingMode; // 是否同时开通彩铃
    /**
     * Starts as the caller's carrier. A valid get-code click replaces it with the carrier derived
     * from the typed number, and onCreate, onClick and the report helpers all branch on its
     * current value.
     */
    private CommonUtils.ServiceType serviceType;
    /**
     * Touched only inside runnables posted to handler, so creation and dismissal happen on one
     * thread in posting order.
     */
    private ProgressDialog progressDialog = null;

    // 开通结果的消息
    private static final int MSG_OPEN_SUCCESS = 10;
    private static final int MSG_OPEN_FAILED = 11;

    /**
     * Receives true after MSG_OPEN_SUCCESS and false after MSG_OPEN_FAILED, just before the dialog
     * dismisses itself.
     */
    public interface OpenVipCallback {
        void OnOpenVip(boolean isSuccess);
    }

    /**
     * Only stores state and builds helpers, because views do not exist until onCreate. serviceType
     * must be assigned before buildRightsData, since the first right's title depends on it.
     */
    public MelnodexVipDialog(Context context, CommonUtils.ServiceType type, RingData data, String fromSource,
                           boolean showSmsSection, boolean useCailing, OpenVipCallback callback) {
        super(context, R.style.melnodex_dialog_theme);
        this.context = context;
        this.fromSource = fromSource;
        this.ringData = data;
        if (this.ringData == null) {
            this.ringData = new RingData();
        }
        this.showSmsSection = showSmsSection;
        // 60000 ms in total with a tick every 1000 ms; the same timer instance is cancelled and
        // restarted for each code request.
        this.smsTimer = new SmsCountDownTimer(60000, 1000);
        this.useCailingMode = useCailing;
        this.serviceType = type;

        this.handler = new DialogHandler(this);

        rightsData = buildRightsData();

        openVipCallback = callback;
    }

    // 联通开通产品
    private void subscribeUnicomProduct() {
        String logParams = buildLogParams();
        ChinaUnicomUtils.getInstance().subProduct(logParams, new RequestHandler() {
            @Override
            public void onFailure(RequstResult.BaseResult result) {
                super.onFailure(result);
                dismissProgress();

                String resCode = result.getResCode();
                String alertMessage = "";
                if (resCode.equals("2100")) { // 2100 单独给出友好提示
                    alertMessage = "当前区域尚未开通包月业务，请耐心等待，本次开通不扣费.";
                } else {
                    alertMessage = "未成功开通多多彩铃包月. 原因:" + result.getResMsg();
                }
                MelnodexAlertDialog.Builder builder = new MelnodexAlertDialog.Builder(context);
                builder.setMessage(alertMessage).setTitle(R.string.hint).
                        setPositiveButton(R.string.ok, null).create().show();

                // 上报结果
                Message msg = handler.obtainMessage(MSG_OPEN_FAILED);
                handler.sendMessage(msg);
            }

            @Override
            public void onSuccess(RequstResult.BaseResult result) {
                super.onSuccess(result);
                updateLocalUserVip();
                reportOpenVipResult();
                dismissProgress();
                // 上报结果
                Message msg = handler.obtainMessage(MSG_OPEN_SUCCESS);
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Returns the action name for httpMelnodexLog and an empty string for any other service type.
     * serviceType can be reassigned by the "get code" click, so this follows the last entered
     * number.
     */
    private String getOperatorReportAction() {
        if (serviceType.equals(CommonUtils.ServiceType.ct)) {
            return useCailingMode ? "ct:ct_open_cailing_and_diy_sdk" : "ct:ct_open_diy_sdk";
        } else if (serviceType.equals(CommonUtils.ServiceType.cu)) {
            return "cu:cu_open_vip";
        } else if (serviceType.equals(CommonUtils.ServiceType.cm)) {
            return "cm:cm_open_vip";
        } else {
            return "";
        }
    }

    // 构造log使用的参数
    private String buildLogParams() {
        // Yields a query fragment beginning with &, in the form
        // &ctcid=…&rid=…&cucid=…&from=…&phone=…; a null field is appended as the text "null" by
        // StringBuilder.
        return new StringBuilder().append("&ctcid=").append(ringData.ctcid).append("&rid=").append(ringData.rid)
                .append("&cucid=").append(ringData.cucid)
                .append("&from=").append(fromSource).append("&phone=").append(phoneNumber).toString();
    }

    /**
     * Returns a single entry whose keys are icon (a drawable id), title and description, matching
     * the casts in RightsAdapter.getView; only the title changes when the carrier is cm.
     */
    private ArrayList<Map<String, Object>> buildRightsData() {
        ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

        Map<String, Object> item = new HashMap<String, Object>();
        item.put("icon", R.drawable.vip_free_s);
        item.put("title", serviceType == CommonUtils.ServiceType.cm ? "百万彩铃免费用" : "所有彩铃免费用");
        item.put("description", "换彩铃不用花钱啦");
        list.add(item);

        return list;
    }

    /**
     * Binds rightsData entries into listitem_vip_rights_small rows and reuses convertView when the
     * ListView supplies one.
     */
    private class RightsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return rightsData != null ? rightsData.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return rightsData != null ? rightsData.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates with attachToRoot false so the parent's layout params apply while the
            // ListView itself adds the row.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.listitem_vip_rights_small, parent, false);
            }

            Map<String, Object> item = rightsData.get(position);

            ImageView iconView = (ImageView) convertView.findViewById(R.id.icon);
            TextView titleView = (TextView) convertView.findViewById(R.id.title);
            TextView descriptionView = (TextView) convertView.findViewById(R.id.description);

            // These casts must match the value types put in buildRightsData: Integer for icon,
            // String for title and description.
            iconView.setImageResource((Integer) item.get("icon"));
            titleView.setText((String) item.get("title"));
            descriptionView.setText((String) item.get("description"));

            // Only the first row's title is set to the orange color.
            if (position == 0) {
                titleView.setTextColor(context.getResources().getColor(R.color.text_orange));
            }

            return convertView;
        }
    }

    // 免费开通相关点击的统计
    final void reportClickEvent(String type) {
        // Sends the ctfree_user_click analytics event with an act attribute, e.g. act=quit,
        // through MobclickAgent using the application context.
        HashMap<String, String> map = new HashMap<>();
        map.put("act", type);
        MobclickAgent.onEvent(App.getContext(), "ctfree_user_click", map);
    }

    /**
     * 直接调用bind接口，同时开通彩铃和多多VIP
     */
    private void openCailingAndVipByCt(String randomKey) {
        // Carries the same fields as buildLogParams except cucid.
        String params =
                new StringBuilder().append("&ctcid=").append(ringData.ctcid).append("&rid=").append(ringData.rid)
                        .append("&from=").append(fromSource).append("&phone=").append(phoneNumber).toString();

        // Besides onSuccess, several failure codes are also treated as pending or as success, so
        // the failure callback has three outcomes.
        ChinaTelecomUtils.getInstance().openCailingAndVip(phoneNumber, randomKey, params, new RequestHandler() {
            @Override
            public void onFailure(RequstResult.BaseResult result) {
                DDLog.d(TAG, "openVip onFailure:" + result.toString());
                dismissProgress();
                // Codes are compared case-insensitively: o0002, o9028, o0764 and o02000000 take
                // the pending branch, o0501 the success branch, and any other code the failure
                // branch.
                if (result.getResCode().equalsIgnoreCase("o0002") ||
                        result.getResCode().equalsIgnoreCase("o9028")
                        || result.getResCode().equalsIgnoreCase("o0764")
                        || result.getResCode().equalsIgnoreCase("o02000000")) {
                    // 这些返回码按正在开通处理，结果以短信通知
                    dismiss();
                    // The pending branch dismisses directly rather than posting a message, so
                    // DialogHandler does not run for it; local VIP state and the server report are
                    // still updated.
                    updateLocalUserVip();
                    reportOpenVipResult();
                    MelnodexAlertDialog.Builder builder = new MelnodexAlertDialog.Builder(context);
                    builder.setTitle("开通多都彩铃包月").setMessage("正在为您开通多多彩铃包月业务，稍候会短信通知结果").
                            setPositiveButton("确认", null).
                            create().show();
                } else if (result.getResCode().equalsIgnoreCase("o0501")) {
                    // 按开通成功处理
                    updateLocalUserVip();
                    // This branch shows no success alert; the posted MSG_OPEN_SUCCESS makes
                    // DialogHandler call back with true and dismiss.
                    reportOpenVipResult();
                    // 上报开通成功
                    Message msg = handler.obtainMessage(MSG_OPEN_SUCCESS);
                    handler.sendMessage(msg);
                } else {
                    String msg = "未成功开通多多彩铃包月. 原因:" + result.getResMsg();
                    // 上报开通失败
                    MelnodexAlertDialog.Builder builder = new MelnodexAlertDialog.Builder(context);
                    builder.setMessage(msg).setTitle(R.string.hint).
                            setPositiveButton(R.string.ok, null).create().show();
                    // 上报结果
                    Message msg1 = handler.obtainMessage(MSG_OPEN_FAILED);
                    handler.sendMessage(msg1);
                }
                // Here super.onFailure runs after the branch handling, while onSuccess calls its
                // super first.
                super.onFailure(result);
            }

            @Override
            public void onSuccess(RequstResult.BaseResult result) {
                super.onSuccess(result);
                if (TextUtils.isEmpty(ringData.rid)) {
                    // 没有铃声id时弹出开通成功提示
                    dismissProgress();
                    MelnodexAlertDialog.Builder builder = new MelnodexAlertDialog.Builder(context);
                    builder.setMessage(R.string.open_vip_success).setTitle(R.string.hint).
                            setPositiveButton(R.string.ok, null).create().show();
                }
                // Runs whether or not the alert was shown; a second dismissProgress post does
                // nothing because the first posted runnable nulls progressDialog.
                updateLocalUserVip();
                reportOpenVipResult();

                dismissProgress();

                // 上报开通成功
                Message msg = handler.obtainMessage(MSG_OPEN_SUCCESS);
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Starts CommonWebActivity with the confirm URL and order id from a cu second-confirm result,
     * plus log parameters and order_type 1. ring_id is added only when rid is non-empty.
     * MSG_OPEN_SUCCESS is posted right after the activity is started, so the callback gets true at
     * that point.
     */
    private void openSecondConfirmPage(RequstResult.SubProcuctResult subRes) {
        Intent intent = new Intent(context, CommonWebActivity.class);
        DDLog.d(TAG, "openSecondConfirmPage: " + subRes.confirmUrl);
        intent.putExtra("url", subRes.confirmUrl);
        intent.putExtra("order_id", subRes.orderId);
        if (ringData != null && !StringUtil.isNullOrEmpty(ringData.rid)) {
            intent.putExtra("ring_id", ringData.rid);
        }
        intent.putExtra("log_params", buildLogParams());
        intent.putExtra("order_type", 1);
        context.startActivity(intent);
        // 上报开通成功
        Message msg = handler.obtainMessage(MSG_OPEN_SUCCESS);
        handler.sendMessage(msg);
    }

    /**
     * 只开通多多VIP的包月业务
     */
    private void openVipByCt(String randomKey) {
        // Same query fields as the cailing-and-VIP request.
        String params = new StringBuilder().append("&ctcid=").append(ringData.ctcid).append("&rid=").
                append(ringData.rid).append("&from=").append(fromSource).append("&phone=").
                append(phoneNumber).toString();
        // Unlike openCailingAndVipByCt, every failure code takes the failure path: an alert and
        // then MSG_OPEN_FAILED.
        ChinaTelecomUtils.getInstance().openVip(phoneNumber, randomKey, params, new RequestHandler() {
            @Override
            public void onFailure(RequstResult.BaseResult result) {
                DDLog.d(TAG, "openVip onFailure:" + result.toString());
                dismissProgress();
                String msg = "未成功开通多多彩铃包月. 原因:" + result.getResMsg();
                MelnodexAlertDialog.Builder builder = new MelnodexAlertDialog.Builder(context);
                builder.setMessage(msg).setTitle(R.string.hint).
                        setPositiveButton(R.string.ok, null).create().show();

                // 上报开通失败
                Message msg1 = handler.obtainMessage(MSG_OPEN_FAILED);
                handler.sendMessage(msg1);
                super.onFailure(result);
            }

            @Override
            public void onSuccess(RequstResult.BaseResult result) {
                super.onSuccess(result);
                if (TextUtils.isEmpty(ringData.rid)) {
                    // 没有铃声id时弹出开通成功提示
                    dismissProgress();
                    MelnodexAlertDialog.Builder builder = new MelnodexAlertDialog.Builder(context);
                    builder.setMessage(R.string.open_vip_success).setTitle(R.string.hint).
                            setPositiveButton(R.string.ok, null).create().show();
                }
                updateLocalUserVip();
                reportOpenVipResult();

                dismissProgress();

                // 上报开通成功
                Message msg = handler.obtainMessage(MSG_OPEN_SUCCESS);
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * @Description: 上报开通包月的服务端成功状态
     */
    private void reportOpenVipResult() {
        // Builds the report query on the calling thread and sends it from DDThreadPool, so the
        // HTTP call stays off the caller's thread.
        UserInfo userInfo = ModMgr.getUserInfoMgr().getUserInfo();
        final String imsi = CommonUtils.getIMSI();
        // st comes from the device-wide CommonUtils.getServiceType(), while viptype below follows
        // this dialog's serviceType, so the two can differ after a get-code click.
        String st = CommonUtils.getServiceType().toString();

        // Maps the login type to a source label: 1 phone, 2 qq, 3 weibo, 5 weixin; any other
        // value, including 4, leaves it empty.
        int loginType = userInfo.getLoginType();
        String loginSource = "";
        switch (loginType) {
            case 1: {
                loginSource = "phone";
                break;
            }
            case 2: {
                loginSource = "qq";
                break;
            }
            case 3: {
                loginSource = "weibo";
                break;
            }
            case 5: {
                loginSource = "weixin";
                break;
            }
            default:
                break;
        }

        // Stays "unknown" for carrier values without a case; ct reports ct_open_diy_sdk in both
        // cailing and VIP-only mode.
        String viptype = "unknown";
        switch (serviceType)
        {
            case cu: {
                viptype = "cu_open_vip";
                break;
            }
            case ct: {
                viptype = "ct_open_diy_sdk";
                break;
            }
            case cm: {
                viptype = "cm_open_vip";
                break;
            }
        }

        StringBuilder builder = new StringBuilder();
        // Yields e.g.
        // &newimsi=<imsi>&phone=<number>&st=<st>&3rd=weixin&rid=<rid>&viptype=cu_open_vip for a cu
        // user logged in with login type 5.
        builder.append("&newimsi=").append(imsi).append("&phone=").append(phoneNumber).append("&st=").append(st)
                .append("&3rd=").append(loginSource).append("&rid=").append(ringData.rid).append("&viptype=")
                .append(viptype);
        // The free-trial marker is added only for ct with the flag set.
        if (serviceType == CommonUtils.ServiceType.ct && ctFreeTrial) {
            builder.append("&ctfree=1");
        }

        // Copies the builder to a final variable so the anonymous Runnable can capture it.
        final StringBuilder put = builder;
        DDThreadPool.runThread(new Runnable() {
            @Override
            public void run() {
                // Any reply other than "ok" ignoring case, null included, counts as a failure; the
                // retry happens at most once and only when ctFreeTrial is true.
                String res = HttpRequest.httpGet("&type=openvip", put.toString());
                if (!"ok".equalsIgnoreCase(res) && ctFreeTrial) {
                    // 免费开通时上报失败则重试一次
                    res = HttpRequest.httpGet("&type=openvip", put.toString());
                }
                DDLog.d(TAG, "open vip report res:" + res);
            }
        });
    }

    /**
     * Toggles the code input and the get-code button together; it must run after onCreate has
     * looked both up.
     */
    private void setSmsSectionVisible(boolean visible) {
        if (visible) {
            randomKeyInput.setVisibility(View.VISIBLE);
            smsButton.setVisibility(View.VISIBLE);
        } else {
            randomKeyInput.setVisibility(View.GONE);
            smsButton.setVisibility(View.GONE);
        }
    }

    /**
     * 更新本地用户vip信息
     */
    private void updateLocalUserVip() {
        UserInfo userInfo = ModMgr.getUserInfoMgr().getUserInfo();
        // Maps the carrier to a vip type: ct 2, cm 1, cu 3, anything else 0.
        int vipType = 0;

        switch (serviceType) {
            case ct:
                vipType = 2;
                break;
            case cm:
                vipType = 1;
                break;
            case cu:
                vipType = 3;
                break;
            default:
                vipType = 0;
                break;
        }
        userInfo.setVipType(vipType);
        userInfo.setPhoneNum(phoneNumber);

        if (!userInfo.isLogin()) {
            // 未登录时以手机号作为用户登录
            userInfo.setUserName(phoneNumber);
            // The uid is "phone_" followed by the number, and login status 1 marks the user as
            // logged in by phone.
            userInfo.setUid("phone_" + phoneNumber);
            userInfo.setLoginStatus(1);
            // Stores the user before notifying, so observers reading user info in onLogin see the
            // new login.
            ModMgr.getUserInfoMgr().updateUserInfo(userInfo);
            MessageManager.getInstance().syncNotify(MessageID.OBSERVER_USER_CENTER,
                    new MessageManager.Caller<IUserCenterObserver>() {
                        @Override
                        public void call() {
                            ob.onLogin(1, true, "", "");
                        }
                    });
        } else {
            ModMgr.getUserInfoMgr().updateUserInfo(userInfo);
        }

        // VIP observers are notified in both branches, after the user info has been stored.
        MessageManager.getInstance().syncNotify(MessageID.OBSERVER_VIP,
                new MessageManager.Caller<IVipObserver>() {
                    @Override
                    public void call() {
                        ob.onStateChange();
                    }
                });
    }

    /**
     * 请求电信下发短信验证码
     */
    private void requestSmsCode(String phoneNumber) {
        // On failure it stops the countdown and restores the button as 重新获取 for an immediate
        // retry. On success the timer, already started by the caller, keeps running. The parameter
        // shadows the phoneNumber field.
        ChinaTelecomUtils.getInstance().launchVip(phoneNumber, new RequestHandler() {
            @Override
            public void onFailure(RequstResult.BaseResult result) {
                super.onFailure(result);
                DDLog.d(TAG, "onfailure  " + result.toString());
                KwToast.show("发送验证码失败，" + result.getResMsg());
                smsTimer.cancel();
                smsButton.setClickable(true);
                smsButton.setText("重新获取");
            }

            @Override
            public void onSuccess(RequstResult.BaseResult result) {
                super.onSuccess(result);
                DDLog.d(TAG, "onSuccess   " + result.toString());
                KwToast.show("已成功发送验证码，请注意查收");
            }
        });
    }

    /**
     * Chooses the ct open request by useCailingMode; it is reached only from the ct branch of
     * onClick.
     */
    private void openVipByMode(String validCode) {
        if (useCailingMode) {
            openCailingAndVipByCt(validCode);
        } else {
            openVipByCt(validCode);
        }
    }

    /**
     * Holds the dialog weakly so queued result messages do not keep it reachable; handleMessage
     * drops a message when the dialog has already been collected.
     */
    private static class DialogHandler extends Handler {
        private final WeakReference<MelnodexVipDialog> dialogRef;

        public DialogHandler(MelnodexVipDialog dialog) {
            dialogRef = new WeakReference<MelnodexVipDialog>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            MelnodexVipDialog dialog = dialogRef.get();
            if (dialog != null) {
                // Both outcomes call the callback first and dismiss afterwards, so the callback
                // runs while the dialog is still showing.
                switch (msg.what) {
                    case MSG_OPEN_SUCCESS:
                        if (dialog.openVipCallback != null) {
                            dialog.openVipCallback.OnOpenVip(true);
                        }
                        dialog.dismiss();
                        break;
                    case MSG_OPEN_FAILED:
                        if (dialog.openVipCallback != null) {
                            dialog.openVipCallback.OnOpenVip(false);
                        }
                        dialog.dismiss();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Entry point for the cu open after the user accepts the fee prompt; it hands off to the
     * second-confirm request.
     */
    private void subscribeUnicomWithConfirm() {
        subscribeUnicomSecondConfirm();
    }

    /**
     * Requests a cu subscription that needs a second confirmation. A successful reply carries a
     * confirm URL and order id, which are opened in a web page.
     */
    private void subscribeUnicomSecondConfirm() {
        String logParams = buildLogParams();
        ChinaUnicomUtils.getInstance().subProductWithSecondConfirm(logParams, new RequestHandler() {
            @Override
            public void onFailure(RequstResult.BaseResult result) {
                super.onFailure(result);

                dismissProgress();

                String resCode = result.getResCode();
                String alertMessage = "";
                if (resCode.equals("2100")) { // 2100 单独给出友好提示
                    alertMessage = "当前区域尚未开通包月业务，请耐心等待，本次开通不扣费.";
                } else {
                    alertMessage = "未成功开通多多彩铃包月. 原因:" + result.getResMsg();
                }
                MelnodexAlertDialog.Builder builder = new MelnodexAlertDialog.Builder(context);
                builder.setMessage(alertMessage).setTitle(R.string.hint).
                        setPositiveButton(R.string.ok, null).create().show();

                // 上报结果
                Message msg = handler.obtainMessage(MSG_OPEN_FAILED);
                handler.sendMessage(msg);
            }

            @Override
            public void onSuccess(RequstResult.BaseResult result) {
                super.onSuccess(result);
                dismissProgress();
                // If the result is not a SubProcuctResult, or it lacks confirmUrl or orderId,
                // nothing more happens: no message is posted, so the dialog stays open and the
                // callback is not called.
                if (result instanceof RequstResult.SubProcuctResult) {
                    RequstResult.SubProcuctResult subRes = (RequstResult.SubProcuctResult) result;
                    if (!StringUtil.isNullOrEmpty(subRes.confirmUrl) && !StringUtil.isNullOrEmpty(subRes.orderId)) {
                        openSecondConfirmPage(subRes);
                    }
                }
            }
        });
    }

    /**
     * Callable from request callbacks on any thread; the dismissal itself runs on the handler's
     * thread and does nothing when no progress dialog exists.
     */
    void dismissProgress() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        });
    }

    /**
     * Keeps at most one progress dialog; a call while one exists keeps the earlier message. The
     * back key can cancel it, but a touch outside cannot.
     */
    void showProgress(final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(context);
                    progressDialog.setMessage(message);
                    progressDialog.setIndeterminate(false);
                    progressDialog.setCancelable(true);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.show();
                }
            }
        });
    }

    /**
     * Dispatches by view id. close logs and dismisses, and open starts the carrier-specific flow.
     * reget_sms_code checks the typed number, re-derives serviceType from it and, for ct, restarts
     * the countdown and requests a code.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.close) {
            // 上报日志
            String phoneNumb = phoneInput.getText().toString();
            String ctcid = ringData.ctcid;
            String rid = ringData.rid;
            String from = fromSource;
            String snid = new StringBuilder().append("&ctcid=").append(ctcid).append("&rid=").append(rid).
                    append("&from=").append(from).append("&phone=").
                    append(phoneNumb).toString();
            String action = getOperatorReportAction();
            // The close button logs the event "close", while a back-key cancel logs "close_back"
            // from the listener set in onCreate.
            HttpRequest.httpMelnodexLog(action, "close", snid);
            dismiss();
        } else if (id == R.id.open) {
            DDLog.d(TAG, "click open vip button");
            if (serviceType.equals(CommonUtils.ServiceType.cu)) {
                DDLog.d(TAG, "operator type : cu");
                // cu takes the number straight from the input; no format check is made on this
                // path.
                phoneNumber = phoneInput.getText().toString();
                TextView contentView = new TextView(context);
                contentView.setLineSpacing(10, 1.0f);
                contentView.
                        setText(Html.fromHtml("即将为您开通多多彩铃包月，标准资费<font color=#ff0000>5元/月</font>，" +
                                "资费由运营商收取"));
                // 用户确认后再开通
                new MelnodexAlertDialog.Builder(context).setTitle("开通多多彩铃包月").setContentView(
                        contentView).
                        setNegativeButton("取消", null)
                        .setPositiveButton("确认开通", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Closes the fee prompt before showing progress, then the cu
                                // request runs through the second-confirm flow.
                                dialog.dismiss();
                                showProgress("请稍候...");
                                subscribeUnicomWithConfirm();
                            }
                        }).create().show();
            } else if (serviceType.equals(CommonUtils.ServiceType.ct)) {
                DDLog.d(TAG, "operator type : ct");
                // Only emptiness is checked. The code goes to the carrier as typed, together with
                // the number phoneNumber last held, not the current input text.
                String randomKey = randomKeyInput.getText().toString();
                if (TextUtils.isEmpty(randomKey)) {
                    KwToast.show("请输入正确的验证码");
                    return;
                }
                showProgress("请稍候...");
                openVipByMode(randomKey);
            } else if (serviceType.equals(CommonUtils.ServiceType.cm)) {
                DDLog.d(TAG, "operator type : cm");
            } else {
                DDLog.w(TAG, "不支持的运营商类型");
                KwToast.show("不支持的运营商类型!");
            }
        } else if (id == R.id.reget_sms_code) {
            phoneNumber = phoneInput.getText().toString();
            // Rejects a malformed number before serviceType changes, so a bad entry leaves the
            // previous carrier in place.
            if (!CommonUtils.isPhoneNum(phoneNumber)) {
                KwToast.show("请输入正确的手机号", Toast.LENGTH_SHORT);
                return;
            }
            // 根据手机号判断运营商类型
            serviceType = CommonUtils.getOperatorType(phoneNumber);

            // serviceType is now none, so a later open click falls into the unsupported-carrier
            // branch.
            if (serviceType == CommonUtils.ServiceType.none) {
                KwToast.show("未知的手机号类型，无法判断运营商，请确认手机号输入正确！");
                DDLog.e(TAG, "unknown phone type :" + phoneNumber);
            } else {
                // Only ct numbers get an SMS code; cu and cm numbers just update serviceType.
                if (serviceType.equals(CommonUtils.ServiceType.ct)) {
                    // Locks the button at once so repeated taps cannot send more requests before
                    // the first tick.
                    smsButton.setClickable(false);
                    // Both branches restart the 60 s countdown and request a code; a new number is
                    // also remembered as lastRequestPhone.
                    if (phoneNumber.equals(lastRequestPhone)) {
                        DDLog.d(TAG, "refresh vcode id from btn");
                        smsTimer.cancel();
                        smsTimer.start();
                        requestSmsCode(phoneNumber);
                    } else {
                        DDLog.d(TAG, "get trade id from btn");
                        lastRequestPhone = phoneNumber;
                        smsTimer.cancel();
                        smsTimer.start();
                        requestSmsCode(phoneNumber);
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_melnodex_vip);
        setCanceledOnTouchOutside(false);

        vipRightsListView = (ListView) findViewById(R.id.vip_right_list);
        phoneAuthLayout = (RelativeLayout) findViewById(R.id.phone_auth_layout);
        // Visible by default; only the cm branch below hides it.
        phoneAuthLayout.setVisibility(View.VISIBLE);
        phoneInput = (EditText) phoneAuthLayout.findViewById(R.id.et_phone_no);
        randomKeyInput = (EditText) phoneAuthLayout.findViewById(R.id.et_random_key);
        smsButton = (Button) phoneAuthLayout.findViewById(R.id.reget_sms_code);
        smsButton.setOnClickListener(this);

        openTipsView = (TextView) findViewById(R.id.open_tips);
        bottomTipsView = (TextView) findViewById(R.id.bottom_tips);

        costHintView = (TextView) findViewById(R.id.cost_hint);

        TextView titleView = (TextView) findViewById(R.id.title);

        // 彩铃模式，修改一下提示文字
        if (useCailingMode) {
            openTipsView.setText(R.string.open_cailing_and_update_vip);
            if (serviceType.equals(CommonUtils.ServiceType.ct)) {
                bottomTipsView.setText(R.string.open_cailing_hint_ct);
            } else {
                bottomTipsView.setText(R.string.open_cailing_hint);
            }
        }

        // Runs after the cailing-mode block, so for cu the fee terms replace any bottom text set
        // there.
        if (serviceType.equals(CommonUtils.ServiceType.cu)) {
            // 联通需要展示的资费说明
            bottomTipsView.setText(Html.fromHtml("<p>1.<font color=#ff0000>“壁纸多多”</font>炫铃包月为" +
                    "包月计费，资费为<font color=#ff0000>5元/月</font>，用户订购即扣费。<br/>" +
                    "2.订购包月业务后，如月末不退订，次月1日将自动扣除包月费用。<br/>" +
                    "3.若您取消炫铃功能，将不能正常使用炫铃包月业务<br/>" +
                    "4.联通沃3G预付费20元卡不支持开通此业务<br/>" +
                    "5.使用炫铃过程中产生流量费按照您手机套餐内资费标准收取<br/>"));
            phoneInput.setHint(R.string.cucc_num);
        } else if (serviceType.equals(CommonUtils.ServiceType.ct)) {
            phoneInput.setHint(R.string.ctcc_num);
            titleView.setText(new StringBuilder().append("开通").append("多多炫铃包月").toString());
            // 判断是否已经尝试过免费开通了，如果是，展示免费标识
            if (App.getPara("ctfree") != null) {
                // The stored value is cast to Boolean, and only true adds the marker; the contains
                // check keeps it from being appended twice.
                ctFreeTrial = (Boolean) App.getPara("ctfree");
                if (ctFreeTrial) {
                    String openTips = openTipsView.getText().toString();
                    if (!openTips.contains("首月免费")) {
                        openTips = new StringBuilder().append(openTips).append("(首月免费)").toString();
                        openTipsView.setText(openTips);
                    }
                }
            }
        } else if (serviceType.equals(CommonUtils.ServiceType.cm)) {
            phoneInput.setHint("中国移动号码");
            // cm hides the whole number and code block.
            phoneAuthLayout.setVisibility(View.GONE);
        }

        // The number is prefilled from the current user and may be empty; open and report use this
        // field until a "get code" click or a cu open replaces it.
        phoneNumber = ModMgr.getUserInfoMgr().getUserInfo().getPhoneNum();
        phoneInput.setText(phoneNumber);

        // 根据运营商设置资费提示，电信号码自动获取验证码
        if (serviceType.equals(CommonUtils.ServiceType.ct)) {
            // ct and cm share the same cost hint; cu keeps the layout's default text.
            costHintView.setText(R.string.six_yuan_per_month);

            // 电信的账号需要短信验证码
            showSmsSection = true;
            // 如果有了电话号码就主动获取验证码
            if (!StringUtil.isNullOrEmpty(phoneNumber)) {
                smsTimer.start();
                DDLog.d(TAG, "start to get feed id，也就是获取验证码");
                // Remembered so a get-code click on the same number counts as a refresh.
                lastRequestPhone = phoneNumber;
                // 获取验证码
                requestSmsCode(phoneNumber);
            }
        } else if (serviceType.equals(CommonUtils.ServiceType.cm)) {
            costHintView.setText(R.string.six_yuan_per_month);
        }

        // Runs after the ct override, so ct always shows the code section whatever the constructor
        // passed.
        setSmsSectionVisible(showSmsSection);

        vipRightsListView.setAdapter(new RightsAdapter());

        findViewById(R.id.close).setOnClickListener(this);
        findViewById(R.id.open).setOnClickListener(this);

        // Fires on the back key or cancel(), not on dismiss(). It logs close_back with the typed
        // number and the action for the current carrier.
        setOnCancelListener(new OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                String phoneNumb = phoneInput.getText().toString();
                String ctcid = ringData.ctcid;
                String rid = ringData.rid;
                String from = fromSource;
                String snid = new StringBuilder().append("&ctcid=").append(ctcid).append("&rid=").append(rid).
                        append("&from=").append(from).append("&phone=").
                        append(phoneNumb).toString();
                String action = getOperatorReportAction();
                HttpRequest.httpMelnodexLog(action, "close_back", snid);
            }
        });

        // Every dismissal path, whether success, failure, pending or close, stops the countdown so
        // its ticks no longer update the button.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // 关闭时取消倒计时
                if (smsTimer != null) {
                    smsTimer.cancel();
                }
            }
        });
    }

    // 获取验证码按钮的倒计时
    private class SmsCountDownTimer extends CountDownTimer {
        public SmsCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // At the end of the countdown the button is clickable again and reads 重新获取.
            smsButton.setClickable(true);
            smsButton.setText("重新获取");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            smsButton.setClickable(false);
            // Shows whole seconds left, truncated: 45999 ms shows 45秒.
            smsButton.setText(millisUntilFinished / 1000 + "秒");
        }
    }
}
