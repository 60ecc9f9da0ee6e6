/*
 * Shows a purchase dialog for one ring, with a disabled four-row list that presents its name,
 * artist, validity and price, plus phone-number and code inputs whose visibility and hints depend
 * on the service type. A caller constructs the dialog, must call setCailingInfo before it is shown
 * (the list rows read ringData directly), then shows it. onCreate prefills the number from the
 * user-info module. While the dialog is visible, onStart and onStop set and clear the
 * PlayerService setting-ringtone flag. Progress dialogs are created and dismissed through a
 * Handler bound to the constructing thread's looper.
 */
package com.soldaren.ui.cailing;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soldaren.base.bean.ListType;
import com.soldaren.base.bean.RingData;
import com.soldaren.common.log.DDLog;
import com.soldaren.core.modulemgr.ModMgr;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.R;
import com.soldaren.util.CommonUtils;

public class BuyCailingDialog extends Dialog {
	private static final String LOG_TAG = "BuyCailingDialog";

	private RingData ringData;
	private String fromSource;
	private ListType.LIST_TYPE listType;

	private CommonUtils.ServiceType serviceType;
	private boolean noCharge;

	private ImageButton closeButton;
	private ListView infoList;
	private EditText phoneCodeEdit;
	private EditText phoneNoEdit;
	private ImageButton getCodeButton;
	private RelativeLayout randomKeyAuthLayout;
	private Button buyButton;
	private TextView tipsText;

	private ProgressDialog progressDialog=null;
	private Context context;

	private Handler handler;

	public BuyCailingDialog(Context context, int themeResId, CommonUtils.ServiceType serviceType, boolean noCharge) {
		super(context, themeResId);
		this.context = context;
		this.serviceType = serviceType;
		this.noCharge = noCharge;
		// The Handler binds to the looper of the thread running the constructor, so
		// progress-dialog work posted later runs on that thread whatever thread calls in.
		handler = new Handler();
	}

	private String getQueryString() {
        if (ringData != null) {
            return "&rid=" + ringData.rid + "&from=" + fromSource + "&cid=" + ringData.cid + "&cucid=" + ringData.cucid;
        } else {
            return "";
        }
    }

	/**
	 * Posting keeps the null check and dismiss on the handler thread, so they cannot interleave
	 * with a pending showProgress; after this, the next showProgress creates a new dialog.
	 */
	void dismissProgress() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if(progressDialog!=null){
					progressDialog.dismiss();
					progressDialog=null;
				}
			}
		});
	}

	void showWaitProgress() {
		showProgress("请稍候...");
	}

	/**
	 * If a progress dialog already exists, the call does nothing, so the first message stays until
	 * dismissProgress runs. The dialog cannot be cancelled by the user, so only dismissProgress
	 * removes it.
	 */
	void showProgress(final String message){
		handler.post(new Runnable() {
			@Override
			public void run() {
				if(progressDialog==null){
					progressDialog=new ProgressDialog(context);
					progressDialog.setMessage(message);
					progressDialog.setIndeterminate(false);
					progressDialog.setCancelable(false);
					progressDialog.show();
				}
			}
		});
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_buy_cailing);

		closeButton = findViewById(R.id.buy_cailing_close);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BuyCailingDialog.this.dismiss();
			}
		});

		// Touching outside dismisses the dialog, which triggers onStop and clears the
		// PlayerService flag just as the close button does.
		setCanceledOnTouchOutside(true);

		infoList = findViewById(R.id.cailing_info_list);
		infoList.setAdapter(new CailingInfoAdapter());
		// With the list disabled, its rows serve only as a display and do not respond to taps.
		infoList.setEnabled(false);

		buyButton = findViewById(R.id.buy_cailing);
		buyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		phoneCodeEdit = findViewById(R.id.et_phone_code);
		phoneNoEdit = findViewById(R.id.et_phone_no);
		tipsText = findViewById(R.id.buy_cailing_tips);
		randomKeyAuthLayout = findViewById(R.id.random_key_auth_layout);
		// The cm type hides the number-and-code layout entirely; ct shows it with the ct hint
		// text; any other type shows it, hides the tips text and uses the cmcc number hint.
		if (serviceType == CommonUtils.ServiceType.cm) {
			randomKeyAuthLayout.setVisibility(View.GONE);
			tipsText.setText(R.string.buy_cailing_hint_cmcc);
		} else if (serviceType == CommonUtils.ServiceType.ct) {
			randomKeyAuthLayout.setVisibility(View.VISIBLE);
			tipsText.setText(R.string.buy_cailing_hint_ctcc);
			phoneNoEdit.setHint(R.string.ctcc_num);
		} else {
			randomKeyAuthLayout.setVisibility(View.VISIBLE);
			tipsText.setText(R.string.buy_cailing_hint_cmcc);
			tipsText.setVisibility(View.GONE);
			phoneNoEdit.setHint(R.string.cmcc_num);
		}

		getCodeButton = findViewById(R.id.btn_get_code);
		getCodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				String phoneNum = phoneNoEdit.getText().toString();

				if (CommonUtils.isPhoneNum(phoneNoEdit.getText().toString())) {

				} else {
					Toast.makeText(context, "请输入正确的手机号", Toast.LENGTH_LONG).show();
				}
			}
		});

        // The stored phone number overwrites the field on each onCreate, so whatever the user
        // typed earlier is not kept.
        String phoneNum = ModMgr.getUserInfoMgr().getUserInfo().getPhoneNum();

        phoneNoEdit.setText(phoneNum);
    }

	@Override
	protected void onStart(){
		super.onStart();
		PlayerService.setInSettingRingtone(true);
		DDLog.d(LOG_TAG, "onStart, threadId:" + Thread.currentThread().getId());
	}

	@Override
	protected void onStop() {
		super.onStop();
		PlayerService.setInSettingRingtone(false);
	}

	/**
	 * Always reports four rows, one per case in getView. getItem returns null, so callers rely on
	 * the position instead.
	 */
	private class CailingInfoAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return 4;
		}

		@Override
		public Object getItem(int i) {
			return null;
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View convertView, ViewGroup viewGroup) {
			View listItemView = getLayoutInflater().inflate(R.layout.listitem_buy_cailing, viewGroup, false);

			TextView desView = listItemView.findViewById(R.id.cailing_info_des);
			TextView contentView = listItemView.findViewById(R.id.cailing_info_content);
			switch (i){
				case 0:
					desView.setText("歌曲名");
					contentView.setText(ringData.name);
					break;
				case 1:
					desView.setText("歌   手");
					contentView.setText(ringData.artist);
					break;
				case 2:
					desView.setText("有效期");
					String valid = "";
					// Types other than cm and ct leave valid empty, so they always fall through to
					// the fixed default below.
					if (serviceType == CommonUtils.ServiceType.cm) { // 移动
						valid = ringData.valid;
					} else if (serviceType == CommonUtils.ServiceType.ct) { // 电信
						valid = ringData.ctvalid;
					}
					if (TextUtils.isEmpty(valid)) {
						valid = "2017-06-30";
					}
					contentView.setText(valid);
					break;
				case 3:
					desView.setText("彩铃价格");
					// 200 is used only for types other than cm and ct; for those two types the
					// ring's own price replaces it.
					int price = 200;
					if (serviceType == CommonUtils.ServiceType.cm) { // 移动
						price = ringData.price;
					} else if (serviceType == CommonUtils.ServiceType.ct) { // 电信
						price = ringData.ctprice;
					}
					String priceTip;
					// noCharge overrides any price, so a nonzero price still shows as free when
					// the dialog was built with noCharge true.
					if (price == 0 || noCharge) {
						priceTip = "免费";
					} else {
						// 价格以分为单位
						double priceValue = (float) price;
						// For example, a price of 199 gives 199.0 / 100.0 = 1.99 and shows
						// "1.99元"; 200 gives "2.0元".
						priceTip = String.valueOf(priceValue / 100.0) + "元";
					}
					contentView.setText(priceTip);
					break;
			}

			return listItemView;
		}
	}

	/**
	 * Stores references only and does not refresh the list, so it must be called before the dialog
	 * is created for the rows to show this ring.
	 */
	public void setCailingInfo(RingData ring, String fromSrc, ListType.LIST_TYPE type) {
		ringData = ring;
		fromSource = fromSrc;
		listType = type;
	}

}
