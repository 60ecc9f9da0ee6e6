/*
 * Binds head-pendant goods in a vlayout section and supports two partial refreshes besides the
 * full bind. updateUsingView and updateNewView mark every item as changed with a payload string.
 * The payload overload of convert then rebinds only the owned/in-use status or only the new badge,
 * and hands every other case to the base class. The full convert sets badges, status, name, price
 * or promotion title and the avatar preview. Its tap handler opens PendantShowDialog over the
 * whole list and clears the item's new flag.
 */
package com.soldaren.wallpaper.ui.coin.adapter;

import android.app.Activity;
import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.core.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.vlayout.LayoutHelper;
import com.soldaren.common.ui.adapter.AdapterData;
import com.soldaren.common.ui.adapter.AdapterListData;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.common.ui.vlayout.CommonVLAdapter;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.common.utils.ListUtils;
import com.soldaren.commonres.view.CustomAvatarView;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.model.coin.GoodsData;
import com.soldaren.wallpaper.ui.coin.GoodsClickHelper;
import com.soldaren.wallpaper.ui.coin.dialog.PendantShowDialog;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtils;
import com.soldaren.wallpaper.utils.SpannableUtils;

import java.util.List;

public class GoodsListPendantAdapter extends CommonVLAdapter<GoodsData> {
    public GoodsListPendantAdapter(Activity activity, LayoutHelper layoutHelper, int itemViewType, int layoutId, @NonNull AdapterData<GoodsData> listData) {
        super(activity, layoutHelper, R.layout.wallpaperdd_item_head_weight_list, itemViewType, layoutId, listData);
    }

    /**
     * Each marker selects one part of the row to refresh. Markers are matched ignoring case.
     */
    private final static String payloadUpdateUsingStatus = "payload_update_using_status";
    private final static String payloadUpdateNewStatus = "payload_update_new_status";

    public void updateNewView(){
        // The range covers positions 0 to getListSize(), so every item rebinds only its new badge.
        notifyDataItemRangeChanged(0, getListSize(), payloadUpdateNewStatus);
    }

    public void updateUsingView(){
        notifyDataItemRangeChanged(0, getListSize(), payloadUpdateUsingStatus);
    }

    @Override
    protected void convert(ViewHolder holder, GoodsData itemData, int position, List<Object> payloads) {
        // Only the first payload is examined. With no payloads, a null first payload or an
        // unmatched one, the base class overload handles the bind.
        if (!ListUtils.isEmpty(payloads) && payloads.get(0) != null){
            // With a payload present, a null item returns without touching the view.
            if (itemData == null) {
                return;
            }
			if (payloadUpdateUsingStatus.equalsIgnoreCase(payloads.get(0).toString())){
                bindUsingText(itemData, holder.getView(R.id.goods_using_tv));
                holder.setSelected(R.id.goods_mark_view, itemData.isAvatarUsing());
                return;
			}
			if (payloadUpdateNewStatus.equalsIgnoreCase(payloads.get(0).toString())){
			    holder.setVisible(R.id.goods_new_iv, itemData.isNew());
			    return;
            }
		}
		super.convert(holder, itemData, position, payloads);
	}

    private void bindUsingText(GoodsData itemData, TextView statusTV){
        // Owned and in use shows the in-use label in the price color. Owned but not in use shows
        // the purchased label in grey. Unowned hides the label with INVISIBLE, which keeps its
        // layout space.
        if (itemData.isOwned()){
            if (itemData.isAvatarUsing()){
                statusTV.setText("使用中");
                statusTV.setTextColor(ContextCompat.getColor(mActivity, R.color.wallpaperdd_coin_price_color));
            } else {
                statusTV.setText("已购买");
                statusTV.setTextColor(ContextCompat.getColor(mActivity, R.color.common_text_black_3_color));
            }
            statusTV.setVisibility(View.VISIBLE);
        } else {
            statusTV.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void convert(ViewHolder holder, GoodsData itemData, int position) {
        if (itemData == null) {
            return;
        }
        holder.setVisible(R.id.goods_hot_iv, itemData.isHot());
        holder.setVisible(R.id.goods_new_iv, itemData.isNew());
        holder.setVisible(R.id.goods_free_iv, itemData.isFree());

        bindUsingText(itemData, holder.getView(R.id.goods_using_tv));
        holder.setSelected(R.id.goods_mark_view, itemData.isAvatarUsing());
        holder.setText(R.id.goods_name_tv, itemData.getName());
        // For promotions, the promotion title replaces the coin price and is styled whole at 13sp
        // instead of 16sp, with false as the last flag.
        if (itemData.isPromotions()){
            String promotionsTitle = itemData.getPromotionsTitle();
            holder.setText(R.id.goods_price_tv, SpannableUtils.getSpan(
                    promotionsTitle, promotionsTitle, 0, (int)DensityUtils.sp2px(13.0f), false));
        } else {
            holder.setText(R.id.goods_price_tv, SpannableUtils.getSpan(
                    itemData.getRealPrice() + "多多币", itemData.getRealPrice(), 0, (int)DensityUtils.sp2px(16.0f), true));
        }

        holder.setText(R.id.goods_sales_tv, ConvertUtils.convertToWCount(itemData.getSales()) + "人使用");
        CustomAvatarView avatarWidget = holder.getView(R.id.goods_iv);
        avatarWidget.display(mActivity, R.drawable.wallpaperdd_avatar_default_bg_shape, itemData.getContent());

        holder.getConvertView().setOnClickListener(v -> {
            if (!CommonUtils.isFastClick()){
                UmengEvent.logCoinCenterListClick(itemData.getName());
                // The dialog needs a FragmentActivity and a list-backed source. If the source is
                // not AdapterListData, no dialog opens, but the new flag is still cleared.
                if (mActivity instanceof FragmentActivity){
                    if (mData instanceof AdapterListData) {
                        PendantShowDialog.show(((FragmentActivity)mActivity), position, ((AdapterListData<GoodsData>)mData).getList());
                    }
                    if (itemData.isNew()){
                        // Clearing the flag changes only the model and records the id through
                        // GoodsClickHelper. The badge on screen stays until this row is rebound,
                        // for example by updateNewView.
                        itemData.setNew(false);
                        GoodsClickHelper.setClick(itemData.getId());
                    }
                }
            }
        });
    }
}
