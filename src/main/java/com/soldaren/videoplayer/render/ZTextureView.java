package com.soldaren.videoplayer.render;

import android.content.Context;

import com.soldaren.videoplayer.view.DDTextureView;

/**
 * ZVideoView 的渲染视图，与 DDTextureView 相同
 */
public class ZTextureView extends DDTextureView {

    public ZTextureView(Context context) {
        super(context);
    }
}
