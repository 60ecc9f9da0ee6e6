/*
 * Loads pages of purchased orders for one type through getActiveHeadPendant, which takes the page
 * number and the type as a string. parseContent reads the orders array and the hasmore flag
 * straight from the data object.
 */
package com.soldaren.wallpaper.list;

import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.duoduolist.MyArrayList;
import com.soldaren.common.utils.GsonUtils;
import com.soldaren.common.utils.IOUtils;
import com.soldaren.common.utils.JsonUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.model.coin.OrderData;

import java.io.InputStream;

import org.json.JSONObject;

/**
 * 购买过的商品订单列表
 */

public class PendantBuyList extends MelnodexList<OrderData> {
    private int type;

    public PendantBuyList(int type) {
        super(-1);
        this.type = type;
    }

    @Override
    protected byte[] getListContent(boolean isNew) {
        // A fresh load asks for page 0; any other load asks for the current page, mPage.
        int pageno;
        if (isNew) {
            pageno = 0;
        } else {
            pageno = mPage;
        }
        return AppDepend.Ins.provideDataManager().getActiveHeadPendant(pageno, String.valueOf(type)).execute().getData();
    }

    @Override
    protected MyArrayList<OrderData> parseContent(InputStream inputStream) {
        try {
            String s = IOUtils.convertStreamToString(inputStream);

            JSONObject root = new JSONObject(s);
            int err = JsonUtils.getInt(root, "err");
            if (err == 0) {
                String dataStr = JsonUtils.getString(new JSONObject(s), "data");
                // An empty data field with err 0 is an empty page, not a failure.
                if (StringUtils.isEmpty(dataStr)) {
                    return new MyArrayList<>();
                }
                JSONObject jsonObject = new JSONObject(dataStr);
                // Orders are read back as a JSON string and mapped to OrderData by Gson; a null
                // mapping is returned as null.
                MyArrayList<OrderData> orderArray = GsonUtils.jsonToMyList(JsonUtils.getString(jsonObject, "orders"), OrderData.class);
                if (orderArray != null) {
                    orderArray.hasMore = JsonUtils.getBoolean(jsonObject, "hasmore");
                }

                return orderArray;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached for any non-zero err and for parse errors; in both cases the base list gets
        // null.
        return null;
    }
}
