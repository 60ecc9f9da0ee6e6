/*
 * Shows the tags chosen for an upload as rows. Each row's name is marked selected and given the
 * theme color. Tapping a row's delete icon passes that row's position to the listener set through
 * setOnDeleteClickListener, if there is one.
 */
package com.soldaren.wallpaper.ui.upload.adapter;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;

import com.soldaren.common.ui.adapter.AdapterData;
import com.soldaren.common.ui.adapter.CommonAdapter;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.model.UploadTagData;

public class SelectedTagAdapter extends CommonAdapter<UploadTagData> {
    public interface OnDeleteClickListener {
        void onClick(int pos);
    }

    private OnDeleteClickListener listener;

    public SelectedTagAdapter(Activity activity, @NonNull AdapterData<UploadTagData> adapterData) {
        super(activity, adapterData, R.layout.wallpaperdd_item_upload_select_tag);
    }

    public void setOnDeleteClickListener(OnDeleteClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void convert(ViewHolder holder, UploadTagData data, int position) {
        // Tags with a positive id get a "#" prefix; tags with an id of 0 or below show the bare
        // name.
        holder.setText(R.id.name_tv, (data.getId() > 0) ? "#"+data.getName() : data.getName());
        holder.setSelected(R.id.name_tv, true);
        holder.setTextColorRes(R.id.name_tv, R.color.common_theme_color);
        holder.setOnClickListener(R.id.delete_iv, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // position is the one captured when the row was bound, not looked up at click
                    // time.
                    listener.onClick(position);
                }
            }
        });
    }
}
