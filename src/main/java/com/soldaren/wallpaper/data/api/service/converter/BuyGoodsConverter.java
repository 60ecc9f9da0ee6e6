/*
 * Turns a purchase response into an OrderData and applies its side effects before returning it.
 * The body is parsed as a JSON object, and its err, prompt and data fields are read. A null body
 * or unparseable JSON gives a failure response with no data. A non-zero err is passed back with
 * the server's prompt. On success the decoded order updates the ad-free counts, the coin balance
 * and an analytics event, and a purchase-success event is broadcast even if the order did not
 * decode.
 */
package com.soldaren.wallpaper.data.api.service.converter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.Request;
import com.soldaren.common.net.converter.Converter;
import com.soldaren.common.utils.GsonUtils;
import com.soldaren.common.utils.IOUtils;
import com.soldaren.common.utils.JsonUtils;
import com.soldaren.wallpaper.ad.AdFree;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.manager.UserDataManager;
import com.soldaren.wallpaper.model.coin.OrderData;
import com.soldaren.wallpaper.user.UserSysMessageFragment;

import java.io.ByteArrayInputStream;

import org.json.JSONObject;

/**
 * A single enum constant gives one shared instance; convert keeps no state between calls.
 */
public enum  BuyGoodsConverter implements Converter<OrderData> {
    Ins;

    @NonNull
    @Override
    public ApiResponse<OrderData> convert(@Nullable byte[] bytes, Request request, String cacheKey) {
        if (bytes == null) {
            return new ApiResponse<>(-606, "获取数据失败", null);
        }

        String st = IOUtils.convertStreamToString(new ByteArrayInputStream(bytes));
        int err = -1;
        String prompt = "";
        String respData = "";
        try {
            JSONObject jsonObject = new JSONObject(st);
            err = JsonUtils.getInt(jsonObject, "err", -1);
            prompt = JsonUtils.getString(jsonObject, "prompt");
            respData = JsonUtils.getString(jsonObject, "data");
        } catch (Exception e) {
            return new ApiResponse<>(-607, "获取数据失败", null);
        }

        // err falls back to -1 when the field is absent, so a reply without err is treated as a
        // failure, not a success.
        if (err != 0) {
            return new ApiResponse<>(err, prompt, null);
        }

        OrderData orderData = GsonUtils.jsonToBean(respData, OrderData.class);
        if (orderData != null) {
            // Only positive counts are written, so a zero or negative count from the server leaves
            // that ad-free counter untouched.
            if (orderData.getDownFreeAdCount() > 0) {
                AdFree.updateFreeRemain("down_free_ad_count", orderData.getDownFreeAdCount());
            }

            if (orderData.getOriginalFreeAdCount() > 0) {
                AdFree.updateFreeRemain("origin_free_ad", orderData.getOriginalFreeAdCount());
            }

            if (orderData.getBatchSetFreeAdCount() > 0) {
                AdFree.updateFreeRemain("batch_set_free_ad", orderData.getBatchSetFreeAdCount());
            }

            UserDataManager.updateDDCoin(orderData.getDdCoin());
            UmengEvent.logCoinGoodsBuySuccess(orderData.getGoodsId(), orderData.getName());
            // Promotion orders also flag the system-message screen so it reloads its data the next
            // time it checks isRefreshData.
            if (orderData.isPromotions()) {
                EventManager.getInstance().sendEvent("EVENT_PROMOTIONS_REWARD_SUCCESS");
                UserSysMessageFragment.isRefreshData = true;
            }
        }

        // This is sent even when orderData is null, and the response below is then code 0 with
        // null data, so listeners and callers cannot assume an order decoded.
        EventManager.getInstance().sendEvent("event_coin_goods_buy_success");

        return new ApiResponse<>(0, prompt, orderData);
    }
}
