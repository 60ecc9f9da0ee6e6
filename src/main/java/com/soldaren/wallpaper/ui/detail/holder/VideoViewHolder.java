/*
 * RecyclerView holder for a video page in the detail list: create inflates the item layout and the
 * constructor looks up its DVideoView. preload hands the data to the player only when it is a
 * VideoData, and release calls onlyImageView on the player when the page is let go.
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
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.ui.detail.view.videoplayer.DVideoView;

public class VideoViewHolder extends RecyclerView.ViewHolder{
    public DVideoView mVideoView;

    public VideoViewHolder(@NonNull View itemView) {
        super(itemView);
        // The tag maps the item view back to this holder for code that has only the view.
        itemView.setTag(this);
        mVideoView = itemView.findViewById(R.id.video_view);
    }

    public static VideoViewHolder create(Context context, ViewGroup parent){
        View itemView = LayoutInflater.from(context).inflate(R.layout.wallpaperdd_item_photo_detail_video, parent, false);
        return new VideoViewHolder(itemView);
    }

    public void preload(BaseData data){
        if (mVideoView != null && data instanceof VideoData){
            mVideoView.preloadVideo((VideoData) data);
        }
    }

    public void release(){
        if (mVideoView != null){
            mVideoView.onlyImageView();
        }
    }
}
