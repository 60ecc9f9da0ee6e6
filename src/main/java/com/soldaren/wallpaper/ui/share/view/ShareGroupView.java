package com.soldaren.wallpaper.ui.share.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.model.CirclesData;

/**
 * 分享预览：圈子，显示图标、名称和简介
 */
public class ShareGroupView extends RelativeLayout {
    private final ImageView thumbIv;
    private final TextView nameTv;
    private final TextView contentTv;

    public ShareGroupView(Context context) {
        this(context, null);
    }

    public ShareGroupView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        View.inflate(context, R.layout.wallpaperdd_view_share_group, this);
        thumbIv = findViewById(R.id.thumb_iv);
        nameTv = findViewById(R.id.name_tv);
        contentTv = findViewById(R.id.content_tv);
    }

    public void initData(CirclesData circlesData) {
        if (circlesData == null) {
            return;
        }
        nameTv.setText(circlesData.getName());
        contentTv.setText(circlesData.getDesc());
        GlideImageLoader.bindImage(getContext(), circlesData.getIcon(), thumbIv);
    }
}
