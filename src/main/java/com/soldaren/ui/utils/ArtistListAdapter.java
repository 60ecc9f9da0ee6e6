package com.soldaren.ui.utils;

import android.app.Activity;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldaren.base.bean.ArtistData;

/**
 * Rows of a singer list (ArtistList): picture, name and representative work.
 */
public class ArtistListAdapter extends RowListAdapter {

    public ArtistListAdapter(Activity activity) {
        super(activity);
    }

    @Override
    void bind(ItemRowView row, Object item) {
        if (item instanceof ArtistData) {
            ArtistData artist = (ArtistData) item;
            row.title.setText(artist.name);
            row.subtitle.setText(artist.work);
            ImageLoader.getInstance().displayImage(artist.pic, row.picture,
                    ImageLoaderOption.getInstance().getArtistPicOptions());
        }
    }
}
