package com.soldaren.wallpaper.utils;

import com.soldaren.wallpaper.model.BannerData;
import com.soldaren.wallpaper.model.promotions.PromotionsData;

import java.util.List;

/**
 * 当前活动和 banner 的数据，由接口请求成功后写入（见 ApiServiceImpl）
 */
public class PromotionsHelper {
    /**
     * 当前进行中的活动，没有时为null
     */
    public static PromotionsData sPromotionsData = null;

    /**
     * 服务器下发的 banner 列表，没有时为null
     */
    public static List<BannerData> sHomeBannerList = null;

    /**
     * @return 当前活动的id，没有活动时返回0
     */
    public static int getPromotionsId() {
        PromotionsData data = sPromotionsData;
        return data != null ? data.getId() : 0;
    }

    /**
     * @return 当前活动的标题，没有时返回"活动"
     */
    public static String getPromotionsTitle() {
        PromotionsData data = sPromotionsData;
        if (data != null && data.getTitle() != null && data.getTitle().length() > 0) {
            return data.getTitle();
        }
        return "活动";
    }

    public static List<BannerData> getBannerDataList() {
        return sHomeBannerList;
    }
}
