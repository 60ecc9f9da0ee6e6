package com.soldaren.wallpaper.utils;

import com.melnodex.componentbase.chat.config.IChatCheckListener;
import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.HttpCallback;
import com.soldaren.common.utils.GsonUtils;
import com.soldaren.wallpaper.model.IMRetData;

/**
 * 同步用户信息到IM的回调，成功后记录已同步的用户
 */
class IMUserInfoCallback implements HttpCallback<String> {
    private final ChatHelper helper;
    private final IChatCheckListener listener;
    private final int userId;

    IMUserInfoCallback(ChatHelper helper, IChatCheckListener listener, int userId) {
        this.helper = helper;
        this.listener = listener;
        this.userId = userId;
    }

    @Override
    public void onSuccess(ApiResponse<String> response) {
        IMRetData imRetData = GsonUtils.jsonToBean(response.getData(), IMRetData.class);
        if (imRetData == null) {
            listener.error("数据解析异常~");
            return;
        }
        if (imRetData.isSuccess()) {
            helper.addCheckedUserId(String.valueOf(userId));
            listener.work();
        } else {
            listener.error(imRetData.getMessage());
        }
    }

    @Override
    public void onFail(String errMsg, int errCode) {
        listener.error("网络请求失败~");
    }
}
