package com.soldaren.wallpaper.model.coin;

import android.os.Parcel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.commonres.userinfo.UserInfoMgr;
import com.soldaren.wallpaper.model.SimpleUserData;
import com.soldaren.wallpaper.model.promotions.PromotionsData;
import com.soldaren.wallpaper.utils.ConvertUtils;

import java.util.List;

/**
 * A goods of the coin shop. type tells what it is: 1001 to 1005 ad-free passes (native, original,
 * download, download per day, batch set), 2001 head pendant, 2002 skin (theme). Prices are in
 * coins; realPrice is what the user pays after any discount.
 */
public class GoodsData implements IPendantData {
    public static final int TYPE_PENDANT = 2001;
    public static final int TYPE_SKIN = 2002;

    @SerializedName("id")
    private String id;

    @SerializedName("goods_id")
    private String goodsId;

    @SerializedName("orderid")
    private String orderId;

    @SerializedName("type")
    private int type;

    @SerializedName("name")
    private String name;

    @SerializedName("icon")
    private String icon;

    @SerializedName("big_icon")
    private String bigIcon;

    @SerializedName("content")
    private String content;          // 挂件/皮肤的资源地址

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

    @SerializedName("discount")
    private float discount = 1.0f;

    @SerializedName("discount_icon")
    private String discountIcon;

    @SerializedName("free_icon")
    private String freeIcon;

    @SerializedName("bg_color")
    private String bgColor;

    @SerializedName("sales")
    private int sales;

    @SerializedName("extra_info")
    private String extraInfo;

    @SerializedName("detail_text")
    private String detailText;

    @SerializedName("pendant_reward")
    private String pendantReward;

    @SerializedName("is_new")
    private boolean isNew;

    @SerializedName("is_hot")
    private boolean hot;

    @SerializedName("is_free")
    private boolean free;

    @SerializedName("is_owned")
    private boolean owned;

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

    @SerializedName("is_got_promotions")
    private boolean gotPromotions;

    // 从私信分享进入详情
    @Expose(serialize = false, deserialize = false)
    private transient boolean fromImShare;

    public GoodsData() {
    }

    /**
     * The ad-free pass types (1001 to 1005).
     */
    public static boolean isFreeAdGoods(int type) {
        return type >= 1001 && type <= 1005;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getGoodsId() {
        return StringUtils.isEmpty(goodsId) ? id : goodsId;
    }

    @Override
    public String getOrderId() {
        return orderId;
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

    public float getDiscount() {
        return discount;
    }

    public String getDiscountIcon() {
        return discountIcon;
    }

    public String getFreeIcon() {
        return freeIcon;
    }

    public String getBgColor() {
        return bgColor;
    }

    public int getSales() {
        return sales;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public boolean isShowExtraInfo() {
        return !StringUtils.isEmpty(extraInfo);
    }

    @Override
    public String getDetailText() {
        return detailText;
    }

    @Override
    public String getPendantReward() {
        return pendantReward;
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

    public boolean isNew() {
        return isNew;
    }

    public boolean isHot() {
        return hot;
    }

    public boolean isFree() {
        return free;
    }

    @Override
    public boolean isOwned() {
        return owned;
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

    public boolean isGotPromotions() {
        return gotPromotions;
    }

    public boolean isFromImShare() {
        return fromImShare;
    }

    public boolean isFreeAdGoods() {
        return isFreeAdGoods(type);
    }

    public boolean isPendantGoods() {
        return type == TYPE_PENDANT;
    }

    public boolean isSkinGoods() {
        return type == TYPE_SKIN;
    }

    /**
     * The pendant the user wears is this goods.
     */
    @Override
    public boolean isAvatarUsing() {
        return isPendantGoods() && !StringUtils.isEmpty(getGoodsId())
                && getGoodsId().equals(UserInfoMgr.getInstance().getWearAvatarId());
    }

    /**
     * The skin in use is this goods.
     */
    @Override
    public boolean isSkinUsing() {
        return isSkinGoods() && !StringUtils.isEmpty(getGoodsId())
                && getGoodsId().equals(UserInfoMgr.getInstance().getWearSkinId());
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

    @Override
    public void updateGoodsData(OrderData orderData) {
        if (orderData == null) {
            return;
        }
        this.owned = true;
        this.orderId = orderData.getId();
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    public void setFromImShare(boolean fromImShare) {
        this.fromImShare = fromImShare;
    }

    public void setGotPromotions(boolean gotPromotions) {
        this.gotPromotions = gotPromotions;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.goodsId);
        dest.writeString(this.orderId);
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
        dest.writeFloat(this.discount);
        dest.writeString(this.discountIcon);
        dest.writeString(this.freeIcon);
        dest.writeString(this.bgColor);
        dest.writeInt(this.sales);
        dest.writeString(this.extraInfo);
        dest.writeString(this.detailText);
        dest.writeString(this.pendantReward);
        dest.writeByte(this.isNew ? (byte) 1 : (byte) 0);
        dest.writeByte(this.hot ? (byte) 1 : (byte) 0);
        dest.writeByte(this.free ? (byte) 1 : (byte) 0);
        dest.writeByte(this.owned ? (byte) 1 : (byte) 0);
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
        dest.writeByte(this.gotPromotions ? (byte) 1 : (byte) 0);
        dest.writeByte(this.fromImShare ? (byte) 1 : (byte) 0);
    }

    protected GoodsData(Parcel in) {
        this.id = in.readString();
        this.goodsId = in.readString();
        this.orderId = in.readString();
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
        this.discount = in.readFloat();
        this.discountIcon = in.readString();
        this.freeIcon = in.readString();
        this.bgColor = in.readString();
        this.sales = in.readInt();
        this.extraInfo = in.readString();
        this.detailText = in.readString();
        this.pendantReward = in.readString();
        this.isNew = in.readByte() != 0;
        this.hot = in.readByte() != 0;
        this.free = in.readByte() != 0;
        this.owned = in.readByte() != 0;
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
        this.gotPromotions = in.readByte() != 0;
        this.fromImShare = in.readByte() != 0;
    }

    public static final Creator<GoodsData> CREATOR = new Creator<GoodsData>() {
        @Override
        public GoodsData createFromParcel(Parcel source) {
            return new GoodsData(source);
        }

        @Override
        public GoodsData[] newArray(int size) {
            return new GoodsData[size];
        }
    };
}
