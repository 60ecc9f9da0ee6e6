package com.soldaren.videoplayer.listener;

import android.graphics.SurfaceTexture;

/**
 * TextureView 的 surface 回调，只需关心可用和销毁时覆写前两个方法即可
 */
public abstract class OnSurfaceListener {

    public abstract void onSurfaceTextureAvailable(SurfaceTexture surface);

    /**
     * @return true 表示 surface 可以释放
     */
    public abstract boolean onSurfaceTextureDestroyed(SurfaceTexture surface);

    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
