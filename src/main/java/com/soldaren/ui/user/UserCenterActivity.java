/*
 * Lets a user see their current ringback tone and subscription state, and start, manage or cancel
 * that subscription. onCreate builds the views, fills a two-row rights list and calls refreshUi,
 * which reads the flags kept by ModMgr.getUserInfoMgr(). Pressing "open VIP" or "change tone"
 * resolves a phone number, either stored or entered in a dialog. That number is sent to
 * dispatchByOperator, which runs an async check for the cm, cu or ct operator. The results are
 * written back into UserInfo and broadcast on OBSERVER_VIP or OBSERVER_USER_CENTER. This activity
 * listens on both channels, so every such broadcast ends in another refreshUi.
 */
package com.soldaren.ui.user;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnodex.componentbase.ringtone.config.IDDListFragmentConfig;
import com.soldaren.App;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.commonres.view.DDTopBar;
import com.soldaren.core.messagemgr.MessageID;
import com.soldaren.core.messagemgr.MessageManager;
import com.soldaren.core.modulemgr.ModMgr;
import com.soldaren.core.observers.IUserCenterObserver;
import com.soldaren.core.observers.IVipObserver;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.R;
import com.soldaren.ui.cailing.CailingListActivity;
import com.soldaren.ui.cailing.CailingManageActivity;
import com.soldaren.ui.cailing.MelnodexVipDialog;
import com.soldaren.ui.cailing.InputPhoneNumDialog;
import com.soldaren.ui.cailing.MemberOpenDialog;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.PlayerServiceUtil;
import com.soldaren.util.StringUtil;
import com.soldaren.util.cailing.CailingUtils;
import com.soldaren.util.cailing.RequestHandler;
import com.soldaren.util.cailing.RequstResult;
import com.soldaren.util.cmcc.ChinaMobileWebMgr;
import com.soldaren.util.ctcc.ChinaTelecomUtils;
import com.soldaren.util.cucc.ChinaUnicomUtils;
import com.soldaren.util.widget.MelnodexAlertDialog;
import com.soldaren.util.widget.KwToast;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Handles every click itself through onClick, which tells the three views apart by id. It must
 * detach its observers in onDestroy, because MessageManager holds them from onCreate onward.
 */
public class UserCenterActivity extends BaseActivity implements View.OnClickListener {
	private final String tag = "UserCenterActivity";
	/**
	 * Operator of the phone number being checked. queryCailingByPhone and the phone-login success
	 * callback both set it before they call dispatchByOperator. updateVipState, MemberOpenDialog
	 * and MelnodexVipDialog read it later, so they rely on that order.
	 */
	private CommonUtils.ServiceType operatorType;
	private TextView cailingNameView;
	private TextView costHint;
	private Button changePhoneButton;
	private ListView list;
	/**
	 * Rows for VipRightsAdapter; each map carries an "icon" drawable id, a "title" string and a
	 * "description" string, cast back to those types in getView.
	 */
	private ArrayList<Map<String, Object>> rightsItems;
	private TextView curCailingText;
	private RelativeLayout openVipLayout;
	private TextView titleRightText;

	/**
	 * Created lazily on the first call to showPhoneLoginDialog and reused after that, so the
	 * prefilled phone text is the one passed the first time.
	 */
	private InputPhoneNumDialog phoneLoginDialog;
	/**
	 * Number the pending cancellation is for; phoneVerified only counts for this number and is
	 * reset in onClick when the stored phone number differs.
	 */
	private String cancelPhoneNum;
	private InputPhoneNumDialog cancelPhoneDialog;
	private boolean phoneVerified;//当前退订的手机号码是否已验证

	/**
	 * Created in onCreate on the main thread; showProgress and dismissProgress post through it so
	 * network callbacks can touch the ProgressDialog from any thread.
	 */
	private Handler uiHandler;
	private ProgressDialog progressDialog = null;
	/**
	 * Only onUserInfoUpdate reacts; login and logout broadcasts are ignored here and reach the UI
	 * only if they are followed by a user-info update.
	 */
	private IUserCenterObserver userCenterObserver = new IUserCenterObserver() {
		@Override
		public void onLogin(int result, boolean isFirstLogin, String uid, String nickName) {

		}

		@Override
		public void onLogout(int result) {

		}

		@Override
		public void onUserInfoUpdate(int result) {
			refreshUi();
		}
	};

	private IVipObserver vipObserver = new IVipObserver() {
		@Override
		public void onStateChange() {
			refreshUi();
		}
	};

	/**
	 * Redraws the tone line, the open-VIP banner and the cancel link from the current UserInfoMgr
	 * flags. Called from onCreate, from both observers and on return from the manage screen.
	 */
	private void refreshUi() {
		// For tone users the name line first shows a placeholder, then the async query replaces it
		// with "song-singer" on success or a failure message.
		if (ModMgr.getUserInfoMgr().isCailingUser()) {
			cailingNameView.setText("正在查询彩铃...");
			CailingUtils.getDefaultCailing(CommonUtils.getServiceType(), new CailingUtils.ResponseHandler() {
				@Override
				public void onSuccess(CailingUtils.CailingInfo result) {
					cailingNameView.setText(result.songname + "-" + result.singer);
				}

				@Override
				public void onFailure(String error, String desc) {
					cailingNameView.setText("当前彩铃查询失败");
				}
			});
		} else {
			cailingNameView.setText("尚未设置，订购彩铃可设置彩铃");
			cailingNameView.setTextColor(getResources().getColor(R.color.text_orange));
			changePhoneButton.setVisibility(View.GONE);
		}

		// VIP users lose the open-VIP banner; the title-bar cancel link shows only when the
		// service type is ct, so cm and cu VIPs see neither.
		if (ModMgr.getUserInfoMgr().isVip()) {
			openVipLayout.setVisibility(View.INVISIBLE);

			// 只有电信用户可退订
			if (CommonUtils.getServiceType().equals(CommonUtils.ServiceType.ct)) {
				titleRightText.setVisibility(View.VISIBLE);
			} else {
				titleRightText.setVisibility(View.GONE);
			}
		} else {
			openVipLayout.setVisibility(View.VISIBLE);
			titleRightText.setVisibility(View.GONE);
		}
	}

	private void onBackClick(View v) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_center);
		// Must exist before anything posts a progress dialog, which the checks below can do as
		// soon as the user taps.
		uiHandler = new Handler();

		DDTopBar topBar = findViewById(R.id.top_bar);
		topBar.setTitle("彩铃管理");
		topBar.setRightText("退订");
		topBar.setLeftBackClickListener(this::onBackClick);
		// The right-hand TextView from the top bar is kept as titleRightText; its id is
		// title_right_tv, which onClick matches to start a cancellation.
		titleRightText = topBar.getRightTv();
		titleRightText.setText("退订");
		titleRightText.setOnClickListener(this);

		findViewById(R.id.btn_manage_cailing).setOnClickListener(this);

		list = (ListView) findViewById(R.id.right_list);
		openVipLayout = findViewById(R.id.open_vip);
		openVipLayout.setOnClickListener(this);

		costHint = findViewById(R.id.cost_hint);

		// The rows must be built before setAdapter, because VipRightsAdapter reads rightsItems for
		// its count and views.
		rightsItems = buildVipRights();
		VipRightsAdapter vipRightsAdapter = new VipRightsAdapter();
		list.setAdapter(vipRightsAdapter);

		cailingNameView = findViewById(R.id.cailing_name);
		changePhoneButton = findViewById(R.id.btn_change_phone);
		curCailingText = findViewById(R.id.tv_cur_cailing);
		// The header shows the stored phone number only when one exists; otherwise the layout's
		// default text stays.
		String phoneNum = ModMgr.getUserInfoMgr().getUserInfo().getPhoneNum();
		if (!StringUtil.isNullOrEmpty(phoneNum)) {
			curCailingText.setText("当前彩铃 (手机号:" + phoneNum + ")");
		}

		// Chooses the monthly price hint from the device service type: cm and ct share one string
		// and cu has its own. Any other value logs a warning and leaves the hint unset.
		CommonUtils.ServiceType type = CommonUtils.getServiceType();
		switch (type) {
			case cm:
				costHint.setText(R.string.six_yuan_per_month);
				break;
			case cu:
				costHint.setText(R.string.five_yuan_per_month);
				break;
			case ct:
				costHint.setText(R.string.six_yuan_per_month);
				break;
			default:
				DDLog.w(tag, "unknown service type ");
				break;
		}
		// The first draw happens before the observers are attached, so the views show state even
		// if no broadcast ever arrives.
		refreshUi();

		MessageManager.getInstance().attachMessage(MessageID.OBSERVER_VIP, vipObserver);
		MessageManager.getInstance().attachMessage(MessageID.OBSERVER_USER_CENTER, userCenterObserver);
		StatisticsHelper.onEvent(App.getContext(), "EVENT_OPEN_COLOR_RINGTONE_MANAGER_PAGE");
	}

	/**
	 * Returns exactly two rows: row 0 for changing the tone and row 1 for the support contact,
	 * matching the position checks in VipRightsAdapter.getView.
	 */
	private ArrayList<Map<String, Object>> buildVipRights() {
		ArrayList<Map<String, Object>> list = new ArrayList<>();
		Map<String, Object> map;

		map = new HashMap<String, Object>();
		map.put("icon", R.drawable.vip_free);
		map.put("title", "换彩铃");
		map.put("description", "彩铃用户免费换彩铃");
		map.put("arrow", R.drawable.arraw_right);
		list.add(map);

		map = new HashMap<String, Object>();
		map.put("icon", R.drawable.vip_service);
		map.put("title", "客服QQ");
		map.put("description", "100000001");
		map.put("arrow", R.drawable.arraw_right);
		list.add(map);

		return list;
	}

	/**
	 * Writes the VIP flag into the shared UserInfo, marks the user logged in, saves it and
	 * broadcasts OBSERVER_VIP. That broadcast reaches vipObserver here and ends in refreshUi.
	 */
	private void updateVipState(boolean isVip) {
		UserInfo userInfo = ModMgr.getUserInfoMgr().getUserInfo();

		// Maps operator to vip type: cu→3, ct→2, cm→1, anything else→0. For example, operatorType
		// ct with isVip true stores 2, while isVip false stores 0 for every operator.
		int vipType = operatorType.equals(CommonUtils.ServiceType.cu) ? 3 :
				operatorType.equals(CommonUtils.ServiceType.ct) ? 2 :
						operatorType.equals(CommonUtils.ServiceType.cm) ? 1 : 0;
		userInfo.setVipType(isVip ? vipType : 0);

		userInfo.setLoginStatus(1);

		ModMgr.getUserInfoMgr().updateUserInfo(userInfo);

		// syncNotify with a Caller: the MessageManager runs call() for each attached IVipObserver,
		// with ob bound to that observer.
		MessageManager.getInstance().syncNotify(MessageID.OBSERVER_VIP, new MessageManager.Caller<IVipObserver>() {
			@Override
			public void call() {
				((IVipObserver) ob).onStateChange();
			}
		});
	}

	/**
	 * Entry point for the open-VIP and change-tone actions. With a stored number it goes straight
	 * to the operator check; with none it asks for a number first, and the same check follows on
	 * successful login.
	 */
	private void queryCailingByPhone() {
		UserInfo userInfo = ModMgr.getUserInfoMgr().getUserInfo();
		if (!StringUtil.isNullOrEmpty(userInfo.getPhoneNum())) {
			operatorType = CommonUtils.getOperatorType(userInfo.getPhoneNum());
			dispatchByOperator(userInfo.getPhoneNum());
		} else {
			showPhoneLoginDialog("");
		}
	}

	/**
	 * Hands the entered number to the app config's phoneLoginOrBind; only its onSuccess moves on
	 * to the operator check, while onFailed shows a short toast.
	 */
	private void showPhoneLoginDialog(String phone) {
		if (null == phoneLoginDialog) {
			phoneLoginDialog = new InputPhoneNumDialog(this, phone, new InputPhoneNumDialog.PhoneNumCallback() {
				@Override
				public void phoneNumInputted(String phone) {
					App.getConfig().config().phoneLoginOrBind(UserCenterActivity.this, phone, new IDDListFragmentConfig.OnPhoneLoginOrBindListener() {
						@Override
						public void onFailed() {
							ToastUtils.showShort("请求失败");
						}

						@Override
						public void onSuccess(String phone) {
							// A user who is not yet logged in gets an identity made from the
							// number: username is the number and uid is "phone_" followed by the
							// number. A logged-in user keeps their name and uid and only gains the
							// phone number.
							UserInfo userInfo = ModMgr.getUserInfoMgr().getUserInfo();
							if (!userInfo.isLogin()) {
								userInfo.setUserName(phone);
								userInfo.setUid("phone_" + phone);
							}
							userInfo.setPhoneNum(phone);
							userInfo.setLoginStatus(1);
							ModMgr.getUserInfoMgr().updateUserInfo(userInfo);
							// operatorType must be reset from the new number before dispatching,
							// since later steps read the field rather than the argument.
							operatorType = CommonUtils.getOperatorType(userInfo.getPhoneNum());
							dispatchByOperator(phone);
						}
					});
				}
			});
		}

		phoneLoginDialog.show();
	}

	/**
	 * currentIsCailingOpen is the tone state before the dialog opened.
	 */
	private void showMemberOpenDialog(boolean currentIsCailingOpen) {
		new MemberOpenDialog(UserCenterActivity.this, R.style.MelnoDexDialog, operatorType, new MemberOpenDialog.MemberOpenCallback() {
			@Override
			public void onMemberOpen(CailingState cailingState) {
				// The follow-up VIP dialog appears only when tone service went from closed to open
				// during this dialog; a user who already had it, or who did not open it, gets
				// nothing more.
				if (!currentIsCailingOpen && cailingState.equals(CailingState.open)) {
					showMelnodexVipDialog(false);
				}
			}
		}).show();
	}

	/**
	 * Opens the subscription dialog for the current operatorType, tagged with the "user_center"
	 * source string.
	 */
	private void showMelnodexVipDialog(boolean freeTrial) {
		new MelnodexVipDialog(this, operatorType, null, "user_center", false, freeTrial, null).show();
	}

	private void openChinaMobileVip() {
		ChinaMobileWebMgr.getInstance().toOpenVipView();
	}

	/**
	 * Works out the operator again from the number itself, so the branch taken always matches the
	 * number passed in. An unrecognised operator only logs an error and shows nothing.
	 */
	private void dispatchByOperator(String phone) {
		CommonUtils.ServiceType type = CommonUtils.getOperatorType(phone);
		switch (type) {
			case cm:
				checkChinaMobileVip(phone);
				break;
			case cu:
				DDLog.d(tag, "当前手机号" + phone);
				checkChinaUnicomLocation(phone);
				break;
			case ct:
				checkChinaTelecomCailing(phone);
				break;
			default:
				DDLog.e(tag, "unknown phone type");
				break;
		}
	}

	/**
	 * cm path: without login or a stored number it asks for a number. If the web SDK is already
	 * initialised it decides at once from the stored tone flag. Otherwise it initialises the SDK
	 * and uses the result to set the VIP and tone flags.
	 */
	private void checkChinaMobileVip(String phone) {
		final UserInfo userInfo = ModMgr.getUserInfoMgr().getUserInfo();

		if (!ModMgr.getUserInfoMgr().isLogin() || TextUtils.isEmpty(userInfo.getPhoneNum())) {//当前没有登录，需要登录手机号
			showPhoneLoginDialog("");
		} else { //已经有手机号

			// Once initialised, nothing is re-queried: a non-tone user is sent to the open-VIP
			// page and a tone user only gets a toast.
			if (ChinaMobileWebMgr.getInstance().isInited()) {
				if (!userInfo.isCailingUser()) {
					openChinaMobileVip();
				} else {
					KwToast.show("当前手机号已经开通多多彩铃啦");
				}
			} else {
				showProgress("正在查询用户信息...");
				// The progress dialog is dismissed in both callbacks; on failure VIP is cleared
				// and broadcast so the banner comes back.
				ChinaMobileWebMgr.getInstance().initWebSdk(new RequestHandler() {
					@Override
					public void onFailure(RequstResult.BaseResult result) {
						KwToast.show("检查用户信息失败");
						dismissProgress();
						userInfo.setVipType(0);
						ModMgr.getUserInfoMgr().updateUserInfo(userInfo);
						MessageManager.getInstance().syncNotify(MessageID.OBSERVER_VIP, new MessageManager.Caller<IVipObserver>() {
							@Override
							public void call() {
								ob.onStateChange();
							}
						});
					}

					@Override
					public void onSuccess(RequstResult.BaseResult result) {
						dismissProgress();
						// Results of any other type are ignored after the progress is dismissed,
						// leaving UserInfo unchanged.
						if (result instanceof RequstResult.CmCheckCailingAndVipResult) {
							RequstResult.CmCheckCailingAndVipResult cmCheckCailingAndVipResult = (RequstResult.CmCheckCailingAndVipResult) result;

							// Not a VIP: the flag is cleared and broadcast, then the open-VIP page
							// opens straight away.
							if (cmCheckCailingAndVipResult.vipResult.isSucceed()) {
								userInfo.setVipType(1);
								MessageManager.getInstance().syncNotify(MessageID.OBSERVER_VIP, new MessageManager.Caller<IVipObserver>() {
									@Override
									public void call() {
										ob.onStateChange();
									}
								});
							} else {
								userInfo.setVipType(0);
								MessageManager.getInstance().syncNotify(MessageID.OBSERVER_VIP, new MessageManager.Caller<IVipObserver>() {
									@Override
									public void call() {
										ob.onStateChange();
									}
								});
								openChinaMobileVip();
							}

							// Tone type becomes 1 or 0 and login type is set to 1 before the
							// single updateUserInfo, so the saved record holds both flags
							// together.
							if (cmCheckCailingAndVipResult.cailingResult.isSucceed()) {
								userInfo.setCailingType(1);
							} else {
								userInfo.setCailingType(0);
							}
							userInfo.setLoginType(1);
							ModMgr.getUserInfoMgr().updateUserInfo(userInfo);
							// Broadcasts a login with result 1, first-login true and empty uid and
							// nickname; userCenterObserver ignores onLogin.
							MessageManager.getInstance().syncNotify(MessageID.OBSERVER_USER_CENTER, new MessageManager.Caller<IUserCenterObserver>() {
								@Override
								public void call() {
									ob.onLogin(1, true, "", "");
								}
							});
						}
					}
				}, userInfo.getPhoneNum(), false);
			}
		}
	}

	/**
	 * ct path: one request returns tone, monthly and DIY states, and the four branches below cover
	 * every combination of tone-open and (monthly or DIY). On failure the progress is dismissed
	 * and nothing else happens.
	 */
	private void checkChinaTelecomCailing(String phone) {
		showProgress("正在查询...");
		ChinaTelecomUtils.getInstance().checkCailingAndVip(phone, new RequestHandler() {
			@Override
			public void onFailure(RequstResult.BaseResult result) {
				super.onFailure(result);
				dismissProgress();
			}

			@Override
			public void onSuccess(RequstResult.BaseResult result) {
				super.onSuccess(result);
				dismissProgress();
				// A null or wrongly typed result returns silently after the progress has been
				// dismissed.
				if (null == result || !(result instanceof RequstResult.CtCheckCailingAndVipResult)) {
					return;
				}

				// 如果彩铃或者包月没开通，提示开通
				RequstResult.CtCheckCailingAndVipResult ctResult = (RequstResult.CtCheckCailingAndVipResult) result;

				// DIY counts the same as monthly. For example, tone open with DIY open also takes
				// the first branch and sets VIP.
				if (ctResult.isCailingOpen() && (ctResult.isVipOpen() || ctResult.isDiyOpen())) { // 彩铃和包月都开了，切换到vip状态
					updateVipState(true);
					KwToast.show("当前手机号已经开通多多彩铃啦");
				} else if (ctResult.isCailingOpen() && !ctResult.isVipOpen() && !ctResult.isDiyOpen()) { //开通彩铃，但未开通包月，开通包月
					showMelnodexVipDialog(false);
				} else if (!ctResult.isCailingOpen() && (ctResult.isVipOpen() || ctResult.isDiyOpen())) {//未开通彩铃，但是开通包月，开通彩铃
					updateVipState(true);
					ChinaTelecomUtils.cailing_state state = ChinaTelecomUtils.getInstance().getCailingState(phone);
					if (state.equals(ChinaTelecomUtils.cailing_state.wait_open)) {
						KwToast.show("正在为您开通彩铃业务，请耐心等待一会儿...");
					} else {
						showMemberOpenDialog(true);
					}
				} else if (!ctResult.isCailingOpen() && !ctResult.isVipOpen() && !ctResult.isDiyOpen()) {//彩铃和包月均未开通，开通彩铃和包月
					ChinaTelecomUtils.cailing_state state = ChinaTelecomUtils.getInstance().getCailingState(phone);
					if (state.equals(ChinaTelecomUtils.cailing_state.wait_open)) {
						KwToast.show("正在为您开通彩铃业务，请耐心等待一会儿...");
					} else {
						showMemberOpenDialog(false);
					}
				}
			}
		});
	}

	/**
	 * cu path, first step: looks up the number's province to decide whether the area qualifies.
	 * The progress dialog shown here stays up into checkChinaUnicomCailing, which dismisses it.
	 */
	private void checkChinaUnicomLocation(final String phone) {
		showProgress("请稍候...");
		ChinaUnicomUtils.getInstance().qryUserLocation(phone, new RequestHandler() {
			@Override
			public void onFailure(RequstResult.BaseResult result) {
				super.onFailure(result);
				dismissProgress();
				new MelnodexAlertDialog.Builder(UserCenterActivity.this)
						.setTitle("设置彩铃")
						.setMessage("获取当前手机号信息失败，请稍候再试试。")
						.setPositiveButton("确定", null)
						.create()
						.show();
			}

			@Override
			public void onSuccess(RequstResult.BaseResult result) {
				super.onSuccess(result);
				// The province id is turned into a qualified-area flag, which then gates offering
				// the subscription in the next step.
				if (result instanceof RequstResult.UserLocationResult) {
					RequstResult.UserLocationResult locationResult = (RequstResult.UserLocationResult) result;
					DDLog.d(tag, "user location, provinceid:" + locationResult.provinceId + ", province name:" + locationResult.provinceName);
					boolean isQualifiedArea = ChinaUnicomUtils.getInstance().isInQualifiedArea(locationResult.provinceId);
					checkChinaUnicomCailing(phone, isQualifiedArea);
				}
			}
		});
	}

	/**
	 * cu path, second step: checks tone and VIP state. Either of the two result codes tested below
	 * re-opens the phone dialog prefilled with this number.
	 */
	private void checkChinaUnicomCailing(final String phone, final boolean isQualifiedArea) {
		ChinaUnicomUtils.getInstance().checkCailingAndVip(new RequestHandler() {
			@Override
			public void onFailure(RequstResult.BaseResult result) {
				super.onFailure(result);
				dismissProgress();
			}

			@Override
			public void onSuccess(RequstResult.BaseResult result) {
				super.onSuccess(result);
				if (result instanceof RequstResult.CuCheckCailingAndVipResult) {
					RequstResult.CuCheckCailingAndVipResult checkResult = (RequstResult.CuCheckCailingAndVipResult) result;

					// 电话号码无效，重新输入电话号码
					if (checkResult.cailingResult.getResCode().equals("40307") ||
							checkResult.cailingResult.getResCode().equals("40308")) {
						// The progress is closed before the dialog so the two do not overlap, and
						// return skips the VIP handling for this result.
						dismissProgress();
						showPhoneLoginDialog(phone);
						return;
					}

					// A cu VIP is treated as subscribed whatever its tone state; the tone state is
					// only logged.
					if (checkResult.isVipOpen()) {
						DDLog.d(tag, "会员已经开通，炫铃：" + checkResult.isCailingOpen());
						dismissProgress();

						updateVipState(true);
						KwToast.show("当前手机号已经开通多多彩铃啦");
					} else {
						DDLog.d(tag, "会员未开通，炫铃：" + checkResult.isCailingOpen());
						// Without VIP, the subscription is offered when the area qualifies or when
						// the check reports that the line supports VIP; if neither holds, a
						// region-unsupported alert appears.
						dismissProgress();

						// 尝试开通包月
						if (isQualifiedArea || checkResult.is4GAndSupportVip()) {
							showMelnodexVipDialog(false);
						} else {
							new MelnodexAlertDialog.Builder(UserCenterActivity.this)
									.setTitle("设置彩铃")
									.setMessage("抱歉，您所在的当前区域不支持铃声多多的彩铃功能！")
									.setPositiveButton("确定", null)
									.create()
									.show();
						}
					}
				}
			}
		});
	}

	/**
	 * Refreshes only when the manage screen comes back with RESULT_CANCELED; other result codes
	 * leave the UI as it was.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == REQUEST_CODE_MANAGE_CAILING && resultCode == RESULT_CANCELED) {
			refreshUi();
		}
	}

	/**
	 * Dispatches the three clickable views by id: manage tone, open VIP and the title-bar cancel
	 * link.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_manage_cailing) {
			StatisticsHelper.onEvent(App.getContext(), "EVENT_MY_COLOR_RINGTONE_MANAGER_LIST_PAGE");
			// The operator comes from the stored phone number, not from the device service type
			// that refreshUi uses. A cm number goes to the web manager after stopping playback;
			// every other number opens CailingManageActivity for a result.
			CommonUtils.ServiceType type = CommonUtils.getOperatorType(ModMgr.getUserInfoMgr().getUserInfo().getPhoneNum());
			if (type.equals(CommonUtils.ServiceType.cm)) {
				PlayerService player = PlayerServiceUtil.getInstance().getService();
				if (player != null) {
					player.stop();
				}
				ChinaMobileWebMgr.getInstance().toRingManagerView();
			} else {
				Intent intent = new Intent(this, CailingManageActivity.class);
				startActivityForResult(intent, REQUEST_CODE_MANAGE_CAILING);
			}
		} else if (id == R.id.open_vip) {
			queryCailingByPhone();
			StatisticsHelper.onEvent(App.getContext(), "EVENT_OPEN_COLOR_RINGTONE_VIP_MANAGER_PAGE");
		} else if (id == R.id.title_right_tv) {
			// Cancellation always targets the stored number, and closeVip is a ChinaTelecomUtils
			// call, matching refreshUi showing this link only for ct VIPs.
			final String phoneNum = ModMgr.getUserInfoMgr().getUserInfo().getPhoneNum();
			// TextUtils.equals treats two nulls as equal, so a null number repeated keeps its
			// earlier verification state.
			if (!TextUtils.equals(phoneNum, cancelPhoneNum)) {
				phoneVerified = false;
			}
			cancelPhoneNum = phoneNum;
			String message = "确定要退订 " + phoneNum + " 的多多彩铃包月业务吗？退订后您将失去所有的包月特权，包括彩铃免费设置的权利.";
			new MelnodexAlertDialog.Builder(UserCenterActivity.this)
					.setMessage(message)
					.setPositiveButton("狠心退订", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Cancelling the subscription needs a verified number. The first press
							// only opens the number dialog, which sets the flag; the user must
							// press this button again to send the request. The flag is cleared
							// when the number to cancel changes.
							if (phoneVerified) {
								// On success VIP is cleared and broadcast, which hides the cancel
								// link through refreshUi, and the confirm dialog is dismissed. On
								// failure a toast shows the result text and the confirm dialog
								// stays open. Both outcomes send a "ctcc_user_cancel_vip" event
								// with a "res" value.
								ChinaTelecomUtils.getInstance().closeVip(phoneNum, new RequestHandler() {
									@Override
									public void onFailure(RequstResult.BaseResult result) {
										DDLog.d("UserCenterActivity", "closeVip onFailure:" + result.toString());
										KwToast.show("退订失败 " + result.toString());
										HashMap<String, String> map = new HashMap<>();
										map.put("res", "fail");
										map.put("msg", result.toString());
										MobclickAgent.onEvent(App.getContext(), "ctcc_user_cancel_vip", map);
										super.onFailure(result);
									}

									@Override
									public void onSuccess(RequstResult.BaseResult result) {
										DDLog.d("UserCenterActivity", "closeVip onFailure:" + result.toString());
										KwToast.show("退订成功！包月业务当月退订，次月生效");

										UserInfo userInfo = ModMgr.getUserInfoMgr().getUserInfo();
										userInfo.setVipType(0);
										ModMgr.getUserInfoMgr().updateUserInfo(userInfo);
										MessageManager.getInstance().syncNotify(MessageID.OBSERVER_VIP, new MessageManager.Caller<IVipObserver>() {
											@Override
											public void call() {
												ob.onStateChange();
											}
										});

										HashMap<String, String> map = new HashMap<>();
										map.put("res", "success");
										MobclickAgent.onEvent(App.getContext(), "ctcc_user_cancel_vip", map);
										dialog.dismiss();


										super.onSuccess(result);
									}
								});
							} else {
								// Created once and reused; its prefill is the number from the
								// first time it was opened.
								if (null == cancelPhoneDialog) {
									cancelPhoneDialog = new InputPhoneNumDialog(UserCenterActivity.this, phoneNum, new InputPhoneNumDialog.PhoneNumCallback() {
										@Override
										public void phoneNumInputted(String phone) {
											// Compared with the field cancelPhoneNum at callback
											// time, not the captured phoneNum, so the check stays
											// correct after the number changes. A mismatch only
											// logs and leaves phoneVerified false.
											if (phone.equals(cancelPhoneNum)) {
												DDLog.d(tag, "退订业务，手机号验证通过， phone:" + phone);
												phoneVerified = true;
											} else {
												DDLog.d(tag, "退订业务，手机号验证错误， phone:" + phone);
											}
										}
									});
								}

								cancelPhoneDialog.show();
							}
						}
					})
					.setNegativeButton("再想想", null)
					.create().show();
		}
	}

	/**
	 * Renders rightsItems; behaviour is keyed on position, so it assumes the row order from
	 * buildVipRights.
	 */
	private class VipRightsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return rightsItems.size();
		}

		@Override
		public Object getItem(int position) {
			return rightsItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses convertView when given and inflates listitem_vip_rights only when it is null.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (null == v) {
				v = LayoutInflater.from(UserCenterActivity.this).inflate(R.layout.listitem_vip_rights, parent, false);
			}

			Map<String, Object> map = rightsItems.get(position);
			ImageView icon = v.findViewById(R.id.icon);
			TextView title = v.findViewById(R.id.title);
			TextView desc = v.findViewById(R.id.description);
			Button btn = v.findViewById(R.id.btn_action);
			icon.setImageResource((Integer) map.get("icon"));
			title.setText((String) map.get("title"));
			desc.setText((String) map.get("description"));

			// Row 0's button goes to the tone list for VIPs and otherwise starts the same
			// phone-based check as the open-VIP banner. Row 1 hides its button but keeps its
			// space, since it uses INVISIBLE.
			if (position == 0) {
				title.setTextColor(getResources().getColor(R.color.text_orange));
				btn.setText("换一首");
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {

						if (ModMgr.getUserInfoMgr().isVip()) {
							startActivity(new Intent(UserCenterActivity.this, CailingListActivity.class));
							StatisticsHelper.onEvent(App.getContext(), "EVENT_OPEN_COLOR_RINGTONE_MANAGER_LIST_PAGE");
						} else {
							queryCailingByPhone();
						}
					}
				});
			} else if (position == 1) {
				btn.setVisibility(View.INVISIBLE);
			}

			return v;
		}
	}

	/**
	 * Only one progress dialog exists at a time: if one is showing, a new call is ignored and its
	 * message is not shown. For example, if "请稍候..." is up and then "正在查询..." is requested, the
	 * first text stays.
	 */
	void showProgress(final String msg) {
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(UserCenterActivity.this);
					progressDialog.setMessage(msg);
					progressDialog.setIndeterminate(false);
					progressDialog.setCancelable(true);
					// Skipping show() while the activity is finishing avoids attaching a window to
					// an activity that is going away; the dialog object is still kept.
					if (!isFinishing()) {
						progressDialog.show();
					}
				}
			}
		});
	}

	/**
	 * Posted to uiHandler like showProgress, so a dismiss queued after a show runs after it.
	 * Clearing the field lets the next showProgress create a fresh dialog.
	 */
	void dismissProgress() {
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
		});
	}

	@Override
	protected boolean isThemeStatusBar() {
		return true;
	}

	/**
	 * Request code linking startActivityForResult in onClick to the check in onActivityResult.
	 */
	private static final int REQUEST_CODE_MANAGE_CAILING = 100;

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Detaches the observers attached in onCreate so later broadcasts do not call refreshUi on
		// destroyed views. It also closes any progress, login or cancel dialog still open.
		MessageManager.getInstance().detachMessage(MessageID.OBSERVER_VIP, vipObserver);
		MessageManager.getInstance().detachMessage(MessageID.OBSERVER_USER_CENTER, userCenterObserver);
		dismissProgress();

		if (null != phoneLoginDialog) {
			phoneLoginDialog.dismiss();
		}

		if (null != cancelPhoneDialog) {
			cancelPhoneDialog.dismiss();
		}
	}
}
