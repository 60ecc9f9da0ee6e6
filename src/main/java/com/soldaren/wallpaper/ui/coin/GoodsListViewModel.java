/*
 * Loads the goods rows from the data manager, parses them from JSON, updates each good's new state
 * and publishes the rows through a LiveData the fragment observes. Along the way it switches the
 * page between loading, content, empty and failed views.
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
import com.soldaren.wallpaper.model.coin.GoodsListData;

import java.util.ArrayList;

@SuppressWarnings("rawtypes") public class GoodsListViewModel extends BaseViewModel {

  private MutableLiveData<ArrayList<GoodsListData>> goodsListLiveData;

  private Call<String> serviceCall;

  public GoodsListViewModel(@NonNull Application application) {
    super(application);
  }

  public boolean isHead() {
    return false;
  }

  public MutableLiveData<ArrayList<GoodsListData>> getGoodsListLiveData() {
    // Created lazily on first access; the field is typed as MutableLiveData even though a
    // MediatorLiveData is built.
    if (goodsListLiveData == null) {
      goodsListLiveData = new MediatorLiveData<>();
    }
    return goodsListLiveData;
  }

  public void getServiceData(boolean isRefresh) {
    // A pull-to-refresh keeps the current content visible instead of showing the loading view.
    if (!isRefresh) {
      showLoadingView();
    }
    // Each call replaces the stored call, so onCleared cancels only the most recent request.
    serviceCall = AppDepend.Ins.provideDataManager().getGoodsListData();
    serviceCall.enqueue(new HttpCallback<String>() {
      @Override public void onFail(String errorMsg, int errorCode) {
        showFailedView();
      }

      @Override public void onSuccess(ApiResponse<String> rsp) {
        ArrayList<GoodsListData> goodsRowList =
            GsonUtils.jsonToList(rsp.getData(), GoodsListData.class);
        // A null or empty parse shows the empty view and leaves the previous LiveData value
        // unchanged.
        if (!ListUtils.isEmpty(goodsRowList)) {
          //更新商品的new状态
          GoodsClickHelper.updateNew(goodsRowList);
          getGoodsListLiveData().setValue(goodsRowList);
          showContentView();
        } else {
          showEmptyView();
        }
      }
    });
  }

  @Override protected void onCleared() {
    super.onCleared();
    if (serviceCall != null) {
      serviceCall.cancel();
      serviceCall = null;
    }
  }
}
