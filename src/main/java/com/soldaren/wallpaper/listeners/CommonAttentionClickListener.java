package com.soldaren.wallpaper.listeners;

import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.HttpCallback;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.manager.FollowManager;
import com.soldaren.wallpaper.model.UserAttentionData;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

/**
 * 关注的公共点击监听器：发送关注请求，成功后记为已关注并加入当前用户的关注列表
 * （关注列表会发出 event_user_attention_add 事件）
 */
public class CommonAttentionClickListener implements IAttentionClickListener {
    private RequestCallback<UserAttentionData> requestCallback = null;

    public CommonAttentionClickListener setRequestCallback(RequestCallback<UserAttentionData> callback) {
        requestCallback = callback;
        return this;
    }

    @Override
    public void onAttentionClick(final int suid, final int position) {
        if (suid <= 0) {
            ToastUtils.showShort("无法获取用户信息");
            return;
        }
        if (WallpaperLoginUtils.getInstance().isCurrentUser(suid)) {
            ToastUtils.showShort("不能关注自己");
            return;
        }
        AppDepend.Ins.provideDataManager().addUserAttention(suid).enqueue(new HttpCallback<UserAttentionData>() {
            @Override
            public void onSuccess(ApiResponse<UserAttentionData> response) {
                FollowManager.getInstance().addFollow(suid);
                UserAttentionData data = response.getData();
                UserData userData = WallpaperLoginUtils.getInstance().getUserData();
                if (data != null && userData != null) {
                    data.setIs_followee(true);
                    WallpaperListManager.getInstance()
                            .getUserAttentionList(1, userData.getSuid(), userData.getUtoken())
                            .addData(data);
                }
                ToastUtils.showShort("已关注");
                if (requestCallback != null) {
                    requestCallback.onSuccess(data, suid);
                }
            }

            @Override
            public void onFail(String msg, int errorCode) {
                // 错误码-4表示已经关注过
                if (errorCode == -4) {
                    FollowManager.getInstance().addFollow(suid);
                }
                ToastUtils.showShort(StringUtils.isEmpty(msg) ? "关注失败" : msg);
                if (requestCallback != null) {
                    requestCallback.onFail(msg, suid, errorCode, position);
                }
            }
        });
    }

    /**
     * 关注请求的结果回调
     */
    public interface RequestCallback<T> {
        void onSuccess(T data, int userId);

        void onFail(String msg, int userId, int errorCode, int position);
    }
}
