/*
 * Binds goods rows on a user detail screen and picks a layout for each row from the kind of goods
 * it holds: pendant, skin, or the base adapter's default. Every row shows the goods name and a
 * styled price label. Pendant rows draw the goods icon over an avatar through CustomAvatarView and
 * tint the card from the goods background color. Skin rows load the icon straight into an
 * ImageView.
 */
package com.soldaren.wallpaper.user.adapter;

import android.app.Activity;
import android.widget.ImageView;

import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.ui.adapter.AdapterListData;
import com.soldaren.common.ui.adapter.CommonAdapter;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.common.utils.ColorUtils;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.commonres.view.CustomAvatarView;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.model.coin.GoodsData;
import com.soldaren.wallpaper.utils.SpannableUtils;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

import java.util.List;

public class UserDetailGoodsAdapter extends CommonAdapter<GoodsData> {
    private static final int PENDANT_VIEW_TYPE = 1;
    private static final int SKIN_VIEW_TYPE = 2;
    /**
     * Price text size in pixels, filled in on the first bind; 0 means it has not been computed
     * yet.
     */
    private int priceTextSize = 0;

    public UserDetailGoodsAdapter(Activity activity, List<GoodsData> datas) {
        super(activity, new AdapterListData<>(datas));
    }


    @Override
    protected int getRealItemViewType(int position) {
        // A null item, or one that is neither pendant nor skin, falls through to the base
        // adapter's view type.
        GoodsData data = getListData(position);
        if (data != null) {
            if (data.isPendantGoods()) {
                return PENDANT_VIEW_TYPE;
            } else if (data.isSkinGoods()) {
                return SKIN_VIEW_TYPE;
            }
        }
        return super.getRealItemViewType(position);
    }

    @Override
    protected int getRealLayoutId(int viewType) {
        // Any view type other than the two goods types keeps the base adapter's layout, so default
        // rows still inflate.
        switch (viewType) {
            case PENDANT_VIEW_TYPE:
                return R.layout.wallpaperdd_item_user_detail_goods_type_pendant;
            case SKIN_VIEW_TYPE:
                return R.layout.wallpaperdd_item_user_detail_goods_type_skin;
            default:
                return super.getRealLayoutId(viewType);
        }
    }

    @Override
    protected void convert(ViewHolder holder, GoodsData data, int position) {
        if (data == null) {
            return;
        }

        // DensityUtils runs once per adapter; later binds reuse the cached pixel size for 12sp.
        if (priceTextSize <= 0) {
            priceTextSize = (int) DensityUtils.sp2px(12);
        }

        holder.setText(R.id.goods_name_tv, data.getName());

        // The visible label is the real price followed by a fixed currency suffix.
        String goodsPrice = data.getRealPrice() + "多多币";
        // getSpan receives the full label, the bare price and the cached pixel size, so the price
        // part can be styled apart from the suffix.
        holder.setText(R.id.goods_price_tv, SpannableUtils.getSpan(goodsPrice, data.getRealPrice(), 0, priceTextSize, true));

        // The branch comes from the view type for this position, so it matches the layout inflated
        // for the row.
        switch (getRealItemViewType(position)) {
            case UserDetailGoodsAdapter.PENDANT_VIEW_TYPE:
                CustomAvatarView avatarView = (CustomAvatarView) holder.getView(R.id.goods_iv);
                // A logged-in user sees the pendant over their own picture URL. Otherwise a
                // default background shape stands in for the avatar.
                if (WallpaperLoginUtils.getInstance().isLogin()) {
                    avatarView.display(mActivity, WallpaperLoginUtils.getInstance().getUserPicUrl(), data.getIcon());
                } else {
                    avatarView.display(mActivity, R.drawable.wallpaperdd_avatar_default_bg_shape, data.getIcon());
                }

                holder.setBackgroundColor(R.id.card_view, ColorUtils.parseColor(data.getBgColor(), 0));
                break;
            case UserDetailGoodsAdapter.SKIN_VIEW_TYPE:
                GlideImageLoader.bindImage(mActivity, data.getIcon(), (ImageView) holder.getView(R.id.goods_iv));
                break;
            // Rows of the default type show only the name and price.
            default:
                break;
        }


    }
}
