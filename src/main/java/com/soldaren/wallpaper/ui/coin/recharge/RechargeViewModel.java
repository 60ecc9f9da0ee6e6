/*
 * Loads the coin packages on sale and starts a coin purchase through the Wx pay channel.
 * getRechargeData fetches the package list, stores the coin balance, and keeps the list and the
 * preselected index in public fields. It then pushes an empty value through the LiveData so the
 * screen re-reads those fields. recharge asks the server to create an order for the chosen amount
 * and hands the returned JSON to PayMgr. Loading, content, failure and dialog states go through
 * BaseViewModel.
 */
package com.soldaren.wallpaper.ui.coin.recharge;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.soldaren.common.BaseApplication;
import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.HttpCallback;
import com.soldaren.common.ui.base.BaseViewModel;
import com.soldaren.common.utils.GsonUtils;
import com.soldaren.common.utils.JsonUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.paysdk.PayChannel;
import com.soldaren.paysdk.PayMgr;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.manager.UserDataManager;
import com.soldaren.wallpaper.model.coin.RechargeData;
import com.soldaren.wallpaper.utils.PayCallHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeViewModel extends BaseViewModel {
	/**
	 * Index into mRechargeDataList of the first item flagged as checked; if no item is checked it
	 * keeps its earlier value, which is 0 on first load.
	 */
	public int mSelectedPos;
	public List<RechargeData> mRechargeDataList;
	
	public RechargeViewModel(@NonNull Application application) {
		super(application);
	}
	
	public void getRechargeData() {
		showLoadingView();
		AppDepend.Ins.provideDataManager()
			.getCoinOnSale()
			.enqueue(new HttpCallback<String>() {
				@Override
				public void onSuccess(ApiResponse<String> res) {
					// Stays false unless the body parses and holds at least one package, so a
					// blank body, bad JSON or an empty list all end on the failure view.
					boolean valid = false;
					String dataStr = res.getData();
					if (!StringUtils.isEmpty(dataStr)) {
						try {
							JSONObject data = new JSONObject(dataStr);
							// The balance is stored before the list is checked, so it updates even
							// when no packages come back.
							UserDataManager.updateDDCoin(JsonUtils.getString(data, "ddcoin"));
							List<RechargeData> list = GsonUtils.jsonToList(JsonUtils.getString(data, "list"), RechargeData.class);
							if (list != null && list.size() > 0) {
								for (int i = 0; i < list.size(); i++) {
									RechargeData rechargeData = list.get(i);
									if (rechargeData != null && rechargeData.isChecked()) {
										mSelectedPos = i;
										break;
									}
								}

								mRechargeDataList = list;
								valid = true;
								// The Void payload carries nothing; observers read
								// mRechargeDataList and mSelectedPos, which are both set before
								// this call.
								getRechargeDataLiveData().setValue(null);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					if (valid) {
						showContentView();
					} else {
						showFailedView();
					}
				}

				@Override
				public void onFail(String err, int code) {
					showFailedView();
				}
			});
	}
	
	private MutableLiveData<Void> liveData;
	
	/**
	 * Created lazily on first call, so the observer and the setValue call in getRechargeData share
	 * one instance.
	 */
	public MutableLiveData<Void> getRechargeDataLiveData() {
		if (liveData == null) {
			liveData = new MutableLiveData<>();
		}
		return liveData;
	}
	
	public void recharge(int coin) {
		PayMgr payMgr = PayMgr.getInstance();
		// Order type 2 and the SDK setup are applied to the shared PayMgr before the Wx
		// environment check.
		payMgr.setOrderType(2);
		payMgr.initWxSDK(BaseApplication.getContext(),"YOUR_WX_APP_ID");
		if (payMgr.checkEnv(PayChannel.Wx)) {
			PayCallHelper.payLog("生成支付订单");
			showDialog("正在生成订单");
			AppDepend.Ins.provideDataManager()
				.chargeCoin(coin)
				.enqueue(new HttpCallback<String>() {
					@Override
					public void onSuccess(ApiResponse<String> res) {
						if (!StringUtils.isEmpty(res.getData())) {
							try {
								JSONObject data = new JSONObject(res.getData());
								//wx
								PayCallHelper.payLog("调起微信支付");
								PayMgr.getInstance().pay(PayChannel.Wx, data);
							} catch (JSONException e) {
								e.printStackTrace();
								ToastUtils.showShort("订单异常");
							}
						} else {
							ToastUtils.showShort("服务异常");
						}
						// The dialog is dismissed on every success path, whether payment was
						// launched or a toast was shown.
						dismissDialog();

					}

					@Override
					public void onFail(String err, int code) {
						dismissDialog();
						toast(err, "订单生成失败");
					}
				});
		} else {
			// Without a usable Wx environment only a log line is written; no order is created and
			// no message is shown.
			PayCallHelper.payLog("未安装微信");
		}
	}
}
