/*
 * Horizontal adapter for thumbnails in the combined search wallpaper section. Each item's image
 * view is forced to a width computed once in the constructor, and the thumbnail is then loaded
 * through GlideImageLoader with the list corner radius.
 */
package com.soldaren.wallpaper.ui.search.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.common.utils.ScreenUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.model.MediaData;
import com.soldaren.wallpaper.ui.search.fragment.SearchComplexFragment;
import com.soldaren.wallpaper.utils.CommonUtils;

import java.util.List;

/**
 * 搜索结果综合样式，媒体列表 adapter
 */
public class SearchComplexMediaListAdapter extends BaseQuickAdapter<MediaData, BaseViewHolder> {
    private Context context;
    private final int itemWidth;

    public SearchComplexMediaListAdapter(Context context, @Nullable List<MediaData> data) {
        super(R.layout.wallpaperdd_item_search_complex_media_list, data);
        // For example, a 1080px screen with 30px padding and 6dp = 18px gives 1080 - 30 - 54 =
        // 996. Dividing by 3.75 gives 265.6, so itemWidth is 265 and about three and three-quarter
        // items are visible at once.
        double width = ScreenUtils.getScreenWidth()
                - SearchComplexFragment.LAYOUT_HELP_LEFT_RIGHT_PADDING
                - 3 * DensityUtils.dp2px(6);

        // 可用宽度按 3.75 个 item 平分
        width = width / 3.75;
        itemWidth = (int)width;
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, MediaData item) {
        if (item == null) {
            return;
        }
        ImageView pic = helper.getView(R.id.image_iv);
        // A width of zero or less leaves the inflated layout params unchanged.
        if (itemWidth > 0) {
            ViewGroup.LayoutParams params = pic.getLayoutParams();
            // Views with no params get MATCH_PARENT by WRAP_CONTENT, and the width is then
            // overwritten with itemWidth.
            if (null == params) {
                params = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            params.width = itemWidth;
            pic.setLayoutParams(params);
        }

        GlideImageLoader.bindImage(context, item.getThumb(), pic,
                CommonUtils.getListRadius());
    }
}
