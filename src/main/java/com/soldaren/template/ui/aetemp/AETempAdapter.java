/*
 * Binds each AE template item into a cell of a two-column grid. The preview image is sized from
 * the screen width, the spacing and the width-to-height ratio that the fragment passes in. The new
 * badge, title and count text are then filled, and the preview is loaded through the
 * fragment-bound image loader at a decode size capped at 600 px wide. Null items are drawn as
 * blank filler cells.
 */
package com.soldaren.template.ui.aetemp;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.ui.adapter.AdapterData;
import com.soldaren.common.ui.adapter.CommonAdapter;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.common.utils.ScreenUtils;
import com.soldaren.template.R;
import com.soldaren.template.model.AETempData;
import com.soldaren.template.ui.base.Util;

public class AETempAdapter extends CommonAdapter<AETempData> {

    private static final String LOG_TAG = "AETempAdapter_new";
    private AETempFragment fragment;
    private float imageRatio;
    /**
     * Horizontal space subtracted from the screen width before it is split between the two
     * columns.
     */
    private float imageSpacing;

    AETempAdapter(AETempFragment fragment, Activity activity, @NonNull AdapterData<AETempData> dataTransformer, float imageRatio, float imageSpacing) {
        super(activity, dataTransformer, R.layout.template_item_ae_temp);
        this.fragment = fragment;
        this.imageRatio = imageRatio;
        this.imageSpacing = imageSpacing;
    }

    @Override
    protected void convert(ViewHolder holder, AETempData data, int position) {

        ImageView imageView = holder.getView(R.id.image_iv);
        ImageView newIv = holder.getView(R.id.new_iv);
        TextView titleTv = holder.getView(R.id.title_tv);
        TextView downloadCountTv = holder.getView(R.id.download_count_tv);
        View fillView = holder.getView(R.id.fill_view);


        // The cell is resized on every bind, null items included, so a recycled view never keeps
        // an earlier size.
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        if (layoutParams == null) {
            //设置默认值
            layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // Example: a 1080 px screen with spacing 6 gives width 537, and with ratio 0.75 the height
        // is round(537 / 0.75) = 716.
        float realWidth = (ScreenUtils.getScreenWidth() - imageSpacing) / 2;
        int realWidthRound = Math.round(realWidth);
        int realHeightRound = Math.round(realWidthRound / imageRatio);
        layoutParams.width = realWidthRound;
        layoutParams.height = realHeightRound;
        imageView.setLayoutParams(layoutParams);

        // A null item clears any pending Glide load and shows the filler view instead of content.
        if(data == null){
            newIv.setVisibility(View.GONE);
            titleTv.setText("");
            downloadCountTv.setText("");
            Glide.with(imageView).clear(imageView);
            imageView.setImageDrawable(null);
            fillView.setVisibility(View.VISIBLE);
            return;
        }
        newIv.setVisibility(data.getIsnew() == 1 ? View.VISIBLE : View.GONE);
        titleTv.setText(data.getTitle());

        int viewCount = data.getViewnum();
        String downloadCount = "";
        // A zero view count is replaced by a number derived from the position, always below 10000;
        // for example, position 3 gives (351 + 119) % 10000 = 470.
        if(viewCount != 0){
            downloadCount = Util.convertToWCount(viewCount);
        }else {
            downloadCount = Util.convertToWCount((117 * position + 119) % 10000);
        }


        downloadCountTv.setText(downloadCount);

        fillView.setVisibility(View.GONE);

        // Only the decode size is capped, and the view keeps its full size. For example, a 1200 x
        // 1600 cell is loaded at 600 x 800.
        int imageWidth = layoutParams.width;
        int imageHeight = layoutParams.height;
        if(imageWidth > 600){
            float ratio = 600 / (float) imageWidth;
            //保持图片的xy轴缩放的比例是一致的
            imageWidth = (int) (imageWidth * ratio);
            imageHeight = (int) (imageHeight * ratio);
        }

        GlideImageLoader.bindImage(this.fragment, data.getPreview_pic(), imageView,
                new RequestOptions().override(imageWidth, imageHeight));

    }
}
