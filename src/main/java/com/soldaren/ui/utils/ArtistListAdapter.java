package com.soldaren.ui.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldaren.base.bean.ArtistData;
import com.soldaren.base.bean.DDList;

/**
 * Rows of a singer list (ArtistList): picture, name and representative work.
 */
public class ArtistListAdapter extends BaseListAdapter {
    private final Activity activity;
    private DDList list;

    public ArtistListAdapter(Activity activity) {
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
        if (item instanceof ArtistData) {
            ArtistData artist = (ArtistData) item;
            row.title.setText(artist.name);
            row.subtitle.setText(artist.work);
            ImageLoader.getInstance().displayImage(artist.pic, row.picture,
                    ImageLoaderOption.getInstance().getArtistPicOptions());
        }
        return row;
    }
}
