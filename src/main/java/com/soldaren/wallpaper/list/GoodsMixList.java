/*
 * Fetches one page of goods for a type chosen at construction and turns the JSON reply into a
 * GoodsData page. getListContent picks a data-manager endpoint by goodsType and runs it
 * synchronously. parseContent reads the err/data envelope, pushes any coin balance to
 * UserDataManager, and returns the goods list with its more-pages flag. userId is read only by
 * goodsType 3, so setUserId must be called before that type loads; until then -1 is sent.
 */
package com.soldaren.wallpaper.list;

import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.duoduolist.MyArrayList;
import com.soldaren.common.utils.GsonUtils;
import com.soldaren.common.utils.IOUtils;
import com.soldaren.common.utils.JsonUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.manager.UserDataManager;
import com.soldaren.wallpaper.model.coin.GoodsData;
import com.soldaren.wallpaper.ui.coin.GoodsClickHelper;

import java.io.InputStream;

import org.json.JSONObject;

public class GoodsMixList extends MelnodexList<GoodsData> {
    /**
     * Chooses the endpoint in getListContent; it is set once, by the constructor.
     */
    private int goodsType = -1;
    private int userId = -1;

    public GoodsMixList(int goodsType) {
        super(-1);
        this.goodsType = goodsType;
    }

    @Override
    protected byte[] getListContent(boolean isNew) {
        int pageno;
        // A fresh load always asks for page 0; any other load sends the base list's current page,
        // mPage.
        if (isNew) {
            pageno = 0;
        } else {
            pageno = mPage;
        }
        byte[] data;
        switch (goodsType) {
            // 未定义的 goodsType 不请求数据
            default:
                // Returning null means no request is made, so a goodsType outside 1 to 4 yields no
                // data at all.
                return null;
            case 1: {
                data = AppDepend.Ins.provideDataManager().getGoodsListDataV2(pageno).execute().getData();
                break;
            }
            case 2: {
                data = AppDepend.Ins.provideDataManager().getOriginGoodsList(pageno).execute().getData();
                break;
            }
            case 3: {
                data = AppDepend.Ins.provideDataManager().getOriginUserGoodsList(userId, pageno).execute().getData();
                break;
            }

            case 4: {
                data = AppDepend.Ins.provideDataManager().getVipGoodsList(pageno).execute().getData();
                break;
            }
        }
        return data;
    }

    @Override
    protected MyArrayList<GoodsData> parseContent(InputStream inputStream) {
        try {
            String szContent = IOUtils.convertStreamToString(inputStream);
            if (StringUtils.isEmpty(szContent)) {
                return null;
            }
            JSONObject root = new JSONObject(szContent);
            int err = JsonUtils.getInt(root, "err");
            JSONObject dataObj = JsonUtils.getJsonObject(root, "data");
            if (err != 0 || null == dataObj) {
                return null;
            }

            // The coin balance is updated only when the key is present, so a reply without it
            // leaves the stored value alone.
            if (dataObj.has("ddcoin")) {
                String sCoin = JsonUtils.getString(dataObj, "ddcoin", "");
                UserDataManager.updateDDCoin(sCoin);
            }
            MyArrayList<GoodsData> goodsList = GsonUtils.jsonToMyList(JsonUtils.getString(dataObj, "goods_list"), GoodsData.class);
            if (goodsList != null) {
                // A missing "hasmore" counts as false, which ends paging.
                goodsList.hasMore = JsonUtils.getBoolean(dataObj, "hasmore", false);
                // Applied to the parsed page before it is returned, and only when parsing produced
                // a list.
                GoodsClickHelper.updateNewTag(goodsList);
            }
            return goodsList;
        } catch (Exception e) {
            // Any parse failure falls through to the null return, the same result as a non-zero
            // err.
            e.printStackTrace();
        }
        return null;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
