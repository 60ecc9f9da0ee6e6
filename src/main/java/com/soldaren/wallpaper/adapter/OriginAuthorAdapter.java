/*
 * Binds a list of authors into item views whose avatar, frame, frame container and number badge
 * are all sized from one avatar size. convert first sets every size from avatarSize and then
 * styles the row by its adapter position. Positions 0, 1 and 2 get their own frame and number
 * images with no avatar border, and every later row hides both and draws a 2dp border instead.
 * Each branch sets visibility and border explicitly, so a recycled holder never keeps the style of
 * an earlier position.
 */
package com.soldaren.wallpaper.adapter;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.soldaren.common.BaseApplicatoin;
import com.soldaren.common.ui.view.imageview.CircleImageView;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.utils.ImageLoaderUtils;

import java.util.List;

public class OriginAuthorAdapter extends BaseQuickAdapter<UserData, BaseViewHolder> {

    /**
     * Avatar edge length in pixels; every other size in the item is derived from it.
     */
    private int avatarSize;

    public OriginAuthorAdapter(@Nullable List<UserData> data, int avatarSize) {
        super(R.layout.wallpaperdd_item_origin_type_author, data);
        this.avatarSize = avatarSize;
        // A zero or negative size falls back to 62dp converted to pixels.
        if (this.avatarSize <= 0) {
            this.avatarSize = (int) DensityUtils.dp2px(62f);
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, UserData item) {
        CircleImageView authorIv = helper.getView(R.id.author_iv);
        ImageView authorBkgIv = helper.getView(R.id.author_bkg_iv);
        ImageView authorNumIv = helper.getView(R.id.author_num_iv);
        View headerView = helper.getView(R.id.header_container);

        // 圆形头像宽高都是avatarSize，头像距离父容器顶部的距离是avatarSize*0.322f
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) authorIv.getLayoutParams();
        layoutParams.width = avatarSize;
        layoutParams.height = avatarSize;
        // Example: with avatarSize 200, 200 * 0.322 = 64.4 truncates to a 64 px top margin.
        layoutParams.topMargin = (int) (avatarSize * 0.322f);
        authorIv.setLayoutParams(layoutParams);

        // 背景框宽高都是avatarSize*1.452f
        ViewGroup.LayoutParams bkgLayoutParams = authorBkgIv.getLayoutParams();
        // Example: with avatarSize 200, 200 * 1.452 = 290.4 truncates to a 290 px frame, and the
        // container below gets the same height.
        bkgLayoutParams.width = (int) (avatarSize * 1.452f);
        bkgLayoutParams.height = (int) (avatarSize * 1.452f);
        authorBkgIv.setLayoutParams(bkgLayoutParams);

        // 背景框的容器的高度是avatarSize*1.452f
        ViewGroup.LayoutParams headLayoutParams = headerView.getLayoutParams();
        headLayoutParams.height = (int) (avatarSize * 1.452f);
        headerView.setLayoutParams(headLayoutParams);

        // 数值图片的高度是avatarSize*0.322f
        ViewGroup.LayoutParams numLayoutParams = authorNumIv.getLayoutParams();
        numLayoutParams.height = (int) (avatarSize * 0.322f);
        authorNumIv.setLayoutParams(numLayoutParams);

        // Ranking follows the holder's adapter position, so the top-three styles go to whichever
        // rows sit at positions 0 to 2.
        int position=helper.getAdapterPosition();
        if (position == 0) {
            authorIv.setBorderWidth(0);
            authorBkgIv.setVisibility(View.VISIBLE);
            authorBkgIv.setImageResource(R.drawable.wallpaperdd_icon_origin_author_bkg_1);
            authorNumIv.setVisibility(View.VISIBLE);
            authorNumIv.setImageResource(R.drawable.wallpaperdd_icon_origin_author_num_1);
        } else if (position == 1) {
            authorIv.setBorderWidth(0);
            authorBkgIv.setVisibility(View.VISIBLE);
            authorBkgIv.setImageResource(R.drawable.wallpaperdd_icon_origin_author_bkg_2);
            authorNumIv.setVisibility(View.VISIBLE);
            authorNumIv.setImageResource(R.drawable.wallpaperdd_icon_origin_author_num_2);
        } else if (position == 2) {
            authorIv.setBorderWidth(0);
            authorBkgIv.setVisibility(View.VISIBLE);
            authorBkgIv.setImageResource(R.drawable.wallpaperdd_icon_origin_author_bkg_3);
            authorNumIv.setVisibility(View.VISIBLE);
            authorNumIv.setImageResource(R.drawable.wallpaperdd_icon_origin_author_num_3);
        } else {
            // Rows below the top three get a 2dp border in the configured color in place of a
            // frame and number.
            authorIv.setBorderWidth((int) DensityUtils.dp2px(2f));
            authorIv.setBorderColor(ContextCompat.getColor(BaseApplicatoin.getContext(), R.color.wallpaperdd_origin_author_border_color));
            authorBkgIv.setVisibility(View.GONE);
            authorNumIv.setVisibility(View.GONE);
        }

        helper.setText(R.id.author_name_tv, item.getName());
        // The avatar image is loaded only after its size and border have been set.
        ImageLoaderUtils.displayListImage(item.getPic(), authorIv);
    }
}
