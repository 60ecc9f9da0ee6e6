/*
 * Adapts a RingList into rows for managing the user's cailing subscriptions under one of three
 * service types (cm, ct, cu), chosen from the list id in setList. setList also starts a query for
 * the current default ring, and QueryDefaultHandler stores the id it finds in SharedPref under
 * DEFAULT_CAILING_ID, which bindItemView reads back on every bind to show the "当前彩铃" tip. curPos
 * and inPlay are set from outside and pick the one expanded row that shows the set-default, give
 * and delete buttons and a player control. The click listeners act on ringList.get(curPos), and
 * request results come back through RequestHandler subclasses that dismiss the shared progress
 * dialog and notify observers through MessageManager.
 */
package com.soldaren.ui.cailing;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.soldaren.App;
import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.ListType;
import com.soldaren.base.bean.RingData;
import com.soldaren.common.log.DDLog;
import com.soldaren.core.messagemgr.MessageID;
import com.soldaren.core.messagemgr.MessageManager;
import com.soldaren.core.modulemgr.ModMgr;
import com.soldaren.core.observers.ICailingObserver;
import com.soldaren.core.observers.IRingChangeObserver;
import com.soldaren.mod.list.RingList;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.R;
import com.soldaren.ui.utils.BaseListAdapter;
import com.soldaren.ui.utils.ViewHolder;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.HttpRequest;
import com.soldaren.util.PlayerServiceUtil;
import com.soldaren.util.SetRingTone;
import com.soldaren.util.SharedPref;
import com.soldaren.util.StringUtil;
import com.soldaren.util.cailing.RequestHandler;
import com.soldaren.util.cailing.RequstResult;
import com.soldaren.util.ctcc.ChinaTelecomUtils;
import com.soldaren.util.cucc.ChinaUnicomUtils;
import com.soldaren.util.widget.KwToast;

/**
 * 彩铃管理的listview适配器
 */
public class CailingListAdapter extends BaseListAdapter {
	private static final String TAG = "CailingListAdapter";

	private LayoutInflater inflater;
	private RingList ringList;
	/**
	 * Selects which RingData fields are used for id and validity: cid/valid for cm, ctcid/ctvalid
	 * for ct, cucid/cuvalid for cu. It stays null until setList sees a recognised list id, and
	 * bindItemView and queryDefaultRing call equals on it, so setList must run before rows are
	 * bound.
	 */
	private CommonUtils.ServiceType serviceType;
	/**
	 * hasCuDefault and cuSettingId are written only by QueryDefaultHandler, when a cu setting with
	 * toneType "0" is found.
	 */
	private boolean hasCuDefault;
	private String cuSettingId;
	private String pendingDefaultId = "";		///< 等待设置成功后成为默认彩铃的id
	/**
	 * In-memory copy of the default ring id. bindItemView overwrites it from SharedPref on every
	 * bind, so the saved preference is what decides where the tip shows.
	 */
	private String defaultCailingId = "";
	private Context context;
	/**
	 * -1 means no row is expanded. deleteHandler sets it back to -1 after a successful delete.
	 */
	private int curPos = -1;		///< 当前选择的item
	boolean inPlay = false;		///< 该item是否在播放状态

	public CailingListAdapter(Context ctx) {
		context = ctx;
		inflater = LayoutInflater.from(ctx);
	}

	/**
	 * Receives results from both delete paths. On success it collapses the selection, sets the
	 * NeedUpdateCaiLingLib flag to 1 and notifies ICailingObserver listeners with the current
	 * service type. The progress dialog is closed through MessageManager.asyncRun in both
	 * outcomes.
	 */
	private RequestHandler deleteHandler = new RequestHandler() {
		public void onFailure(RequstResult.BaseResult result) {
			super.onFailure(result);

			MessageManager.getInstance().asyncRun(new MessageManager.Runner() {
				@Override
				public void call() {
					dismissProgress();
					new AlertDialog.Builder(context).setTitle("")
							.setMessage("操作失败，请稍后再试").setPositiveButton("确认", null).show();
				}
			});
		}

		public void onSuccess(RequstResult.BaseResult result) {
			super.onSuccess(result);
			MessageManager.getInstance().asyncRun(new MessageManager.Runner() {
				@Override
				public void call() {
					dismissProgress();
				}
			});

			DDLog.d(TAG, "删除铃声成功，设置需要获取铃音库标识true");
			curPos = -1;

			SharedPref.savePrefInt(App.getContext(), "NeedUpdateCaiLingLib", 1);

			MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_CAILING,
					new MessageManager.Caller<ICailingObserver>() {
						@Override
						public void call() {
							ob.onDeleteCailing(CommonUtils.getServiceType());
						}
					});
		}
	};

	/**
	 * Receives results for the ct and cu set-default requests sent by setDefaultClickListener.
	 */
	public RequestHandler setDefaultHandler = new RequestHandler() {
		public void onFailure(RequstResult.BaseResult result) {
			dismissProgress();

			// For the two result codes listed here, no toast is shown; instead a phone-number
			// dialog opens, prefilled from user_phone_num, and its callback does nothing with the
			// entered number. Any other code shows the server message in a long toast.
			if (!(result.getResCode().equals("999018") || result.getResCode().equals("999019"))) {
				String errMsg = "对不起，彩铃设置失败。";
				if (result != null) {
					errMsg = result.getResMsg();
				}
				Toast.makeText(context, errMsg, Toast.LENGTH_LONG).show();
			} else {
				String phoneNum = SharedPref.loadPrefString(App.getContext(), "user_phone_num", "");
				InputPhoneNumDialog newUserDialog = new InputPhoneNumDialog(context, phoneNum,
						new InputPhoneNumDialog.PhoneNumCallback() {
							@Override
							public void phoneNumInputted(String phoneNum) {
							}
						});

				newUserDialog.show();
			}
		}

		public void onSuccess(RequstResult.BaseResult result) {
			dismissProgress();
			// setDefaultClickListener recorded pendingDefaultId before sending the request, so the
			// id promoted here belongs to the row that was tapped. Saving it to the preference is
			// what moves the tip, because bindItemView reads it back.
			defaultCailingId = pendingDefaultId;
			KwToast.show("已设置为默认彩铃");

			SharedPref.savePrefString(context, "DEFAULT_CAILING_ID", defaultCailingId);
			notifyDataSetChanged();

			MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_RING_CHANGE,
					new MessageManager.Caller<IRingChangeObserver>() {
						@Override
						public void call() {
							// curPos is read when the observer callback runs, not when the request
							// was sent, so the row reported is whichever is selected at that
							// moment. A null row skips the notification.
							RingData data = ringList.get(curPos);
							if (data != null) {
								ob.onRingtoneChanged(SetRingTone.SET_TYPE_CAILING, data);
							}
						}
					});
		}
	};
	/**
	 * 查询用户当前的默认彩铃
	 */
	private void queryDefaultRing() {
		DDLog.d(TAG, "begin queryUserRingBox");
		// cm sends no query here. ct needs a stored pref_phone_num and sends nothing when it is
		// empty, while cu queries without a phone number. Both send their results to a fresh
		// QueryDefaultHandler.
		if(!serviceType.equals(CommonUtils.ServiceType.cm)) {
			if (serviceType.equals(CommonUtils.ServiceType.ct)) {
				String phoneNum = SharedPref.loadPrefString(App.getContext(), "pref_phone_num");
				if (!StringUtil.isNullOrEmpty(phoneNum)) {
					ChinaTelecomUtils.getInstance().queryUserDefaultRing(phoneNum, new QueryDefaultHandler());
				}
			} else if (serviceType.equals(CommonUtils.ServiceType.cu)) {
				ChinaUnicomUtils.getInstance().qryToneSet(new QueryDefaultHandler());
			}
		}
	}


	// 绑定普通的item view
	private void bindItemView(View view, int position) {
		// Picks the validity and id fields for the current serviceType. Any other type leaves both
		// empty, which hides the validity text.
		RingData data = ringList.get(position);

		TextView name = (TextView) ViewHolder.get(view, R.id.cailing_item_song_name);
		TextView artist = (TextView) ViewHolder.get(view, R.id.cailing_item_artist);
		TextView validDataText = (TextView) ViewHolder.get(view, R.id.cailing_item_valid_date);
		TextView defaultTipText = (TextView) ViewHolder.get(view, R.id.cailing_item_default_tip);

		name.setText(data.name);
		artist.setText(data.artist);
		String validDate;
		String cailingId;
		if (serviceType.equals(CommonUtils.ServiceType.cm)) {
			validDate = data.valid;
			cailingId = data.cid;
		} else if (serviceType.equals(CommonUtils.ServiceType.ct)){
			validDate = data.ctvalid;
			cailingId = data.ctcid;
		} else if (serviceType.equals(CommonUtils.ServiceType.cu)){
			validDate = data.cuvalid;
			cailingId = data.cucid;
		} else {
			validDate = "";
			cailingId = "";
		}

		validDataText.setText(String.format("有效期:" + validDate));
		// INVISIBLE keeps the text's layout space, while the default tip below uses GONE and
		// removes its space.
		if(validDate.equals("")) {
			validDataText.setVisibility(View.INVISIBLE);
		} else {
			validDataText.setVisibility(View.VISIBLE);
		}

		defaultTipText.setText("当前彩铃");
		// Rereading the preference on each bind means the tip always follows the last saved
		// default, whether QueryDefaultHandler or setDefaultHandler saved it.
		defaultCailingId = SharedPref.loadPrefString(App.getContext(), "DEFAULT_CAILING_ID", "");
		DDLog.d(TAG, "是否显示默认铃声，ctcid:" + data.ctcid + " 默认铃声id：" + defaultCailingId);
		if (cailingId.equals(defaultCailingId)) {
			defaultTipText.setVisibility(View.VISIBLE);
		} else {
			defaultTipText.setVisibility(View.GONE);
		}
	}

	@Override
	public int getCount() {
		// Before setList has supplied a list, the adapter reports zero rows.
		if(ringList == null) {
			return 0;
		} else {
			return ringList.size();
		}
	}

	@Override
	public Object getItem(int position) {
		if(ringList == null) {
			return null;
		}
		// An out-of-range position gives null instead of throwing.
		if(position < 0 || position >= ringList.size()) {
			return null;
		} else {
			return ringList.get(position);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Resumes or starts whatever the PlayerService already holds; it does not load a row.
	 * playItemListener is what hands the selected row to the service.
	 */
	View.OnClickListener playClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			PlayerService service = PlayerServiceUtil.getInstance().getService();
			if (service == null) {
				return;
			}

			// 暂停状态下继续播放
			if (service.getStatus() == 2) {
				service.resume();
			} else {
				service.play();
			}
		}
	};


	View.OnClickListener pauseClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			PlayerService service = PlayerServiceUtil.getInstance().getService();
			if (service != null) {
				service.pause();
			}
		}
	};

	/**
	 * Attached to the reload button, which getView shows for status 5. It gives the service the
	 * whole list plus curPos, so playback restarts on the selected row.
	 */
	View.OnClickListener playItemListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			PlayerService service = PlayerServiceUtil.getInstance().getService();
			if (service == null) {
				return;
			}

			service.setSong(ringList, curPos);
		}
	};

	/**
	 * 删除彩铃按钮响应函数，各运营商逻辑不一，分别处理
	 */
	View.OnClickListener deleteClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 电信需要输入手机号和验证码，其他运营商弹出确认提示
			if(serviceType == CommonUtils.ServiceType.ct) {
				String phoneNum = SharedPref.loadPrefString(App.getContext(), "pref_phone_num", "");
				InputPhoneNumDialog dialog = new InputPhoneNumDialog(context, phoneNum, new InputPhoneNumDialog.PhoneNumAndCodeCallback() {
					@Override
					public void phoneNumInputted(final String phoneNum, String randCode) {
						showProgress("正在删除...");

						// The player is reset before the delete request is sent. A null row sends
						// no request.
						RingData curData = ringList.get(curPos);
						PlayerService ps = PlayerServiceUtil.getInstance().getService();
						if(ps != null) {
							ps.reset();
						}
						if(curData != null) {
							ChinaTelecomUtils.getInstance().deleteUserRing(phoneNum, curData.ctcid, randCode, deleteHandler);
						}
					}
				});
				// Puts the dialog into its delete mode, whose callback also carries randCode for
				// the request.
				dialog.setIsCtccDelRing();
				dialog.show();
			} else {
				new AlertDialog.Builder(context).setTitle("提示")
						.setMessage("删除后将无法使用该彩铃，确定删除吗？")
						.setPositiveButton("确认", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								DDLog.d(TAG, "delete cailing");
								showProgress("正在删除...");

								RingData curData = ringList.get(curPos);

								PlayerService ps = PlayerServiceUtil.getInstance().getService();
								if(ps != null) {
									ps.reset();
								}

								// A request is sent here only for cu, through delTone with the
								// row's cucid. ct deletions go through the phone-number dialog
								// branch above.
								if(serviceType == CommonUtils.ServiceType.cm) {   //移动
								} else if (serviceType == CommonUtils.ServiceType.ct) { // 电信
								} else if (serviceType == CommonUtils.ServiceType.cu) { // 中国联通
									ChinaUnicomUtils.getInstance().delTone(curData.cucid, deleteHandler);
								}
							}
						}).setNegativeButton("取消", null).show();
			}
		}
	};

	View.OnClickListener setDefaultClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			DDLog.d(TAG, "set default cailing");
			// The progress dialog is shown before the row is checked. pendingDefaultId stores the
			// id for the current service type so setDefaultHandler.onSuccess can promote it.
			showProgress("正在设置...");

			RingData data = ringList.get(curPos);
			if (data == null) {
				return;
			}

			if(serviceType.equals(CommonUtils.ServiceType.cm)) {
				pendingDefaultId = data.cid;
			} else if(serviceType.equals(CommonUtils.ServiceType.ct)) {
				pendingDefaultId = data.ctcid;
				String phoneNum = SharedPref.loadPrefString(App.getContext(), "pref_phone_num");
				ChinaTelecomUtils.getInstance().setDefaultRing(phoneNum, data.ctcid, setDefaultHandler);
			} else {
				pendingDefaultId = data.cucid;
				// Builds a query-string fragment in which only the info part is URL-encoded.
				// Example: list id "cucc_cailing", cucid "X" and phone "P" give
				// "&from=cucc_cailing&cucid=X&phone=P&info=" followed by the encoded
				// "ringname:<name>, cusid:<cusid>".
				String extendInfo = "&from=" + ringList.getListId() + "&cucid=" + data.cucid + "&phone="
						+ ModMgr.getUserInfoMgr().getUserInfo().getPhoneNum() + "&info="
						+ StringUtil.urlEncode("ringname:" + data.name + ", cusid:" + data.cusid);
				// For cu, the default is set through buyVipTone5G, with the result going to
				// setDefaultHandler.
				ChinaUnicomUtils.getInstance().buyVipTone5G(data.cucid, extendInfo, setDefaultHandler);
			}
		}
	};

	View.OnClickListener giveClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			DDLog.d(TAG, "give cailing");
			RingData curData = ringList.get(curPos);

			if (curData == null) {
				return;
			}

			// GiveCailingActivity receives the row as a Parcelable under "ringdata", the list id
			// "cailingmanage" and the list type as a string. operator_type 0 is added only when
			// canShowCMCailing is true.
			Bundle bundle = new Bundle();
			Intent intent = new Intent(context,GiveCailingActivity.class);
			bundle.putParcelable("ringdata", curData);
			intent.putExtras(bundle);
			intent.putExtra("listid", "cailingmanage");
			ListType.LIST_TYPE listType = ListType.LIST_TYPE.list_ring_cmcc;
			if(CommonUtils.canShowCMCailing()) {
				intent.putExtra("operator_type", 0);
			} else {
				listType = ListType.LIST_TYPE.list_ring_cmcc;
			}
			intent.putExtra("listtype", listType.toString());
			context.startActivity(intent);

			// Reports the give action for the row's rid with the same list id and list type passed
			// in the intent.
			HttpRequest.logFavorateAsyc(ringList.get(curPos).rid, 7,
					"cailingmanage", listType.toString());
		}
	};

	/**
	 * A single shared dialog. showProgress does nothing while one is already open, so a second
	 * message is ignored until dismissProgress clears the field. The dialog is not cancelable, so
	 * only a dismissProgress call closes it.
	 */
	private ProgressDialog progressDialog = null;
	void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	void showProgress(String msg) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage(msg);
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);

			progressDialog.show();
		}
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		// With no list the method returns null. A position past the end returns the passed view
		// unbound, which may itself be null.
		if(ringList == null) {
			return null;
		}

		if (position >= ringList.size()) {
			return view;
		}

		// Recycled rows are reused, and every child is looked up through ViewHolder.get, so each
		// bind must reset every visibility it might have changed.
		if (view == null) {
			view = inflater.inflate(R.layout.listitem_cailing_manage, null, false);
		}
		bindItemView(view, position);

		ProgressBar progressBar = (ProgressBar) ViewHolder.get(view, R.id.cailing_item_download_progress);
		TextView serialNum = (TextView) ViewHolder.get(view, R.id.cailing_item_serial_number);
		ImageButton playBtn = (ImageButton) ViewHolder.get(view, R.id.cailing_item_play);
		ImageButton pauseBtn = (ImageButton) ViewHolder.get(view, R.id.cailing_item_pause);
		ImageButton reloadBtn = (ImageButton) ViewHolder.get(view, R.id.cailing_item_failed);

		// 设置播放失败按钮
		reloadBtn.setOnClickListener(playItemListener);
		playBtn.setOnClickListener(playClickListener);
		pauseBtn.setOnClickListener(pauseClickListener);

		// Only the row at curPos, and only while inPlay is true, gets action buttons and a player
		// control. Listeners are attached on every bind, so recycled views always carry them.
		if (position == curPos && inPlay) {
			Button setDefaultBtn = (Button) ViewHolder.get(view, R.id.cailing_item_set_default);
			Button giveBtn = (Button) ViewHolder.get(view, R.id.cailing_item_give);
			Button delBtn = (Button) ViewHolder.get(view, R.id.cailing_item_delete);
			setDefaultBtn.setVisibility(View.VISIBLE);
			// The give button appears only when canShowCMCailing is true.
			if(CommonUtils.canShowCMCailing()) {
				giveBtn.setVisibility(View.VISIBLE);
			} else{
				giveBtn.setVisibility(View.GONE);
			}
			delBtn.setVisibility(View.VISIBLE);
			setDefaultBtn.setOnClickListener(setDefaultClickListener);
			giveBtn.setOnClickListener(giveClickListener);
			delBtn.setOnClickListener(deleteClickListener);

			serialNum.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
			playBtn.setVisibility(View.INVISIBLE);
			pauseBtn.setVisibility(View.INVISIBLE);
			reloadBtn.setVisibility(View.INVISIBLE);
			// At most one control becomes visible: status 0 shows the progress bar, 1 the pause
			// button, 2 to 4 the play button, and 5 the reload button. Other values, or a missing
			// service, leave all of them hidden.
			PlayerService service = PlayerServiceUtil.getInstance().getService();
			if (service != null) {
				int status = service.getStatus();
				switch (status) {
					case 0:
						progressBar.setVisibility(View.VISIBLE);
						break;
					case 1:
						pauseBtn.setVisibility(View.VISIBLE);
						break;
					case 2:
					case 3:
					case 4:
						playBtn.setVisibility(View.VISIBLE);
						break;
					case 5:
						reloadBtn.setVisibility(View.VISIBLE);
						break;
					default:
						break;
				}
			}
		} else {
			Button setDefaultBtn = (Button) ViewHolder.get(view, R.id.cailing_item_set_default);
			Button giveBtn = (Button) ViewHolder.get(view, R.id.cailing_item_give);
			Button delBtn = (Button) ViewHolder.get(view, R.id.cailing_item_delete);
			setDefaultBtn.setVisibility(View.GONE);
			giveBtn.setVisibility(View.GONE);
			delBtn.setVisibility(View.GONE);
			// The serial number is one-based; for example, position 0 shows "1".
			serialNum.setText(Integer.toString(position + 1));

			// 没有选中，显示序号
			serialNum.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
			playBtn.setVisibility(View.INVISIBLE);
			pauseBtn.setVisibility(View.INVISIBLE);
			reloadBtn.setVisibility(View.INVISIBLE);
		}

		return view;
	}

	@Override
	public void setCurPos(int position) {
		// Only stores the value. getView reads it on the next redraw, and this method does not
		// trigger one.
		curPos = position;
	}

	@Override
	public void setInPlay(boolean isInPlay) {
		inPlay = isInPlay;
	}

	@Override
	public void setList(DDList list) {
		// The adapter redraws only when a different list instance is passed. The service type is
		// set and the default query is sent on every call, so passing the same list again still
		// re-queries. An unrecognised list id keeps the previous serviceType.
		if(ringList != list) {
			ringList = (RingList) list;
			notifyDataSetChanged();
		}

		if(list.getListId().equals("cmcc_cailing")){
			serviceType = CommonUtils.ServiceType.cm;
		} else if(list.getListId().equals("ctcc_cailing")) {
			serviceType = CommonUtils.ServiceType.ct;
		} else if(list.getListId().equals("cucc_cailing")) {
			serviceType = CommonUtils.ServiceType.cu;
		}

		queryDefaultRing();
	}

	/**
	 * Matches setDefaultHandler except that onSuccess does not save DEFAULT_CAILING_ID, so
	 * bindItemView, which reads the preference, does not move the tip from this handler alone.
	 * onFailure always shows a toast and never opens the phone-number dialog.
	 */
	public class SetDefaultHandler extends RequestHandler {
		public void onFailure(RequstResult.BaseResult result) {
			dismissProgress();

			String errMsg = "对不起，彩铃设置失败。";
			if (result != null) {
				errMsg = result.getResMsg();
			}

			Toast.makeText(context, errMsg, Toast.LENGTH_LONG).show();
		}

		public void onSuccess(RequstResult.BaseResult result) {
			dismissProgress();
			defaultCailingId = pendingDefaultId;
			KwToast.show("已设置为默认彩铃");

			notifyDataSetChanged();

			MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_RING_CHANGE,
					new MessageManager.Caller<IRingChangeObserver>() {
						@Override
						public void call() {
							RingData data = ringList.get(curPos);
							if (data != null) {
								ob.onRingtoneChanged(SetRingTone.SET_TYPE_CAILING, data);
							}
						}
					});
		}
	}

	/**
	 * Differs from deleteHandler: on success it shows a "删除成功" dialog and neither resets curPos
	 * nor notifies ICailingObserver listeners.
	 */
	private class DeleteResultHandler extends RequestHandler {

		public void onFailure(RequstResult.BaseResult result) {
			super.onFailure(result);

			MessageManager.getInstance().asyncRun(new MessageManager.Runner() {
				@Override
				public void call() {
					dismissProgress();
					new AlertDialog.Builder(context).setTitle("")
							.setMessage("操作失败，请稍后再试").setPositiveButton("确认", null).show();
				}
			});
		}

		public void onSuccess(RequstResult.BaseResult result) {
			super.onSuccess(result);
			MessageManager.getInstance().asyncRun(new MessageManager.Runner() {
				@Override
				public void call() {
					dismissProgress();
					new AlertDialog.Builder(context).setTitle("")
							.setMessage("删除成功").setPositiveButton("确认", null).show();
				}
			});

			DDLog.d(TAG, "删除铃声成功，设置需要获取铃音库标识true");
			SharedPref.savePrefInt(App.getContext(), "NeedUpdateCaiLingLib", 1);
		}
	}

	private class QueryDefaultHandler extends RequestHandler {
		@Override
		public void onFailure(RequstResult.BaseResult result) {
			DDLog.e(TAG, "查询默认彩铃失败，code:" + result.getResCode() + " msg:" + result.getResMsg());
		}

		@Override
		public void onSuccess(RequstResult.BaseResult result) {
			// For cu, the first setting with toneType "0" wins, and the break stops the scan
			// there. If none matches, the saved default is left unchanged.
			if(serviceType.equals(CommonUtils.ServiceType.cu)) {
				if(result != null && result instanceof RequstResult.QryToneSetResult) {
					RequstResult.QryToneSetResult qryToneSetResult = (RequstResult.QryToneSetResult)result;
					if(qryToneSetResult.settings!=null) {
						for (int i = 0; i < qryToneSetResult.settings.length; ++i) {
							if (qryToneSetResult.settings[i].toneType.equals("0")) { // 默认彩铃
								hasCuDefault = true;
								cuSettingId = qryToneSetResult.settings[i].settingID;
								defaultCailingId = qryToneSetResult.settings[i].toneID;
								SharedPref.savePrefString(context, "DEFAULT_CAILING_ID",
										defaultCailingId);
								notifyDataSetChanged();
								DDLog.d(TAG, "default cucc cailing id:" + defaultCailingId);
								break;
							}
						}
					}
				}
			} else {
				// For other types, the first entry of getToneInfos becomes the default. This needs
				// a non-null result code and a non-empty list; otherwise the code and message are
				// logged and nothing is saved.
				if (result != null && result instanceof RequstResult.RingBoxResult) {
					RequstResult.RingBoxResult ringBoxResult = (RequstResult.RingBoxResult) result;
					if (ringBoxResult.getResCode() != null && ringBoxResult.getToneInfos() != null
							&& ringBoxResult.getToneInfos().size() > 0) {
						defaultCailingId = ringBoxResult.getToneInfos().get(0).getToneID();
						SharedPref.savePrefString(context, "DEFAULT_CAILING_ID", defaultCailingId);
						notifyDataSetChanged();
						DDLog.d(TAG, "default cailing id:" + defaultCailingId);
					} else {
						DDLog.e(TAG, "查询默认彩铃失败，code:" + result.getResCode() + " msg:" + result.getResMsg());
					}
				}
			}
		}
	}
}
