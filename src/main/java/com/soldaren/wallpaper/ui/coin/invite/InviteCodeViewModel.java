/*
 * Loads the invite code data off the main thread and turns a view into a bitmap for sharing,
 * exposing each result through lazily created LiveData. getServiceData shows loading, then runs a
 * blocking request on the network executor. The request parses the JSON with Gson and switches to
 * the main thread to publish data with the content state, or to show the failed state.
 * shareInviteCode shows a dialog, draws the view on the disk executor, posts the bitmap and
 * dismisses the dialog on the main thread. A pending call is cancelled when the view model is
 * cleared.
 */
package com.soldaren.wallpaper.ui.coin.invite;

import android.app.Application;
import android.graphics.Bitmap;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.soldaren.common.AppExecutors;
import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.Call;
import com.soldaren.common.ui.base.BaseViewModel;
import com.soldaren.common.utils.DrawableUtils;
import com.soldaren.common.utils.GsonUtils;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.model.InviteCodeData;

public class InviteCodeViewModel extends BaseViewModel {

	private MutableLiveData<InviteCodeData> inviteCodeLiveData;
	private MutableLiveData<Bitmap> shareLiveData;

	/**
	 * Replaced on each load and kept so onCleared can cancel a request that is still running.
	 */
	private Call<String> inviteCodeCall;

	public InviteCodeViewModel(@NonNull Application application) {
		super(application);
	}

	@Override
	protected void onCleared() {
		super.onCleared();
		if (inviteCodeCall != null) {
			inviteCodeCall.cancel();
			inviteCodeCall = null;
		}
	}

	private void requestInviteCode() {
		inviteCodeCall = AppDepend.Ins.provideDataManager().getUserQRInfo();
		// execute blocks the thread, which is why getServiceData runs this on the network
		// executor.
		ApiResponse<String> response = inviteCodeCall.execute();
		// A null response, an unsuccessful one, and JSON that parses to null all end in the failed
		// state.
		if (response != null && response.isSucceed()) {
			InviteCodeData data = GsonUtils.jsonToBean(response.getData(), InviteCodeData.class);
			if (data != null) {
				AppExecutors.getInstance().mainThread().execute(() -> {
					postInviteCode(data);
				});
			} else {
				AppExecutors.getInstance().mainThread().execute(() -> {
					showFailedView();
				});
			}
		} else {
			AppExecutors.getInstance().mainThread().execute(() -> {
				showFailedView();
			});
		}
	}

	private void postInviteCode(InviteCodeData inviteCodeData) {
		// setValue is valid here because this runs on the main thread. The data is set before the
		// content state is shown.
		getInviteCodeLiveData().setValue(inviteCodeData);
		showContentView();
	}

	public MutableLiveData<InviteCodeData> getInviteCodeLiveData() {
		if (inviteCodeLiveData == null) {
			inviteCodeLiveData = new MutableLiveData<>();
		}
		return inviteCodeLiveData;
	}

	public void getServiceData() {
		// The loading state is set on the calling thread before the request is queued.
		showLoadingView();
		AppExecutors.getInstance().networkIO().execute(() -> {
			requestInviteCode();
		});
	}

	public MutableLiveData<Bitmap> getShareLiveData() {
		if (shareLiveData == null) {
			shareLiveData = new MutableLiveData<>();
		}
		return shareLiveData;
	}

	public void shareInviteCode(View captureView) {
		showDialog("正在获取分享图片...");
		AppExecutors.getInstance().diskIO().execute(() -> createShareBitmap(captureView));
	}

	private void createShareBitmap(View captureView) {
		Bitmap bitmap = DrawableUtils.createBitmapFromView(captureView);
		// postValue delivers on the main thread. A null bitmap is still posted, and the activity
		// treats it as a failure.
		getShareLiveData().postValue(bitmap);

		// The dismiss is queued on the main thread after the post, so the dialog closes whether or
		// not a bitmap was made.
		AppExecutors.getInstance().mainThread().execute(new Runnable() {
			@Override
			public void run() {
				dismissDialog();
			}
		});
	}
}
