/*
 * RecyclerView holder for an ad page in the detail list: create inflates the item layout and the
 * constructor finds the FrameLayout that holds ad views. Both preload and release empty that
 * container, so a recycled holder never keeps a previous ad's views.
 */
package com.soldaren.wallpaper.ui.detail.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.soldaren.wallpaper.R;

public class AdViewHolder extends RecyclerView.ViewHolder{
    public FrameLayout mContainer;

    public AdViewHolder(@NonNull View itemView) {
        super(itemView);
        // The holder is stored as the item view's tag so code that has only the view can get the
        // holder back.
        itemView.setTag(this);
        mContainer = itemView.findViewById(R.id.mContainer);
    }

    public static AdViewHolder create(Context context, ViewGroup parent){
        View itemView = LayoutInflater.from(context).inflate(R.layout.wallpaperdd_item_photo_detail_ad, parent, false);
        return new AdViewHolder(itemView);
    }

    public void preload(){

        if(mContainer != null){
            if(mContainer.getChildCount() > 0){
                mContainer.removeAllViews();
            }
        }
    }

    public void release(){
        if(mContainer != null && mContainer.getChildCount() > 0){
            mContainer.removeAllViews();
        }
    }
}
