/*
 * Drives the user's earnings screen: it loads the withdrawable balance, lets the user bind a
 * WEIXIN account for payouts, and submits withdrawals. onCreate wires the views and calls
 * loadWalletData, which fills walletData and reads the bound account into withdrawData. Binding
 * runs startWxAuth, then a phone verification dialog, then bindWeChat; withdrawing runs
 * startWithdraw, then the same kind of dialog, then submitWithdraw. pendingWxData carries the
 * authorized account between the auth callback and the bind request. A single shared
 * ProgressDialog and a single verifyDialog are reused across all these flows.
 */
package com.soldaren.wallpaper.user;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.soldaren.common.BaseApplication;
import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.HttpCallback;
import com.soldaren.common.share.AuthListener;
import com.soldaren.common.share.ShareHelper;
import com.soldaren.common.share.ShareMedia;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.common.ui.view.StateLayout;
import com.soldaren.common.utils.ActivityUtils;
import com.soldaren.common.utils.GsonUtils;
import com.soldaren.common.utils.JsonUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.commonres.view.DDTopBar;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.model.UserWalletData;
import com.soldaren.wallpaper.model.UserWithdrawData;
import com.soldaren.wallpaper.ui.setting.BindPhoneActivity;
import com.soldaren.wallpaper.utils.ConvertUtils;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;
import com.soldaren.wallpaper.view.dialog.PhoneVerifyDialog;
import com.soldaren.wallpaper.view.dialog.WithdrawStatusDialog;

import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * 功能：我的收益
 */
@StatisticsPage("我的收益")
public class UserWalletActivity extends BaseActivity {
    private static final String TAG = UserWalletActivity.class.getSimpleName();
    /**
     * Switches between the loading, content and failed views; its failed view retries through
     * onRetryClick.
     */
    private StateLayout stateLayout;

    /**
     * Shows either the available amount or a red over-limit warning, rewritten by
     * refreshAmountText.
     */
    private TextView totalDepositView;
    /**
     * Tapping it copies the whole available amount into depositInput.
     */
    private TextView totalWithdrawView;
    /**
     * Holds the amount in yuan as typed text; amountWatcher trims it to at most 2 decimals and
     * refreshes the balance line on every change.
     */
    private EditText depositInput;

    private ImageView wxAuthorImage;
    private TextView wxNameText;
    /**
     * bindWxView is visible while no payout account is bound and boundWxView once one is;
     * updateBindView keeps exactly one of them visible.
     */
    private View bindWxView;
    private View boundWxView;

    // 最小提现金额，单位: 元
    private static final double minWithdrawAmount = 20.0;

    /**
     * At most one verification dialog is kept; callers dismiss and null the old one before
     * creating a new one.
     */
    private PhoneVerifyDialog verifyDialog;

    /**
     * Null until loadWalletData parses a response; refreshAmountText, startWithdraw and
     * onWithdrawAllClick read it after the content view is shown.
     */
    private UserWalletData walletData;
    /**
     * The bound payout account; null blocks withdrawals in startWithdraw and shows the bind
     * button.
     */
    private UserWithdrawData withdrawData;
    /**
     * Account returned by the auth step and not yet verified; it becomes withdrawData only when
     * the bind request returns err 0.
     */
    private UserWithdrawData pendingWxData;
    /**
     * Shared busy indicator for auth, bind and withdraw requests; closeLoginDialog nulls it so the
     * next showLoginDialog builds a fresh one.
     */
    private ProgressDialog loginProgressDialog;

    @Override
    protected boolean isThemeStatusBar() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaperdd_activity_user_wallet);
        // Views must be looked up before listeners are attached, and loading starts last so the
        // state layout exists when showLoadingView runs.
        initView();
        bindListeners();
        loadWalletData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // closeLoginDialog returns early when the activity already counts as destroyed, so the
        // dialog is also dismissed directly below.
        closeLoginDialog();
        if (loginProgressDialog != null && loginProgressDialog.isShowing()) {
            loginProgressDialog.dismiss();
        }
        loginProgressDialog = null;
        dismissVerifyDialog();
    }

    private void initView() {
        stateLayout = findViewById(R.id.state_layout);
        totalDepositView = findViewById(R.id.total_deposit_tv);
        wxAuthorImage = findViewById(R.id.wx_author_iv);
        wxNameText = findViewById(R.id.bind_wx_name_tv);
        bindWxView = findViewById(R.id.bind_wx_view);
        boundWxView = findViewById(R.id.binded_wx_view);

        depositInput = findViewById(R.id.input_deposit_edt);
        totalWithdrawView = findViewById(R.id.total_withdraw_tv);

        DDTopBar topBar = findViewById(R.id.top_bar);
        topBar.setTitle("提现");
        topBar.setLeftBackClickListener(this::onBackClick);
    }

    private void bindListeners() {
        findViewById(R.id.withdraw_tv).setOnClickListener(this::onWithdrawButtonClick);
        totalWithdrawView.setOnClickListener(this::onWithdrawAllClick);
        // amountWatcher is a field initializer, so it is already set when onCreate reaches this
        // line.
        depositInput.addTextChangedListener(amountWatcher);
        bindWxView.setOnClickListener(this::onBindWxClick);
        boundWxView.setOnClickListener(this::onRebindWxClick);
        stateLayout.setOnFailedClickListener(this::onRetryClick);
    }

    private TextWatcher amountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Runs on every edit, including programmatic setText calls, so the balance line stays
            // in step with the input.
            refreshAmountText();
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only one character is removed per call; removing it changes the text again and
            // re-enters the watcher until the limits hold.
            String content = s.toString().trim();
            int dotIndex = content.indexOf(".");
            if (dotIndex < 0) {
                //没点，只保留7位
                if (content.length() > 7) {
                    // With no dot, anything past 7 digits loses its 8th character, e.g. typing an
                    // eighth digit into 12345678 leaves 1234567.
                    s.delete(7, 8);
                }
            } else {
                //有点，小数点后2位，最多7位数
                if (content.length() - dotIndex - 1 > 2) {
                    // More than two decimals drops the third, e.g. 12.345 has dotIndex 2 and 3
                    // decimals, so index 5 is removed, leaving 12.34.
                    s.delete(dotIndex + 3, dotIndex + 4);
                } else if (dotIndex > 7) {
                    s.delete(dotIndex + 2, dotIndex + 3);
                }
            }
        }
    };


    private void onBackClick(View view) {
        finish();
    }

    private void onRetryClick(View view) {
        loadWalletData();
    }

    private void loadWalletData() {
        stateLayout.showLoadingView();
        // Each load, including a retry, first shows the loading view and ends in either the
        // content or the failed view.
        AppDepend.Ins.provideDataManager().getWithdrawDeposit().enqueue(new HttpCallback<String>() {
            @Override
            public void onSuccess(ApiResponse<String> response) {
                DDLog.d(TAG, "data == " + response.getData());
                // The response can arrive after the screen closes; touching views then would act
                // on a destroyed activity.
                if (ActivityUtils.isDestroy(UserWalletActivity.this)) {
                    return;
                }

                // A body that fails to parse into UserWalletData gives null and shows the failed
                // view, whose click retries.
                walletData = GsonUtils.jsonToBean(response.getData(), UserWalletData.class);
                if (walletData != null) {
                    stateLayout.showContentView();
                    // The bound account comes from the cached login user data, not from this
                    // response.
                    withdrawData = WallpaperLoginUtils.getInstance().getUserData().getWithdraw();
                    refreshAmountText();
                    updateBindView();
                } else {
                    stateLayout.showFailedView();
                }
            }

            @Override
            public void onFail(String errMsg, int errCode) {
                DDLog.d(TAG, "errorCode == " + errCode);
                if (!ActivityUtils.isDestroy(UserWalletActivity.this)) {
                    stateLayout.showFailedView();
                }
            }
        });
    }

    private void onBindWxClick(View view) {
        startWxAuth();
    }

    private void onRebindWxClick(View view) {
        startWxAuth();
    }

    /**
     * Requires pendingWxData to have been set by startWxAuth; it sends the verification code plus
     * the pending openid, picture and name.
     */
    private void bindWeChat(String code, int transcode) {
        showLoginDialog(this);
        AppDepend.Ins.provideDataManager().bindWithdrawWeChat(code, transcode, pendingWxData.getOpenid(),
                pendingWxData.getPic(), pendingWxData.getName()).enqueue(new HttpCallback<String>() {
            @Override
            public void onSuccess(ApiResponse<String> response) {
                if (ActivityUtils.isDestroy(UserWalletActivity.this)) {
                    return;
                }
                closeLoginDialog();
                // Errors inside a successful HTTP response are carried in the err field; a missing
                // err reads as -1 and falls into the generic error branch.
                if (response.getData() != null) {
                    try {
                        JSONObject result = new JSONObject(response.getData());
                        int err = JsonUtils.getInt(result, "err", -1);
                        String prompt = JsonUtils.getString(result, "prompt");
                        if (err == 581) {
                            // code expired
                            UmengEvent.logWithdrawBindWx("error_verify_code_expired");
                            ToastUtils.showShort(prompt);
                            // Resetting the countdown for the bind_wx tag lets the user ask for a
                            // new code; the tag must match the one the dialog was opened with.
                            PhoneVerifyDialog.resetVerifyCodeTime("withdraw_bind_wx");
                        } else if (err == 582) {
                            // code incorrect
                            UmengEvent.logWithdrawBindWx("error_verify_code_error");
                            // The verify dialog stays open here so the user can retype the code.
                            ToastUtils.showShort(prompt);
                        } else if (err == 0) {
                            closeLoginDialog();
                            dismissVerifyDialog();
                            ToastUtils.showShort("已成功绑定微信号");
                            // Only a confirmed bind promotes the pending account, so a failed
                            // attempt leaves any earlier binding in place.
                            withdrawData = pendingWxData;
                            UmengEvent.logWithdrawBindWx("success");
                            // Also hands the account to WallpaperLoginUtils, the same source
                            // loadWalletData reads withdrawData from.
                            WallpaperLoginUtils.getInstance().updateWithdrawWxData(pendingWxData);
                            PhoneVerifyDialog.resetVerifyCodeTime("withdraw_bind_wx");
                            updateBindView();
                        } else {
                            // Any other err closes the verify dialog and shows the server prompt.
                            dismissVerifyDialog();
                            UmengEvent.logWithdrawBindWx("error_" + prompt);
                            ToastUtils.showShort(prompt);
                        }
                    } catch (Exception e) {
                        // Reached when the body is not valid JSON; the user gets a parse-failure
                        // toast and the dialog stays open.
                        e.printStackTrace();
                        UmengEvent.logWithdrawBindWx("error_数据解析失败");
                        ToastUtils.showShort("数据解析失败");
                    }
                } else {
                    UmengEvent.logWithdrawBindWx("error_无返回结果");
                    ToastUtils.showShort("无返回结果");
                }
            }

            @Override
            public void onFail(String errMsg, int errCode) {
                if (ActivityUtils.isDestroy(UserWalletActivity.this)) {
                    return;
                }
                closeLoginDialog();
                UmengEvent.logWithdrawBindWx("error_request");
                ToastUtils.showShort(errMsg);
            }
        });
    }

    private void onWithdrawAllClick(View view) {
        StatisticsHelper.onEvent(this, "EVENT_WITHDRAW_ALL_CLICK");
        String amount = String.valueOf(walletData.getRealAmt());
        depositInput.setText(amount);
        // Puts the cursor after the filled-in amount so further typing appends.
        depositInput.setSelection(amount.length());
    }


    /**
     * amount is in yuan; the request sends it as a rounded integer number of hundredths together
     * with the verification code.
     */
    private void submitWithdraw(double amount, String code, int transcode) {
        showLoginDialog(this);
        AppDepend.Ins.provideDataManager()
                .withdraw((int) Math.round(amount * 100), code, transcode).enqueue(new HttpCallback<String>() {
            @Override
            public void onSuccess(ApiResponse<String> response) {
                if (ActivityUtils.isDestroy(mActivity)) {
                    return;
                }
                closeLoginDialog();
                if (response.getData() != null) {
                    try {
                        JSONObject result = new JSONObject(response.getData());
                        int err = JsonUtils.getInt(result, "err", -1);
                        String prompt = JsonUtils.getString(result, "prompt");
                        if (err == 581) {
                            // code expired
                            ToastUtils.showShort(prompt);
                            UmengEvent.logWithdrawDeposit("error_verify_code_expired");
                            PhoneVerifyDialog.resetVerifyCodeTime("withdraw_deposit");
                        } else if (err == 582) {
                            // code incorrect
                            UmengEvent.logWithdrawDeposit("error_verify_code_error");
                            ToastUtils.showShort(prompt);
                        } else if (err == 0) {
                            dismissVerifyDialog();
                            // Clearing the input also fires amountWatcher, which calls
                            // refreshAmountText again.
                            depositInput.setText("");
                            // Subtracts the same rounded integer that was sent, e.g. 20.5 becomes
                            // 2050, from the stored amt before redrawing the balance.
                            walletData.setAmt(walletData.getAmt() - (int) Math.round(amount * 100));
                            refreshAmountText();
                            UmengEvent.logWithdrawDeposit("success");
                            PhoneVerifyDialog.resetVerifyCodeTime("withdraw_deposit");

                            // Closing the success dialog finishes the activity, so the user leaves
                            // the screen after a withdrawal.
                            WithdrawStatusDialog successDialog = new WithdrawStatusDialog(mActivity, true, "", new WithdrawStatusDialog.CallBack() {
                                @Override
                                public void close() {
                                    finish();
                                }
                            });
                            successDialog.show();
                        } else {
                            UmengEvent.logWithdrawDeposit("error_" + prompt);
                            dismissVerifyDialog();
                            // A server-side refusal also ends the screen once its dialog is
                            // closed; only code errors keep the user here.
                            WithdrawStatusDialog failDialog = new WithdrawStatusDialog(mActivity, false, prompt, new WithdrawStatusDialog.CallBack() {
                                @Override
                                public void close() {
                                    finish();
                                }
                            });
                            failDialog.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        UmengEvent.logWithdrawDeposit("数据解析失败");
                        ToastUtils.showShort("数据解析失败");
                    }
                } else {
                    UmengEvent.logWithdrawDeposit("无返回结果");
                    ToastUtils.showShort("无返回结果");
                }
            }

            @Override
            public void onFail(String errMsg, int errCode) {
                if (ActivityUtils.isDestroy(mActivity)) {
                    return;
                }
                closeLoginDialog();
                UmengEvent.logWithdrawDeposit("error_request");
                ToastUtils.showShort(errMsg);
            }
        });
    }

    private void onWithdrawButtonClick(View view) {
        startWithdraw();
    }


    /**
     * Called after loading and after a successful bind; an empty nickname is shown as blank and
     * the avatar falls back to the default circle icon.
     */
    private void updateBindView() {
        if (withdrawData != null) {
            bindWxView.setVisibility(View.GONE);
            boundWxView.setVisibility(View.VISIBLE);

            String nickName = withdrawData.getName();
            wxNameText.setText(StringUtils.isEmpty(nickName) ? "" : nickName);
            GlideImageLoader.bindCircleImage(this, withdrawData.getPic(),
                    wxAuthorImage, R.drawable.common_icon_default_avatar_circle);

        } else {
            bindWxView.setVisibility(View.VISIBLE);
            boundWxView.setVisibility(View.GONE);
        }
    }

    /**
     * The guard covers calls from amountWatcher; walletData itself must already be loaded.
     */
    private void refreshAmountText() {
        if (depositInput == null || totalDepositView == null) {
            return;
        }
        // Empty or unparsable input converts to 0.0, which is never above the limit, so the normal
        // balance line is shown.
        double inputAmount = ConvertUtils.convertToDouble(depositInput.getText().toString().trim(), 0.0);
        if (inputAmount > walletData.getRealAmt()) {
            totalDepositView.setTextColor(ContextCompat.getColor(BaseApplication.getContext(), R.color.common_color_red));
            totalDepositView.setText("输入金额超过可提现金额");
        } else {
            String depositStr = String.valueOf(walletData.getRealAmt());
            String totalText = String.format(Locale.getDefault(), "可提现金额 %s元", depositStr);
            SpannableStringBuilder builder = new SpannableStringBuilder(totalText);
            // The span runs from the first occurrence of the amount to the end, coloring the
            // number and the unit after it; the prefix holds no digits, so indexOf finds the
            // amount itself.
            builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(BaseApplication.getContext(), R.color.wallpaperdd_withdraw_total_deposit_color)), totalText.indexOf(depositStr), totalText.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            totalDepositView.setTextColor(ContextCompat.getColor(BaseApplication.getContext(), R.color.wallpaperdd_text_black_3_color));
            totalDepositView.setText(builder);
        }
    }

    /**
     * Checks run in order: a bound account, non-empty input, at least the minimum, then no more
     * than the available amount; only then is a code requested.
     */
    private void startWithdraw() {
        if (withdrawData == null) {
            // 没有绑定微信
            ToastUtils.showShort("请先绑定微信才能提现");
            return;
        }
        final String amountStr = depositInput.getText().toString().trim();
        if (StringUtils.isEmpty(amountStr)) {
            ToastUtils.showShort("请输入提现金额");
            return;
        }

        // Input that cannot be parsed becomes 0.0 and so is rejected by the minimum check.
        final double amount = ConvertUtils.convertToDouble(amountStr, 0.0);

        // Compared in yuan, e.g. 19.99 is rejected and 20 passes.
        if (amount < minWithdrawAmount) {
            ToastUtils.showShort("提现金额不能小于20元");
            return;
        }

        if (amount > walletData.getRealAmt()) {
            ToastUtils.showShort("提现金额不能大于可提现额度");
            return;
        }

        // Drops any verification dialog left from binding so only one is open.
        dismissVerifyDialog();

        // 验证码
        UmengEvent.logWithdrawDeposit("start");
        // The withdraw_deposit tag ties this dialog to the countdown that submitWithdraw resets.
        verifyDialog = new PhoneVerifyDialog(this,
                "withdraw_deposit",
                WallpaperLoginUtils.getInstance().getUserPhone());
        verifyDialog.show();
        verifyDialog.setCallBack(new PhoneVerifyDialog.CallBack() {
            @Override
            public void confirm(Dialog dialog, String phone, String code, int transcode) {
                UmengEvent.logWithdrawDeposit("verify_code_confirm");
                // amount is captured from this validation, so edits made while the dialog is open
                // do not change what is submitted.
                submitWithdraw(amount, code, transcode);
            }
        });
    }

    /**
     * Opens the screen only for a logged-in original author with a bound phone; otherwise it
     * redirects to login or phone binding, or shows a toast.
     */
    public static void start(Context context) {
        if (!WallpaperLoginUtils.getInstance().isLogin()) {
            UserLoginActivity.start(context);
            return;
        }

        if (!WallpaperLoginUtils.getInstance().isOriginAuthor()) {
            ToastUtils.showShort("您还不是原创作者哦~");
            return;
        }

        if (!WallpaperLoginUtils.getInstance().isBindPhone()) {
            BindPhoneActivity.start(context);
            return;
        }

        Intent intent = new Intent(context, UserWalletActivity.class);
        context.startActivity(intent);
    }


    /**
     * The progress dialog stays up until the auth callback fires; each callback closes it unless
     * the activity is gone.
     */
    private void startWxAuth() {
        UmengEvent.logWithdrawBindWx("start");
        showLoginDialog(this);
        ShareHelper.getPlatformInfo(mActivity, ShareMedia.WEIXIN, new AuthListener() {
            @Override
            public void onStart(ShareMedia shareMedia) {
                DDLog.d(TAG, "doAuth start");
            }

            @Override
            public void onComplete(ShareMedia shareMedia, int i, Map<String, String> map) {
                DDLog.d(TAG, "doAuth onComplete");

                if (ActivityUtils.isDestroy(mActivity)) {
                    return;
                }

                closeLoginDialog();
                if (map != null) {
                    // Builds the pending account from the openid, iconurl and name keys of the
                    // auth result.
                    pendingWxData = new UserWithdrawData(map.get("openid"), map.get("iconurl"), map.get("name"));
                    // Without an openid the account cannot be bound, so verification is not
                    // started.
                    if (StringUtils.isEmpty(pendingWxData.getOpenid())) {
                        ToastUtils.showShort("微信获取异常");
                        return;
                    }

                    // Replaces any open verification dialog, e.g. one left from a withdrawal
                    // attempt.
                    dismissVerifyDialog();

                    // 验证码
                    verifyDialog = new PhoneVerifyDialog(UserWalletActivity.this,
                            "withdraw_bind_wx",
                            WallpaperLoginUtils.getInstance().getUserPhone());
                    verifyDialog.show();
                    verifyDialog.setCallBack(new PhoneVerifyDialog.CallBack() {
                        @Override
                        public void confirm(Dialog dialog, String phone, String code, int transcode) {
                            UmengEvent.logWithdrawBindWx("verify_code_confirm");
                            // The bind request reads pendingWxData, which this callback set just
                            // above.
                            bindWeChat(code, transcode);
                        }
                    });

                } else {
                    closeLoginDialog();
                    ToastUtils.showShort("获取绑定信息失败");
                }
            }

            @Override
            public void onError(ShareMedia shareMedia, int i, Throwable t) {
                String msg = "";
                if (t != null) {
                    msg = t.getMessage();
                }
                DDLog.d(TAG, "doAuth error, msg:" + msg);
                if (ActivityUtils.isDestroy(mActivity)) {
                    return;
                }
                closeLoginDialog();
                ToastUtils.showShort("绑定微信失败");
            }

            @Override
            public void onCancel(ShareMedia shareMedia, int i) {
                if (ActivityUtils.isDestroy(mActivity)) {
                    return;
                }
                closeLoginDialog();
                ToastUtils.showShort("授权取消");
            }
        }, true);
    }

    private void dismissVerifyDialog() {
        // Dismisses only a showing dialog but always nulls the field, so later calls are no-ops.
        if (verifyDialog != null) {
            if (verifyDialog.isShowing()) {
                verifyDialog.dismiss();
            }
            verifyDialog = null;
        }
    }


    public void closeLoginDialog() {
        // Skipped once the activity is destroyed; onDestroy dismisses the dialog itself for that
        // case.
        if (ActivityUtils.isDestroy(this)) {
            return;
        }
        if (loginProgressDialog != null && loginProgressDialog.isShowing()) {
            // The field is cleared before dismiss, so a repeat call finds null and does nothing,
            // and the next show builds a new dialog.
            ProgressDialog temp = loginProgressDialog;
            loginProgressDialog = null;
            temp.dismiss();
        }
    }

    public void showLoginDialog(Activity target) {
        // A destroyed target cannot host a dialog, so nothing is shown.
        if (ActivityUtils.isDestroy(target)) {
            return;
        }

        // Reuses the existing dialog if there is one; it cannot be cancelled by the user and is
        // closed only through closeLoginDialog.
        if (loginProgressDialog == null) {
            loginProgressDialog = new ProgressDialog(target);
            loginProgressDialog.setCancelable(false);
            loginProgressDialog.setIndeterminate(false);
            loginProgressDialog.setTitle("");
            loginProgressDialog.setMessage("加载中，请稍候...");
        }
        if (!loginProgressDialog.isShowing()) {
            loginProgressDialog.show();
        }
    }

}
