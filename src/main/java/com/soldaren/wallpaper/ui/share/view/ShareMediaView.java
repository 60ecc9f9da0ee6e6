package com.soldaren.wallpaper.ui.share.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.model.MediaData;

/**
 * 分享预览：壁纸或视频，显示缩略图，视频带播放标记
 */
public class ShareMediaView extends RelativeLayout {
    private final ImageView thumbIv;
    private final View videoLogoIv;

    public ShareMediaView(Context context) {
        this(context, null);
    }

    public ShareMediaView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        View.inflate(context, R.layout.wallpaperdd_view_share_media, this);
        thumbIv = findViewById(R.id.thumb_iv);
        videoLogoIv = findViewById(R.id.video_logo_iv);
    }

    public void initData(MediaData mediaData) {
        if (mediaData == null) {
            return;
        }
        videoLogoIv.setVisibility(mediaData.getVideo() == 1 ? View.VISIBLE : View.GONE);
        GlideImageLoader.bindImage(getContext(), mediaData.getThumb(), thumbIv);
    }
}
