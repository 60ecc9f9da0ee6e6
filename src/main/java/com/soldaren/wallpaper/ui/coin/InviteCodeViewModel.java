/*
 * Fetches the user's invite-code data and renders a view into a shareable bitmap, exposing both
 * through LiveData and switching the page state around the request. The activity calls
 * getServiceData on start and on retry, and calls shareInviteCode after storage permission is
 * granted.
 */
package com.soldaren.wallpaper.ui.coin;

import android.app.Application;
import androidx.lifecycle.MutableLiveData;
import android.graphics.Bitmap;
import androidx.annotation.NonNull;
import android.view.View;

import com.soldaren.common.AppExecutors;
import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.Call;
import com.soldaren.common.net.HttpCallback;
import com.soldaren.common.ui.base.BaseViewModel;
import com.soldaren.common.utils.DrawableUtils;
import com.soldaren.common.utils.GsonUtils;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.model.InviteCodeData;

/**
 * 邀请码
 */
public class InviteCodeViewModel extends BaseViewModel {
  private MutableLiveData<InviteCodeData> inviteCodeLiveData;

  private MutableLiveData<Bitmap> shareLiveData;

  private Call<String> userQrCall;

  public InviteCodeViewModel(@NonNull Application application) {
    super(application);
  }

  public MutableLiveData<InviteCodeData> getInviteCodeLiveData() {
    if (inviteCodeLiveData == null) {
      inviteCodeLiveData = new MutableLiveData<>();
    }
    return inviteCodeLiveData;
  }

  public void getServiceData() {
    // Every load, including a retry, first shows the loading view.
    showLoadingView();
    userQrCall = AppDepend.Ins.provideDataManager().getUserQRInfo();
    userQrCall.enqueue(new HttpCallback<String>() {
      @Override public void onFail(String errorMsg, int errorCode) {
        showFailedView();
      }

      @Override public void onSuccess(ApiResponse<String> rsp) {
        InviteCodeData data =
            GsonUtils.jsonToBean(rsp.getData(), InviteCodeData.class);
        // A response that fails to parse counts as a failure, so the retryable failed state is
        // shown rather than an empty page.
        if (data != null) {
          getInviteCodeLiveData().setValue(data);
          showContentView();
        } else {
          showFailedView();
        }
      }
    });
  }

  public MutableLiveData<Bitmap> getShareLiveData() {
    if (shareLiveData == null) {
      shareLiveData = new MutableLiveData<>();
    }
    return shareLiveData;
  }

  @Override protected void onCleared() {
    super.onCleared();
    // The last pending request is cancelled when the view model is cleared.
    if (userQrCall != null) {
      userQrCall.cancel();
      userQrCall = null;
    }
  }

  public void shareInviteCode(View shareView) {
    showDialog("正在获取分享图片...");
    // The bitmap is drawn on the disk executor, off the main thread, while the progress dialog is
    // showing.
    AppExecutors.getInstance().diskIO().execute(() -> {
      final Bitmap bitmap = DrawableUtils.createBitmapFromView(shareView);
      // postValue is used because this runs on a background thread; the activity observes the
      // result, including a null bitmap.
      getShareLiveData().postValue(bitmap);
      // The dialog is dismissed on the main thread after the bitmap has been posted.
      AppExecutors.getInstance().mainThread().execute(this::dismissDialog);
    });
  }
}
