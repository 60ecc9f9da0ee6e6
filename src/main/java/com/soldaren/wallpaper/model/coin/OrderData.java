package com.soldaren.wallpaper.model.coin;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.commonres.userinfo.UserInfoMgr;
import com.soldaren.wallpaper.model.SimpleUserData;
import com.soldaren.wallpaper.model.promotions.PromotionsData;
import com.soldaren.wallpaper.utils.ConvertUtils;

import java.util.List;

/**
 * An order: a goods the user bought (or got from an activity). id is the order number. type is the
 * goods type (see GoodsData). Day orders (1001, 1004) are used whole on one day; the other
 * ad-free orders hold a number of uses (remain). The reply to a purchase also carries the new coin
 * balance and the user's new ad-free counts.
 */
public class OrderData implements IPendantData {
    @SerializedName("id")
    private String id;

    @SerializedName("goods_id")
    private String goodsId;

    @SerializedName("type")
    private int type;

    @SerializedName("name")
    private String name;

    @SerializedName("icon")
    private String icon;

    @SerializedName("big_icon")
    private String bigIcon;

    @SerializedName("content")
    private String content;

    @SerializedName("desp")
    private String desc;

    @SerializedName("attention")
    private String attention;

    @SerializedName("images")
    private List<String> images;

    @SerializedName("previews")
    private List<String> previews;

    @SerializedName("price")
    private String price;

    @SerializedName("real_price")
    private String realPrice;

    @SerializedName("vip_price")
    private String vipPrice;

    @SerializedName("detail_text")
    private String detailText;

    @SerializedName("pendant_reward")
    private String pendantReward;

    @SerializedName("time")
    private long time;               // 购买时间（秒）

    @SerializedName("buy_count")
    private int buyCount;

    @SerializedName("remain")
    private int remain;

    @SerializedName("is_used")
    private boolean used;

    @SerializedName("ddcoin")
    private String ddCoin;

    @SerializedName("download_free_ad_times")
    private int downFreeAdCount;

    @SerializedName("original_free_ad_times")
    private int originalFreeAdCount;

    @SerializedName("batch_set_ad_times")
    private int batchSetFreeAdCount;

    @SerializedName("is_original")
    private boolean original;

    @SerializedName("is_vip")
    private boolean vip;

    @SerializedName("vip_only")
    private boolean vipOnly;

    @SerializedName("vip_discount")
    private boolean vipDiscount;

    @SerializedName("buy_more")
    private boolean buyMore;

    @SerializedName("user")
    private SimpleUserData userData;

    @SerializedName("is_promotions")
    private boolean promotions;

    @SerializedName("promotions_title")
    private String promotionsTitle;

    @SerializedName("promotions_desp")
    private String promotionsDesc;

    @SerializedName("promotions")
    private PromotionsData promotionsData;

    public OrderData() {
    }

    /**
     * Orders used whole on one day: the native ad-free pass (1001) and the per-day download pass
     * (1004).
     */
    public static boolean isDayOrderType(int type) {
        return type == 1001 || type == 1004;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getGoodsId() {
        return goodsId;
    }

    @Override
    public String getOrderId() {
        return id;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    @Override
    public String getBigIcon() {
        return StringUtils.isEmpty(bigIcon) ? icon : bigIcon;
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public String getDesc() {
        return desc;
    }

    @Override
    public String getAttention() {
        return attention;
    }

    @Override
    public List<String> getImages() {
        return images;
    }

    @Override
    public List<String> getPreviews() {
        return previews;
    }

    public String getPrice() {
        return price;
    }

    @Override
    public String getRealPrice() {
        return StringUtils.isEmpty(realPrice) ? price : realPrice;
    }

    @Override
    public String getDetailText() {
        return detailText;
    }

    @Override
    public String getPendantReward() {
        return pendantReward;
    }

    public long getTime() {
        return time;
    }

    public int getBuyCount() {
        return buyCount;
    }

    public int getRemain() {
        return remain;
    }

    public String getDdCoin() {
        return ddCoin;
    }

    public int getDownFreeAdCount() {
        return downFreeAdCount;
    }

    public int getOriginalFreeAdCount() {
        return originalFreeAdCount;
    }

    public int getBatchSetFreeAdCount() {
        return batchSetFreeAdCount;
    }

    @Override
    public String getPromotionsTitle() {
        return promotionsTitle;
    }

    @Override
    public String getPromotionsDesc() {
        return promotionsDesc;
    }

    @Override
    public PromotionsData getPromotionsData() {
        return promotionsData;
    }

    @Override
    public int getPromotionsId() {
        return promotionsData != null ? promotionsData.getId() : 0;
    }

    @Override
    public String getPayPrice() {
        if (vipDiscount && !StringUtils.isEmpty(vipPrice) && UserInfoMgr.getInstance().isVip()) {
            return vipPrice;
        }
        return getRealPrice();
    }

    @Override
    public SimpleUserData getUserData() {
        return userData;
    }

    public boolean isUnUsed() {
        return !used;
    }

    public boolean isDayOrderType() {
        return isDayOrderType(type);
    }

    /**
     * Download ad-free orders (by count 1003, or per day 1004).
     */
    public boolean isDownOrderType() {
        return type == 1003 || type == 1004;
    }

    public boolean isFreeAdGoods() {
        return GoodsData.isFreeAdGoods(type);
    }

    public boolean isPendantGoods() {
        return type == GoodsData.TYPE_PENDANT;
    }

    public boolean isSkinGoods() {
        return type == GoodsData.TYPE_SKIN;
    }

    /**
     * Status line of an ad-free order: used or not for day orders, the uses left for the others.
     */
    public String getAdOrderStatus() {
        if (isDayOrderType()) {
            return isUnUsed() ? "未使用" : "已使用";
        }
        return remain > 0 ? "剩余" + remain + "次" : "已用完";
    }

    /**
     * Status line of a pendant or skin order.
     */
    public String getPendantOrderStatus() {
        return (isAvatarUsing() || isSkinUsing()) ? "使用中" : "未使用";
    }

    @Override
    public boolean isOwned() {
        return true;
    }

    @Override
    public boolean isOriginal() {
        return original;
    }

    @Override
    public boolean isVip() {
        return vip;
    }

    @Override
    public boolean isVipOnly() {
        return vipOnly;
    }

    @Override
    public boolean isVipDiscount() {
        return vipDiscount;
    }

    @Override
    public boolean isBuyMore() {
        return buyMore;
    }

    @Override
    public boolean isPromotions() {
        return promotions;
    }

    @Override
    public boolean isAvatarUsing() {
        return isPendantGoods() && !StringUtils.isEmpty(goodsId)
                && goodsId.equals(UserInfoMgr.getInstance().getWearAvatarId());
    }

    @Override
    public boolean isSkinUsing() {
        return isSkinGoods() && !StringUtils.isEmpty(goodsId)
                && goodsId.equals(UserInfoMgr.getInstance().getWearSkinId());
    }

    @Override
    public boolean isCanBuy() {
        return isCanBuy(1);
    }

    @Override
    public boolean isCanBuy(int count) {
        if (count <= 0) {
            return false;
        }
        if (promotions) {
            return promotionsData != null && promotionsData.isHasGetReward();
        }
        long coins = ConvertUtils.convertToLong(UserInfoMgr.getInstance().getCoinCount(), 0L);
        long unitPrice = ConvertUtils.convertToLong(getPayPrice(), 0L);
        return unitPrice * count <= coins;
    }

    /**
     * A new purchase of the same goods replaces this order's number and counts.
     */
    @Override
    public void updateGoodsData(OrderData orderData) {
        if (orderData == null) {
            return;
        }
        this.id = orderData.id;
        this.time = orderData.time;
        this.buyCount = orderData.buyCount;
        this.remain = orderData.remain;
        this.used = orderData.used;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.goodsId);
        dest.writeInt(this.type);
        dest.writeString(this.name);
        dest.writeString(this.icon);
        dest.writeString(this.bigIcon);
        dest.writeString(this.content);
        dest.writeString(this.desc);
        dest.writeString(this.attention);
        dest.writeStringList(this.images);
        dest.writeStringList(this.previews);
        dest.writeString(this.price);
        dest.writeString(this.realPrice);
        dest.writeString(this.vipPrice);
        dest.writeString(this.detailText);
        dest.writeString(this.pendantReward);
        dest.writeLong(this.time);
        dest.writeInt(this.buyCount);
        dest.writeInt(this.remain);
        dest.writeByte(this.used ? (byte) 1 : (byte) 0);
        dest.writeString(this.ddCoin);
        dest.writeInt(this.downFreeAdCount);
        dest.writeInt(this.originalFreeAdCount);
        dest.writeInt(this.batchSetFreeAdCount);
        dest.writeByte(this.original ? (byte) 1 : (byte) 0);
        dest.writeByte(this.vip ? (byte) 1 : (byte) 0);
        dest.writeByte(this.vipOnly ? (byte) 1 : (byte) 0);
        dest.writeByte(this.vipDiscount ? (byte) 1 : (byte) 0);
        dest.writeByte(this.buyMore ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.userData, flags);
        dest.writeByte(this.promotions ? (byte) 1 : (byte) 0);
        dest.writeString(this.promotionsTitle);
        dest.writeString(this.promotionsDesc);
        dest.writeParcelable(this.promotionsData, flags);
    }

    protected OrderData(Parcel in) {
        this.id = in.readString();
        this.goodsId = in.readString();
        this.type = in.readInt();
        this.name = in.readString();
        this.icon = in.readString();
        this.bigIcon = in.readString();
        this.content = in.readString();
        this.desc = in.readString();
        this.attention = in.readString();
        this.images = in.createStringArrayList();
        this.previews = in.createStringArrayList();
        this.price = in.readString();
        this.realPrice = in.readString();
        this.vipPrice = in.readString();
        this.detailText = in.readString();
        this.pendantReward = in.readString();
        this.time = in.readLong();
        this.buyCount = in.readInt();
        this.remain = in.readInt();
        this.used = in.readByte() != 0;
        this.ddCoin = in.readString();
        this.downFreeAdCount = in.readInt();
        this.originalFreeAdCount = in.readInt();
        this.batchSetFreeAdCount = in.readInt();
        this.original = in.readByte() != 0;
        this.vip = in.readByte() != 0;
        this.vipOnly = in.readByte() != 0;
        this.vipDiscount = in.readByte() != 0;
        this.buyMore = in.readByte() != 0;
        this.userData = in.readParcelable(SimpleUserData.class.getClassLoader());
        this.promotions = in.readByte() != 0;
        this.promotionsTitle = in.readString();
        this.promotionsDesc = in.readString();
        this.promotionsData = in.readParcelable(PromotionsData.class.getClassLoader());
    }

    public static final Creator<OrderData> CREATOR = new Creator<OrderData>() {
        @Override
        public OrderData createFromParcel(Parcel source) {
            return new OrderData(source);
        }

        @Override
        public OrderData[] newArray(int size) {
            return new OrderData[size];
        }
    };
}
