/*
 * Binds GoodsData rows from a GoodsMixList and picks one of three layouts (free-ad, pendant, skin)
 * from the item's kind, falling back to the base adapter's view type and layout. A full bind sets
 * the status badges, prices, sales count, background colour, discount or free badge, name with
 * inline tag icons, and main image. Pendant rows draw the item over the user's avatar.
 * updateViewStatus starts a partial rebind carrying PAYLOAD_UPDATE_STATUS, which refreshes only
 * the status badges and leaves the rest of each row as it is.
 */
package com.soldaren.wallpaper.ui.coin.goods;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.ui.adapter.CommonAdapter;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.common.ui.view.span.MiddleImageSpan;
import com.soldaren.common.utils.ColorUtils;
import com.soldaren.common.utils.ListUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.commonres.utils.GlideRequestOptions;
import com.soldaren.commonres.view.CustomAvatarView;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.list.GoodsMixList;
import com.soldaren.wallpaper.model.coin.GoodsData;
import com.soldaren.wallpaper.ui.coin.GoodsHelper;
import com.soldaren.wallpaper.utils.ConvertUtils;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

import java.util.List;

/**
 * Description : 商品列表页面适配器
 */
public class GoodsListAdapter extends CommonAdapter<GoodsData> {

    /**
     * View type ids shared by getRealItemViewType and getRealLayoutId; the two must stay in step.
     */
    private final static int TYPE_FREE_AD = 1;
    private final static int TYPE_PENDANT = 2;
    private final static int TYPE_SKIN = 3;

    /**
     * Matched case-insensitively against the first payload in the payload bind.
     */
    public static final String PAYLOAD_UPDATE_STATUS = "payload_update_status";

    public GoodsListAdapter(Activity activity, GoodsMixList listData) {
        super(activity, listData);
    }

    @Override
    protected void convert(ViewHolder holder, GoodsData data, int position) {
        if (data == null) {
            return;
        }

        // Also used on its own by the payload path, so badge logic lives in one place.
        updateStatusView(holder, data);
        GoodsHelper.setVipPrice((TextView) holder.getView(R.id.vip_price_tv), data);
        GoodsHelper.setPrice((TextView) holder.getView(R.id.goods_price_tv), data);

        int useCount = data.getSales();
        holder.setText(R.id.goods_sales_tv, ConvertUtils.convertToWCount(useCount) + "人使用");
        // An unparsable or missing colour string falls back to transparent.
        holder.setBackgroundColor(R.id.goods_top_rl, ColorUtils.parseColor(data.getBgColor(), Color.TRANSPARENT));

        // A discount icon takes priority; otherwise the free icon is shown for free items, and an
        // empty URL is passed for other items rather than skipping the call, so the badge view is
        // rebound on every bind.
        if (!StringUtils.isEmpty(data.getDiscountIcon())) {
            GlideImageLoader.bindImage(mActivity, data.getDiscountIcon(), (ImageView) holder.getView(R.id.goods_free_iv), GlideRequestOptions.getTransparentOptions());
        } else {
            GlideImageLoader.bindImage(mActivity, data.isFree() ? data.getFreeIcon() : "", (ImageView) holder.getView(R.id.goods_free_iv), GlideRequestOptions.getTransparentOptions());
        }

        // The same type used to pick the layout, so the cast of goods_iv to CustomAvatarView
        // matches the pendant layout.
        switch (getRealItemViewType(position)) {
            case TYPE_FREE_AD:
                bindGoodsName(holder, data, R.drawable.wallpaperdd_icon_goods_type_tag_free_ad);
                GlideImageLoader.bindImage(mActivity, data.getIcon(), (ImageView) holder.getView(R.id.goods_iv));
                break;
            case TYPE_PENDANT:
                bindGoodsName(holder, data, R.drawable.wallpaperdd_icon_goods_type_tag_pendant);
                CustomAvatarView pendantView = (CustomAvatarView) holder.getView(R.id.goods_iv);
                // Logged-in users see the pendant over their own avatar; others see it over a
                // default background shape.
                if (WallpaperLoginUtils.getInstance().isLogin()) {
                    pendantView.display(mActivity, WallpaperLoginUtils.getInstance().getUserPicUrl(),
                            data.getIcon());
                } else {
                    pendantView.display(mActivity, R.drawable.wallpaperdd_avatar_default_bg_shape,
                            data.getIcon());
                }
                break;
            case TYPE_SKIN:
                bindGoodsName(holder, data, R.drawable.wallpaperdd_icon_goods_type_tag_theme);
                GlideImageLoader.bindImage(mActivity, data.getIcon(), (ImageView) holder.getView(R.id.goods_iv));
                break;
            default:
                // Rows of the base type get no type tag icon, only the original mark if it
                // applies.
                bindGoodsName(holder, data, 0);
        }
    }

    /**
     * 绑定商品名称，若为原创商品，增加原创Icon标识
     */
    private void bindGoodsName(ViewHolder holder, GoodsData data, @DrawableRes int leftDrawableId) {
        if (holder == null || data == null) {
            return;
        }

        // Placeholder characters are later covered by icon spans, and each trailing space remains
        // as a gap; e.g. a tagged original item named "Cat" becomes "0 1 Cat", with icons over
        // indexes 0 and 2.
        StringBuilder emptyStr = new StringBuilder();
        if (leftDrawableId != 0) {
            // 类型图标占位，占位字符后续替换为图标Span
            emptyStr.append("0 ");
        }
        if (data.isOriginal()) {
            // 设置原创占位
            emptyStr.append("1 ");
        }
        String goodsName = emptyStr.toString() + data.getName();
        SpannableString spannableString = new SpannableString(goodsName);
        int start = 0;
        if (leftDrawableId != 0) {
            addIconSpan(spannableString, leftDrawableId, start, start + 1);
            // Moves past the type placeholder and its space, so the original icon lands on the
            // next placeholder; without a type tag it stays at index 0.
            start += 2;
        }
        if (data.isOriginal()) {
            addIconSpan(spannableString, R.drawable.wallpaperdd_icon_item_goods_origin, start, start + 1);
        }
        holder.setText(R.id.goods_name_tv, spannableString);
    }

    /**
     * 往SpannableString里面添加图标Span
     * @param spannableString 字符串
     * @param id DrawableId
     * @param start Index
     * @param end Index
     */
    private void addIconSpan(SpannableString spannableString, @DrawableRes int id, int start, int end) {
        Drawable drawable = mActivity.getResources().getDrawable(id);
        // 设置图片宽高
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // MiddleImageSpan: 用于中线对齐，使得Icon和文字上下居中显示
        spannableString.setSpan(new MiddleImageSpan(drawable, -100), start, end, Spanned
                .SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    @Override
    protected void convert(ViewHolder holder, GoodsData data, int position, List<Object> payloads) {
        // Only the first payload is inspected; a matching status payload refreshes the badges
        // alone, and any other payload or an empty list falls through to the base handling.
        if (!ListUtils.isEmpty(payloads) && payloads.get(0) != null) {
            if (data == null) {
                return;
            }
            if (PAYLOAD_UPDATE_STATUS.equalsIgnoreCase(payloads.get(0).toString())) {
                updateStatusView(holder, data);
                return;
            }
        }
        super.convert(holder, data, position, payloads);
    }

    private void updateStatusView(ViewHolder holder, GoodsData data) {
        if (holder == null || data == null) {
            return;
        }
        // Badge priority is using, then owned, then promotion, then plain; once the item is in use
        // or owned, the hot and new marks are hidden.
        if (data.isSkinUsing() || data.isAvatarUsing()) { // 使用中
            holder.setVisible(R.id.goods_hot_iv, false);
            holder.setVisible(R.id.goods_new_iv, false);

            holder.setVisible(R.id.goods_status_iv, true);
            holder.setImageResource(R.id.goods_status_iv, R.drawable.wallpaperdd_icon_item_using);
        } else if (data.isOwned()) {        // 已拥有
            holder.setVisible(R.id.goods_hot_iv, false);
            holder.setVisible(R.id.goods_new_iv, false);

            holder.setVisible(R.id.goods_status_iv, true);
            holder.setImageResource(R.id.goods_status_iv, R.drawable.wallpaperdd_icon_item_buyed);
        } else if (data.isPromotions()) {                                           // 是否领取优惠
            holder.setVisible(R.id.goods_hot_iv, data.isHot());
            holder.setVisible(R.id.goods_new_iv, data.isNew());

            holder.setVisible(R.id.goods_status_iv, true);
            holder.setImageResource(R.id.goods_status_iv, R.drawable.wallpaperdd_icon_item_promotions);
        } else {    // 未购买
            holder.setVisible(R.id.goods_hot_iv, data.isHot());
            holder.setVisible(R.id.goods_new_iv, data.isNew());

            holder.setVisible(R.id.goods_status_iv, false);
        }
    }

    @Override
    protected int getRealItemViewType(int position) {
        // The first matching check wins, so an item that reports several kinds gets the earliest
        // type in this order.
        GoodsData data = getListData(position);
        if (data != null) {
            if (data.isFreeAdGoods()) {
                return TYPE_FREE_AD;
            }
            if (data.isPendantGoods()) {
                return TYPE_PENDANT;
            }
            if (data.isSkinGoods()) {
                return TYPE_SKIN;
            }
        }
        // Null items and items of no known kind use the base adapter's view type.
        return super.getRealItemViewType(position);
    }

    @Override
    protected int getRealLayoutId(int viewType) {
        switch (viewType) {
            case TYPE_FREE_AD:
                return R.layout.wallpaperdd_item_goods_recommend_type_ad;
            case TYPE_PENDANT:
                return R.layout.wallpaperdd_item_goods_recommend_type_pendant;
            case TYPE_SKIN:
                return R.layout.wallpaperdd_item_goods_recommend_type_skin;
            default:
                return super.getRealLayoutId(viewType);
        }
    }

    public void updateViewStatus() {
        // Notifies every data item from index 0 with the status payload, so rows rebind through
        // the payload path instead of a full rebind.
        notifyDataItemRangeChanged(0, getListSize(), PAYLOAD_UPDATE_STATUS);
    }
}
