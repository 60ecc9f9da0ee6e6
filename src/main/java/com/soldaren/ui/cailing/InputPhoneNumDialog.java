/*
 * A dialog that takes a phone number, sends it a verification code and checks the code the user
 * types back before handing the number to a callback. The flow starts with a resend click:
 * `requestSmsCode` sets `phoneNum`, `serviceType` and, for the ct (normal mode) and cm types,
 * `sentRandomKey`. The positive click reads those same fields again. For the ct (normal mode) and
 * cm types, the typed code is compared with the locally generated key. The cu type verifies it
 * through an asynchronous `codeLogin`, and the ct type in del-ring mode only requires it to be
 * non-empty. Results always reach the callback through `handler`, so delivery happens on a later
 * message rather than inside the click.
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
import android.widget.Toast;

import com.melnodex.componentbase.ringtone.config.IDDListFragmentConfig;
import com.soldaren.App;
import com.soldaren.common.log.DDLog;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.R;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.DDThreadPool;
import com.soldaren.util.HttpRequest;
import com.soldaren.util.SharedPref;
import com.soldaren.util.cailing.RequestHandler;
import com.soldaren.util.cailing.RequstResult;
import com.soldaren.util.ctcc.ChinaTelecomUtils;
import com.soldaren.util.cucc.ChinaUnicomUtils;
import com.soldaren.util.widget.MelnodexAlertDialog;
import com.soldaren.util.widget.KwToast;

public class InputPhoneNumDialog extends Dialog implements View.OnClickListener {
	private static final String TAG = "InputPhoneNumDialog";
	private EditText phoneNumInput;
	private EditText codeInput;

	private PhoneNumCallback phoneNumCallback;
	private PhoneNumAndCodeCallback phoneNumAndCodeCallback;

	private Context context;
	private ProgressDialog progressDialog = null;

	private CommonUtils.ServiceType serviceType;
	private Handler handler;

	private Button resendButton;
	/**
	 * The resend button's countdown runs 60 seconds with one-second ticks and is cancelled when
	 * the dialog is dismissed.
	 */
	private ResendCountDownTimer resendTimer;

	private String phoneNum;
	private String inputCode;

	private boolean phoneNumReadOnly;
	/**
	 * The 6-character code generated here and sent for the ct (normal mode) and cm types. It stays
	 * null until such a request has run and is never cleared, so a later request simply overwrites
	 * it.
	 */
	private String sentRandomKey;

	/**
	 * Set only by `setIsCtccDelRing`, and never reset. It switches the ct type to a code sent by
	 * `getValidateCode`, which is checked only for being non-empty.
	 */
	private boolean ctccDelRing;

	/**
	 * Leaves `phoneNumReadOnly` false, so the number stays editable.
	 */
	public InputPhoneNumDialog(Context context, String phone, PhoneNumCallback callback) {
		super(context, R.style.MelnoDexDialog);
		this.context = context;
		this.phoneNumCallback = callback;

		// 验证码重新获取倒计时器
		resendTimer = new ResendCountDownTimer(60 * 1000, 1000);
		phoneNum = phone;
		serviceType = CommonUtils.ServiceType.none;

		// A `Handler` built with no `Looper` binds to the constructing thread's looper, so the
		// callback runs later on that thread. Only this constructor's callback is set; the other
		// callback field stays null.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				phoneNumCallback.phoneNumInputted((String) msg.obj);
			}
		};
	}

	public InputPhoneNumDialog(Context context, String phone, boolean readonly,
			PhoneNumCallback callback) {
		super(context, R.style.MelnoDexDialog);
		this.context = context;
		this.phoneNumCallback = callback;

		// 验证码重新获取倒计时器
		resendTimer = new ResendCountDownTimer(60 * 1000, 1000);
		phoneNum = phone;
		serviceType = CommonUtils.ServiceType.none;

		phoneNumReadOnly = readonly;

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				phoneNumCallback.phoneNumInputted((String) msg.obj);
			}
		};
	}

	public InputPhoneNumDialog(Context context, String phone, PhoneNumAndCodeCallback callback) {
		super(context, R.style.MelnoDexDialog);
		this.context = context;
		this.phoneNumAndCodeCallback = callback;

		// 验证码重新获取倒计时器
		resendTimer = new ResendCountDownTimer(60 * 1000, 1000);
		phoneNum = phone;
		serviceType = CommonUtils.ServiceType.none;

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// `inputCode` is read when the message is handled, and the positive click assigns
				// it before posting, so the callback gets the code that was just checked.
				phoneNumAndCodeCallback.phoneNumInputted((String) msg.obj, inputCode);
			}
		};
	}

	/**
	 * `serviceType` is still none until a valid number has been classified, so closing the dialog
	 * before that logs under the key "null".
	 */
	private String getLogKey() {
		if (serviceType.equals(CommonUtils.ServiceType.cm)) {
			return "cm:cm_input_phone";
		}
		else if (serviceType.equals(CommonUtils.ServiceType.cu)) {
			return "cu:cu_input_phone";
		}
		else if (serviceType.equals(CommonUtils.ServiceType.ct)) {
			return "ct:ct_input_phone";
		}
		else {
			return "null";
		}
	}

	private void dismissProgressDialog() {
		if (null != progressDialog) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * The number is re-read from the field on every request, so the code goes to whatever is typed
	 * now. `serviceType` is then updated as well, which later decides the log key and the
	 * positive-button branch.
	 */
	private void requestSmsCode(){
		phoneNum = phoneNumInput.getText().toString();
		if(!CommonUtils.isPhoneNum(phoneNum)){
		    KwToast.show("请输入正确的手机号");
			return;
		}

		serviceType = CommonUtils.getOperatorType(phoneNum);

		if (serviceType == CommonUtils.ServiceType.none){
			KwToast.show("非常抱歉，当前手机号段暂不支持铃声多多的彩铃业务");
			DDLog.e(TAG,"unknown phone type :" + phoneNum);
			return;
		}

		if (serviceType.equals(CommonUtils.ServiceType.ct)) {
			// In del-ring mode the code comes from `getValidateCode`, and `sentRandomKey` is left
			// untouched; the positive button only checks that something was entered.
			if(ctccDelRing){
				ChinaTelecomUtils.getInstance().getValidateCode(phoneNum, new RequestHandler() {

					@Override
					public void onFailure(RequstResult.BaseResult result) {
						super.onFailure(result);
						DDLog.d(TAG, "onfailure  " + result.toString());
						KwToast.show("发送验证码失败，请重试发送");
					}

					@Override
					public void onSuccess(RequstResult.BaseResult result) {
						super.onSuccess(result);
						DDLog.d(TAG, "onSuccess   " + result.toString());
						KwToast.show("已成功发送验证码，请注意查收");
					}
				});

				return;
			}
			sentRandomKey = CommonUtils.genRandomKey(6);
			DDLog.d(TAG,"random key generated");
			ChinaTelecomUtils.getInstance().sendAuthRandomKey(phoneNum,sentRandomKey, new RequestHandler() {
				
				@Override
				public void onFailure(RequstResult.BaseResult result) {
					super.onFailure(result);
					DDLog.d(TAG, "onfailure  " + result.toString());
					KwToast.show("发送验证码失败，请重试发送");
				}
				
				@Override
				public void onSuccess(RequstResult.BaseResult result) {
					super.onSuccess(result);
					DDLog.d(TAG, "onSuccess   " + result.toString());
					KwToast.show("已成功发送验证码，请注意查收");
				}
			});
		}
		else if (serviceType.equals(CommonUtils.ServiceType.cu)) {
			ChinaUnicomUtils.getInstance().sendLoginCode(phoneNum,
					new RequestHandler() {

						@Override
						public void onFailure(RequstResult.BaseResult result) {
							super.onFailure(result);
							DDLog.d(TAG, "onfailure  " + result.toString());
							KwToast.show("发送验证码失败，请重试发送");
						}

						@Override
						public void onSuccess(RequstResult.BaseResult result) {
							super.onSuccess(result);
							DDLog.d(TAG, "onSuccess   " + result.toString());
							KwToast.show("已成功发送验证码，请注意查收");
						}
					});
		}
		else if (serviceType.equals(CommonUtils.ServiceType.cm)) {

			DDThreadPool.runThread(new Runnable() {
				@Override
				public void run() {
					// The key is assigned on the pool thread, not the caller's. A confirm click
					// made before this runs still sees the previous key, or null.
					sentRandomKey = CommonUtils.genRandomKey(6);
					App.getConfig().config().sendSmsCode(phoneNum, sentRandomKey, new IDDListFragmentConfig.OnSendSmsCodeListener() {
						@Override
						public void onFailed() {
							KwToast.show("发送验证码失败，请重试发送");
						}

						@Override
						public void onSuccess() {
							KwToast.show("已成功发送验证码，请注意查收");
						}
					});

				}
			});
		}
		else {
			DDLog.e(TAG,"unsupport phone type");
		}

	}

    // 请求登陆进度对话框
    private void showProgressDialog(String str) {
        if (null == progressDialog) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(str);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.positiveButton: {

				// `phoneNum` and `serviceType` are recomputed from the current text, so editing
				// the number after a code was sent changes which branch runs here.
				phoneNum = phoneNumInput.getText().toString();
				if(!CommonUtils.isPhoneNum(phoneNum)){
				    KwToast.show("请输入正确的手机号");
					return;
				}
				serviceType = CommonUtils.getOperatorType(phoneNum);

				inputCode = codeInput.getText().toString();
				if (serviceType.equals(CommonUtils.ServiceType.ct)) {
					// Del-ring mode posts the number without saving it to preferences or sending
					// the success log, unlike the normal ct path below.
					if(ctccDelRing){
						if (TextUtils.isEmpty(inputCode)) {
							KwToast.show("请输入正确的验证码");
							return;
						} else { // 天翼验证了验证码，通过handler中转，将手机号返回
							Message msg = handler.obtainMessage();
							msg.obj = phoneNum;
							handler.sendMessage(msg);
						}
						dismiss();
						break;
					}
					// An empty `sentRandomKey` means no code was requested yet, so confirming
					// first always fails. Otherwise the match must be exact, for example a sent
					// key of 123456 accepts only "123456".
					if (TextUtils.isEmpty(inputCode)||TextUtils.isEmpty(sentRandomKey)||!inputCode.equals(sentRandomKey)) {
						KwToast.show("请输入正确的验证码");
						return;
					} else { // 天翼验证了验证码，通过handler中转，将手机号返回
						Message msg = handler.obtainMessage();
						msg.obj = phoneNum;
						handler.sendMessage(msg);
						SharedPref.savePrefString(App.getContext(), "pref_phone_num", phoneNum);
						HttpRequest.httpMelnodexLog(getLogKey(), "success", "&phone=" + phoneNum);
					}
					dismiss();
				}
				else if (serviceType.equals(CommonUtils.ServiceType.cu)) {
					if (TextUtils.isEmpty(inputCode)) { // 未输入验证码
						KwToast.show("请输入正确的验证码");
					} else {
						DDLog.d(TAG,"已获得手机号，发起验证码登陆");
						// The dialog stays open during the asynchronous login. It is dismissed
						// only on a non-null success result; a failure or null result shows an
						// alert and lets the user retry.
						showProgressDialog("请稍候...");
						ChinaUnicomUtils.getInstance().codeLogin(phoneNum,
								inputCode, new RequestHandler() {
									@Override
									public void onFailure(RequstResult.BaseResult result) {
										super.onFailure(result);
										dismissProgressDialog();
										new MelnodexAlertDialog.Builder(context)
												.setMessage(
														"输入验证码不对，请重试！")
												.setPositiveButton("确定", null)
												.create().show();
										DDLog.e(TAG, "获取token失败");
									}

									@Override
									public void onSuccess(RequstResult.BaseResult result) {
										super.onSuccess(result);
										dismissProgressDialog();
										if (null != result) {
											DDLog.d(TAG, "code login success");
											ChinaUnicomUtils.getInstance()
													.setPhone(phoneNum);
											Message msg = handler
													.obtainMessage();
											msg.obj = phoneNum;
											handler.sendMessage(msg);
											SharedPref.savePrefString(App.getContext(), "pref_phone_num", phoneNum);
											HttpRequest.httpMelnodexLog(getLogKey(), "success", "&phone=" + phoneNum);
											dismiss();
										} else {
											new MelnodexAlertDialog.Builder(
													context).setMessage(
													"输入验证码不对，请重试！")
													.setPositiveButton("确定",
															null).create()
													.show();
										}
									}
								});
					}
				}
				else if (serviceType.equals(CommonUtils.ServiceType.cm)) {
					// The length check rejects anything other than 6 characters before the
					// comparison. Because `equals` on a non-empty input returns false against a
					// null key, confirming before any code is sent fails here too.
					if (TextUtils.isEmpty(inputCode) || inputCode.length()!=6 || !inputCode.equals(sentRandomKey)) {
						KwToast.show("请输入正确的验证码", Toast.LENGTH_SHORT);
					}
					else {
						// 输入成功，通过handler中转，将手机号返回
						Message msg = handler.obtainMessage();
						msg.obj = phoneNum;
						handler.sendMessage(msg);

						SharedPref.savePrefString(App.getContext(), "pref_phone_num", phoneNum);

						HttpRequest.httpMelnodexLog(getLogKey(), "success",  "&phone=" + phoneNum);
						dismiss();
					}
				}
				else {
					// A valid number whose operator type is none ends up here, leaving the dialog
					// open.
					KwToast.show("不支持的运营商类型");
				}
			}
			break;
			case R.id.negativeButton:
				HttpRequest.httpMelnodexLog(getLogKey(), "close",  "");
				dismiss();
				break;
			case R.id.reget_sms_code:
				// Checked here as well as inside `requestSmsCode`, so an invalid number returns
				// before the countdown logic.
				phoneNum = phoneNumInput.getText().toString();
				if (!CommonUtils.isPhoneNum(phoneNum)) {
					KwToast.show("请输入正确的手机号");
					return;
				}

				requestSmsCode();
				// 开启计时器，每秒执行，60秒自行结束
				if (serviceType != CommonUtils.ServiceType.none) {
					resendTimer.start();
				}
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_input_phone_num);

		this.setCanceledOnTouchOutside(false);

		phoneNumInput = (EditText)findViewById(R.id.et_phone_no);
		// Read-only mode blocks focus, so the pre-filled number cannot be edited. The resend and
		// confirm paths still read it from the field.
		if (phoneNumReadOnly) {
			phoneNumInput.setFocusable(false);
			phoneNumInput.setFocusableInTouchMode(false);
		}

		codeInput = (EditText) findViewById(R.id.et_random_key);
		resendButton = (Button) findViewById(R.id.reget_sms_code);
		resendButton.setOnClickListener(this);

		findViewById(R.id.positiveButton).setOnClickListener(this);
		findViewById(R.id.negativeButton).setOnClickListener(this);

		phoneNumInput.setText(phoneNum);

		// Cancelling the timer on dismissal stops later ticks from changing `resendButton`. A
		// back-press cancel reaches this too, after the "close_back" log below.
		this.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if(resendTimer!=null){
					resendTimer.cancel();
				}
			}
		});

		setOnCancelListener(new OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				HttpRequest.httpMelnodexLog(getLogKey(), "close_back", "");			
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The `PlayerService` flag stays true only while the dialog is started, and `onStop`
		// clears it.
		PlayerService.setInSettingRingtone(true);
	}

	@Override
	protected void onStop() {
		super.onStop();
		PlayerService.setInSettingRingtone(false);
	}

	public interface PhoneNumAndCodeCallback {
		public void phoneNumInputted(String phoneNum, String code);
	}
	
	public interface PhoneNumCallback {
		public void phoneNumInputted(String phoneNum);
	}

	/**
	 * `onTick` disables the button and shows the remaining whole seconds, truncated, so 59400 ms
	 * displays "59秒". `onFinish` re-enables it for another request.
	 */
	private class ResendCountDownTimer extends CountDownTimer {
		public ResendCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			resendButton.setClickable(true);
			resendButton.setText("重新获取");
		}

		@Override
		public void onTick(long millisUntilFinished) {
			resendButton.setClickable(false);
			resendButton.setText((millisUntilFinished / 1000) + "秒");
		}
	}
	
	/**
	 * Must be called before the user requests a code or confirms, since both paths read the flag
	 * at click time.
	 */
	public void setIsCtccDelRing(){
		ctccDelRing = true;
	}
}
