/*
 * Shows a dialog that collects a phone number and an SMS verification code, then reports the
 * confirmed number through the PhoneNumCallback. The reget button checks the number, works out its
 * operator type and asks that operator's helper to send a code, while a 60-second countdown locks
 * the button. The positive button checks the code by operator type: ct compares it locally, cu
 * logs in through an async callback, and cm calls a method that returns a boolean. Each success
 * path posts the number through the Handler, saves it under pref_phone_num, logs a success and
 * dismisses the dialog.
 */
package com.soldaren.ui.cailing;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.soldaren.App;
import com.soldaren.base.bean.RingData;
import com.soldaren.common.log.DDLog;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.R;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.CommonUtils.ServiceType;
import com.soldaren.util.HttpRequest;
import com.soldaren.util.SharedPref;
import com.soldaren.util.cailing.RequestHandler;
import com.soldaren.util.cailing.RequstResult;
import com.soldaren.ui.cailing.InputPhoneNumDialog.PhoneNumCallback;
import com.soldaren.util.cmcc.ChinaMobileWebMgr;
import com.soldaren.util.ctcc.ChinaTelecomUtils;
import com.soldaren.util.cucc.ChinaUnicomUtils;
import com.soldaren.util.widget.MelnodexAlertDialog;
import com.soldaren.util.widget.KwToast;

/**
 * serviceType starts as the constructor argument and is replaced only when a code is requested, so
 * the positive button uses the operator of the last requested number, or of the initial one.
 */
public class SetCailingWithPhoneDialog extends Dialog implements View.OnClickListener {
	private static final String TAG = "InputPhoneNumDialog";

	private Context context;
	private PhoneNumCallback callback = null;
	private EditText phoneInput;
	private EditText codeInput;
	private Button regetButton;
	private String inputCode;
	private CodeCountdownTimer countDownTimer;
	private String phoneNum;
	/**
	 * Generated only on the ct path of sendValidateCode; until then it stays null and every ct
	 * code check in onClick fails.
	 */
	private String randomKey;
	private ProgressDialog progressDialog = null;
	private ServiceType serviceType;
	private RingData ringData;
	private Handler handler;

	public SetCailingWithPhoneDialog(Context context, RingData ringData, String phoneNum, ServiceType type, PhoneNumCallback callback) {
		super(context, R.style.MelnoDexDialog);
		this.context = context;
		this.callback = callback;
		// 60,000 ms in total with 1,000 ms ticks, so the button label counts down from about 60
		// seconds before being re-enabled.
		this.countDownTimer = new CodeCountdownTimer(60 * 1000, 1000);
		this.phoneNum = phoneNum;
		this.serviceType = type;
		this.ringData = ringData;
		// The no-argument Handler binds to the Looper of the thread that builds the dialog, so
		// phoneNumInputted runs on that thread whichever success path posts the message.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				SetCailingWithPhoneDialog.this.callback.phoneNumInputted((String) msg.obj);
			}
		};
	}

	// Statistics action name for the current operator
	private String getLogAction() {
		// Any other type, including none, yields the literal text "null" as the action.
		if (serviceType.equals(ServiceType.cm)) {
			return "cm:cm_input_phone";
		} else if (serviceType.equals(ServiceType.cu)) {
			return "cu:cu_input_phone";
		} else if (serviceType.equals(ServiceType.ct)) {
			return "ct:ct_input_phone";
		}
		return "null";
	}

	/**
	 * Does nothing when no progress dialog is shown; clearing the field lets showProgress build a
	 * new one next time.
	 */
	private void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	private void sendValidateCode() {
		// Reads the field again instead of using the constructor value, because the user may have
		// edited the number.
		phoneNum = phoneInput.getText().toString();
		if (!CommonUtils.isPhoneNum(phoneNum)) {
			KwToast.show("请输入正确的手机号");
			return;
		}
		// Stored in the field, so this result also decides which verification branch onClick takes
		// later.
		serviceType = CommonUtils.getOperatorType(phoneNum);
		if (serviceType == ServiceType.none) {
			KwToast.show("未知的手机号类型，无法判断运营商，请确认手机号输入正确！");
			DDLog.e(TAG, "unknown phone type :" + phoneNum);
			return;
		}

		if (serviceType.equals(ServiceType.ct)) {
			// For ct the code is generated here and sent to the phone, then kept so onClick can
			// compare the typed code without a network round trip.
			randomKey = CommonUtils.genRandomKey(6);
			DDLog.d(TAG, "random key generated");
			ChinaTelecomUtils.getInstance().sendAuthRandomKey(phoneNum, randomKey, new RequestHandler() {
				@Override
				public void onSuccess(RequstResult.BaseResult result) {
					super.onSuccess(result);
					DDLog.d(TAG, "onSuccess   " + result.toString());
					KwToast.show("已成功发送验证码，请注意查收");
				}

				@Override
				public void onFailure(RequstResult.BaseResult result) {
					super.onFailure(result);
					DDLog.d(TAG, "onfailure  " + result.toString());
					KwToast.show("发送验证码失败，请重试发送");
				}
			});
		} else if (serviceType.equals(ServiceType.cu)) {
			ChinaUnicomUtils.getInstance().sendLoginCode(phoneNum, new RequestHandler() {
				@Override
				public void onSuccess(RequstResult.BaseResult result) {
					super.onSuccess(result);
					DDLog.d(TAG, "onSuccess   " + result.toString());
					KwToast.show("已成功发送验证码，请注意查收");
				}

				@Override
				public void onFailure(RequstResult.BaseResult result) {
					super.onFailure(result);
					DDLog.d(TAG, "onfailure  " + result.toString());
					KwToast.show("发送验证码失败，请重试发送");
				}
			});
		} else if (serviceType.equals(ServiceType.cm)) {
			ChinaMobileWebMgr.getInstance().getValidateCode(phoneNum, new RequestHandler() {
				@Override
				public void onSuccess(RequstResult.BaseResult result) {
					super.onSuccess(result);
					DDLog.d(TAG, "onSuccess   " + result.toString());
					KwToast.show("已成功发送验证码，请注意查收");
				}

				@Override
				public void onFailure(RequstResult.BaseResult result) {
					super.onFailure(result);
					DDLog.d(TAG, "onfailure  " + result.toString());
					KwToast.show("发送验证码失败，请重试发送");
				}
			});
		} else {
			DDLog.e(TAG, "unsupport phone type");
		}
	}

	private void showProgress(String msg) {
		// At most one progress dialog exists; a call while one is showing keeps the old message.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage(msg);
			progressDialog.setIndeterminate(false);
			// Back can close it, but touching outside cannot.
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.positiveButton:
				// Reading the number again here means the number reported on success is the one
				// now typed.
				phoneNum = phoneInput.getText().toString();
				if (!CommonUtils.isPhoneNum(phoneNum)) {
					KwToast.show("请输入正确的手机号");
					return;
				}

				inputCode = codeInput.getText().toString();
				if (serviceType.equals(ServiceType.ct)) {
					// With randomKey "482913", typing "482913" passes and "48291" fails; if no
					// code was ever requested, randomKey is null and any input fails.
					if (TextUtils.isEmpty(inputCode) || TextUtils.isEmpty(randomKey) || !inputCode.equals(randomKey)) {
						KwToast.show("请输入正确的验证码");
					} else {
						// Posting to the handler instead of calling the callback directly defers
						// the callback until this click handling has returned.
						Message msg = handler.obtainMessage();
						msg.obj = phoneNum;
						handler.sendMessage(msg);
						SharedPref.savePrefString(App.getContext(), "pref_phone_num", phoneNum);
						HttpRequest.httpMelnodexLog(getLogAction(), "success", "&phone=" + phoneNum);
						dismiss();
					}
				} else if (serviceType.equals(ServiceType.cu)) {
					if (TextUtils.isEmpty(inputCode)) {
						KwToast.show("请输入正确的验证码");
					} else {
						DDLog.d(TAG, "已获得手机号，验证码登陆");
						showProgress("请稍候...");
						// The result arrives asynchronously, so both callbacks must dismiss the
						// progress dialog themselves.
						ChinaUnicomUtils.getInstance().codeLogin(phoneNum, inputCode, new RequestHandler() {
							@Override
							public void onSuccess(RequstResult.BaseResult result) {
								super.onSuccess(result);
								SetCailingWithPhoneDialog.this.dismissProgress();
								// A success callback with a null result is handled like a wrong
								// code.
								if (result != null) {
									DDLog.d(TAG, "code login success");
									// The number is handed to the cu helper before the callback
									// fires, so code run by the callback can use it.
									ChinaUnicomUtils.getInstance().setPhone(SetCailingWithPhoneDialog.this.phoneNum);
									Message msg = SetCailingWithPhoneDialog.this.handler.obtainMessage();
									msg.obj = SetCailingWithPhoneDialog.this.phoneNum;
									SetCailingWithPhoneDialog.this.handler.sendMessage(msg);
									SharedPref.savePrefString(App.getContext(), "pref_phone_num", SetCailingWithPhoneDialog.this.phoneNum);
									HttpRequest.httpMelnodexLog(SetCailingWithPhoneDialog.this.getLogAction(), "success", "&phone=" + SetCailingWithPhoneDialog.this.phoneNum);
									SetCailingWithPhoneDialog.this.dismiss();
								} else {
									new MelnodexAlertDialog.Builder(SetCailingWithPhoneDialog.this.context)
											.setMessage("输入验证码不对，请重试！")
											.setPositiveButton("确定", null)
											.create().show();
								}
							}

							@Override
							public void onFailure(RequstResult.BaseResult result) {
								super.onFailure(result);
								SetCailingWithPhoneDialog.this.dismissProgress();
								new MelnodexAlertDialog.Builder(SetCailingWithPhoneDialog.this.context)
										.setMessage("输入验证码不对，请重试！")
										.setPositiveButton("确定", null)
										.create().show();
								DDLog.e(TAG, "获取token失败");
							}
						});
					}
				} else if (this.serviceType.equals(ServiceType.cm)) {
					showProgress("请稍候...");
					// smsLoginAuth returns its verdict directly, so the progress dialog is shown
					// and dismissed within this same click.
					if (ChinaMobileWebMgr.getInstance().smsLoginAuth(phoneNum, inputCode)) {
						dismissProgress();
						Message msg = handler.obtainMessage();
						msg.obj = phoneNum;
						handler.sendMessage(msg);
						SharedPref.savePrefString(App.getContext(), "pref_phone_num", phoneNum);
						HttpRequest.httpMelnodexLog(getLogAction(), "success", "&phone=" + phoneNum);
						dismiss();
					} else {
						dismissProgress();
						new MelnodexAlertDialog.Builder(context)
								.setMessage("输入验证码不对，请重试！")
								.setPositiveButton("确定", null)
								.create().show();
					}
				} else {
					KwToast.show("不支持的运营商类型");
				}

				break;
			case R.id.negativeButton:

				// dismiss does not fire the cancel listener, so this path logs "close" and never
				// "close_back".
				HttpRequest.httpMelnodexLog(getLogAction(), "close", "");
				dismiss();

				break;
			case R.id.reget_sms_code:
				phoneNum = phoneInput.getText().toString();
				if (!CommonUtils.isPhoneNum(phoneNum)) {
					KwToast.show("请输入正确的手机号");
					return;
				}

				// Moves focus to the code field, so the user can type the code as soon as it is
				// sent.
				codeInput.requestFocus();
				sendValidateCode();
				// sendValidateCode sets serviceType to none only when the operator is unknown, so
				// the lockout starts only after a send was attempted.
				if (serviceType != ServiceType.none) {
					countDownTimer.start();
				}

				break;
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_set_cailing_with_phone_num);
		setCanceledOnTouchOutside(false);
		phoneInput = (EditText) findViewById(R.id.et_phone_no);
		codeInput = (EditText) findViewById(R.id.et_random_key);
		regetButton = (Button) findViewById(R.id.reget_sms_code);
		regetButton.setOnClickListener(this);
		findViewById(R.id.positiveButton).setOnClickListener(this);
		findViewById(R.id.negativeButton).setOnClickListener(this);
		TextView tv_title = (TextView) findViewById(R.id.tv_input_phone_no);
		// Without ring data the title line is hidden and only the phone and code fields show.
		if (ringData == null) {
			tv_title.setVisibility(View.GONE);
		} else {
			tv_title.setVisibility(View.VISIBLE);
			String ringName = ringData.name;
			// A 25-character name becomes its first 20 characters followed by "...".
			if (ringName.length() > 20) {
				ringName = ringName.substring(0, 20) + "...";
			}
			tv_title.setText("确定将 “" + ringName + "” 设置为最新彩铃吗？");
		}
		// Pre-fills the number passed to the constructor, which may be null or empty.
		phoneInput.setText(phoneNum);

		if (!this.serviceType.equals(ServiceType.ct)) {
			if (!this.serviceType.equals(ServiceType.cu)) {
				this.serviceType.equals(ServiceType.cu);
			}
		}

		// Cancelling on dismiss stops further onTick calls from changing the button after the
		// dialog has closed.
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
			}
		});

		// Fires only for a real cancel such as the back key, not for the explicit dismiss calls in
		// onClick.
		setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				HttpRequest.httpMelnodexLog(getLogAction(), "close_back", "");
			}
		});
	}


	@Override
	protected void onStart() {
		super.onStart();
		// The flag is set while the dialog is visible and cleared again in onStop.
		PlayerService.setInSettingRingtone(true);
	}

	@Override
	protected void onStop() {
		super.onStop();
		PlayerService.setInSettingRingtone(false);
	}


	private class CodeCountdownTimer extends CountDownTimer {

		public CodeCountdownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Re-enables the button once the countdown ends, so another code can be requested.
			regetButton.setClickable(true);
			regetButton.setText("重新获取");
		}

		@Override
		public void onTick(long millisUntilFinished) {
			regetButton.setClickable(false);
			regetButton.setText(millisUntilFinished / 1000 + "秒");
		}
	}
}
