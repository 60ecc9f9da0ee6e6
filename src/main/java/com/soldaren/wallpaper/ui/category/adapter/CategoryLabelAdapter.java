package com.soldaren.wallpaper.ui.category.adapter;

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
 * 描述：分类下的标签宫格：封面图 + 标签名
 */
public class CategoryLabelAdapter extends CommonAdapter<CategoryLabelData> {

    public CategoryLabelAdapter(Activity activity, CategoryLabelList list) {
        super(activity, list, R.layout.wallpaperdd_item_category_label);
    }

    @Override
    protected void convert(ViewHolder holder, CategoryLabelData item, int position) {
        holder.setText(R.id.name_tv, item.getName());
        GlideImageLoader.bindImage(mActivity,
                item.getPicUrl(),
                (ImageView) holder.getView(R.id.pic_iv),
                CommonUtils.getListRadius());
    }
}
