/*
 * Lets the user log in through QQ or WeChat authorization or, when the service type is ct, by
 * phone number with a six-digit code sent by SMS. Every click goes through onClick. Requesting a
 * code creates randomCode locally and sends it in an SMS text through ChinaTelecomUtils. It then
 * switches to the code-entry layout and starts a 60-second resend countdown. Submitting compares
 * the typed code with randomCode; on a match it fills the shared UserInfo, notifies user-center
 * observers and starts a background VIP check. Social logins end in userCenterObserver.onLogin,
 * which closes the progress dialog, and the screen too on success.
 */
package com.soldaren.ui.user;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soldaren.App;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.share.ShareHelper;
import com.soldaren.common.share.ShareMedia;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.core.messagemgr.MessageID;
import com.soldaren.core.messagemgr.MessageManager;
import com.soldaren.core.modulemgr.ModMgr;
import com.soldaren.core.observers.IUserCenterObserver;
import com.soldaren.core.observers.IVipObserver;
import com.soldaren.ringtone.R;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.DDThreadPool;
import com.soldaren.util.SmsContentUtil;
import com.soldaren.util.UmengSocialUtils;
import com.soldaren.util.cailing.RequestHandler;
import com.soldaren.util.cailing.RequstResult;
import com.soldaren.util.ctcc.ChinaTelecomUtils;
import com.soldaren.util.widget.ClearEditText;
import com.soldaren.util.widget.KwToast;

import java.util.HashMap;

public class UserLoginActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "UserLoginActivity";

	private ClearEditText	phoneInput;
	private RelativeLayout	getAuthCodeLayout;
	private RelativeLayout	codeLoginLayout;
	private TextView		phoneNumberText;
	private Button			retryButton;
	private EditText		authCodeInput;
	private RelativeLayout phoneAuthLayout;

	private ContentObserver     smsObserver;

	private Handler             handler;
	private ResendTimer         resendTimer;
	/**
	 * True while the code-entry layout is showing, so the back button returns to the phone step
	 * instead of closing the screen.
	 */
	private boolean             codeSent;
	private String              phoneNumber;
	/**
	 * Null until the first request; each send or resend replaces it, so only the latest code
	 * matches at login.
	 */
	private String              randomCode;

	/**
	 * Attached in onCreate and detached in onDestroy; it also receives the notification this
	 * screen sends after a phone login.
	 */
	private IUserCenterObserver userCenterObserver = new IUserCenterObserver() {
		@Override
		public void onLogin(int result, boolean success, String info, String from) {
			dismissProgress();
			if (success) {
				KwToast.show("登录成功", Toast.LENGTH_SHORT);
				finish();	// 登录成功就结束界面
			} else {
				KwToast.show("登录失败 " + info, Toast.LENGTH_SHORT);
			}
		}

		@Override
		public void onLogout(int errorCode) {

		}

		@Override
		public void onUserInfoUpdate(int type) {

		}
	};

	private ProgressDialog loadingDialog = null;
	/**
	 * Posts to the handler so it can be called from whatever thread delivers onLogin; clearing the
	 * field lets showProgress create a fresh dialog next time.
	 */
	void dismissProgress() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}
			}
		});
	}

	/**
	 * Creates a dialog only when none exists, so a second call while one is open keeps the old
	 * message; show is skipped once the activity is finishing.
	 */
	void showProgress(final String message) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (loadingDialog == null) {
					loadingDialog = new ProgressDialog(UserLoginActivity.this);
					loadingDialog.setMessage(message);
					loadingDialog.setIndeterminate(false);
					loadingDialog.setCancelable(true);
					if (!isFinishing())
						loadingDialog.show();
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes activity results on so the authorization started by doAuth can complete.
		ShareHelper.onActivityResult(this, requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		HashMap<String, String> map = new HashMap<>();
		if (v.getId() == R.id.qq_login) {
			map.put("platform", "qq");
			UmengSocialUtils.getInstance().doAuth(UserLoginActivity.this, ShareMedia.QQ);
			StatisticsHelper.onEvent(App.getContext(), "USER_LOGIN", map);
			showProgress("正在登录...");
		} else if (v.getId() == R.id.weixin_login) {
			map.put("platform", "weixin");
			UmengSocialUtils.getInstance().doAuth(UserLoginActivity.this, ShareMedia.WEIXIN);
			StatisticsHelper.onEvent(App.getContext(), "USER_LOGIN", map);
			showProgress("正在登录...");
		} else if (v.getId() == R.id.retry_get_code) {
			// Restarting the countdown disables the retry button for another 60 seconds;
			// phoneNumber is the one saved by the last valid get_auth_code click.
			resendTimer.start();
			//发送验证码重新获取验证码
			randomCode = CommonUtils.genRandomKey(6);
			DDLog.d(TAG, "random key generated");
			ChinaTelecomUtils.getInstance().sendAuthRandomKey(phoneNumber, "铃声多多验证码：" + randomCode + "【铃声多多，每天都有新铃声】", new RequestHandler() {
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
		} else if (v.getId() == R.id.get_auth_code) {
			phoneNumber = phoneInput.getText().toString();
			// An invalid number only shows a toast and leaves the layouts unchanged.
			if (CommonUtils.isPhoneNum(phoneNumber)) {
				randomCode = CommonUtils.genRandomKey(6);
				DDLog.d(TAG, "random key generated");
				ChinaTelecomUtils.getInstance().sendAuthRandomKey(phoneNumber, "铃声多多验证码：" + randomCode + "【铃声多多，每天都有新铃声】", new RequestHandler() {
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

				// The layout switches as soon as the request is issued, without waiting for its
				// result; onFailure only shows a toast, so the user resends with the retry button
				// once the countdown ends.
				getAuthCodeLayout.setVisibility(View.INVISIBLE);
				codeLoginLayout.setVisibility(View.VISIBLE);
				resendTimer.start();
				phoneNumberText.setText(phoneNumber);
				codeSent = true;
			} else {
				KwToast.show("请输入正确的手机号", Toast.LENGTH_SHORT);
			}
		} else if (v.getId() == R.id.user_center_back) {
			if (codeSent) {
				//返回获取验证码界面
				getAuthCodeLayout.setVisibility(View.VISIBLE);
				codeLoginLayout.setVisibility(View.INVISIBLE);
				codeSent = false;
			} else {
				finish();
			}
		} else if (v.getId() == R.id.login) {
			String authCode = authCodeInput.getText().toString();
			// For example, "12345" fails the length check, while "123456" is then compared exactly
			// with randomCode.
			if (!TextUtils.isEmpty(authCode) && authCode.length() == 6) {
				if (authCode.equals(randomCode)) {
					KwToast.show("登录成功", Toast.LENGTH_SHORT);
					final UserInfo info = ModMgr.getUserInfoMgr().getUserInfo();
					// The uid is the phone number with the prefix "phone_".
					info.setUid("phone_" + phoneNumber);
					info.setUserName(phoneNumber);
					info.setPhoneNum(phoneNumber);
					info.setLoginStatus(1);
					info.setLoginType(1);
					ModMgr.getUserInfoMgr().updateUserInfo(info);
					// The check runs on a pool thread and may finish after this screen closes, so
					// its callbacks touch only UserInfo and the message manager, not views.
					DDThreadPool.runThread(new Runnable() {
						@Override
						public void run() {
							ChinaTelecomUtils.getInstance().checkCailingAndVip(phoneNumber, new RequestHandler() {
								@Override
								public void onFailure(RequstResult.BaseResult result) {
									super.onFailure(result);
								}

								@Override
								public void onSuccess(RequstResult.BaseResult result) {
									super.onSuccess(result);
									if (result != null && result instanceof RequstResult.CtCheckCailingAndVipResult) {
										RequstResult.CtCheckCailingAndVipResult checkCailingAndVipResult = (RequstResult.CtCheckCailingAndVipResult) result;
										UserInfo userInfo = ModMgr.getUserInfoMgr().getUserInfo();

										// Either flag set gives vipType 2; neither gives 0.
										if (checkCailingAndVipResult.isVipOpen() || checkCailingAndVipResult.isDiyOpen()) {
											// VIP或自定义彩铃任一开通，设为VIP
											userInfo.setVipType(2);
										} else {
											userInfo.setVipType(0);
										}

										// 发出VIP状态改变的消息
										MessageManager.getInstance().syncNotify(MessageID.OBSERVER_VIP, new MessageManager.Caller<IVipObserver>() {
											@Override
											public void call() {
												ob.onStateChange();
											}
										});
									}
								}
							});
						}
					});

					// Sent synchronously; this screen's own userCenterObserver is still attached
					// and is called here before finish.
					MessageManager.getInstance().syncNotify(MessageID.OBSERVER_USER_CENTER,
							new MessageManager.Caller<IUserCenterObserver>() {
								@Override
								public void call() {
									ob.onLogin(1, true, "成功", "0");
								}
							});
					finish();
				} else {
					KwToast.show("请输入正确的验证码", Toast.LENGTH_SHORT);
				}
			} else {
				KwToast.show("请输入正确的验证码", Toast.LENGTH_SHORT);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_user_login);
		handler = new Handler();
		phoneInput = (ClearEditText) findViewById(R.id.et_phone_no);
		getAuthCodeLayout = (RelativeLayout) findViewById(R.id.get_auth_code_layout);
		codeLoginLayout = (RelativeLayout) findViewById(R.id.code_login_layout);
		// Opens on the phone-number step with the code step hidden.
		getAuthCodeLayout.setVisibility(View.VISIBLE);
		codeLoginLayout.setVisibility(View.INVISIBLE);
		retryButton = (Button) findViewById(R.id.retry_get_code);
		phoneNumberText = (TextView) findViewById(R.id.phone_num);
		// 60-second countdown that ticks once a second.
		resendTimer = new ResendTimer(60 * 1000, 1 * 1000);
		authCodeInput = (EditText) findViewById(R.id.et_auth_code);
		phoneAuthLayout = (RelativeLayout) findViewById(R.id.phone_auth_layout);

		// Outside the ct service type the phone section is GONE, leaving only the social login
		// buttons.
		if (CommonUtils.getServiceType().equals(CommonUtils.ServiceType.ct)) {
			phoneAuthLayout.setVisibility(View.VISIBLE);
		} else {
			phoneAuthLayout.setVisibility(View.GONE);
		}

		findViewById(R.id.sina_weibo_login).setOnClickListener(this);
		findViewById(R.id.qq_login).setOnClickListener(this);
		findViewById(R.id.weixin_login).setOnClickListener(this);
		findViewById(R.id.user_center_back).setOnClickListener(this);
		findViewById(R.id.get_auth_code).setOnClickListener(this);
		findViewById(R.id.login).setOnClickListener(this);
		findViewById(R.id.retry_get_code).setOnClickListener(this);

		// The observer is handed the code input field and the number "118100".
		smsObserver = new SmsContentUtil(UserLoginActivity.this, new Handler(),
				authCodeInput, "118100");
		// A failed registration is only logged so the screen still opens; onDestroy unregisters
		// inside a try for the same reason.
		try {
			getContentResolver().registerContentObserver(
					Uri.parse("content://sms/"), true, smsObserver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		MessageManager.getInstance().attachMessage(MessageID.OBSERVER_USER_CENTER, userCenterObserver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops further ticks from touching retryButton after the activity is destroyed.
		resendTimer.cancel();
		try {
			getContentResolver().unregisterContentObserver(smsObserver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		MessageManager.getInstance().detachMessage(MessageID.OBSERVER_USER_CENTER, userCenterObserver);
	}

	/**
	 * Keeps the retry button unclickable while counting and shows the seconds left; for example
	 * 59999 ms remaining shows "59秒" through integer division. When the countdown finishes, the
	 * button becomes clickable again with the text "重新获取".
	 */
	private class ResendTimer extends CountDownTimer {
		public ResendTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			retryButton.setClickable(true);
			retryButton.setText("重新获取");
		}

		@Override
		public void onTick(long millisUntilFinished) {
			retryButton.setClickable(false);
			retryButton.setText(millisUntilFinished / 1000 + "秒");
		}
	}
}
