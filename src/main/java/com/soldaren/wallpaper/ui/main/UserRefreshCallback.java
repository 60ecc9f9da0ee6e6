package com.soldaren.wallpaper.ui.main;

import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.HttpCallback;
import com.soldaren.wallpaper.model.UserData;

/**
 * Answer to MineHomeFragmentV2's pull-to-refresh reload of the user: the spinner stops whether the
 * reload succeeded or failed.
 */
class UserRefreshCallback implements HttpCallback<UserData> {
    private final MineHomeFragmentV2 fragment;

    UserRefreshCallback(MineHomeFragmentV2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(ApiResponse<UserData> response) {
        stopRefreshing();
    }

    @Override
    public void onFail(String msg, int code) {
        stopRefreshing();
    }

    private void stopRefreshing() {
        if (fragment.refreshWrapper != null) {
            fragment.refreshWrapper.stopRefreshing();
        }
    }
}
