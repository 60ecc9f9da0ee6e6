package com.soldaren.youku.ui;

import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.HttpCallback;

/**
 * The channel list answer goes to the fragment; a failed request shows its error view.
 */
class ChannelResponseCallback implements HttpCallback<String> {
    private final YkChannelFragment fragment;

    ChannelResponseCallback(YkChannelFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(ApiResponse<String> response) {
        fragment.onChannelsResponse(response);
    }

    @Override
    public void onFail(String errMsg, int errCode) {
        fragment.showLoadError();
    }
}
