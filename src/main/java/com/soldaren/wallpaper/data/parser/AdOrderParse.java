package com.soldaren.wallpaper.data.parser;

import com.soldaren.common.duoduolist.MyArrayList;
import com.soldaren.common.utils.GsonUtils;
import com.soldaren.common.utils.JsonUtils;
import com.soldaren.wallpaper.list.GoodsOrderList;
import com.soldaren.wallpaper.model.coin.OrderData;

import org.json.JSONObject;

import java.util.LinkedHashMap;

/**
 * Splits the reply of all ad-free orders (order type 1000) into one GoodsOrderList per order
 * type, in the order of the sections: native (1001), original (1002), download (1003), download
 * per day (1004) and batch set (1005). Each section has a name, the remaining uses or end time
 * (remain), its first page of orders and hasmore.
 */
public class AdOrderParse {
    private static final int[] TYPES = {1001, 1002, 1003, 1004, 1005};
    private static final String[] SECTIONS = {"native_ad_order", "original_ad_order", "download_ad_order",
            "download_ad_day_order", "batch_ad_order"};

    private int firstType = -1;
    private int lastType = -1;

    /**
     * Null when the reply is not a successful one; an empty map when it has no section.
     */
    public LinkedHashMap<Integer, GoodsOrderList> parse(String json) {
        firstType = -1;
        lastType = -1;
        try {
            JSONObject root = new JSONObject(json);
            if (JsonUtils.getInt(root, "err", -1) != 0) {
                return null;
            }
            JSONObject data = JsonUtils.getJsonObject(root, "data");
            LinkedHashMap<Integer, GoodsOrderList> result = new LinkedHashMap<>();
            if (data == null) {
                return result;
            }
            for (int i = 0; i < TYPES.length; i++) {
                JSONObject section = JsonUtils.getJsonObject(data, SECTIONS[i]);
                if (section == null) {
                    continue;
                }
                GoodsOrderList orderList = new GoodsOrderList(TYPES[i]);
                orderList.setName(JsonUtils.getString(section, "name"));
                orderList.setRemain(JsonUtils.getLong(section, "remain"));
                MyArrayList<OrderData> orders = GsonUtils.jsonToMyList(JsonUtils.getString(section, "orders"), OrderData.class);
                if (orders == null) {
                    orders = new MyArrayList<>();
                }
                orders.hasMore = JsonUtils.getBoolean(section, "hasmore");
                orderList.setData(orders);
                result.put(TYPES[i], orderList);
                if (firstType < 0) {
                    firstType = TYPES[i];
                }
                lastType = TYPES[i];
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Type of the first section of the last parse, -1 if there was none.
     */
    public int getFirstType() {
        return firstType;
    }

    /**
     * Type of the last section of the last parse, -1 if there was none.
     */
    public int getLastType() {
        return lastType;
    }
}
