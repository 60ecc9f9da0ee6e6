/*
 * Loads the user's ad-free orders on the network executor, parses them into an insertion-ordered
 * map from group id to order list, and publishes that map through LiveData on the main thread.
 * getServiceData starts a load. The requesting flag blocks overlapping loads until applyOrderList
 * or handleLoadFailure clears it on the main thread. The first and last group ids from the parser
 * drive getInitCount, which caps every group except the last at three rows. useGoods marks an
 * order as used and then reloads the list.
 */
package com.soldaren.wallpaper.ui.coin.order;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import com.soldaren.common.AppExecutors;
import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.Call;
import com.soldaren.common.net.HttpCallback;
import com.soldaren.common.ui.base.BaseViewModel;
import com.soldaren.common.utils.IOUtils;
import com.soldaren.wallpaper.data.parser.AdOrderParse;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.list.GoodsOrderList;

import java.io.ByteArrayInputStream;
import java.util.LinkedHashMap;

/**
 * 功能描述：订单“免广告”列表
 */
public class OrderAdListViewModel extends BaseViewModel {
    /**
     * Initial row cap that getInitCount applies to every group except lastGroupId.
     */
    public static final int GROUP_MIX_SHOW_COUNT = 3;

    /**
     * Set by getServiceData and cleared only on the main thread after a result or failure is
     * handled, so calls made in between are dropped.
     */
    private boolean requesting;
    /**
     * Stays -1 until a non-empty map has been applied, and is then taken from the parser.
     */
    private int lastGroupId; // 最后一个商品列表id
    private int firstGroupId; // 第一个商品列表id
    private MutableLiveData<LinkedHashMap<Integer, GoodsOrderList>> groupOrderLiveData; // 所有的分组订单列表
    /**
     * Kept so onCleared can cancel a request that is still in flight.
     */
    private Call<byte[]> pendingCall; // 正在执行的call

    public OrderAdListViewModel(@NonNull Application application) {
        super(application);
        requesting = false;
        lastGroupId = -1;
        firstGroupId = -1;
        groupOrderLiveData = null;
    }

    /**
     * Runs on the network executor, and execute() blocks until the response arrives. Parsing also
     * happens here, off the main thread. Only the finished map goes to the main thread, because
     * setValue and the view-state calls must run there.
     */
    private void loadOrderList(){
        pendingCall = AppDepend.Ins.provideDataManager().getUserOrderList(String.valueOf(1000), 0);
        ApiResponse<byte[]> res = pendingCall.execute();
        if (res != null && res.isSucceed()){
            String content = IOUtils.convertStreamToString(new ByteArrayInputStream(res.getData()));
            AdOrderParse parse = new AdOrderParse();
            LinkedHashMap<Integer, GoodsOrderList> list = parse.parse(content);
            AppExecutors.getInstance().mainThread().execute(() -> {
                applyOrderList(list, parse);
            });
        } else {
            AppExecutors.getInstance().mainThread().execute(this::handleLoadFailure);
        }
    }

    /**
     * A null map shows the failed view and an empty map shows the empty view. Neither changes the
     * published value or the group ids. Only a non-empty map records the ids, publishes the map
     * and shows the content.
     */
    private void applyOrderList(LinkedHashMap<Integer, GoodsOrderList> list, AdOrderParse parse) {
        if (list != null){
            if (list.size() > 0){
                firstGroupId = parse.getFirstType();
                lastGroupId = parse.getLastType();
                getGroupOrderLiveData().setValue(list);
                showContentView();
            } else {
                showEmptyView();
            }
        } else {
            showFailedView();
        }
        // Cleared last, so that another getServiceData call can start only after this result has
        // been applied.
        requesting = false;
    }

    private void handleLoadFailure() {
        requesting = false;
        showFailedView();
    }

    public int getFirstGroupId() {
        return firstGroupId;
    }

    /**
     * 获取所有的分组订单列表
     * @return LiveData
     */
    public MutableLiveData<LinkedHashMap<Integer, GoodsOrderList>> getGroupOrderLiveData() {
        // Created lazily on first access, so every caller gets the same instance.
        if (groupOrderLiveData == null){
            groupOrderLiveData = new MediatorLiveData<>();
        }
        return groupOrderLiveData;
    }

    /**
     * 获取该组最多展示的个数
     * @param groupId 组号
     * @return count
     */
    public int getInitCount(int groupId) {
        // Example: a group with 5 orders that is not the last group returns min(3, 5) = 3. The
        // last group returns all 5. An unknown group, or any group before the first load, returns
        // 0.
        MelnodexList list = getListByGroupId(groupId);
        if (list == null) {
            return 0;
        } else {
            int count = list.getListSize();
            if (lastGroupId == groupId){
                return count;
            } else {
                return Math.min(GROUP_MIX_SHOW_COUNT, count);
            }
        }
    }

    public int getLastGroupId() {
        return lastGroupId;
    }

    /**
     * 获取某个分组的列表
     * @param groupId 分组id
     * @return MelnodexList
     */
    public MelnodexList getListByGroupId(int groupId) {
        // Returns null before any map has been published, or when groupId is not a key.
        LinkedHashMap<Integer, GoodsOrderList> list = getGroupOrderLiveData().getValue();
        if (list != null){
            return list.get(groupId);
        } else {
            return null;
        }
    }

    /**
     * 获取网络列表
     * @param onlyNet 为true时不显示加载界面
     */
    public void getServiceData(boolean onlyNet){
        // A call made while a load is running is ignored, and that includes the reload after
        // useGoods.
        if (requesting) return;
        requesting = true;
        if (!onlyNet){
            showLoadingView();
        }
        AppExecutors.getInstance().networkIO().execute(this::loadOrderList);
    }

    public boolean isEmpty() {
        LinkedHashMap<Integer, GoodsOrderList> list = getGroupOrderLiveData().getValue();
        // True before the first load and when the published map has no groups.
        return list == null || list.size() == 0;
    }

    public boolean isRequesting() {
        return requesting;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        if (pendingCall != null){
            pendingCall.cancel();
            pendingCall = null;
        }
    }

    public void useGoods(String orderID) {
        showDialog();
        // The request is enqueued asynchronously, and both callbacks dismiss the progress dialog.
        AppDepend.Ins.provideDataManager().useGoods(orderID).enqueue(new HttpCallback<String>() {

            @Override
            public void onFail(String failMsg, int errorCode) {
                dismissDialog();
                toast(failMsg, "使用失败");
            }

            @Override
            public void onSuccess(ApiResponse<String> response) {
                dismissDialog();
                toast("使用成功");
                // Reloads with the loading view so that the changed order status is shown.
                getServiceData(false);
            }
        });
    }
}
