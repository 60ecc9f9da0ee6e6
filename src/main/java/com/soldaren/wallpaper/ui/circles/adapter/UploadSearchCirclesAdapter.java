package com.soldaren.wallpaper.ui.circles.adapter;

import android.app.Activity;
import android.widget.ImageView;

import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.ui.adapter.AdapterData;
import com.soldaren.common.ui.adapter.CommonAdapter;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.model.CirclesData;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtils;

/**
 * 上传选择圈子时的搜索结果：只显示圈子，点击即选中，没有关注按钮
 */
public class UploadSearchCirclesAdapter extends CommonAdapter<CirclesData> {

    public UploadSearchCirclesAdapter(Activity activity, AdapterData<CirclesData> adapterData) {
        super(activity, adapterData, R.layout.wallpaperdd_item_upload_search_circles);
    }

    @Override
    protected void convert(ViewHolder holder, CirclesData data, int position) {
        if (data == null) {
            return;
        }

        holder.setText(R.id.name_tv, data.getName());
        holder.setText(R.id.desc_tv, String.format("%1$s人参与",
                ConvertUtils.convertToWCount(data.getParticipator())));

        GlideImageLoader.bindImage(mActivity, data.getIcon(), (ImageView) holder.getView(R.id.pic_iv),
                CommonUtils.getListRadius());
    }
}
