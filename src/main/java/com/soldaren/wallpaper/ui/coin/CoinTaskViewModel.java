/*
 * Fetches the coin task groups, parses the JSON body into a list and publishes it through live
 * data, switching the page between loading, content, empty and failed states.
 */
package com.soldaren.wallpaper.ui.coin;

import android.app.Application;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.annotation.NonNull;

import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.Call;
import com.soldaren.common.net.HttpCallback;
import com.soldaren.common.ui.base.BaseViewModel;
import com.soldaren.common.utils.GsonUtils;
import com.soldaren.common.utils.ListUtils;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.model.coin.CoinTaskListData;

import java.util.ArrayList;

public class CoinTaskViewModel extends BaseViewModel {
	private MutableLiveData<ArrayList<CoinTaskListData>> taskLiveData;
	private Call<String> taskCall;
	public CoinTaskViewModel(@NonNull Application application) {
		super(application);
	}

	public void getServiceData(boolean isRefresh){
		// A refresh keeps the current page visible; a first load shows the loading view.
		if(!isRefresh) {
			showLoadingView();
		}
		// Each call replaces taskCall, so onCleared cancels only the latest request.
		taskCall = AppDepend.Ins.provideDataManager().getCoinTaskData();
		taskCall.enqueue(new HttpCallback<String>() {
			@Override
			public void onFail(String t, int errorCode) {
				showFailedView();
			}

			@Override
			public void onSuccess(ApiResponse<String> response) {
				ArrayList<CoinTaskListData> listData = GsonUtils.jsonToList(response.getData(),CoinTaskListData.class);
				// A null or empty list shows the empty view and leaves the previous value in live
				// data.
				if(!ListUtils.isEmpty(listData)) {
					getTaskLiveData().setValue(listData);
					showContentView();
				} else {
					showEmptyView();
				}
			}
		});
	}
	public MutableLiveData<ArrayList<CoinTaskListData>> getTaskLiveData(){
		if(taskLiveData == null){
			taskLiveData = new MediatorLiveData<>();
		}
		return taskLiveData;
	}

	@Override
	protected void onCleared() {
		super.onCleared();
		if(taskCall != null){
			// Cancels the pending request when the view model is cleared.
			taskCall.cancel();
			taskCall = null;
		}
	}
}
