/*
 * Fetches the coin task sections on the network executor, parses the JSON body into
 * CoinTaskListData, and hands the list to the main thread. There it becomes the LiveData value and
 * the content view is shown. A failed response or an empty list switches to the failed or empty
 * view instead. The in-flight Call is shared between the worker and onCleared under callLock, so
 * clearing the view model cancels it.
 */
package com.soldaren.wallpaper.ui.coin.task;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import com.soldaren.common.AppExecutors;
import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.Call;
import com.soldaren.common.ui.base.BaseViewModel;
import com.soldaren.common.utils.GsonUtils;
import com.soldaren.common.utils.ListUtils;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.model.coin.CoinTaskListData;

import java.util.ArrayList;

public class CoinTaskViewModel extends BaseViewModel {
	private MutableLiveData<ArrayList<CoinTaskListData>> taskLiveData;

	public CoinTaskViewModel(@NonNull Application application) {
		super(application);
	}

	@Override
	protected void onCleared() {
		super.onCleared();

		synchronized (callLock) {
			cleared = true;
			if (call != null) {
				call.cancel();
				call = null;
			}
		}
	}

	/**
	 * Only a non-refresh load shows the loading view; in both cases the fetch itself runs off the
	 * main thread.
	 */
	public void getServiceData(boolean isRefresh) {
		if (!isRefresh) {
			showLoadingView();
		}

		AppExecutors.getInstance().networkIO().execute(this::fetchTaskData);
	}

	public MutableLiveData<ArrayList<CoinTaskListData>> getTaskLiveData() {
		if (taskLiveData == null) {
			// Created lazily on first access; only setValue is used on it here.
			taskLiveData = new MediatorLiveData<>();
		}
		return taskLiveData;
	}

	private Call<String> call;
	private final Object callLock = new Object();
	private boolean cleared;
	private void fetchTaskData() {
		Call<String> current = AppDepend.Ins.provideDataManager().getCoinTaskData();
		// Checking cleared and storing the call in one locked block means onCleared either sees
		// this call and cancels it, or has already run, in which case the call is cancelled here
		// without executing.
		synchronized (callLock) {
			if (cleared) {
				current.cancel();
				return;
			}
			call = current;
		}
		ApiResponse<String> response = current.execute();

		if (response == null || !response.isSucceed()) {
			// failed
			AppExecutors.getInstance().mainThread().execute(this::showFailedView);
			return;
		}

		ArrayList<CoinTaskListData> taskList = GsonUtils.jsonToList(response.getData(), CoinTaskListData.class);
		if (!ListUtils.isEmpty(taskList)) {
			// setValue must run on the main thread, hence the hop before postTaskList.
			AppExecutors.getInstance().mainThread().execute(() -> postTaskList(taskList));
		} else {
			// empty
			AppExecutors.getInstance().mainThread().execute(this::showEmptyView);
		}
	}

	private void postTaskList(ArrayList<CoinTaskListData> tasks) {
		getTaskLiveData().setValue(tasks);
		showContentView();
	}
}
