package com.soldaren.ui.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldaren.base.bean.CollectData;
import com.soldaren.base.bean.DDList;

/**
 * Rows of a 精选集 list (CollectList, the user's collected ones): picture, title and content.
 */
public class CollectListAdapter extends BaseListAdapter {
    private final Activity activity;
    private DDList list;

    public CollectListAdapter(Activity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void setList(DDList list) {
        this.list = list;
    }

    @Override
    public void setCurPos(int curPos) {
    }

    @Override
    public void setInPlay(boolean inPlay) {
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list == null ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemRowView row = convertView instanceof ItemRowView ? (ItemRowView) convertView : new ItemRowView(activity);
        Object item = getItem(position);
        if (item instanceof CollectData) {
            CollectData collect = (CollectData) item;
            row.title.setText(collect.title);
            row.subtitle.setText(collect.content);
            ImageLoader.getInstance().displayImage(collect.pic, row.picture,
                    ImageLoaderOption.getInstance().getCollectPicOptions());
        }
        return row;
    }
}
