/*
 * Renders payment plan cards from VipPayData and tracks one selected position. That position
 * drives the price colour, the bottom tip colour and the selected state of each card. setSelectPos
 * stores the index and rebinds every row, and convert compares each row's position with selectPos,
 * so the highlight moves only through that setter. Each card is forced to a fixed width so that
 * three and a half cards fit across the screen. The strike-through list price and the top and
 * bottom tips are shown or hidden from the item's discount fields.
 */
package com.soldaren.wallpaper.ui.vip.adapter;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.soldaren.common.BaseApplication;
import com.soldaren.common.ui.view.round.RoundButton;
import com.soldaren.common.utils.ColorUtils;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.common.utils.ScreenUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.model.vip.VipPayData;
import com.soldaren.wallpaper.utils.SpannableUtils;

import java.util.List;
import java.util.Locale;

public class VipPayAdapter extends BaseQuickAdapter<VipPayData, BaseViewHolder> {
    /**
     * Default colours passed to ColorUtils.parseColor for the top tip's text and background; both
     * are resolved once, through the application context, when the adapter is built.
     */
    private final int coinPriceColor = ContextCompat.getColor(BaseApplication.getContext(), R.color.wallpaperdd_coin_price_color);
    private final int whiteTextColor = ContextCompat.getColor(BaseApplication.getContext(), R.color.common_text_white_color);

    /**
     * Index of the highlighted card; it starts at 0, so the first card is selected until
     * setSelectPos is called.
     */
    private int selectPos;
    /**
     * Screen width minus three 10dp gaps and a 12dp inset, divided by 3.5. For example, a 1080px
     * screen at density 3 gives (1080 - 90 - 36) / 3.5 = 272px per card; the value is computed
     * once per adapter.
     */
    private final int itemWidth = (int)((ScreenUtils.getScreenWidth() - DensityUtils.dp2px(10) * 3 - DensityUtils.dp2px(12)) / 3.5f);

    public VipPayAdapter(@Nullable List<VipPayData> data) {
        super(R.layout.wallpaperdd_item_vip_pay, data);
    }

    public int getSelectPos() {
        return selectPos;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setSelectPos(int selectPos) {
        // Passing the same index returns early and skips a full redraw; otherwise every row is
        // rebound, because both the old card and the new card change appearance.
        if (selectPos == this.selectPos) {
            return;
        }
        this.selectPos = selectPos;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, VipPayData item) {
        int position = baseViewHolder.getAdapterPosition();
        LinearLayout rootView = baseViewHolder.getView(R.id.root_view);
        ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
        // The width is forced only when the root already has layout params; otherwise the layout's
        // own width stays.
        if (layoutParams != null) {
            layoutParams.width = itemWidth;
            rootView.setLayoutParams(layoutParams);
        }
        // 赋值标题
        baseViewHolder.setText(R.id.vip_type_tv, item.getDesp());

        // 赋值价格
        String text = "¥" + item.getRealPrice();
        // The bare number is passed as the part to style with a 30sp size, separately from the
        // full text that carries the currency sign.
        String small = String.valueOf(item.getRealPrice());
        baseViewHolder.setText(R.id.vip_price_tv, SpannableUtils.getSpan(text, small, 0, (int) DensityUtils.sp2px(30), false));
        if (position == selectPos) {
            baseViewHolder.setTextColor(R.id.vip_price_tv,
                    ContextCompat.getColor(mContext, R.color.wallpaperdd_vip_pay_selected_color));
        } else {
            baseViewHolder.setTextColor(R.id.vip_price_tv,
                    ContextCompat.getColor(mContext, R.color.common_text_black_2_color));
        }

        // 赋值原价
        if (item.getDiscountPrice() > 0) {
            baseViewHolder.setVisible(R.id.vip_original_tv, true);
            TextView vipOriginalTv = baseViewHolder.getView(R.id.vip_original_tv);
            // ORs in the strike-through flag so that the paint's other flags are kept.
            vipOriginalTv.getPaint().setFlags(vipOriginalTv.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            vipOriginalTv.setText(String.format(Locale.getDefault(), "¥%d", item.getPrice()));
        } else {
            baseViewHolder.setVisible(R.id.vip_original_tv, false);
        }

        // 赋值文字提示 top
        RoundButton topTipTv = baseViewHolder.getView(R.id.top_tip_tv);
        // A special discount takes precedence over a regular one, and a branch is used only when
        // its flag is set and its text is non-empty. Otherwise the tip is made INVISIBLE rather
        // than GONE, so its space in the card is kept.
        if (item.isSpecial_discount() && !StringUtils.isEmpty(item.getSpecial_desp())) {
            topTipTv.setVisibility(View.VISIBLE);
            topTipTv.setText(item.getSpecial_desp());
            topTipTv.setTextColor(ColorUtils.parseColor(item.getSpecial_color(), whiteTextColor));
            topTipTv.setBackgroundColor(ColorUtils.parseColor(item.getSpecial_bg_color(), coinPriceColor));
        } else if (item.isDiscount() && !StringUtils.isEmpty(item.getDiscount_desp())) {
            topTipTv.setVisibility(View.VISIBLE);
            topTipTv.setText(item.getDiscount_desp());
            topTipTv.setTextColor(ColorUtils.parseColor(item.getDiscount_color(), whiteTextColor));
            topTipTv.setBackgroundColor(ColorUtils.parseColor(item.getDiscount_bg_color(), coinPriceColor));
        } else {
            topTipTv.setVisibility(View.INVISIBLE);
        }

        // 赋值文字提示 bottom
        TextView bottomTipTv = baseViewHolder.getView(R.id.bottom_tip_tv);
        // The bottom tip follows the same precedence and also uses INVISIBLE, so the card keeps
        // the tip's space when there is no text.
        if (item.isSpecial_discount() && !StringUtils.isEmpty(item.getSpecial_bottom())) {
            bottomTipTv.setVisibility(View.VISIBLE);
            bottomTipTv.setText(item.getSpecial_bottom());
        } else if (item.isDiscount() && !StringUtils.isEmpty(item.getDiscount_bottom())) {
            bottomTipTv.setVisibility(View.VISIBLE);
            bottomTipTv.setText(item.getDiscount_bottom());
        } else {
            bottomTipTv.setVisibility(View.INVISIBLE);
        }
        // The selected flag and the explicit text colour both follow position == selectPos, so
        // they change together on every rebind.
        bottomTipTv.setSelected(position == selectPos);
        if (position == selectPos) {
            bottomTipTv.setTextColor(Color.parseColor("#EAA584"));
        } else {
            bottomTipTv.setTextColor(ContextCompat.getColor(mContext, R.color.common_text_black_3_color));
        }

        // Marks the whole card selected when it matches the current index; because setSelectPos
        // rebinds all rows, the previously selected card is cleared in the same pass.
        baseViewHolder.getView(R.id.root_view).setSelected(position == selectPos);
    }
}
