package com.soldaren.ui.utils;

import android.app.Activity;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldaren.base.bean.CollectData;

/**
 * Rows of a 精选集 list (CollectList, the user's collected ones): picture, title and content.
 */
public class CollectListAdapter extends RowListAdapter {

    public CollectListAdapter(Activity activity) {
        super(activity);
    }

    @Override
    void bind(ItemRowView row, Object item) {
        if (item instanceof CollectData) {
            CollectData collect = (CollectData) item;
            row.title.setText(collect.title);
            row.subtitle.setText(collect.content);
            ImageLoader.getInstance().displayImage(collect.pic, row.picture,
                    ImageLoaderOption.getInstance().getCollectPicOptions());
        }
    }
}
