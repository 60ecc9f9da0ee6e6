/*
 * Sizes and fills one staggered-grid cell per GIF item: a column-based width, a height that keeps
 * the GIF's aspect ratio, the title, a popularity count, and a thumbnail loaded by Glide. The
 * column count is set from outside through setColumn and defaults to 2.
 */
package com.soldaren.wallpaper.ui.gif;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.ui.adapter.CommonAdapter;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.common.utils.ScreenUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtils;

public class GifListAdapter extends CommonAdapter<GifListData> {

    /**
     * Used only in the width formula, so setColumn must be called before cells are bound for a new
     * value to affect their size.
     */
    private int column = 2;

    public GifListAdapter(Activity context, GifList data) {
        super(context, data, R.layout.wallpaperdd_gif_list);
    }

    public void setColumn(int column) {
        this.column = column;
    }

    @Override
    protected void convert(ViewHolder holder, GifListData gifListData, int position) {
        if (gifListData == null) {
            return;
        }
        ImageView imageView = holder.getView(R.id.pic_iv);
        TextView titleTv = holder.getView(R.id.title_tv);
        TextView shareTv = holder.getView(R.id.share_count_tv);

        // Splits the screen width into equal columns after 4dp of gap per column, then subtracts
        // 8dp more; e.g. a 1080px screen at density 3 with 2 columns gives (1080 - 24) / 2 - 24 =
        // 504px.
        int width = (ScreenUtils.getScreenWidth() - CommonUtils.dip2px(column * 4)) / column - CommonUtils.dip2px(8.0F);
        float widthSize = width;
        // Keeps the GIF's aspect ratio; a 400x300 GIF at width 504 gets 504 * 300 / 400 = 378px.
        float heightSize = widthSize * gifListData.getHeight() / gifListData.getWidth();
        int height = (int) heightSize;
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        params.width = width;
        params.height = height;
        imageView.setLayoutParams(params);
        titleTv.setText(gifListData.getName());
        // The count line is hidden when the download number is zero or negative; the text is still
        // set so a reused holder shows current data.
        shareTv.setVisibility(gifListData.getDownnum() > 0 ? View.VISIBLE : View.GONE);
        shareTv.setText(String.format("人气：%s", ConvertUtils.convertToWCount(gifListData.getDownnum())));
        GlideImageLoader.bindImage(mActivity, gifListData.getThumblink(), imageView);
    }
}
