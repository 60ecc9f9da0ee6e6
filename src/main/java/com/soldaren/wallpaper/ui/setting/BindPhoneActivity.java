/*
 * Binds a phone number to the account in two steps: request an SMS code, then submit it. Sending
 * validates the phone and generates a six-digit code on the device. It sends both to the server,
 * and on success starts a 60-second resend countdown and persists the send time, phone and code.
 * Binding requires the typed phone and code to equal the ones from the last send; it then reports
 * the phone, updates the local user, broadcasts event_bind_phone_success (which
 * AccountSettingActivity listens for), and finishes. onCreate calls restoreCountdown, which
 * restores the persisted state so a reopened page resumes the countdown. onDestroy cancels the
 * timer and closes the progress dialog.
 */
package com.soldaren.wallpaper.ui.setting;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.HttpCallback;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.common.ui.view.DDTipToast;
import com.soldaren.common.utils.ConvertUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.commonres.view.DDTopBar;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.kernel.ServerConfig;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

import java.security.SecureRandom;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 类描述：绑定手机号的界面
 */
@StatisticsPage("手机号绑定")
public class BindPhoneActivity extends BaseActivity {
    private static final String TAG = BindPhoneActivity.class.getSimpleName();
    private ProgressDialog progressDialog;

    private EditText phoneEdit;
    private EditText codeEdit;
    private TextView sendCodeText;
    private Button bindButton;
    private CodeCountDownTimer countDownTimer;
    private TextView tipText;

    /**
     * These hold the phone and code from the latest send request, or from the restored state.
     * BindClickListener checks the user's input against these values.
     */
    private String phoneNumber = "";
    private String verifyCode = "";
    private static final long COUNTDOWN_MILLIS = 60 * 1000;
    private static final String KEY_IS_FROM_LOGIN = "key_is_from_login";

    /**
     * The pattern is read from server config key "phone_number_rule", with a built-in fallback,
     * and is Base64-decoded (flag 0) and compiled on every call. find() succeeds on the first
     * match anywhere in the input, not necessarily the whole string.
     */
    private boolean isValidPhone(String phone) {
        if (StringUtils.isEmpty(phone) )
            return false;
        String phoneRule = ConvertUtils.convertToString(ServerConfig.getInstance()
                .getConfig("phone_number_rule"), "XigoMTNbMC05XSl8KDE0WzAtOV0pfCgxNVswLTldKXwoMTZbMC05XSl8KDE3WzAtOV0pfCgxOFswLTldKXwoMTlbMC05XSkpXGR7OH0k");

        Pattern p = Pattern.compile(new String(Base64.decode(phoneRule.getBytes(), 0)));
        Matcher matcher = p.matcher(phone);
        return matcher.find();

    }

    /**
     * Checks the length only, so any six characters pass here. The digits themselves are checked
     * later by comparison with verifyCode.
     */
    private boolean isValidCode(String code) {
        // 验证码为6位
        return ((!StringUtils.isEmpty(code)) && (code.length() == 6));
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            // Setting the field to null makes the next showProgress create a fresh dialog.
            progressDialog = null;
        }
    }

    /**
     * Appends six independent digits from 0 to 9 as text, so leading zeros survive; for example,
     * "042917".
     */
    private String generateVerifyCode() {
        StringBuilder builder = new StringBuilder();
        Random random = new SecureRandom();
        for (int i = 0; i < 6; i++) {
            builder.append(random.nextInt(10));
        }
        return builder.toString();
    }

    private void restoreCountdown() {
        Intent intent = getIntent();
        boolean isLogin = false;
        if (intent != null) {
            if (intent.hasExtra(KEY_IS_FROM_LOGIN)) {
                isLogin = intent.getBooleanExtra(KEY_IS_FROM_LOGIN, false);

                // The tip text changes only when the extra is present and true. Otherwise the
                // layout's own text stays.
                if (isLogin) {
                    tipText.setText("登录成功！请绑定手机");
                }
            }
        }

        long lastVerifyCodeTime = AppDepend.Ins.provideDataManager().getLastVerifyCodeTime();

        // The restore window is 55 seconds (60 minus 5), not the full 60. For example, a send 20
        // seconds ago qualifies, while one 57 seconds ago does not, and in that case the send
        // button stays enabled.
        if (lastVerifyCodeTime > 0
                && (System.currentTimeMillis() - lastVerifyCodeTime) <= (COUNTDOWN_MILLIS - 5 * 1000)) {
            // 最近一次发送短信在55秒内
            String lastPhone = AppDepend.Ins.provideDataManager().getLastBindPhone();
            String lastVefifyCode = AppDepend.Ins.provideDataManager().getLastVerifyCode();

            // Both persisted values must still pass validation; otherwise nothing is restored and
            // the in-memory phone and code stay empty.
            if (isValidPhone(lastPhone) && isValidCode(lastVefifyCode)) {
                phoneEdit.setText(lastPhone);
                phoneNumber = lastPhone;
                verifyCode = lastVefifyCode;

                // 设置button的状态
                sendCodeText.setTextColor(ContextCompat.getColor(mActivity, R.color.wallpaperdd_account_destroy_uncheck_confirm_color));
                sendCodeText.setEnabled(false);
                // Runs only for the time left. For example, a send 20000 ms ago gives 60000 -
                // 20000 = 40000 ms.
                countDownTimer = new CodeCountDownTimer(COUNTDOWN_MILLIS - (System.currentTimeMillis()-lastVerifyCodeTime));
                countDownTimer.start();
            }
        }
    }

    public static void start(Context ctx) {
        start(ctx, false);
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onCancelBindClick(View view) {
        // 结束activity
        finish();
    }

    /**
     * Shows the blocking dialog before the request, and both callbacks dismiss it before doing
     * anything else.
     */
    private void bindPhone(String phone) {
        showProgress();
        // 调用绑定手机接口
        AppDepend.Ins.provideDataManager().reportPhone(phone).enqueue(new HttpCallback<byte[]>() {
            @Override
            public void onFail(String errorType, int errCode) {
                dismissProgress();
                // Shows the server's error text when there is one, and falls back to a fixed
                // message when it is empty.
                String message = TextUtils.isEmpty(errorType) ? "绑定手机失败" : errorType;
                DDTipToast.Builder.getInstance(BindPhoneActivity.this)
                        .setIconType(3)
                        .setTipWord(message)
                        .show();
            }

            @Override
            public void onSuccess(ApiResponse<byte[]> response) {
                dismissProgress();
                // Updates the local user before broadcasting the event, so listeners that redraw,
                // such as the account settings list, read the new binding state.
                WallpaperLoginUtils.getInstance().updateUserPhone(phone);
                DDTipToast.Builder.getInstance(BindPhoneActivity.this)
                        .setIconType(2)
                        .setTipWord("绑定手机成功")
                        .show();

                StatisticsHelper.onEvent(BindPhoneActivity.this, "EVENT_BIND_PHONE_SUCCESS");

                EventManager.getInstance().sendEvent("event_bind_phone_success");
                finish();
            }
        });
    }

    private class BindClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // 判断输入的手机号
            String phone = phoneEdit.getText().toString();
            if (!isValidPhone(phone)) {
                ToastUtils.showLong("请输入正确的手机号");
                return;
            }
            // 判断输入的验证码
            String code = codeEdit.getText().toString();
            if (!isValidCode(code)) {
                ToastUtils.showLong("请输入正确的验证码");
                return;
            }

            // 判断验证码以及手机号是否和上次获取验证码的一致
            if (!code.equals(verifyCode) || !phone.equals(phoneNumber)) {
                ToastUtils.showLong("请输入正确的验证码");
                return;
            }

            // 调用接口绑定手机号
            bindPhone(phone);

        }
    }

    private void requestVerifyCode(String phone) {
        // Disables the button before the request goes out, so repeated taps cannot start a second
        // send while this one is pending.
        sendCodeText.setText("获取中...");
        sendCodeText.setTextColor(ContextCompat.getColor(mActivity, R.color.wallpaperdd_account_destroy_uncheck_confirm_color));
        sendCodeText.setEnabled(false);

        // Both values are replaced before the server replies, so an earlier code stops matching
        // even if this send fails.
        phoneNumber = phone;
        verifyCode = generateVerifyCode();
        DDLog.d(TAG, "verifyCode generated");
        AppDepend.Ins.provideDataManager().getVerifyCode(phone, verifyCode).enqueue(new HttpCallback<byte[]>() {
            @Override
            public void onSuccess(ApiResponse<byte[]> response) {
                // Cancels any running timer, such as one started by restoreCountdown, so two
                // countdowns never write to the button at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }

                countDownTimer = new CodeCountDownTimer(COUNTDOWN_MILLIS);
                countDownTimer.start();
                ToastUtils.showLong("发送短信成功");

                // 记下短信发送的时间以及手机号
                AppDepend.Ins.provideDataManager().saveVerifyCodeTime();
                AppDepend.Ins.provideDataManager().saveBindPhone(phoneNumber);
                AppDepend.Ins.provideDataManager().saveVerifyCode(verifyCode);
            }

            @Override
            public void onFail(String errorType, int errCode) {
                // Restores the button's idle text, colour and enabled state, the same way
                // CodeCountDownTimer.onFinish does.
                if (sendCodeText != null) {
                    sendCodeText.setText("获取验证码");
                    sendCodeText.setTextColor(ContextCompat.getColor(mActivity, R.color.wallpaperdd_theme_color));
                    sendCodeText.setEnabled(true);
                }

                if (!StringUtils.isEmpty(errorType)) {
                    ToastUtils.showLong(errorType);
                } else {
                    ToastUtils.showLong("发送短信失败");
                }

            }
        });
    }

    private class SendCodeClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // 获取输入的手机号
            String phone = phoneEdit.getText().toString();

            // 判断号码是否合法
            if (!isValidPhone(phone)) {
                // 手机号不合法
                ToastUtils.showLong("请输入正确的手机号");
                return;
            }

            // 手机号合法
            requestVerifyCode(phone);
        }
    }

    /**
     * Ticks once a second. The button text shows whole seconds left, rounded down by integer
     * division; for example, 40999 ms shows as 40.
     */
    private class CodeCountDownTimer extends CountDownTimer {

        private CodeCountDownTimer(long millisInFuture) {
            super(millisInFuture, 1000);
        }

        @Override
        public void onFinish() {
            if (sendCodeText != null) {
                sendCodeText.setText("获取验证码");
                sendCodeText.setTextColor(ContextCompat.getColor(mActivity, R.color.wallpaperdd_theme_color));
                sendCodeText.setEnabled(true);
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (sendCodeText != null) {
                String text = "重新发送(" + millisUntilFinished/1000 + ")";
                sendCodeText.setText(String.valueOf(text));
                // Sets the disabled state again on every tick, so the button stays locked for the
                // whole countdown.
                sendCodeText.setEnabled(false);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaperdd_activity_bind_phone_layout);

        DDTopBar topBar = findViewById(R.id.top_bar);
        topBar.setTitle("绑定手机号");
        topBar.setLeftBackClickListener(v -> {
            onBackClick(v);
        });

        // 设置点击事件
        findViewById(R.id.wallpaperdd_cancel_bind_btn).setOnClickListener(view -> onCancelBindClick(view));

        tipText = findViewById(R.id.bind_title_tip_tv);

        phoneEdit = findViewById(R.id.wallpaperdd_phone_et);
        codeEdit = findViewById(R.id.wallpaperdd_pass_et);
        // All views must be found before restoreCountdown runs, because it writes to tipText,
        // phoneEdit and sendCodeText.
        sendCodeText = findViewById(R.id.wallpaperdd_send_pass_tv);
        bindButton = findViewById(R.id.wallpaperdd_bind_btn);

        sendCodeText.setOnClickListener(new SendCodeClickListener());
        bindButton.setOnClickListener(new BindClickListener());

        // 恢复短信倒计时
        restoreCountdown();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the timer so no more ticks reach the views of a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        dismissProgress();
    }

    // 是否通过登录成功跳转过来的，文案处理
    public static void start(Context ctx, boolean isLogin) {
        Intent intent = new Intent(ctx, BindPhoneActivity.class);
        // The flag is read back in restoreCountdown to pick the tip text; the one-argument start
        // passes false.
        intent.putExtra(KEY_IS_FROM_LOGIN, isLogin);
        ctx.startActivity(intent);
    }

    @Override
    protected boolean isThemeStatusBar() {
        return true;
    }

    private void showProgress() {
        if (progressDialog == null || !isFinishing()) {
            progressDialog = new ProgressDialog(this);
            // The dialog is not cancellable, so it stays up until a bind callback dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(false);
            progressDialog.setTitle("");
            progressDialog.setMessage("正在绑定，请稍候...");
        }

        progressDialog.show();
    }

}
