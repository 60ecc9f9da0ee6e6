/*
 * A dialog that takes a phone number and a six-digit SMS code to authorize a carrier service,
 * chosen by the ServiceType passed in. The get-code button checks the number, shows a progress
 * dialog and starts a carrier-specific code request whose callbacks toast the outcome and close
 * the progress dialog. On login, China Mobile (cm) checks the code and reports the result to the
 * caller's Handler as message 2 or 3, while China Telecom (ct) stores the code in preferences.
 * onCreate registers an SMS content observer, and every dismissal unregisters it. Progress and
 * most toasts are posted through the shared Handler.
 */
package com.soldaren.ui.cailing;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.soldaren.common.log.DDLog;
import com.soldaren.ringtone.R;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.SharedPref;
import com.soldaren.util.SmsContentUtil;
import com.soldaren.util.cailing.RequestHandler;
import com.soldaren.util.cailing.RequstResult;
import com.soldaren.util.cmcc.ChinaMobileWebMgr;
import com.soldaren.util.ctcc.ChinaTelecomUtils;
import com.soldaren.util.widget.KwToast;

public class SmsAuthDialog extends Dialog {
	private static final String TAG = "SmsAuthDialog";

	private TextView titleView;
	private TextView verifyHintView;
	private ImageView typeIcon;
	private EditText phoneNumInput;
	private EditText codeInput;
	private ImageButton closeButton;
	private ImageButton getCodeButton;
	private Button loginButton;
	/**
	 * Supplied by the caller and used two ways: UI work is posted to it, and it receives the login
	 * result messages 2 and 3.
	 */
	private Handler handler;

	/**
	 * Created and registered in onCreate, unregistered by the dismiss listener.
	 */
	private ContentObserver smsObserver;
	private CommonUtils.ServiceType serviceType;
	private Context context;

	private String dialogTitle;

	/**
	 * Null whenever no progress dialog is shown; read and written only inside runnables posted to
	 * the handler, so show and dismiss requests apply in the order they were queued.
	 */
	private ProgressDialog progressDialog = null;


	public SmsAuthDialog(Context context, int themeResId, Handler handler, CommonUtils.ServiceType type) {
		super(context, themeResId);
		this.context = context;
		this.handler = handler;
		this.serviceType = type;
	}

	/**
	 * Asynchronous; on success or failure it toasts and closes the progress dialog opened by the
	 * get-code click.
	 */
	private void requestCmccValidateCode(String phoneNum) {
		ChinaMobileWebMgr.getInstance().getValidateCode(phoneNum, new RequestHandler() {
			@Override
			public void onFailure(RequstResult.BaseResult result) {
				super.onFailure(result);
				showToast("获取短信验证码失败，请重试");
				dismissProgress();
			}

			@Override
			public void onSuccess(RequstResult.BaseResult result) {
				super.onSuccess(result);
				showToast("验证码短信已发出，请注意查收");
				dismissProgress();
			}
		});
	}

	/**
	 * smsLoginAuth returns its verdict straight to this method. Both branches close the progress
	 * dialog and the dialog itself, so the caller tells the outcome apart only by the message
	 * code: 2 for success, 3 for failure.
	 */
	private void loginWithSmsCode(String phoneNum, String authCode){
		boolean auth = ChinaMobileWebMgr.getInstance().smsLoginAuth(phoneNum, authCode);
		if (auth) {
			dismissProgress();
			showToast("初始化成功");
			// 2: auth succeeded
			handler.sendEmptyMessage(2);
			dismiss();
		} else {
			dismissProgress();
			// 3: auth failed
			handler.sendEmptyMessage(3);
			dismiss();
		}
	}

	/**
	 * Same flow as the cm request, but these callbacks show the toast through KwToast directly
	 * rather than posting it.
	 */
	private void requestCtccValidateCode(String phoneNum){
		ChinaTelecomUtils.getInstance().getValidateCode(phoneNum, new RequestHandler() {
			@Override
			public void onFailure(RequstResult.BaseResult result) {
				super.onFailure(result);
				KwToast.show("获取短信验证码失败，请重试");
				dismissProgress();
			}

			@Override
			public void onSuccess(RequstResult.BaseResult result) {
				super.onSuccess(result);
				KwToast.show("验证码短信已发出，请注意查收");
				dismissProgress();
			}
		});
	}

	/**
	 * Posting keeps the order with showProgress. For example, a get-code click for cu queues show
	 * and then dismiss, so the dialog is created and then closed rather than left open.
	 */
	void dismissProgress() {
		// 进入排队操作
		handler.post(new Runnable() {
						 @Override
						 public void run() {
							 if (progressDialog != null) {
								 progressDialog.dismiss();
								 progressDialog = null;
							 }
						 }
					 }
		);
	}

	/**
	 * Does nothing if a progress dialog is already up. It cannot be cancelled by the user, so each
	 * path that calls this must later call dismissProgress.
	 */
	void showProgress(final String msg) {
		// 进入排队操作
		handler.post(new Runnable() {
						 @Override
						 public void run() {
							 if (progressDialog == null) {
								 progressDialog = new ProgressDialog(context);
								 progressDialog.setMessage(msg);
								 progressDialog.setIndeterminate(false);
								 progressDialog.setCancelable(false);
								 progressDialog.show();
							 }
						 }
					 }
		);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DDLog.d(TAG, "onCreate");
		setContentView(R.layout.dialog_sms_auth);

		// 最后要注销掉短信观察者。
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				DDLog.d(TAG, "dialog dismiss, unregister sms observer");
				if (context != null) {
					try {
						context.getContentResolver().unregisterContentObserver(smsObserver);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

		// Both stay empty for cu, so it gets no hint text and the observer gets an empty address.
		String hintText = "";
		String addr = "";
		if (serviceType == CommonUtils.ServiceType.cm) {
			dialogTitle = context.getResources().getString(R.string.cmcc_sms_auth_dialog_title);
			hintText = context.getResources().getString(R.string.cmcc_auth_hint);
			// Handed to SmsContentUtil below.
			addr = "10658830";
		} else if (serviceType == CommonUtils.ServiceType.ct) {
			dialogTitle = context.getResources().getString(R.string.ctcc_sms_auth_dialog_title);
			hintText = context.getResources().getString(R.string.cmcc_auth_hint);
			addr = "118100";
		} else if (serviceType == CommonUtils.ServiceType.cu) {
			dialogTitle = context.getResources().getString(R.string.cucc_sms_auth_dialog_title);
		}

		titleView = (TextView) this.findViewById(R.id.title);
		titleView.setText(dialogTitle);

        verifyHintView = (TextView) this.findViewById(R.id.verify_ins);
        verifyHintView.setText(hintText);

		typeIcon = (ImageView) this.findViewById(R.id.type_icon);
		phoneNumInput = (EditText) this.findViewById(R.id.et_phone_no);
		// A number from getPhoneNum takes priority. Otherwise the last number saved under
		// pref_phone_num by the login click is used.
		String phoneNum = CommonUtils.getPhoneNum();
		String savedPhone = SharedPref.loadPrefString(getContext(), "pref_phone_num");
		if (!TextUtils.isEmpty(phoneNum)) {
			phoneNumInput.setText(phoneNum);
		} else if (!TextUtils.isEmpty(savedPhone)) {
			phoneNumInput.setText(savedPhone);
		}

		switch (serviceType) {
			case cm:
				phoneNumInput.setHint(R.string.cmcc_num);
				typeIcon.setImageResource(R.drawable.icon_cmcc);
				break;
			// cu sets a hint only, so the icon keeps whatever the layout gives it.
			case cu:
				phoneNumInput.setHint(R.string.cucc_num);
				break;
			case ct:
				phoneNumInput.setHint(R.string.ctcc_num);
				typeIcon.setImageResource(R.drawable.icon_ctcc);
				break;
		}

		codeInput = (EditText) this.findViewById(R.id.et_phone_code);

		closeButton = (ImageButton) this.findViewById(R.id.btn_phone_login_close);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		loginButton = (Button) this.findViewById(R.id.btn_phone_no_login);
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String phoneNum = phoneNumInput.getText().toString();
				String code = codeInput.getText().toString();
				// Errors appear on the field itself. A five-character code such as 12345 fails the
				// length check.
				if (phoneNum == null || !CommonUtils.isPhoneNum(phoneNum)) {
					phoneNumInput.setError("请输入正确的手机号");
					return;
				}
				if (code == null || code.length() != 6) {
					codeInput.setError("请输入正确的验证码");
					return;
				}
				// Saved only after both checks pass, and before branching, so ct numbers are
				// remembered as well.
				SharedPref.savePrefString(getContext(), "pref_phone_num", phoneNum);
				if (serviceType == CommonUtils.ServiceType.cm) {
					showProgress("请稍候...");
					loginWithSmsCode(phoneNum, code);
				} else if (serviceType == CommonUtils.ServiceType.ct) {
					// The ct branch only shows a notice and stores the entered code under
					// pref_ctcc_random_key; it neither closes the dialog nor messages the handler.
					Toast.makeText(getContext(), "注意：验证码十分钟内有效,过期会重新获取！", Toast.LENGTH_SHORT).show();
					SharedPref.savePrefString(getContext(), "pref_ctcc_random_key", code);
				}
			}
		});

		getCodeButton = (ImageButton) this.findViewById(R.id.btn_get_code);
		getCodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phoneNum = phoneNumInput.getText().toString();
				if (phoneNum == null || !CommonUtils.isPhoneNum(phoneNumInput.getText().toString())) {
					Toast.makeText(context, "请输入正确的手机号", Toast.LENGTH_LONG).show();
					return;
				}
				// The progress dialog is shown before the type check. The cm and ct requests
				// dismiss it, and for any other type it is dismissed at once.
				showProgress("请稍候...");
				if (serviceType == CommonUtils.ServiceType.cm) {
					requestCmccValidateCode(phoneNum);
				} else if (serviceType == CommonUtils.ServiceType.ct) {
					requestCtccValidateCode(phoneNum);
				} else {
					dismissProgress();
				}
			}
		});

		smsObserver = new SmsContentUtil(this.context, this.handler, this.codeInput, addr);
		try {
			context.getContentResolver().registerContentObserver(
					Uri.parse("content://sms/"),
					true, smsObserver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posted so the request callbacks can call it; the toast appears when the handler runs the
	 * runnable.
	 */
	void showToast(final String msg) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
			}
		});
	}
}
