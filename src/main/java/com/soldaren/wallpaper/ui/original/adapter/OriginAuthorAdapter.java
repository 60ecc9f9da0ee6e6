/*
 * Binds each author in the top author strip as a circular avatar with a name, and decorates the
 * first three positions as ranks. Every size in the cell is derived from avatarSize. The caller
 * supplies it, or it defaults to 62dp, so changing that one value rescales the avatar, its ring,
 * the container and the badge together.
 */
package com.soldaren.wallpaper.ui.original.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.soldaren.common.BaseApplication;
import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.ui.view.imageview.CircleImageView;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.model.UserData;

import java.util.List;

public class OriginAuthorAdapter extends BaseQuickAdapter<UserData, BaseViewHolder> {
    //头像尺寸
    private int avatarSize = 0;

    /**
     * Any size of zero or less falls back to 62dp converted to pixels.
     */
    public OriginAuthorAdapter(@Nullable List<UserData> data, int avatarSize) {
        super(R.layout.wallpaperdd_item_origin_type_author, data);
        this.avatarSize = avatarSize;
        if (this.avatarSize <= 0) {
            this.avatarSize = (int) DensityUtils.dp2px(62);
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, UserData item) {
        CircleImageView authorIv = ((CircleImageView) helper.getView(R.id.author_iv));
        ImageView authorBgkIv = ((ImageView) helper.getView(R.id.author_bkg_iv));
        ImageView authorNumIv = ((ImageView) helper.getView(R.id.author_num_iv));
        View headContainer = helper.getView(R.id.header_container);
        // The cast requires the avatar's parent in the item layout to be a RelativeLayout; any
        // other parent would throw here.
        RelativeLayout.LayoutParams authorIvParams = (RelativeLayout.LayoutParams) authorIv.getLayoutParams();
        authorIvParams.width = avatarSize;
        authorIvParams.height = avatarSize;
        // Fixed ratios keep the decoration proportional. For an avatarSize of 100 px, the avatar
        // gets a 32 px top margin, the ring background and the container are 145 px, and the rank
        // badge is 32 px tall; the int cast truncates 32.2 and 145.2.
        authorIvParams.topMargin = (int) (0.322f * avatarSize);
        authorIv.setLayoutParams(authorIvParams);

        ViewGroup.LayoutParams authorBgkParams = authorBgkIv.getLayoutParams();
        authorBgkParams.width = (int) (1.452f * avatarSize);
        authorBgkParams.height = (int) (1.452f * avatarSize);
        authorBgkIv.setLayoutParams(authorBgkParams);

        ViewGroup.LayoutParams headContainerParams = headContainer.getLayoutParams();
        headContainerParams.height = (int) (1.452f * avatarSize);
        headContainer.setLayoutParams(headContainerParams);

        ViewGroup.LayoutParams authorNumParams = authorNumIv.getLayoutParams();
        authorNumParams.height = (int) (0.322f * avatarSize);
        authorNumIv.setLayoutParams(authorNumParams);

        // The rank is taken from the adapter position, so the first three positions get the
        // numbered background and badge.
        int position = helper.getAdapterPosition();
        switch (position) {
            // Each branch sets border width, background and badge visibility explicitly because
            // holders are recycled; without that, a reused rank cell would keep its badge at a
            // later position.
            case 0:
                authorIv.setBorderWidth(0);
                authorBgkIv.setVisibility(View.VISIBLE);
                authorBgkIv.setImageResource(R.drawable.wallpaperdd_icon_origin_author_bkg_1);
                authorNumIv.setVisibility(View.VISIBLE);
                authorNumIv.setImageResource(R.drawable.wallpaperdd_icon_origin_author_num_1);
                break;
            case 1:
                authorIv.setBorderWidth(0);
                authorBgkIv.setVisibility(View.VISIBLE);
                authorBgkIv.setImageResource(R.drawable.wallpaperdd_icon_origin_author_bkg_2);
                authorNumIv.setVisibility(View.VISIBLE);
                authorNumIv.setImageResource(R.drawable.wallpaperdd_icon_origin_author_num_2);
                break;
            case 2:
                authorIv.setBorderWidth(0);
                authorBgkIv.setVisibility(View.VISIBLE);
                authorBgkIv.setImageResource(R.drawable.wallpaperdd_icon_origin_author_bkg_3);
                authorNumIv.setVisibility(View.VISIBLE);
                authorNumIv.setImageResource(R.drawable.wallpaperdd_icon_origin_author_num_3);
                break;
            // Authors outside the top three get a 2dp coloured border, and both rank images are
            // hidden.
            default:
                authorIv.setBorderWidth((int) DensityUtils.dp2px(2));
                authorIv.setBorderColor(ContextCompat.getColor(BaseApplication.getContext(), R.color.wallpaperdd_origin_author_border_color));
                authorBgkIv.setVisibility(View.GONE);
                authorNumIv.setVisibility(View.GONE);
                break;
        }
        helper.setText(R.id.author_name_tv, item.getName());
        // The default circle avatar resource is passed as the fallback image for the author
        // picture.
        GlideImageLoader.bindCircleImage(mContext, item.getPic(), authorIv, R.drawable.common_icon_default_avatar_circle);
    }
}
