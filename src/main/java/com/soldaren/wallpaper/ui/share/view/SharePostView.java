package com.soldaren.wallpaper.ui.share.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.utils.ListUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.model.PostData;

/**
 * 分享预览：帖子，显示第一张图、作者和文字
 */
public class SharePostView extends RelativeLayout {
    private final ImageView thumbIv;
    private final TextView nameTv;
    private final TextView contentTv;

    public SharePostView(Context context) {
        this(context, null);
    }

    public SharePostView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        View.inflate(context, R.layout.wallpaperdd_view_share_post, this);
        thumbIv = findViewById(R.id.thumb_iv);
        nameTv = findViewById(R.id.name_tv);
        contentTv = findViewById(R.id.content_tv);
    }

    public void initData(PostData postData) {
        if (postData == null) {
            return;
        }
        nameTv.setText(postData.getUser() == null ? "" : postData.getUser().getName());
        contentTv.setText(postData.getText());
        if (ListUtils.isEmpty(postData.getMedia())) {
            thumbIv.setVisibility(View.GONE);
        } else {
            thumbIv.setVisibility(View.VISIBLE);
            GlideImageLoader.bindImage(getContext(), postData.getMedia().get(0).getThumb(), thumbIv);
        }
    }
}
