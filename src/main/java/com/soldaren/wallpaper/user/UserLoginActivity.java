package com.soldaren.wallpaper.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.HttpCallback;
import com.soldaren.common.share.ShareHelper;
import com.soldaren.common.share.ShareMedia;
import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.base.BaseActivity;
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
import java.util.regex.Pattern;

/**
 * 登录界面：手机号 + 短信验证码登录，或者 QQ、微信授权登录。
 * 登录成功后结束界面，并给 startForResult 的调用者返回 RESULT_OK。
 */
@StatisticsPage("用户登录")
public class UserLoginActivity extends BaseActivity {
    private static final long COUNTDOWN_MILLIS = 60 * 1000;

    private EditText phoneEdit;
    private EditText codeEdit;
    private TextView sendCodeText;
    private Button loginButton;
    private CodeCountDownTimer countDownTimer;

    private String phoneNumber = "";
    private String verifyCode = "";

    public static void start(Context context) {
        Intent intent = new Intent(context, UserLoginActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startForResult(Fragment fragment, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), UserLoginActivity.class);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * 手机号按服务器下发的规则（Base64 编码的正则）校验
     */
    private static boolean isValidPhone(String phone) {
        if (StringUtils.isEmpty(phone)) {
            return false;
        }
        String phoneRule = ConvertUtils.convertToString(ServerConfig.getInstance()
                .getConfig(ServerConfig.PHONE_NUMBER_RULE), ServerConfig.mDefaultPhoneNumberRule);
        Pattern p = Pattern.compile(new String(Base64.decode(phoneRule.getBytes(), 0)));
        return p.matcher(phone).find();
    }

    private static boolean isValidCode(String code) {
        // 验证码为6位
        return !StringUtils.isEmpty(code) && code.length() == 6;
    }

    private static String generateVerifyCode() {
        StringBuilder builder = new StringBuilder();
        Random random = new SecureRandom();
        for (int i = 0; i < 6; i++) {
            builder.append(random.nextInt(10));
        }
        return builder.toString();
    }

    private void resetSendCodeText() {
        if (sendCodeText != null) {
            sendCodeText.setText("获取验证码");
            sendCodeText.setTextColor(ContextCompat.getColor(mActivity, R.color.wallpaperdd_theme_color));
            sendCodeText.setEnabled(true);
        }
    }

    private void onSendCodeClick(View view) {
        String phone = phoneEdit.getText().toString().trim();
        if (!isValidPhone(phone)) {
            ToastUtils.showLong("请输入正确的手机号");
            return;
        }

        sendCodeText.setText("获取中...");
        sendCodeText.setTextColor(ContextCompat.getColor(mActivity, R.color.wallpaperdd_account_destroy_uncheck_confirm_color));
        sendCodeText.setEnabled(false);

        String code = generateVerifyCode();
        AppDepend.Ins.provideDataManager().getVerifyCode(phone, code).enqueue(new HttpCallback<byte[]>() {
            @Override
            public void onSuccess(ApiResponse<byte[]> response) {
                phoneNumber = phone;
                verifyCode = code;
                AppDepend.Ins.provideDataManager().saveVerifyCodeTime();
                AppDepend.Ins.provideDataManager().saveBindPhone(phone);
                AppDepend.Ins.provideDataManager().saveVerifyCode(code);

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CodeCountDownTimer(COUNTDOWN_MILLIS);
                countDownTimer.start();
                ToastUtils.showLong("发送短信成功");
            }

            @Override
            public void onFail(String errorType, int errCode) {
                resetSendCodeText();
                ToastUtils.showLong(StringUtils.isEmpty(errorType) ? "发送短信失败" : errorType);
            }
        });
    }

    private void onLoginClick(View view) {
        String phone = phoneEdit.getText().toString().trim();
        if (!isValidPhone(phone)) {
            ToastUtils.showLong("请输入正确的手机号");
            return;
        }
        String code = codeEdit.getText().toString().trim();
        // 验证码必须是发给这个手机号的那一条
        if (!isValidCode(code) || !code.equals(verifyCode) || !phone.equals(phoneNumber)) {
            ToastUtils.showLong("请输入正确的验证码");
            return;
        }

        WallpaperLoginUtils.showLoginDialog(mActivity);
        WallpaperLoginUtils.getInstance().phoneLogin(mActivity, phone, new LoginListener());
    }

    private void onPlatformLoginClick(ShareMedia media) {
        WallpaperLoginUtils.showLoginDialog(mActivity);
        WallpaperLoginUtils.getInstance().login(mActivity, media, new LoginListener());
    }

    private class LoginListener extends WallpaperLoginUtils.OnLoginListener {
        @Override
        protected void onLoginSuccess() {
            WallpaperLoginUtils.closeLoginDialog();
            setResult(RESULT_OK);
            finish();
        }
    }

    private class CodeCountDownTimer extends CountDownTimer {

        private CodeCountDownTimer(long millisInFuture) {
            super(millisInFuture, 1000);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (sendCodeText != null) {
                sendCodeText.setText("重新发送(" + millisUntilFinished / 1000 + ")");
                sendCodeText.setEnabled(false);
            }
        }

        @Override
        public void onFinish() {
            resetSendCodeText();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaperdd_activity_user_login);

        DDTopBar topBar = findViewById(R.id.top_bar);
        topBar.setTitle("登录");
        topBar.setLeftBackClickListener(v -> finish());

        phoneEdit = findViewById(R.id.wallpaperdd_phone_et);
        codeEdit = findViewById(R.id.wallpaperdd_pass_et);
        sendCodeText = findViewById(R.id.wallpaperdd_send_pass_tv);
        loginButton = findViewById(R.id.wallpaperdd_login_btn);

        sendCodeText.setOnClickListener(this::onSendCodeClick);
        loginButton.setOnClickListener(this::onLoginClick);
        findViewById(R.id.login_by_qq).setOnClickListener(v -> onPlatformLoginClick(ShareMedia.QQ));
        findViewById(R.id.login_by_wechat).setOnClickListener(v -> onPlatformLoginClick(ShareMedia.WEIXIN));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ShareHelper.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        WallpaperLoginUtils.closeLoginDialog();
        ShareHelper.onDestroy(this);
    }

    @Override
    protected boolean isThemeStatusBar() {
        return true;
    }
}
