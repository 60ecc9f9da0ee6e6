/*
 * Loads pages of a user's orders for one order type, and also exposes a display name and a
 * remaining-time value that the caller sets. Each request sends orderType as a string. The reply's
 * data object holds one section per type, and parseContent picks the section by orderType, then
 * reads its "orders" array and "hasmore" flag. getRemain formats remainTime either as a countdown
 * or as a plain number, depending on the type.
 */
package com.soldaren.wallpaper.list;

import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.duoduolist.MyArrayList;
import com.soldaren.common.utils.GsonUtils;
import com.soldaren.common.utils.IOUtils;
import com.soldaren.common.utils.JsonUtils;
import com.soldaren.common.utils.TimeUtils;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.model.coin.GoodsData;
import com.soldaren.wallpaper.model.coin.OrderData;

import java.io.InputStream;

import org.json.JSONObject;

/**
 * 商品订单列表
 */

public class GoodsOrderList extends MelnodexList<OrderData> {
    /**
     * Drives the start page, the request parameter, the reply section that is read and the
     * getRemain format; setType can change it after construction.
     */
    private int orderType;
    private String name;
    /**
     * For day-order types this is an end time in seconds since the epoch; for other types it is
     * shown as it is.
     */
    private long remainTime;

    public GoodsOrderList(int orderType) {
        super(-1);
        this.orderType = orderType;
        // orderType is assigned before mPage is seeded because getDefaultPage reads it.
        this.mPage = getDefaultPage();
    }

    @Override
    protected int getDefaultPage() {
        if (GoodsData.isFreeAdGoods(orderType)) {
            // 免费专区的数据从1开始加载
            return 1;
        }
        return 0;
    }

    @Override
    protected byte[] getListContent(boolean isNew) {
        int pageno;
        if (isNew) {
            // A fresh load asks for page 0; later loads send the current page, mPage.
            pageno = 0;
        } else {
            pageno = mPage;
        }
        return AppDepend.Ins.provideDataManager().getUserOrderList(String.valueOf(orderType), pageno).execute().getData();
    }

    public String getName() {
        return name;
    }

    public String getRemain() {
        // A zero, negative or already passed end time gives an empty string instead of a
        // countdown.
        if (OrderData.isDayOrderType(orderType)) {
            // 日订单
            if (remainTime <= 0 || remainTime * 1000 <= System.currentTimeMillis()) {
                return "";
            }
            // Example: an end time 90 seconds from now gives 90 × 1000 ms minus the current
            // millis, about 90000 ms, which TimeUtils formats.
            return TimeUtils.stringForTime(remainTime * 1000 - System.currentTimeMillis());
        }
        // Other types return the raw number, so 0 becomes "0" rather than an empty string.
        return String.valueOf(remainTime);
    }

    public int getType() {
        return orderType;
    }

    @Override
    protected MyArrayList<OrderData> parseContent(InputStream inputStream) {
        try {
            String s = IOUtils.convertStreamToString(inputStream);

            JSONObject root = new JSONObject(s);
            // A missing err is read as -1, so such a reply returns null like any other error.
            int err = JsonUtils.getInt(root, "err", -1);
            if (err == 0) {
                String dataStr = JsonUtils.getString(new JSONObject(s), "data");
                JSONObject jsonObject = new JSONObject(dataStr);
                JSONObject json = null;
                // Each known order type maps to its own section of data; any other type leaves
                // json null.
                if (orderType == 2001) {
                    // 头像挂件
                    json = JsonUtils.getJsonObject(jsonObject, "head_pendant");
                } else if (orderType == 1001) {
                    json = JsonUtils.getJsonObject(jsonObject, "native_ad_order");
                } else if (orderType == 1003) {
                    json = JsonUtils.getJsonObject(jsonObject, "download_ad_order");
                } else if (orderType == 1004) {
                    json = JsonUtils.getJsonObject(jsonObject, "download_ad_day_order");
                } else if (orderType == 1002) {
                    json = JsonUtils.getJsonObject(jsonObject, "original_ad_order");
                } else if (orderType == 2002) {
                    // 主题
                    json = JsonUtils.getJsonObject(jsonObject, "theme");
                } else if (orderType == 1005) {
                    // 批量广告
                    json = JsonUtils.getJsonObject(jsonObject, "batch_ad_order");
                }

                if (json == null) {
                    // 没有这部分数据，当成空列表返回
                    return new MyArrayList<>();
                }

                // The orders array is read back as a JSON string and turned into OrderData by
                // Gson; a null result is returned as null.
                MyArrayList<OrderData> orderArray = GsonUtils.jsonToMyList(JsonUtils.getString(json, "orders"), OrderData.class);
                if (orderArray != null) {
                    orderArray.hasMore = JsonUtils.getBoolean(json, "hasmore");
                }

                return orderArray;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached for a non-zero err and for any exception.
        return null;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRemain(long remainTime) {
        this.remainTime = remainTime;
    }

    public void setType(int type) {
        this.orderType = type;
    }
}
