/*
 * Shows a dialog that sends an SMS verification code to a fixed phone number and collects the code
 * the user types, then hands the phone, the code and the server-issued transcode to a CallBack.
 * The send time and the transcode are stored in preferences under keys chosen by verifyType. A
 * dialog reopened within 120 s therefore resumes the countdown and keeps the earlier transcode.
 * Control runs from initView, which restores that state, through onSendCodeClick and
 * requestVerifyCode2, to VerifyCountDown, whose finish, like a failed request, re-enables the send
 * button. The static resetVerifyCodeTime clears the stored state for a type.
 */
package com.soldaren.wallpaper.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.soldaren.common.BaseApplication;
import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.HttpCallback;
import com.soldaren.common.ui.base.dialog.BaseDialog;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.common.utils.JsonUtils;
import com.soldaren.common.utils.SPUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.kernel.UmengEvent;

import java.util.Locale;

import org.json.JSONObject;

public class PhoneVerifyDialog extends BaseDialog {
	/**
	 * Besides the request type, each constant selects the preference keys; any other verifyType
	 * value stores nothing and always restores a send time of 0.
	 */
	public static final String VERIFY_TYPE_BIND_WX = "withdraw_bind_wx"; //提现绑定微信
	public static final String VERIFY_TYPE_WITHDRAW = "withdraw_deposit"; //提现

	/**
	 * 120000 ms; used both for a fresh countdown and as the window within which a stored send time
	 * is resumed.
	 */
	private static final long COUNTDOWN_MILLIS = 1000L * 120; //120s

	private String phone = "";
	/**
	 * A value of 0 or less means no code has been sent yet; it is filled from preferences in
	 * initView or from the server response after a send.
	 */
	private int transcode = 0;
	private String verifyType = "";
	private CallBack callBack;
	private TextView confirmTv;
	private EditText verifyCodeEdt;
	private TextView sendCodeTv;
	/**
	 * Kept so that dismiss and a repeated send can cancel a running countdown before it touches
	 * the button.
	 */
	private VerifyCountDown countDownTimer;

	public PhoneVerifyDialog(Activity activity, String verifyType, String phoneNum) {
		super(activity);
		this.mActivity = activity;
		this.phone = phoneNum;
		this.verifyType = verifyType;
	}

	/**
	 * Besides returning the stored send time, this loads the stored transcode into the field, so
	 * callers must read transcode only after calling it; for an unknown type it returns 0 and
	 * leaves transcode unchanged.
	 */
	private long getLastSendTime() {
		if (VERIFY_TYPE_BIND_WX.equalsIgnoreCase(verifyType)) {
			transcode = SPUtils.loadPrefInt(BaseApplication.getContext(), "pref_verify_code_withdraw_bind_wx_transcode", 0);
			return SPUtils.loadPrefLong(BaseApplication.getContext(), "pref_verify_code_withdraw_bind_wx_time", 0);
		} else if (VERIFY_TYPE_WITHDRAW.equalsIgnoreCase(verifyType)) {
			transcode = SPUtils.loadPrefInt(BaseApplication.getContext(), "pref_verify_code_withdraw_deposit_transcode", 0);
			return SPUtils.loadPrefLong(BaseApplication.getContext(), "pref_verify_code_withdraw_deposit_time", 0);
		}

		return 0;
	}

	/**
	 * Keeps the first three and the last characters from index 7 on, e.g. "13812345678" gives
	 * "138****5678"; empty or shorter than 11 characters gives "".
	 */
	private String maskPhone(String phone) {
		if (StringUtils.isEmpty(phone) || (phone.length() < 11)) {
			return "";
		}

		return phone.substring(0, 3) + "****" + phone.substring(7, phone.length());
	}

	private void hideKeyboard() {
		if (verifyCodeEdt != null) {
			verifyCodeEdt.clearFocus();

			InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(verifyCodeEdt.getWindowToken(), 0);
			}
		}
	}

	/**
	 * Checks the transcode first, so with no code sent the user gets the not-sent message even if
	 * text was typed; the dialog stays open and the callback decides whether to dismiss it.
	 */
	private void onConfirmClick(View v) {
		String verifyCodeStr = verifyCodeEdt.getText().toString().trim();

		if (transcode <= 0) {
			ToastUtils.showShort("您还没发送验证码");
			return;
		}

		if (StringUtils.isEmpty(verifyCodeStr)) {
			ToastUtils.showShort("请求输入验证码");
			return;
		}

		hideKeyboard();
		if (callBack != null) {
			callBack.confirm(PhoneVerifyDialog.this, phone, verifyCodeStr, transcode);
		}
	}

	private void onSendCodeClick(View v) {
		if (StringUtils.isEmpty(phone)) {
			ToastUtils.showShort("手机号不能为空");
			return;
		}

		requestVerifyCode2(phone);
	}

	private void onCloseClick(View v) {
		dismiss();
	}

	/**
	 * Writes 0 to both keys of the type, after which getLastSendTime returns 0 and a new dialog
	 * starts with no countdown and no transcode.
	 */
	public static void resetVerifyCodeTime(String verifyType) {
		if (VERIFY_TYPE_BIND_WX.equalsIgnoreCase(verifyType)) {
			SPUtils.savePrefLong(BaseApplication.getContext(), "pref_verify_code_withdraw_bind_wx_time", 0L);
			SPUtils.savePrefInt(BaseApplication.getContext(), "pref_verify_code_withdraw_bind_wx_transcode", 0);
		} else if (VERIFY_TYPE_WITHDRAW.equalsIgnoreCase(verifyType)) {
			SPUtils.savePrefLong(BaseApplication.getContext(), "pref_verify_code_withdraw_deposit_time", 0L);
			SPUtils.savePrefInt(BaseApplication.getContext(), "pref_verify_code_withdraw_deposit_transcode", 0);
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// Cancelling after dismissal stops later ticks or onFinish from writing to the button of a
		// closed dialog.
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
	}

	private void resetSendButton() {
		if (sendCodeTv != null) {
			sendCodeTv.setText("发送验证码");
			sendCodeTv.setTextColor(ContextCompat.getColor(mActivity, R.color.wallpaperdd_theme_color));
			sendCodeTv.setEnabled(true);
		}
	}

	/**
	 * Stores the current time together with the transcode just received, the pair initView needs
	 * to resume the countdown.
	 */
	private void saveSendTime() {
		if (VERIFY_TYPE_BIND_WX.equalsIgnoreCase(verifyType)) {
			SPUtils.savePrefLong(BaseApplication.getContext(), "pref_verify_code_withdraw_bind_wx_time", System.currentTimeMillis());
			SPUtils.savePrefInt(BaseApplication.getContext(), "pref_verify_code_withdraw_bind_wx_transcode", transcode);
		} else if (VERIFY_TYPE_WITHDRAW.equalsIgnoreCase(verifyType)) {
			SPUtils.savePrefLong(BaseApplication.getContext(), "pref_verify_code_withdraw_deposit_time", System.currentTimeMillis());
			SPUtils.savePrefInt(BaseApplication.getContext(), "pref_verify_code_withdraw_deposit_transcode", transcode);
		}
	}

	private void requestVerifyCode2(String phone) {
		UmengEvent.logSendVerifyCode(verifyType, "start");
		// The button is disabled before the request goes out, so repeated taps cannot start a
		// second request while one is pending.
		sendCodeTv.setText("获取中...");
		sendCodeTv.setTextColor(ContextCompat.getColor(mActivity, R.color.wallpaperdd_account_destroy_uncheck_confirm_color));
		sendCodeTv.setEnabled(false);

		AppDepend.Ins.provideDataManager().requestVerifyCode(phone).enqueue(new HttpCallback<String>() {
			@Override
			public void onSuccess(ApiResponse<String> response) {
				// Responses arriving after the dialog has closed are ignored, leaving the button
				// and toasts untouched.
				if (!isShowing()) {
					return;
				}

				// The data is a JSON string holding "transcode"; a parse error falls through to
				// the failure path below.
				if (!((response == null) || (response.getData() == null))) {
					try {
						JSONObject jsonObject = new JSONObject(response.getData());
						transcode = JsonUtils.getInt(jsonObject, "transcode");

						UmengEvent.logSendVerifyCode(verifyType, "success");
						saveSendTime();
						// Any earlier timer is cancelled first so two countdowns never write to
						// the same button.
						if (countDownTimer != null) {
							countDownTimer.cancel();
							countDownTimer = null;
						}
						countDownTimer = new VerifyCountDown(COUNTDOWN_MILLIS);
						countDownTimer.start();

						ToastUtils.showLong("短信发送成功, 请查收");
						return;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// Reached when the response or its data is null or parsing threw; the button is
				// re-enabled for another try.
				resetSendButton();
				ToastUtils.showLong("短信发送失败");

				UmengEvent.logSendVerifyCode(verifyType, "error");
			}

			@Override
			public void onFail(String msg, int code) {
				if (!isShowing()) {
					return;
				}

				UmengEvent.logSendVerifyCode(verifyType, "error");

				resetSendButton();
				if (!StringUtils.isEmpty(msg)) {
					ToastUtils.showLong(msg);
				} else {
					ToastUtils.showLong("短信发送失败");
				}
			}
		});
	}

	@Override
	protected void initWindow() {
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = (int) DensityUtils.dp2px(270);
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(params);

		// Neither back nor an outside touch closes the dialog; only the close icon, or the caller
		// through dismiss, does.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}

	@Override
	protected void initView() {
		confirmTv = findViewById(R.id.confirm_tv);
		verifyCodeEdt = findViewById(R.id.verify_code_edt);
		sendCodeTv = findViewById(R.id.send_verify_code_tv);
		confirmTv.setEnabled(false);

		TextView phoneTv = findViewById(R.id.phone_info_tv);
		String text = String.format(Locale.getDefault(), "验证码发送至： %s", maskPhone(phone));
		phoneTv.setText(text);

		// If the code was sent 45 s ago, timeDiff is 45000, under 120000, so a 75000 ms countdown
		// starts and its ticks write the label; at 120 s or more the button stays enabled.
		long lastTime = getLastSendTime();
		if ((lastTime > 0) && (transcode > 0)) {
			long timeDiff = System.currentTimeMillis() - lastTime;

			if (timeDiff < COUNTDOWN_MILLIS) {
				sendCodeTv.setTextColor(ContextCompat.getColor(mActivity, R.color.wallpaperdd_account_destroy_uncheck_confirm_color));
				sendCodeTv.setEnabled(false);
				countDownTimer = new VerifyCountDown((COUNTDOWN_MILLIS - timeDiff));
				countDownTimer.start();
			}

		}
	}

	@Override
	protected void initListener() {
		confirmTv.setOnClickListener((v) -> onConfirmClick(v));
		sendCodeTv.setOnClickListener((v) -> onSendCodeClick(v));
		findViewById(R.id.close_iv).setOnClickListener((v -> onCloseClick(v)));
		// Confirm is enabled only while the trimmed input is non-empty and a transcode exists; the
		// check runs on each text change.
		verifyCodeEdt.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String verifyCodeStr = verifyCodeEdt.getText().toString().trim();
				if (StringUtils.isEmpty(verifyCodeStr) || (transcode <= 0)) {
					confirmTv.setSelected(false);
					confirmTv.setEnabled(false);
				} else {
					confirmTv.setSelected(true);
					confirmTv.setEnabled(true);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	@Override
	protected int getLayoutId() {
		return R.layout.wallpaperdd_dialog_phone_verify;
	}

	@Override
	protected boolean isTransparentStatusBar() {
		return false;
	}

	public void setCallBack(CallBack callBack) {
		this.callBack = callBack;
	}

	/**
	 * The dialog is passed in so the receiver can dismiss it once verification is done.
	 */
	public interface CallBack {
		void confirm(Dialog dialog, String phoneNum, String verifyCode, int transcode);
	}

	/**
	 * Ticks every 1000 ms; integer division shows whole seconds left, e.g. 119999 ms shows 119.
	 */
	private class VerifyCountDown extends CountDownTimer {

		private VerifyCountDown(long millisInFuture) {
			super(millisInFuture, 1000);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			if (sendCodeTv != null) {
				String text = "重新发送" + "(" + millisUntilFinished / 1000 + ")";
				sendCodeTv.setText(String.valueOf(text));
				sendCodeTv.setEnabled(false);
			}
		}

		@Override
		public void onFinish() {
			// Brings back the send label, colour and enabled state once the wait is over.
			resetSendButton();
		}
	}
}
