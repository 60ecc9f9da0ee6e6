/*
 * Binds the thumbnail bitmaps from the activity's list into strip items. Each ImageView's width is
 * forced to the value given to setItemWidth, so the row divides the strip evenly.
 */
package com.soldaren.wallpaper.ui.vframe;

import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.soldaren.wallpaper.R;

import java.util.List;

public class VideoFrameAdapter extends BaseQuickAdapter<Bitmap, BaseViewHolder> {
    /**
     * Zero until the activity has measured the list; while it is zero, each item keeps the width
     * from its layout.
     */
    private int itemWidth;

    public VideoFrameAdapter(@Nullable List<Bitmap> data) {
        super(R.layout.wallpaperdd_item_video_thumb_select, data);
    }

    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
        // Rebinds every item so the new width also applies to thumbnails that are already shown.
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, Bitmap item) {
        if (item != null) {
            ImageView imageView = (ImageView) helper.getView(R.id.thumb_iv);
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            if (layoutParams != null && itemWidth > 0) {
                layoutParams.width = itemWidth;
                imageView.setLayoutParams(layoutParams);
            }
            imageView.setImageBitmap(item);
        }
    }
}
