/*
 * Fetches the user's medal details from the server and hands them to one registered callback.
 * getServiceData raises the retrieving flag and queues the request, and both result paths clear
 * the flag before they report. A parsed result goes to success and also updates the medal total in
 * the logged-in user's data, then sends an update event. Anything else goes to error. The callback
 * has to be set before the response arrives to receive it.
 */
package com.soldaren.wallpaper.list;

import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.HttpCallback;
import com.soldaren.common.utils.GsonUtils;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.model.medal.MedalDetailData;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

/**
 * 用户勋章数据：从服务器获取勋章详情
 */

public class UserMedalList {

    private final static String logTag = "UserMedalList";
    private OnServiceDataCallback serviceDataCallback;
    /**
     * Set before the request is queued and cleared first in both onSuccess and onFail; calling
     * getServiceData while it is true still sends another request.
     */
    private boolean retrieving;  // 是否正在取数据

    /**
     * 做一次重新取数据的动作，进入检索模式
     */
    public void getServiceData() {
        retrieving = true;
        AppDepend.Ins.provideDataManager()
                .getUserMedal()
                .enqueue(new HttpCallback<String>() {
                    @Override
                    public void onSuccess(ApiResponse<String> response) {
                        retrieving = false;
                        if (response != null) {
                            String json = response.getData();
                            // If the response is null or the parsed bean is null, control falls
                            // through to error() below.
                            MedalDetailData data = GsonUtils.jsonToBean(json, MedalDetailData.class);
                            if (data != null) {
                                if (serviceDataCallback != null) {
                                    serviceDataCallback.success(data);
                                }
                                // 更新个人信息中的勋章信息
                                UserData userData = WallpaperLoginUtils.getInstance().getUserData();
                                // The total and the event are updated only when the user data
                                // already holds a medal object; the callback has already been
                                // given the data either way.
                                if (userData != null && userData.getUserMedalData() != null) {
                                    userData.getUserMedalData().setTotalCount(data.getGetMedalCount());
                                    EventManager.getInstance().sendEvent("event_update_user_medal_info");
                                }
                                return;
                            }
                        }

                        if (serviceDataCallback != null) {
                            serviceDataCallback.error();
                        }
                    }

                    @Override
                    public void onFail(String msg, int code) {
                        retrieving = false;
                        if (serviceDataCallback != null) {
                            serviceDataCallback.error();
                        }
                    }
                });
    }

    /**
     * 是否正在取服务器数据
     */
    public boolean isForceRetrieving() {
        return retrieving;
    }

    public void setServiceDataCallback(OnServiceDataCallback serviceDataCallback) {
        this.serviceDataCallback = serviceDataCallback;
    }

    public interface OnServiceDataCallback {
        void success(MedalDetailData s);

        void error();
    }
}
