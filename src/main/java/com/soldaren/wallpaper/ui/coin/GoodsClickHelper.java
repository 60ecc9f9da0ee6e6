package com.soldaren.wallpaper.ui.coin;

import android.os.Bundle;

import com.soldaren.common.BaseApplication;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.utils.ListUtils;
import com.soldaren.common.utils.SPUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.wallpaper.model.coin.GoodsData;
import com.soldaren.wallpaper.model.coin.GoodsListData;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 商品的"新"标记：点击过的商品 id 记在本地，之后列表里这些商品不再显示新标记。
 * 点击时广播 event_goods_list_new_click，其它打开着的商品列表据此更新本地状态。
 */
public class GoodsClickHelper {
    private static final String PREF_CLICKED_GOODS_IDS = "pref_clicked_goods_ids";
    private static final String SEPARATOR = ",";

    private static Set<String> loadClickedIds() {
        Set<String> ids = new HashSet<>();
        String saved = SPUtils.loadPrefString(BaseApplication.getContext(), PREF_CLICKED_GOODS_IDS, "");
        if (!StringUtils.isEmpty(saved)) {
            for (String id : saved.split(SEPARATOR)) {
                if (!StringUtils.isEmpty(id)) {
                    ids.add(id);
                }
            }
        }
        return ids;
    }

    /**
     * 记下点击过的商品，并通知其它列表
     */
    public static void setClick(String goodsId) {
        if (StringUtils.isEmpty(goodsId)) {
            return;
        }
        Set<String> ids = loadClickedIds();
        if (ids.add(goodsId)) {
            StringBuilder builder = new StringBuilder();
            for (String id : ids) {
                if (builder.length() > 0) {
                    builder.append(SEPARATOR);
                }
                builder.append(id);
            }
            SPUtils.savePrefString(BaseApplication.getContext(), PREF_CLICKED_GOODS_IDS, builder.toString());
        }

        Bundle bundle = new Bundle();
        bundle.putString("event_goods_list_new_click_id", goodsId);
        EventManager.getInstance().sendEvent(EventManager.EVENT_GOODS_LIST_NEW_CLICK, bundle);
    }

    /**
     * 服务器下发的列表：点击过的商品去掉新标记
     */
    public static void updateNewTag(List<GoodsData> goodsList) {
        if (ListUtils.isEmpty(goodsList)) {
            return;
        }
        Set<String> ids = loadClickedIds();
        for (GoodsData goodsData : goodsList) {
            if (goodsData != null && goodsData.isNew() && ids.contains(goodsData.getId())) {
                goodsData.setNew(false);
            }
        }
    }

    /**
     * 别处点击了某个商品：列表里同 id 的商品去掉新标记
     */
    public static void updateNewTag(List<GoodsData> goodsList, String goodsId) {
        if (ListUtils.isEmpty(goodsList) || StringUtils.isEmpty(goodsId)) {
            return;
        }
        for (GoodsData goodsData : goodsList) {
            if (goodsData != null && goodsId.equals(goodsData.getId())) {
                goodsData.setNew(false);
            }
        }
    }

    /**
     * 按分类分组的商品列表
     */
    public static void updateNew(List<GoodsListData> goodsRowList) {
        if (ListUtils.isEmpty(goodsRowList)) {
            return;
        }
        for (GoodsListData row : goodsRowList) {
            if (row != null) {
                updateNewTag(row.getGoodsDataList());
            }
        }
    }

    public static void updateNew(List<GoodsListData> goodsRowList, String goodsId) {
        if (ListUtils.isEmpty(goodsRowList)) {
            return;
        }
        for (GoodsListData row : goodsRowList) {
            if (row != null) {
                updateNewTag(row.getGoodsDataList(), goodsId);
            }
        }
    }
}
