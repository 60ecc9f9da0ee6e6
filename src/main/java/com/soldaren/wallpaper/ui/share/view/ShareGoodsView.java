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
import com.soldaren.wallpaper.model.coin.IPendantData;

/**
 * 分享预览：商城商品或已购订单（皮肤、挂件、免广告券），显示大图、名称和描述
 */
public class ShareGoodsView extends RelativeLayout {
    private final ImageView thumbIv;
    private final TextView nameTv;
    private final TextView contentTv;

    public ShareGoodsView(Context context) {
        this(context, null);
    }

    public ShareGoodsView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        View.inflate(context, R.layout.wallpaperdd_view_share_goods, this);
        thumbIv = findViewById(R.id.thumb_iv);
        nameTv = findViewById(R.id.name_tv);
        contentTv = findViewById(R.id.content_tv);
    }

    public void initData(IPendantData goodsData) {
        if (goodsData == null) {
            return;
        }
        nameTv.setText(goodsData.getName());
        contentTv.setText(goodsData.getDesc());
        GlideImageLoader.bindImage(getContext(), goodsData.getBigIcon(), thumbIv);
    }
}
