package com.soldaren.wallpaper.model.coin;

import android.os.Parcelable;

import com.soldaren.wallpaper.model.SimpleUserData;
import com.soldaren.wallpaper.model.promotions.PromotionsData;

import java.util.List;

/**
 * What the goods detail pages and the pendant dialog show of an item, whether it is a goods of the
 * shop (GoodsData) or one the user bought (OrderData).
 */
public interface IPendantData extends Parcelable {
    String getId();

    String getGoodsId();

    String getOrderId();

    int getType();

    String getName();

    String getContent();

    String getDesc();

    String getAttention();

    String getBigIcon();

    List<String> getImages();

    List<String> getPreviews();

    String getRealPrice();

    /**
     * The unit price the current user pays: the VIP price for a VIP when the goods has one,
     * otherwise the real price.
     */
    String getPayPrice();

    String getDetailText();

    String getPendantReward();

    String getPromotionsTitle();

    String getPromotionsDesc();

    PromotionsData getPromotionsData();

    /**
     * The activity a promotions goods comes from, 0 if none.
     */
    int getPromotionsId();

    /**
     * The author of an original goods, null for others.
     */
    SimpleUserData getUserData();

    boolean isPromotions();

    boolean isOwned();

    boolean isOriginal();

    boolean isVip();

    boolean isVipOnly();

    boolean isVipDiscount();

    boolean isBuyMore();

    boolean isAvatarUsing();

    boolean isSkinUsing();

    /**
     * Whether the user can get one piece now: for a promotions goods, once the activity's reward
     * is earned; otherwise when the user's coins pay for it.
     */
    boolean isCanBuy();

    /**
     * As isCanBuy, for count pieces.
     */
    boolean isCanBuy(int count);

    /**
     * Takes over the owner state from the order a purchase produced.
     */
    void updateGoodsData(OrderData orderData);
}
