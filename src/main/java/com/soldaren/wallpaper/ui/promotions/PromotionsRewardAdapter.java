/*
 * Binds a mixed list of promotion rewards (medals, goods and simple rewards) into one of three
 * item layouts. getItemViewType picks the layout from the item's kind: pendant goods, skin goods,
 * or everything else. convert fills in the icon, a name prefixed with a small type-tag image, and
 * a mask that shows when the item reports it was got through the promotion.
 */
package com.soldaren.wallpaper.ui.promotions;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.ui.base.adapter.BaseLvAdapter;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.common.ui.view.span.MiddleImageSpan;
import com.soldaren.commonres.view.CustomAvatarView;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.model.coin.GoodsData;
import com.soldaren.wallpaper.model.medal.MedalData;
import com.soldaren.wallpaper.model.promotions.SimpleRewardData;
import com.soldaren.wallpaper.utils.CommonUtils;

import java.util.List;

/**
 * 活动奖励列表
 * */
public class PromotionsRewardAdapter extends BaseLvAdapter<Object> {
    /**
     * TYPE_MEDAL is also the fallback for every item that is neither pendant nor skin goods,
     * including simple rewards and other goods.
     */
    private static final int TYPE_PENDANT = 1;
    private static final int TYPE_THEME = 2;
    private static final int TYPE_MEDAL = 3;

    public PromotionsRewardAdapter(Context context, List<Object> data) {
        super(context, data);
    }

    @Override
    protected void convert(Object item, ViewHolder holder, int pos, int type) {
        if (item instanceof MedalData) {
            MedalData medal = (MedalData)item;
            GlideImageLoader.bindImage(getContext(), medal.getIcon(), holder.getView(R.id.reward_iv));
            setNameWithTag(holder.getView(R.id.reward_name_tv), medal.getName(), R.drawable.wallpaperdd_icon_medal_type_tag);

            // The mask with its use prompt is visible only while isGotPromotions() is true.
            holder.setVisible(R.id.got_mask_rl, medal.isGotPromotions());
            holder.setText(R.id.got_mask_tv, "去使用");
        } else if (item instanceof GoodsData) {
            TextView nameTV = holder.getView(R.id.reward_name_tv);
            GoodsData goods = (GoodsData)item;
            setGoodsNameWithTag(nameTV, goods);

            holder.setVisible(R.id.got_mask_rl, goods.isGotPromotions());
            holder.setText(R.id.got_mask_tv, "去使用");

            // Pendant icons go through CustomAvatarView with a default background shape, skin
            // icons get the list corner radius, and all other goods use a plain image bind,
            // matching the layouts chosen in getItemViewType.
            if (goods.isPendantGoods()) {
                CustomAvatarView avatarIV = holder.getView(R.id.reward_iv);
                avatarIV.display(getContext(), R.drawable.wallpaperdd_avatar_default_bg_shape, goods.getIcon());
            } else if (goods.isSkinGoods()) {
                GlideImageLoader.bindImage(getContext(), goods.getIcon(), holder.getView(R.id.reward_iv), CommonUtils.getListRadius());
            } else {
                GlideImageLoader.bindImage(getContext(), goods.getIcon(), holder.getView(R.id.reward_iv));
            }
        } else if (item instanceof SimpleRewardData) {
            SimpleRewardData rewardData = (SimpleRewardData)item;
            GlideImageLoader.bindImage(getContext(), rewardData.getIcon(), holder.getView(R.id.reward_iv));

            holder.setVisible(R.id.got_mask_rl, rewardData.isGotPromotions());
            // Reward type 1001 labels its mask as already received, while every other type shows
            // the use prompt.
            if (rewardData.getRewardType() == 1001) {
                holder.setText(R.id.got_mask_tv, "已领取");
            } else {
                holder.setText(R.id.got_mask_tv, "去使用");
            }

            // Types 1001 and 1002 get their own tag image before the name; any other type shows
            // the bare name.
            switch (rewardData.getRewardType()) {
                case 1001:
                    setNameWithTag(holder.getView(R.id.reward_name_tv),
                            rewardData.getName(), R.drawable.wallpaperdd_icon_goods_type_tag_exp);
                    break;
                case 1002:
                    setNameWithTag(holder.getView(R.id.reward_name_tv),
                            rewardData.getName(), R.drawable.wallpaperdd_icon_goods_type_tag_coin);
                    break;
                default:
                    holder.setText(R.id.reward_name_tv, rewardData.getName());
            }
        }
    }

    private void setNameWithTag(TextView nameTV, String name, @DrawableRes int tagResId) {
        // The leading "0" is a placeholder that the image span covers, and the space separates the
        // tag from the name; for the name "Gold" the text is "0 Gold", with index 0 drawn as the
        // tag.
        SpannableString spannableString = new SpannableString("0 " + name);
        Drawable drawable =  getContext().getResources().getDrawable(tagResId);
        // Bounds are set to the intrinsic size because an image span draws the drawable within its
        // bounds.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        MiddleImageSpan imageSpan = new MiddleImageSpan(drawable, -100);
        spannableString.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        nameTV.setText(spannableString);
    }

    private void setGoodsNameWithTag(TextView nameTV, GoodsData goods) {
        // A value of 0 means no tag, so goods that are not pendant, skin or ad-free fall through
        // to a plain name.
        int tagResId = 0;
        if (goods.isPendantGoods()) {
            tagResId = R.drawable.wallpaperdd_icon_goods_type_tag_pendant;
        } else if (goods.isSkinGoods()) {
            tagResId = R.drawable.wallpaperdd_icon_goods_type_tag_theme;
        } else if (goods.isFreeAdGoods()) {
            tagResId = R.drawable.wallpaperdd_icon_goods_type_tag_free_ad;
        }

        if (tagResId == 0) {
            nameTV.setText(goods.getName());
        } else {
            setNameWithTag(nameTV, goods.getName(), tagResId);
        }
    }


    @Override
    protected int getLayoutId(int type) {
        if (type == TYPE_PENDANT) {
            return R.layout.wallpaperdd_item_promotions_reward_pendant;
        } else if (type == TYPE_THEME) {
            return R.layout.wallpaperdd_item_promotions_reward_theme;
        } else {
            return R.layout.wallpaperdd_item_promotions_reward_medal;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // convert treats reward_iv as a CustomAvatarView for pendant goods, so this choice must
        // stay in step with that branch.
        Object object = getData(position);
        if (object instanceof GoodsData) {
            GoodsData goods = (GoodsData)object;
            if (goods.isPendantGoods()) {
                return TYPE_PENDANT;
            } else if (goods.isSkinGoods()) {
                return TYPE_THEME;
            } else {
                return TYPE_MEDAL;
            }
        }
        return TYPE_MEDAL;
    }
}
