/*
 * Binds the thumbnails in an author ranking row. Each cell gets a fixed width so that four fit
 * across the screen. A cell shows the work's thumbnail, a video marker when the item is a video,
 * and a more marker on the fourth data position.
 */
package com.soldaren.wallpaper.ui.original.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.utils.ScreenUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.model.MediaData;
import com.soldaren.wallpaper.utils.CommonUtils;

import java.util.List;

/**
 * 功能描述：原创作者排行榜作品列表
 */
public class OriginAuthorRankMediaAdapter extends BaseQuickAdapter<MediaData, BaseViewHolder> {
    /**
     * Computed once when the class loads: screen width minus both end paddings and three gaps,
     * split four ways. For example, 1080 px with 36 px padding and 18 px gaps gives (1080 − 72 −
     * 54) / 4 = 238 after integer division.
     */
    private static final int thumbSize = (ScreenUtils.getScreenWidth() - OriginAuthorRankAdapter.IMAGE_SPACING_PADDING * 2 - OriginAuthorRankAdapter.IMAGE_SPACING * 3) / 4;
    private Context context = null;

    public OriginAuthorRankMediaAdapter(Context context, @Nullable List<MediaData> data) {
        super(R.layout.wallpaperdd_item_origin_author_rank_media, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder holder, MediaData mediaData) {
        if (thumbSize > 0) {
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            // A holder whose view has no layout params gets new ones so that the width can still
            // be set.
            if (lp == null) {
                lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            lp.width = thumbSize;
            holder.itemView.setLayoutParams(lp);
        }

        // Null items still get the fixed width but skip image and marker binding.
        if (mediaData == null) {
            return;
        }
        GlideImageLoader.bindImage(context, mediaData.getThumb(), (ImageView) holder.getView(R.id.image_iv), CommonUtils.getListRadius());

        holder.setVisible(R.id.video_logo_iv, mediaData.getVideo() == 1);

        //位置为3是加上多图标识
        holder.setVisible(R.id.more_mark_fl, (holder.getLayoutPosition() - this.getHeaderLayoutCount()) == 3);
    }
}
