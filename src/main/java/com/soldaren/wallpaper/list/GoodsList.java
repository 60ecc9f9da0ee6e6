/*
 * Fetches the goods of one category and sub-category page by page and decodes each reply into
 * GoodsData items. getListContent chooses the page, and parseContent turns the response into a
 * list carrying its hasmore flag, or null on any problem.
 */
package com.soldaren.wallpaper.list;

import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.duoduolist.MyArrayList;
import com.soldaren.common.utils.GsonUtils;
import com.soldaren.common.utils.IOUtils;
import com.soldaren.common.utils.JsonUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.model.coin.GoodsData;
import com.soldaren.wallpaper.ui.coin.GoodsClickHelper;

import java.io.InputStream;

import org.json.JSONObject;

/**
 * 商品列表，按分页获取一个商品分类下面的商品
 */
public class GoodsList extends MelnodexList<GoodsData> {
    private int categoryId = 0;
    private int subCategoryId = 0;

    public GoodsList(int categoryId, int subCategoryId) {
        super(-1);
        this.categoryId = categoryId;
        this.subCategoryId = subCategoryId;
    }

    @Override
    protected byte[] getListContent(boolean bNewList) {
        // A new list restarts at page 0; otherwise the inherited mPage is sent.
        int page = bNewList ? 0 : mPage;

        return AppDepend.Ins.provideDataManager().getGoodsList(categoryId, subCategoryId, page)
                .execute().getData();
    }

    /**
     * Returns null when the body is empty, err is non-zero, data is missing, goods cannot be
     * converted or any exception occurs. A missing hasmore counts as false, and the items pass
     * through GoodsClickHelper.updateNewTag before they are returned.
     */
    @Override
    protected MyArrayList<GoodsData> parseContent(InputStream inputStream) {
        try {
            String strContent = IOUtils.convertStreamToString(inputStream);
            if (StringUtils.isEmpty(strContent)) {
                return null;
            }
            JSONObject json = new JSONObject(strContent);

            int nError = JsonUtils.getInt(json, "err");
            JSONObject data = JsonUtils.getJsonObject(json, "data");

            if (nError != 0) {
                return null;
            }

            if (data == null) {
                return null;
            }

            String goodsString = JsonUtils.getString(data,"goods");
            MyArrayList<GoodsData> dataList = GsonUtils.jsonToMyList(goodsString, GoodsData.class);
            if (dataList == null) {
                return null;
            }

            dataList.hasMore = JsonUtils.getBoolean(data, "hasmore", false);

            GoodsClickHelper.updateNewTag(dataList);

            return dataList;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
