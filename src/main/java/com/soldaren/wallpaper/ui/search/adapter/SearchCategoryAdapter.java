package com.soldaren.wallpaper.ui.search.adapter;

import android.app.Activity;
import android.widget.ImageView;

import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.ui.adapter.CommonAdapter;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.list.CategoryLabelList;
import com.soldaren.wallpaper.model.reqeust.CategoryLabelData;
import com.soldaren.wallpaper.utils.CommonUtils;

/**
 * 描述：搜索页的分类榜：封面图、标签名和视频/壁纸数量
 */
public class SearchCategoryAdapter extends CommonAdapter<CategoryLabelData> {

    public SearchCategoryAdapter(Activity activity, CategoryLabelList list) {
        super(activity, list, R.layout.wallpaperdd_item_search_category);
    }

    @Override
    protected void convert(ViewHolder holder, CategoryLabelData item, int position) {
        holder.setText(R.id.name_tv, item.getName());
        holder.setText(R.id.count_tv, item.getVideoCount() + "个视频 · " + item.getPicCount() + "张壁纸");
        GlideImageLoader.bindImage(mActivity,
                item.getPicUrl(),
                (ImageView) holder.getView(R.id.pic_iv),
                CommonUtils.getListRadius());
    }
}
