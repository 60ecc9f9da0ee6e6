/*
 * Fetches a group's mute list from the app's server and hands it to one callback. getServiceData
 * queues fetchGroupMuteList on the network executor, which makes a blocking request and parses the
 * "users" field into CirclesMuteData objects. Success and every failure path are posted to the
 * main thread, where mCallback is read at delivery time. Replacing or clearing the callback before
 * then changes who receives the result.
 */
package com.tencent.qcloud.tim.uikit.modules.group.member;

import com.soldaren.common.AppExecutors;
import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.utils.GsonUtils;
import com.soldaren.common.utils.JsonUtils;
import com.soldaren.component.chat.App;
import com.soldaren.wallpaper.model.circles.CirclesMuteData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群成员管理数据
 */
public class GroupMemberManagerPresenter {

    private final String mGroupId;

    public interface OnServiceDataCallback {

        void success(List<CirclesMuteData> dataList);

        void error();
    }

    /**
     * Set from the fragment and read inside main-thread tasks; when it is null, results are
     * dropped silently.
     */
    private OnServiceDataCallback mCallback;

    public GroupMemberManagerPresenter(String groupId) {
        this.mGroupId = groupId;
    }

    /**
     * 获取圈子禁言列表
     */
    private void fetchGroupMuteList() {
        // Blocking execute(), so this method must only run on the network executor, as
        // getServiceData does.
        ApiResponse<String> apiResponse =
                App.getConfig().config().getGroupMuteList(mGroupId).execute();
        // A null response or a failed response both become an error on the main thread.
        if (apiResponse == null || !apiResponse.isSucceed()) {
            AppExecutors.getInstance().mainThread().execute(() -> onRequestError());
            return;
        }
        ArrayList<CirclesMuteData> list;
        try {
            JSONObject object;
            // The data string is parsed as a JSON object, and its "users" value is turned into a
            // list; only JSONException is caught here.
            object = new JSONObject(apiResponse.getData());
            list = GsonUtils.jsonToList(JsonUtils.getString(object, "users"),
                    CirclesMuteData.class);
        } catch (JSONException e) {
            e.printStackTrace();
            AppExecutors.getInstance().mainThread().execute(() -> onParseError());
            return;
        }
        AppExecutors.getInstance().mainThread().execute(() -> deliverMuteList(list));
    }

    /**
     * 网络请求成功
     *
     * @param list 圈子禁言列表
     */
    private void deliverMuteList(ArrayList<CirclesMuteData> list) {
        // A null list from the Gson conversion is reported as an error rather than as an empty
        // success.
        if (mCallback != null) {
            if (list != null) {
                mCallback.success(list);
            } else {
                mCallback.error();
            }
        }
    }

    /**
     * 解析出错，调用失败
     */
    private void onParseError() {
        if (mCallback != null) {
            mCallback.error();
        }
    }

    /**
     * 网络请求错误，调用失败
     */
    private void onRequestError() {
        if (mCallback != null) {
            mCallback.error();
        }
    }

    /**
     * 开始加载网络数据
     *
     * @param loadLocal 未使用
     */
    public void getServiceData(boolean loadLocal) {
        // Each call starts a separate request; concurrent calls may deliver their results to the
        // callback in any order.
        AppExecutors.getInstance().networkIO().execute(() -> fetchGroupMuteList());
    }


    /**
     * 设置数据请求回调
     *
     * @param callback 回调
     */
    public void setServiceDataCallback(OnServiceDataCallback callback) {
        mCallback = callback;
    }
}
