package com.soldaren.wallpaper.widget;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

/**
 * TextureView.SurfaceTextureListener 的空实现，使用者只需覆写关心的回调
 */
public class SurfaceTextureListenerAdapter implements TextureView.SurfaceTextureListener {

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
