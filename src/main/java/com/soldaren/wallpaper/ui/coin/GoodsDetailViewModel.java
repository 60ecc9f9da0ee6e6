/*
 * Holds the goods shown on the detail screen and sends the buy and use requests for it. buyGoods
 * publishes the returned OrderData through a lazily created LiveData that GoodsDetailActivity
 * observes; useGoods only shows a toast. Both requests show a progress dialog and dismiss it on
 * success or failure. Only the buy request is kept, so that onCleared can cancel it.
 */
package com.soldaren.wallpaper.ui.coin;

import android.app.Application;
import androidx.lifecycle.MutableLiveData;
import androidx.annotation.NonNull;

import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.Call;
import com.soldaren.common.net.HttpCallback;
import com.soldaren.common.ui.base.BaseViewModel;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.model.coin.GoodsData;
import com.soldaren.wallpaper.model.coin.OrderData;

public class GoodsDetailViewModel extends BaseViewModel {
	/**
	 * Package-private so GoodsDetailActivity can set it directly; it is set before any button is
	 * bound.
	 */
	GoodsData goods;
	private MutableLiveData<OrderData> orderSuccessData;
	private Call<OrderData> buyCall;

	public GoodsDetailViewModel(@NonNull Application application) {
		super(application);
	}

	public void buyGoods(int num) {
		// Does nothing when no goods is set, so no dialog or request starts.
		if (goods == null) {
			return;
		}
		showDialog();
		// Each call replaces the stored call, so onCleared cancels only the most recent buy.
		buyCall = AppDepend.Ins.provideDataManager().buyGoods(goods.getId(), num);

		buyCall.enqueue(
				new HttpCallback<OrderData>() {
					@Override
					public void onSuccess(ApiResponse<OrderData> response) {
						dismissDialog();
						toast("购买成功");
						// Published after the toast; the observer checks for null data before
						// showing its dialog.
						getOrderSuccessLiveData().setValue(response.getData());
					}

					@Override
					public void onFail(String errorMsg, int failCode) {
						dismissDialog();
						toast(errorMsg, "购买失败");
					}
				});
	}

	public MutableLiveData<OrderData> getOrderSuccessLiveData() {
		if (orderSuccessData == null) {
			orderSuccessData = new MutableLiveData<>();
		}
		return orderSuccessData;
	}

	@Override
	protected void onCleared() {
		super.onCleared();
		if (buyCall != null) {
			buyCall.cancel();
			buyCall = null;
		}
	}

	/**
	 * Takes an order id, not a goods id, from the OrderData returned by buyGoods.
	 */
	public void useGoods(String id) {
		showDialog();
		Call<String> call = AppDepend.Ins.provideDataManager().useGoods(id);
		call.enqueue(
				new HttpCallback<String>() {
					@Override
					public void onSuccess(ApiResponse<String> response) {
						dismissDialog();
						toast("使用成功");
					}

					@Override
					public void onFail(String errorMsg, int failCode) {
						dismissDialog();
						toast(errorMsg, "使用失败");
					}
				});
	}
}
