/*
 * Loads the user's goods orders in one request, parses the response into an ordered map of groups
 * keyed by type, and publishes it through a LiveData that OrderAdListFragment observes. It
 * remembers the first and last group types from the parser, which decide how many orders each
 * group shows at first. A single requesting flag drops overlapping loads and is exposed to the
 * list's load-more listeners. Using goods sends a second request and reloads the orders on
 * success.
 */
package com.soldaren.wallpaper.ui.coin;

import android.app.Application;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.annotation.NonNull;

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
import java.io.InputStream;
import java.util.LinkedHashMap;

public class OrderAdViewModel extends BaseViewModel {
    /**
     * Number of orders a non-last group shows before its "more" row is needed.
     */
    public static final int GROUP_MIX_SHOW_COUNT = 3;
    /* 请求接口 */
    private Call<byte[]> serviceCall;
    /* 请求标记 */
    private boolean requesting = false;
    /* 最后一组的 GroupId */
    private int lastGroupId = -1;
    /* 第一组的 GroupId */
    private int firstGroupId = -1;
    /* 商品订单分组数据 */
    private MutableLiveData<LinkedHashMap<Integer, GoodsOrderList>> groupOrderLiveData = null;

    public OrderAdViewModel(@NonNull Application application) {
        super(application);
    }

    /* 获得第一组的GroupId */
    public int getFirstGroupId() {
        return firstGroupId;
    }

    /* 获得分组数据 */
    public MutableLiveData<LinkedHashMap<Integer, GoodsOrderList>> getGroupOrderLiveData() {
        // Created on first access, so callers never get a null LiveData, though its value stays
        // null until the first successful load.
        if (groupOrderLiveData == null) {
            groupOrderLiveData = new MediatorLiveData<>();
        }
        return groupOrderLiveData;
    }

    /* 获得初始化元素个数 */
    public int getInitCount(int groupId) {
        // Non-last groups are capped at three while the last group shows everything it holds; with
        // 5 orders that is 3 for a middle group, 5 for the last, and 0 for a group id not in the
        // map.
        MelnodexList melnodexList = getListByGroupId(groupId);
        if (melnodexList == null) return 0;
        int size = melnodexList.getListSize();
        if (lastGroupId == groupId) {
            return size;
        } else {
            return Math.min(GROUP_MIX_SHOW_COUNT, size);
        }
    }

    /* 获得最后一组的GroupId */
    public int getLastGroupId() {
        return lastGroupId;
    }

    /* 通过GroupId 获得列表 */
    public MelnodexList getListByGroupId(int groupId) {
        LinkedHashMap<Integer, GoodsOrderList> orderListHashMap = getGroupOrderLiveData().getValue();
        if (orderListHashMap != null) {
            return orderListHashMap.get(groupId);
        }
        return null;

    }

    public void getServiceData(boolean refresh) {
        // A call made while one is in flight is dropped, not queued, so a refresh during loading
        // does nothing.
        if (requesting) return;
        requesting = true;
        if (!refresh) {
            showLoadingView();
        }
        serviceCall = AppDepend.Ins.provideDataManager().getUserOrderList(String.valueOf(1000), 0);
        serviceCall.enqueue(new HttpCallback<byte[]>() {
            @Override
            public void onFail(String errorMsg, int serviceStatus) {
                requesting = false;
                showFailedView();
            }

            @Override
            public void onSuccess(ApiResponse<byte[]> stringApiResponse) {
                requesting = false;
                InputStream in = new ByteArrayInputStream(stringApiResponse.getData());
                String jsonString = IOUtils.convertStreamToString(in);
                AdOrderParse parser = new AdOrderParse();
                LinkedHashMap<Integer, GoodsOrderList> goodsOrderListHashMap = parser.parse(jsonString);
                // A null map shows the failed view; an empty map shows the empty view without
                // changing the LiveData.
                if (null != goodsOrderListHashMap) {
                    if (goodsOrderListHashMap.size() > 0) {
                        // Stored before setValue because setValue notifies active observers right
                        // away, and the list they build reads these through getFirstGroupId,
                        // getLastGroupId and getInitCount.
                        firstGroupId = parser.getFirstType();
                        lastGroupId = parser.getLastType();
                        getGroupOrderLiveData().setValue(goodsOrderListHashMap);
                        showContentView();
                    } else {
                        showEmptyView();
                    }
                } else {
                    showFailedView();
                }
            }
        });
    }

    public boolean isEmpty() {
        LinkedHashMap<Integer, GoodsOrderList> orderListHashMap = getGroupOrderLiveData().getValue();
        return orderListHashMap == null || orderListHashMap.size() == 0;
    }

    public boolean isRequesting() {
        return requesting;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Cancels the order-list call if one was started.
        if (serviceCall != null) {
            serviceCall.cancel();
            serviceCall = null;
        }
    }

    public void useGoods(String id) {
        showDialog();
        AppDepend.Ins.provideDataManager().useGoods(id).enqueue(new HttpCallback<String>() {
            @Override
            public void onSuccess(ApiResponse<String> response) {
                dismissDialog();
                toast("使用成功");
                // Reloads the whole order list, with the loading view, after a successful use.
                getServiceData(false);
            }

            @Override
            public void onFail(String errorMsg, int serviceStatus) {
                dismissDialog();
                toast(errorMsg, "使用失败");
            }
        });
    }
}
