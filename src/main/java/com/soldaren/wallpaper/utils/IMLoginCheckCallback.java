package com.soldaren.wallpaper.utils;

import com.melnodex.componentbase.chat.ChatComponent;
import com.melnodex.componentbase.chat.config.IChatCheckListener;
import com.melnodex.componentbase.chat.service.ILoginCallBack;
import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.HttpCallback;
import com.soldaren.common.utils.GsonUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.model.IMRetData;

/**
 * 用户信息同步后取登录签名并登录IM，登录成功后监听未读消息
 */
class IMLoginCheckCallback implements IChatCheckListener {
    private final ChatHelper helper;
    private final int userId;
    private final IChatCheckListener listener;

    IMLoginCheckCallback(ChatHelper helper, int userId, IChatCheckListener listener) {
        this.helper = helper;
        this.userId = userId;
        this.listener = listener;
    }

    @Override
    public void work() {
        AppDepend.Ins.provideDataManager().genIMUserSig(userId).enqueue(new HttpCallback<String>() {
            @Override
            public void onSuccess(ApiResponse<String> response) {
                IMRetData imRetData = GsonUtils.jsonToBean(response.getData(), IMRetData.class);
                if (imRetData == null) {
                    listener.error("数据解析异常~");
                    return;
                }
                String userSig = imRetData.getUserSig();
                if (!imRetData.isSuccess() || StringUtils.isEmpty(userSig)) {
                    listener.error(imRetData.getMessage());
                    return;
                }
                ChatComponent.Ins.service().login(imRetData.getTencentId(), userSig, new ILoginCallBack() {
                    @Override
                    public void onError(String module, int errCode, String errMsg) {
                        listener.error(errMsg);
                    }

                    @Override
                    public void onSuccess(Object data) {
                        helper.initUnreadWatcher();
                        listener.work();
                    }
                });
            }

            @Override
            public void onFail(String errMsg, int errCode) {
                listener.error("网络请求失败~");
            }
        });
    }

    @Override
    public void error(String msg) {
        listener.error("网络请求失败~");
    }
}
