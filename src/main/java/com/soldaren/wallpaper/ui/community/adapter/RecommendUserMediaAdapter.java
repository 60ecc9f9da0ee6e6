/*
 * Binds the thumbnail cells of the recommended-user media strip. Each cell is forced to a fixed
 * width so that four fit across the screen, and the cell at data position 3 is flagged with the
 * more mark.
 */
package com.soldaren.wallpaper.ui.community.adapter;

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

public class RecommendUserMediaAdapter extends BaseQuickAdapter<MediaData, BaseViewHolder> {
    private Context context = null;

    public RecommendUserMediaAdapter(Context context, @Nullable List<MediaData> data) {
        super(R.layout.wallpaperdd_item_recommend_author_media, data);
        this.context = context;
    }

    /**
     * Computed once at class load. With 12dp and 6dp at 3x density on a 1080px screen, (1080 - 72
     * - 54) / 4 = 238px after integer division. Later screen-size changes are not reflected.
     */
    private static final int ITEM_WIDTH = (ScreenUtils.getScreenWidth() - RecommendUserAdapter.IMAGE_SPACING_PADDING * 2 - RecommendUserAdapter.IMAGE_SPACING * 3) / 4;
    
    @Override
    protected void convert(BaseViewHolder helper, MediaData item) {
        // item限制了固定的宽度
        if(ITEM_WIDTH > 0){
            ViewGroup.LayoutParams layoutParams = helper.itemView.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            layoutParams.width = ITEM_WIDTH;
            helper.itemView.setLayoutParams(layoutParams);
        }
        if(item == null){
            return;
        }

        ImageView mediaImage = helper.getView(R.id.image_iv);
        GlideImageLoader.bindImage(context, item.getThumb(), mediaImage, CommonUtils.getListRadius());
        // The video icon shows only when the flag equals 1. The more mark uses layout position
        // minus header count, so it tracks the fourth data item.
        helper.setVisible(R.id.video_logo_iv, item.getVideo() == 1);
        // 第四项显示“更多”标记
        helper.setVisible(R.id.more_mark_fl, (helper.getLayoutPosition() - getHeaderLayoutCount()) == 3);
    }
}
