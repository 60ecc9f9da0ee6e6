/*
 * Shows a list of medal icons on a user detail screen and opens a detail dialog for a medal when
 * its row is tapped. Icons load through Glide with the shared transparent request options. The tap
 * handler finds the hosting Activity from the adapter's context before it builds the dialog.
 */
package com.soldaren.wallpaper.user.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.ui.base.adapter.BaseLvAdapter;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.common.utils.ActivityUtils;
import com.soldaren.commonres.utils.GlideRequestOptions;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.model.medal.MedalData;
import com.soldaren.wallpaper.view.dialog.MedalDetailDialog;

import java.util.List;

public class UserDetailMedalAdapter extends BaseLvAdapter<MedalData> {

    public UserDetailMedalAdapter(Context context, List<MedalData> datas) {
        super(context, datas);
    }

    /**
     * The dialog needs an Activity, so the context is resolved to one first. If ActivityUtils
     * reports it destroyed, the tap is ignored and no dialog is shown.
     */
    private void showMedalDetail(MedalData data, View view) {
        Activity activity = ActivityUtils.getActivityByContext(getContext());
        if (ActivityUtils.isDestroy(activity)) {
            return;
        }

        new MedalDetailDialog.Builder(activity)
                .setMedalData(data)
                .show();
    }


    @Override
    protected void convert(MedalData data, ViewHolder holder, int viewType, int position) {
        if (data == null) {
            return;
        }
        GlideImageLoader.bindImage(
                getContext(),
                data.getIcon(),
                (ImageView) holder.getView(R.id.medal_iv),
                GlideRequestOptions.getTransparentOptions());

        // The listener is set again on every bind and replaces the one left by the row's previous
        // use. Its lambda captures this bind's item, so a tap always opens the medal now shown.
        holder.getConvertView().setOnClickListener(v -> showMedalDetail(data, v));
    }

    @Override
    protected int getLayoutId(int viewType) {
        // Every view type uses the same single layout.
        return R.layout.wallpaperdd_item_user_detail_medal;
    }
}
