/*
 * RecyclerView holder for a wallpaper image page: create inflates the item layout and the
 * constructor passes the fitScale flag to its DImageView. preload starts a load only when the data
 * is a WallpaperData, forwarding the auto-original flag and the listener, and release resets the
 * zoom so a recycled page starts unzoomed.
 */
package com.soldaren.wallpaper.ui.detail.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.ui.detail.view.imageview.DImageView;

public class ImageViewHolder extends RecyclerView.ViewHolder{
    public DImageView mImageView;

    public ImageViewHolder(@NonNull View itemView, boolean fitScale) {
        super(itemView);
        // The tag lets callers that hold only the item view reach this holder.
        itemView.setTag(this);
        mImageView = itemView.findViewById(R.id.image_iv);
        mImageView.setFitScale(fitScale);
    }

    /**
     * @param fitScale  图片是否适应屏幕宽或者高
     */
    public static ImageViewHolder create(Context context, ViewGroup parent, boolean fitScale){
        View itemView = LayoutInflater.from(context).inflate(R.layout.wallpaperdd_item_photo_detail_image, parent, false);
        return new ImageViewHolder(itemView, fitScale);
    }

    public void preload(BaseData data, boolean isAutoDownOrigin, DImageView.OnImageLoadListener listener){
        // Other BaseData subtypes are ignored, so the view keeps whatever it showed before.
        if (mImageView != null && data instanceof WallpaperData){
            mImageView.loadImage((WallpaperData) data,isAutoDownOrigin, listener);
        }
    }

    public void release() {
        if (mImageView != null){
            mImageView.resetZoom();
        }
    }

}
