/*
 * Sets a ring as the user's caller ring for three ServiceType values (cm, cu, ct). setCailing uses
 * the stored phone of a logged-in user; otherwise a phone dialog first records a number and marks
 * the user logged in. Each operator path then runs a status check. Its callbacks open VIP,
 * member-open or confirmation dialogs and finally place an order. Two progress dialogs are shared
 * state: waitDialog spans the ct and cu requests and may be closed by the separate check handlers,
 * while checkUserDialog covers only the cm web SDK check.
 */
package com.soldaren.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.melnodex.componentbase.ringtone.config.IDDListFragmentConfig;
import com.soldaren.App;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.core.messagemgr.MessageID;
import com.soldaren.core.messagemgr.MessageManager;
import com.soldaren.core.modulemgr.ModMgr;
import com.soldaren.core.observers.ICailingObserver;
import com.soldaren.core.observers.IRingChangeObserver;
import com.soldaren.core.observers.IUserCenterObserver;
import com.soldaren.core.observers.IVipObserver;
import com.soldaren.ringtone.R;
import com.soldaren.ui.cailing.MelnodexVipDialog;
import com.soldaren.ui.cailing.InputPhoneNumDialog;
import com.soldaren.ui.cailing.MemberOpenDialog;
import com.soldaren.ui.cailing.SetCailingWithPhoneDialog;
import com.soldaren.util.CommonUtils.ServiceType;
import com.soldaren.util.cailing.RequestHandler;
import com.soldaren.util.cailing.RequstResult;
import com.soldaren.util.cailing.RequstResult.BaseResult;
import com.soldaren.util.cmcc.ChinaMobileWebMgr;
import com.soldaren.util.ctcc.ChinaTelecomUtils;
import com.soldaren.util.cucc.ChinaUnicomUtils;
import com.soldaren.util.widget.MelnodexAlertDialog;
import com.soldaren.util.widget.KwToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CailingSetHelper {
	private static final String TAG = "CailingSetHelper";
	/**
	 * Package-private so the check handlers can build dialogs on it. loginWithPhoneAndSet casts it
	 * to Activity, so that path needs an Activity context or the cast throws.
	 */
	Context context;
	/**
	 * Only setCmCailing shows it. Its OK button dismisses it without clearing the field, so a
	 * later show reuses the same instance.
	 */
	private ProgressDialog checkUserDialog = null;  // 用于显示用户信息检查的进度
	/**
	 * At most one exists at a time. dismissWaitDialog nulls it so the next showWaitDialog builds a
	 * fresh one.
	 */
	private ProgressDialog waitDialog = null;

	public CailingSetHelper(Context context) {
		this.context = context;
	}

	/**
	 * The adapter's key array and view-id array pair up by position with the keys of
	 * buildInfoList, so a new row key needs a matching id here. remindCostAfterTry only reveals
	 * the cost tip view.
	 */
	final View buildCailingInfoView(RingData data, CommonUtils.ServiceType type, boolean remindCostAfterTry) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.layout_cailing_info, null, false);
		ListView listView = (ListView)view.findViewById(R.id.cailing_info_list);
		if (remindCostAfterTry) {
			View tipView = view.findViewById(R.id.tv_cost_remind);
			tipView.setVisibility(View.VISIBLE);
		}
		SimpleAdapter adapter = new SimpleAdapter(context, buildInfoList(data, type), R.layout.listitem_cailing_info,
				new String[]{"cailing_info_des", "divider", "cailing_info_content"},
				new int[]{R.id.cailing_info_des, R.id.devider, R.id.cailing_info_content});
		listView.setAdapter(adapter);
		return view;
	}

	@SuppressLint("SimpleDateFormat")
	private String getNextYearDateString() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		Date date = new Date();
		Date nextYear = new Date(date.getYear() + 1, date.getMonth(), date.getDate());
		return sdf.format(nextYear);
	}

	/**
	 * Builds three rows: name, artist and validity. For validity, cm uses data.valid, cu uses next
	 * year's date when cuvip is 1, and ct uses it when ctVip is 2. For example, a ct ring with
	 * ctVip 1 shows ctvalid. Any other type leaves the field empty.
	 */
	private ArrayList<Map<String, Object>> buildInfoList(RingData data, CommonUtils.ServiceType type) {
		ArrayList<Map<String, Object>> list = new ArrayList<>();

		Map<String, Object> si = new HashMap<>();
		si.put("cailing_info_des", "歌名");
		si.put("divider", ":");
		si.put("cailing_info_content", data.name);
		list.add(si);

		si = new HashMap<>();
		si.put("cailing_info_des", "歌手");
		si.put("divider", ":");
		si.put("cailing_info_content", data.artist);
		list.add(si);

		si = new HashMap<>();
		si.put("cailing_info_des", "有效期");
		si.put("divider", ":");
		String valid = "";
		switch (type) {
			case cm:
				valid = data.valid;
				break;
			case cu:
				if (data.cuvip == 1) {
					valid = getNextYearDateString();
				}
				else {
					valid = data.cuvalid;
				}
				break;
			case ct:
				if (data.ctVip == 2) {
					valid = getNextYearDateString();
				}
				else {
					valid = data.ctvalid;
				}
				break;
		}
		si.put("cailing_info_content", valid);
		list.add(si);

		return list;
	}

	private void dismissUserCheckDialog() {
		if (null != checkUserDialog) {
			checkUserDialog.dismiss();
			checkUserDialog = null;
		}
	}

	private void showUserCheckDialog() {
		if (null == checkUserDialog) {
			checkUserDialog = new ProgressDialog(context);
			checkUserDialog.setMessage("正在检查用户信息，请稍后...");
			checkUserDialog.setIndeterminate(false);
			checkUserDialog.setCancelable(true);
			checkUserDialog.setCanceledOnTouchOutside(false);
			checkUserDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定",
					(dialog, which) -> dialog.dismiss());
		}

		checkUserDialog.show();
	}

	/**
	 * Package-private because the handler and listener classes end the wait through it. With no
	 * dialog open it does nothing, so repeated calls on one path are harmless.
	 */
	final void dismissWaitDialog() {
		if (null != waitDialog) {
			waitDialog.dismiss();
			waitDialog = null;
		}
	}

	private boolean isConfirmed() {
		return true;
	}

	/**
	 * The message is set only when the dialog is created, so a call while one exists changes
	 * nothing. A back press cancels the dialog but leaves the field set, so later calls show
	 * nothing until dismissWaitDialog runs.
	 */
	final void showWaitDialog(String message) {
		if (null == waitDialog) {
			waitDialog = new ProgressDialog(context);

			waitDialog.setMessage(message);
			waitDialog.setIndeterminate(false);
			waitDialog.setCancelable(true);
			waitDialog.setCanceledOnTouchOutside(false);

			waitDialog.show();
		}
	}

	/**
	 * 根据运营商类型更新用户的VIP状态，并通知VIP状态观察者。
	 * @param isVip 是否是VIP用户
	 * @param type 运营商类型，决定VIP类型
	 */
	final void setVipState(boolean isVip, CommonUtils.ServiceType type) {
		DDLog.d(TAG, "setVipState, isVip:" + isVip + ", type:" + type.toString());
		UserInfo userInfo = ModMgr.getUserInfoMgr().getUserInfo();
		// cu maps to 3, ct to 2 and cm to 1. A false isVip stores 0, so setVipState(true, ct)
		// stores 2 and setVipState(false, ct) stores 0.
		int vipType = 0;
		if (type.equals(CommonUtils.ServiceType.cu)) {
			vipType = 3;
		}
		else if (type.equals(CommonUtils.ServiceType.ct)) {
			vipType = 2;
		}
		else if (type.equals(CommonUtils.ServiceType.cm)) {
			vipType = 1;
		}

		userInfo.setVipType(isVip? vipType : 0);

		// A logged-out user is logged in from the stored phone. Name and uid come from that phone
		// and login status becomes 1, and user-center observers hear onLogin before the VIP
		// notice. For cm with no stored phone, a fixed user name is used instead.
		if (!userInfo.isLogin()) {
			DDLog.d(TAG, "user is not login, phoneNum:" + userInfo.getPhoneNum());
			if ((type == CommonUtils.ServiceType.cm) && StringUtil.isNullOrEmpty(userInfo.getPhoneNum())) {
				userInfo.setUserName("多多VIP");
				userInfo.setUid("phone_" + userInfo.getPhoneNum());
			}
			else {
				userInfo.setUserName(userInfo.getPhoneNum());
				userInfo.setUid("phone_" + userInfo.getPhoneNum());
			}

			userInfo.setLoginStatus(1);

			ModMgr.getUserInfoMgr().updateUserInfo(userInfo);
			MessageManager.getInstance().syncNotify(MessageID.OBSERVER_USER_CENTER, new MessageManager.Caller<IUserCenterObserver>() {
				@Override
				public void call() {
					ob.onLogin(1, true, "", "");
				}
			});
		}
		else {
			DDLog.d(TAG, "user is login, update userinfo");
			ModMgr.getUserInfoMgr().updateUserInfo(userInfo);
		}

		MessageManager.getInstance().syncNotify(MessageID.OBSERVER_VIP,
				new MessageManager.Caller<IVipObserver>() {
					@Override
					public void call() {
						ob.onStateChange();
					}
				});
	}

	/**
	 * 显示VIP开通对话框，对话框回调后按需提示设置当前彩铃
	 */
	final void showVipDialog(RingData data, String src, String phoneNum, CommonUtils.ServiceType type, boolean needVipTone) {
		// The dialog's callback reports whether to offer setting this ring, and that flag is
		// forwarded with the same ring, source, phone and type.
		new MelnodexVipDialog(context, type, data, "ringlist", false, needVipTone, (showSetRing) -> {
			showSetRingAfterVipDialog(type, data, src, phoneNum, showSetRing);
		}).show();

	}

	final void showMemberOpenDialog(RingData data, String src, CommonUtils.ServiceType type, String phone, boolean required) {
		new MemberOpenDialog(context, R.style.MelnoDexDialog, type, (cailingState) -> {
			onMemberOpenState(required, data, type, src, phone, cailingState);
		}).show();
	}

	/**
	 * 显示设置彩铃的对话框
	 * @param showSetRing 是否提示设置当前彩铃
	 */
	private void showSetRingAfterVipDialog(CommonUtils.ServiceType type, RingData data, String src, String phoneNum, boolean showSetRing) {
		if (showSetRing) {
			boolean isConfirmed = isConfirmed();
			// For cu, whenever isConfirmed() holds, no prompt appears and the wait dialog is
			// closed.
			if ((type == CommonUtils.ServiceType.cu) && isConfirmed) {
				dismissWaitDialog();
				return;
			}

			MelnodexAlertDialog.Builder builder = new MelnodexAlertDialog.Builder(context)
					.setMessage("多多彩铃会员业务已成功受理，正在为您开通。 是否设置 《" + data.name + "》 " + "为您的当前彩铃？")
					.setPositiveButton("确定", (dialog, which) -> {
						dialog.dismiss();

						if (type.equals(CommonUtils.ServiceType.cu)) {
							orderCuCailing(data, src, phoneNum, true);
						}
						else if (type.equals(CommonUtils.ServiceType.ct)) {
							orderCtccVip(data, src, phoneNum, true);
						}
						else if (type.equals(CommonUtils.ServiceType.cm)) {

						}
					}).setNegativeButton("取消", null);
			builder.create().show();
		}
	}

	/**
	 * 执行MemberOpenDialog的回调。
	 * @param required 为true时提示设置当前彩铃，否则显示VIP开通对话框
	 */
	private void onMemberOpenState(boolean required, RingData data, CommonUtils.ServiceType type, String src, String phoneNum, MemberOpenDialog.MemberOpenCallback.CailingState cailingState) {
		// Any state other than ChinaTelecomUtils.cailing_state.open does nothing. With required
		// true, the user is asked to set this ring. With required false, as from
		// openCtccBasicService, the VIP dialog follows with needVipTone false.
		if (cailingState.equals(ChinaTelecomUtils.cailing_state.open)) {
			if (required) {
				MelnodexAlertDialog.Builder builder = new MelnodexAlertDialog.Builder(context)
						.setMessage("多多彩铃业务已成功受理，正在为您开通。 是否设置 《" + data.name + "》 " + "为您的当前彩铃？")
						.setPositiveButton("确定", (dialog, which) -> {
							dialog.dismiss();

							if (type.equals(CommonUtils.ServiceType.cu)) {
								orderCuCailing(data, src, phoneNum, true);
							} else if (type.equals(CommonUtils.ServiceType.ct)) {
								orderCtccVip(data, src, phoneNum, true);
							} else if (type.equals(CommonUtils.ServiceType.cm)) {

							}
						}).setNegativeButton("取消", null);
				builder.create().show();
			}
			else {
				showVipDialog(data, src, phoneNum, type, false);
			}
		}
	}

	/**
	 * 弹出输入手机号对话框
	 * @param data 待设置的铃音
	 * @param src 来源列表
	 * @param defaultPhoneNum 默认的手机号
	 */
	final void showPhoneNumDialog(RingData data, String src, String defaultPhoneNum) {
		// The old plan sends a typed number to onPhoneNumInputted. The new plan logs an event and
		// logs in or binds the number through loginWithPhoneAndSet. Only the new plan returns on
		// null data, and its operator type comes from defaultPhoneNum.
		if (!ChinaMobileWebMgr.getInstance().useNewPlan()) {
			InputPhoneNumDialog dialog = new InputPhoneNumDialog(context, defaultPhoneNum, (phone) -> onPhoneNumInputted(data, src, phone));
			dialog.show();
		}
		else {
			if (null == data) {
				return;
			}

			StatisticsHelper.onEvent(App.getContext(), "EVENT_SET_COLOR_RINGTONE_CHECK_PHONE");
			SetCailingWithPhoneDialog dialog = new SetCailingWithPhoneDialog(context, data, defaultPhoneNum, CommonUtils.getOperatorType(defaultPhoneNum),
					(loginPhone) -> loginWithPhoneAndSet(data, src, loginPhone));
			dialog.show();
		}
	}

	/**
	 * orderCtccVip uses this for four failure codes: it makes data.ctcid the default ring. On
	 * success it saves DEFAULT_CAILING_ID and sends an async ring-change notice. It does not set
	 * NeedUpdateCaiLingLib.
	 */
	private void setDefaultCtccCailing(RingData data, String phoneNum) {
		DDLog.d(TAG, "setDefaultCtccCailing, id:" + data.ctcid);
		ChinaTelecomUtils.getInstance().setDefaultRing(phoneNum, data.ctcid, new RequestHandler() {
			@Override
			public void onFailure(BaseResult result) {
				dismissWaitDialog();
				DDLog.d(TAG, "setDefaultCtccCailing, onFailure, " + result.toString());
				new MelnodexAlertDialog.Builder(context)
						.setTitle("设置彩铃")
						.setMessage("设置未成功, 原因:" + result.getResMsg())
						.setPositiveButton("确定", null).create().show();
				super.onFailure(result);
			}

			@Override
			public void onSuccess(BaseResult result) {
				dismissWaitDialog();
				new MelnodexAlertDialog.Builder(context)
						.setTitle("设置彩铃")
						.setMessage("已成功设置为您的当前彩铃.赶快试试吧！")
						.setPositiveButton("确定", null).create().show();
				SharedPref.savePrefString(context, "DEFAULT_CAILING_ID", data.ctcid);

				MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_RING_CHANGE,
						new MessageManager.Caller<IRingChangeObserver>() {
							@Override
							public void call() {
								ob.onRingtoneChanged(SetRingTone.SET_TYPE_CAILING, data);
							}
						});

				super.onSuccess(result);
			}
		});
	}

	public void setCailing(RingData data, String src) {
		UserInfo user = ModMgr.getUserInfoMgr().getUserInfo();
		String phoneNumber = user.getPhoneNum();

		// A number is used only when it is non-empty and the manager reports a login. Otherwise
		// the phone dialog opens with an empty default.
		if (!TextUtils.isEmpty(phoneNumber) && ModMgr.getUserInfoMgr().isLogin()) {
			ServiceType serviceType = CommonUtils.getOperatorType(phoneNumber);
			switch (serviceType) {
				case ct:
					dispatchSetCailing(data, src, phoneNumber, ServiceType.ct);
					break;
				case cu:
					dispatchSetCailing(data, src, phoneNumber, ServiceType.cu);
					break;
				case cm:
					// Under the old plan, an initialized web manager sends VIP users straight to
					// the web order page and sends others through setCmCailing. Under the new
					// plan, an initialized manager always goes to the web page. Uninitialized,
					// both plans run setCmCailing.
					if (!ChinaMobileWebMgr.getInstance().useNewPlan()) {
						if (ChinaMobileWebMgr.getInstance().isInited()) {
							if (!ModMgr.getUserInfoMgr().isVip()) {
								setCmCailing(data, src);
							} else {
								orderRingViaWeb(data, src);
							}
						} else {
							setCmCailing(data, src);
						}
					}
					else {
						if (ChinaMobileWebMgr.getInstance().isInited()) {
							orderRingViaWeb(data, src);
						} else {
							setCmCailing(data, src);
						}
					}
					break;
			}
		} else {
			showPhoneNumDialog(data, src, "");
		}
	}

	private void loginWithPhoneAndSet(RingData data, String src, String phone) {
		showWaitDialog("");
		// The success event is logged before the login result arrives, so a failure logs a second
		// event.
		StatisticsHelper.onEvent(App.getContext(), "EVENT_SET_COLOR_RINGTONE_CHECK_PHONE_RESULT", "success");
		App.getConfig().config().phoneLoginOrBind((Activity)context, phone, new IDDListFragmentConfig.OnPhoneLoginOrBindListener() {
			@Override
			public void onFailed() {
				StatisticsHelper.onEvent(App.getContext(), "EVENT_SET_COLOR_RINGTONE_CHECK_PHONE_RESULT", "failed");
				dismissWaitDialog();
			}

			@Override
			public void onSuccess(final String boundPhone) {
				// Operator type and the stored name, uid and phone come from the typed phone. The
				// order call gets boundPhone from the callback.
				ServiceType serviceType = CommonUtils.getOperatorType(phone);
				UserInfo userInfo = ModMgr.getUserInfoMgr().getUserInfo();
				if (!userInfo.isLogin()) {
					userInfo.setUserName(phone);
					userInfo.setUid("phone_" + phone);
				}
				userInfo.setPhoneNum(phone);
				userInfo.setLoginStatus(1);
				ModMgr.getUserInfoMgr().updateUserInfo(userInfo);

				MessageManager.getInstance().syncNotify(MessageID.OBSERVER_USER_CENTER,
						new MessageManager.Caller<IUserCenterObserver>() {
							@Override
							public void call() {
								ob.onLogin(1, true, "", "");
							}
						});

				DDLog.d(TAG, "phoneNumInputted: " + serviceType);

				if (serviceType.equals(ServiceType.cm)) {
					ChinaMobileWebMgr.getInstance().toInitAndOrderRingView(context, boundPhone, data, src);
				}
				else {
					dispatchSetCailing(data, src, boundPhone, serviceType);
				}
				dismissWaitDialog();
			}
		});
	}

	/**
	 * The number is saved before dispatching. This matters for cm, because setCmCailing reads the
	 * phone from the stored user info, not from an argument.
	 */
	private void onPhoneNumInputted(RingData data, String src, String phone) {
		ServiceType serviceType = CommonUtils.getOperatorType(phone);
		UserInfo userInfo = ModMgr.getUserInfoMgr().getUserInfo();
		if (!userInfo.isLogin()) {
			userInfo.setUserName(phone);
			userInfo.setUid("phone_" + phone);
		}
		userInfo.setPhoneNum(phone);
		userInfo.setLoginStatus(1);
		ModMgr.getUserInfoMgr().updateUserInfo(userInfo);

		MessageManager.getInstance().syncNotify(MessageID.OBSERVER_USER_CENTER,
				new MessageManager.Caller<IUserCenterObserver>() {
			@Override
			public void call() {
				ob.onLogin(1, true, "", "");
			}
		});

		DDLog.d(TAG, "phoneNumInputted: " + serviceType);
		dispatchSetCailing(data, src, phone, serviceType);
	}

	/**
	 * The cm branch ignores the phone argument, and a type matching none of the three does
	 * nothing.
	 */
	private void dispatchSetCailing(RingData data, String src, String phone, ServiceType serviceType) {
		if (serviceType.equals(ServiceType.cu)) {
			setCuCailing(data, src, phone);
		}
		else if (serviceType.equals(ServiceType.ct)) {
			setCtccCailing(data, src, phone);
		}
		else if (serviceType.equals(ServiceType.cm)) {
			setCmCailing(data, src);
		}
	}

	/**
	 * userInfo is read once before the request. On failure there is a toast, the VIP type is reset
	 * to 0 and VIP observers are notified, and no order is placed. On success the web order page
	 * opens whatever the result type.
	 */
	private void setCmCailing(RingData data, String src) {
		showUserCheckDialog();
		UserInfo userInfo = ModMgr.getUserInfoMgr().getUserInfo();
		ChinaMobileWebMgr.getInstance().initWebSdk(new RequestHandler() {
			@Override
			public void onFailure(BaseResult result) {
				KwToast.show("检查用户信息失败");
				dismissUserCheckDialog();

				userInfo.setVipType(0);
				ModMgr.getUserInfoMgr().updateUserInfo(userInfo);
				MessageManager.getInstance().syncNotify(MessageID.OBSERVER_VIP,
						new MessageManager.Caller<IVipObserver>() {
							@Override
							public void call() {
								ob.onStateChange();
							}
						});
			}

			@Override
			public void onSuccess(BaseResult result) {
				dismissUserCheckDialog();
				if (result instanceof RequstResult.CmCheckCailingAndVipResult) {
					RequstResult.CmCheckCailingAndVipResult cmResult = (RequstResult.CmCheckCailingAndVipResult) result;
					// setVipState saves user info and notifies on its own. The cailing type (1 or
					// 0) and login type 1 are then written to the captured userInfo and saved
					// again.
					if (cmResult.vipResult.isSucceed()) {
						setVipState(true, ServiceType.cm);
					} else {
						setVipState(false, ServiceType.cm);
					}

					if (cmResult.cailingResult.isSucceed()) {
						userInfo.setCailingType(1);
					} else {
						userInfo.setCailingType(0);
					}
					userInfo.setLoginType(1);
					ModMgr.getUserInfoMgr().updateUserInfo(userInfo);
					MessageManager.getInstance().syncNotify(MessageID.OBSERVER_USER_CENTER,
							new MessageManager.Caller<IUserCenterObserver>() {
							@Override
							public void call() {
								ob.onLogin(1, true, "", "");
							}
					});
				}

				orderRingViaWeb(data, src);

			}
		}, userInfo.getPhoneNum(), true);
	}

	/**
	 * A null ring is only logged, and the second argument is forwarded as the source.
	 */
	private void orderRingViaWeb(RingData data, String semd_udes) {
		if(null != data) {
			DDLog.i(TAG, "toSetCailing: " + ModMgr.getUserInfoMgr().getUserInfo().isVip());
			ChinaMobileWebMgr.getInstance().toOrderRingView(context, data, semd_udes);
		}
		else {
			DDLog.i(TAG, "toSetCailing: data is null");
		}
	}

	/**
	 * 为电信用户设置彩铃，先检查彩铃和VIP的开通状态
	 */
	private void setCtccCailing(RingData data, String src, String phone) {
		// The wait dialog stays up until CtCailingCheckHandler closes it in one of its outcomes.
		showWaitDialog("请稍候...");
		ChinaTelecomUtils.getInstance().checkCailingAndVip(phone, new CtCailingCheckHandler(this, data, src, phone));
	}

	/**
	 * 电信调用开通彩铃的基础业务，检查是否可以开通彩铃业务
	 */
	private void openCtccBasicService(final RingData data, final String src, String phone) {
		// orderCtccVip calls this for code 0703. On failure, a wait_open cailing state gets only a
		// toast; any other state gets the member-open dialog with required false.
		ChinaTelecomUtils.getInstance().openCheck(phone, new RequestHandler() {
			@Override
			public void onFailure(BaseResult result) {
				super.onFailure(result);
				DDLog.d(TAG, "彩铃基础业务尚未开通");
				dismissWaitDialog();
				if (ChinaTelecomUtils.getInstance().getCailingState(phone).equals(ChinaTelecomUtils.cailing_state.wait_open)) {
					KwToast.show("正在为您开通业务，请耐心等待一会儿.");
				}
				else {
					showMemberOpenDialog(data, src, ServiceType.ct, phone, false);
				}
			}

			@Override
			public void onSuccess(BaseResult result) {
				super.onSuccess(result);
				dismissWaitDialog();
				DDLog.d(TAG, "基础业务开通状态");
			}
		});
	}

	/**
	 * 为联通用户设置彩铃
	 */
	private void setCuCailing(final RingData data, final String src, final String phone) {
		showWaitDialog("请稍候...");
		// The phone is stored on ChinaUnicomUtils before the province query. A UserLocationResult
		// keeps the wait dialog open into checkCuCailingAndVip, and any other result closes it.
		ChinaUnicomUtils.getInstance().setPhone(phone);
		ChinaUnicomUtils.getInstance().qryUserLocation(phone, new RequestHandler() {
			@Override
			public void onFailure(BaseResult result) {
				super.onFailure(result);
				dismissWaitDialog();
				new MelnodexAlertDialog.Builder(context)
						.setTitle("设置彩铃")
						.setMessage("获取当前手机号信息失败，请稍候再试试。")
						.setPositiveButton("确定", null).create().show();
			}

			@Override
			public void onSuccess(BaseResult result) {
				super.onSuccess(result);
				if (result instanceof RequstResult.UserLocationResult) {
					RequstResult.UserLocationResult locationResult = (RequstResult.UserLocationResult)result;
					DDLog.d(TAG, "user location, provinceid:" + locationResult.provinceId + ", province name:" + locationResult.provinceName);
					boolean inQualifiedArea = ChinaUnicomUtils.getInstance().isInQualifiedArea(locationResult.provinceId);
					checkCuCailingAndVip(data, src, phone, inQualifiedArea);
				}
				else {
					dismissWaitDialog();
					KwToast.show("查询手机号信息失败");
				}
			}
		});

	}

	/**
	 * 检查彩铃业务是否开通、VIP是否开通
	 * @param data 待设置的铃音信息
	 * @param src 来源列表
	 * @param phone 要设置彩铃的手机号码
	 * @param inQualifiedArea 是否在联通彩铃的地区内
	 */
	private void checkCuCailingAndVip(final RingData data, final String src, final String phone, final boolean inQualifiedArea) {
		// No phone is passed here. The area flag lets the handler refuse the ring.
		ChinaUnicomUtils.getInstance().checkCailingAndVip(new CuCailingCheckHandler(this, data, src, phone, inQualifiedArea));
	}

	/**
	 * On success it logs ring action 6, saves cucid as DEFAULT_CAILING_ID and sets
	 * NeedUpdateCaiLingLib to 1. It then sends async ring-change and cailing notices.
	 */
	private void orderCuVipTone(RingData data, String src, String params) {
		ChinaUnicomUtils.getInstance().buyVipTone5G(data.cucid, params, new RequestHandler() {
			@Override
			public void onFailure(BaseResult result) {
				super.onFailure(result);
				dismissWaitDialog();
				UmengEvent.logSetColorRingtoneResult("cu", "failed");
				DDLog.d(TAG, "订购失败，" + result.toString());
				new MelnodexAlertDialog.Builder(context)
						.setTitle("设置彩铃")
						.setMessage(result.getResMsg())
						.setPositiveButton("确定", null).create().show();
			}

			@Override
			public void onSuccess(BaseResult result) {
				super.onSuccess(result);
				dismissWaitDialog();
				UmengEvent.logSetColorRingtoneResult("cu", "success");
				DDLog.d(TAG, "订购成功");
				new MelnodexAlertDialog.Builder(context)
						.setTitle("设置彩铃")
						.setMessage("已成功设置为您的当前彩铃.赶快试试吧！")
						.setPositiveButton("确定", null).create().show();

				String extra = "&from=" + src + "&cucid=" + data.cucid;
				UserLog.logRingAction(data.rid, 6, extra);

				SharedPref.savePrefString(context, "DEFAULT_CAILING_ID", data.cucid);

				MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_RING_CHANGE,
						new MessageManager.Caller<IRingChangeObserver>() {
							@Override
							public void call() {
								ob.onRingtoneChanged(SetRingTone.SET_TYPE_CAILING, data);
							}
						});
				SharedPref.savePrefInt(context, "NeedUpdateCaiLingLib", 1);
				MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_CAILING,
						new MessageManager.Caller<ICailingObserver>() {
							@Override
							public void call() {
								ob.onOrderCailing();
							}
						});
			}
		});
	}

	/**
	 * 订购联通彩铃
	 * @param data 待开通彩铃的铃音信息
	 * @param src 来源列表
	 * @param phone 要开通彩铃的手机号
	 */
	final void orderCuCailing(final RingData data, final String src, final String phone, final boolean remindCostAfterTry) {
		// For example, rid 7, src "ringlist" and cucid 9 give
		// "&rid=7&from=ringlist&cucid=9&phone=" plus the phone, then "&info=". Only the info part
		// is URL-encoded.
		final String extra = "&rid=" + data.rid + "&from=" + src + "&cucid=" + data.cucid
				+ "&phone=" + phone
				+ "&info=" + StringUtil.urlEncode("ringname:" + data.name + ", cusid:" + data.cusid);
		orderCuVipTone(data, src, extra);
	}

	final void orderCtccVip(RingData data, String src, String phone, boolean isRingSetUnderVip) {
		if (StringUtil.isNullOrEmpty(data.ctcid)) {
			DDLog.d(TAG, "ctcc 包月订购, but ctcid is null, quit order");
			dismissWaitDialog();
			return;
		}
		String params = "&rid=" + data.rid + "&ctcid=" + data.ctcid + "&from=" + src + "&phone=" + phone
				+ "&info=" + StringUtil.urlEncode("ringname:" + data.name);
		ChinaTelecomUtils.getInstance().vipOrder(phone, data.ctcid, params, new RequestHandler() {
			@Override
			public void onFailure(BaseResult result) {
				dismissWaitDialog();
				UmengEvent.logSetColorRingtoneResult("ct", "failed");
				DDLog.d(TAG, "vipOrder onFailure:" + result.toString());

				// Codes are checked in order. 0536, 0538, 0531 or 10407 fall back to
				// setDefaultCtccCailing, and 0703 goes to openCtccBasicService. 0574, 0015 or 9001
				// toast only when isRingSetUnderVip is true. 0556 or 10406 show the limit dialog.
				// For example, 0574 from CtVipOrderClickListener falls to the generic message.
				if (result.getResCode().equals("0536")
						|| result.getResCode().equals("0538")
						|| result.getResCode().equals("0531")
						|| result.getResCode().equals("10407")) {
					setDefaultCtccCailing(data, phone);
				}
				else if (result.getResCode().equals("0703")) {
					openCtccBasicService(data, src, phone);
				}
				else if ((result.getResCode().equals("0574") || result.getResCode().equals("0015") || result.getResCode().equals("9001")) && isRingSetUnderVip) {
					KwToast.show("正在为您开通会员业务，请稍等一会儿... ", Toast.LENGTH_LONG);
				}
				else if (result.getResCode().equals("0556") || result.getResCode().equals("10406")) {
					new MelnodexAlertDialog.Builder(context)
							.setTitle("设置彩铃")
							.setMessage("铃音数量已经达到最大限制, 请到我的彩铃里删除部分彩铃后再购买")
							.setPositiveButton("确定", null).create().show();
				}
				else {
					new MelnodexAlertDialog.Builder(context)
							.setTitle("设置彩铃")
							.setMessage(result.getResMsg())
							.setPositiveButton("确定", null).create().show();
				}

				super.onFailure(result);
			}

			@Override
			public void onSuccess(BaseResult result) {
				super.onSuccess(result);
				UmengEvent.logSetColorRingtoneResult("ct", "success");
				DDLog.d(TAG, "ctcc vipOrder onSuccess:" + result.toString());
				dismissWaitDialog();
				SharedPref.savePrefString(context, "DEFAULT_CAILING_ID", data.ctcid);

				SharedPref.savePrefInt(context, "NeedUpdateCaiLingLib", 1);
				MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_RING_CHANGE,
						new MessageManager.Caller<IRingChangeObserver>() {
							@Override
							public void call() {
								ob.onRingtoneChanged(SetRingTone.SET_TYPE_CAILING, data);
							}
						});
				MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_CAILING,
						new MessageManager.Caller<ICailingObserver>() {
							@Override
							public void call() {
								ob.onOrderCailing();
							}
						});

				new MelnodexAlertDialog.Builder(context)
						.setTitle("设置彩铃")
						.setMessage("已成功设置为您的当前彩铃.赶快试试吧！")
						.setPositiveButton("确定", null).create().show();
			}
		});
	}

}
