/*
 * Plays a looping, muted video as the call-show background on a CustomTextureView. setUiConfig
 * stores the config string as the video source and sets the view's aspect from it. Playback begins
 * only when the texture's surface becomes available: a MediaPlayer is created if needed, bound to
 * a new Surface and prepared asynchronously, then started on prepared. When the surface is
 * destroyed the player and Surface are released, so a later surface builds them again.
 */
package com.soldaren.callshow.ui;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

/**
 * File: VideoContentView
 * Description: 显示视频来电秀的 ui，无声音
 */

public class VideoContentView extends BaseCallShowLayout implements TextureView.SurfaceTextureListener {
    private CustomTextureView textureView;
    private MediaPlayer mediaPlayer;
    private String dataSource;
    private Surface videoSurface;

    public VideoContentView(@NonNull Context context) {
        super(context);
    }

    private void initMediaPlayer() {
        mediaPlayer = new MediaPlayer();
        // Both channel volumes at zero give silent playback.
        mediaPlayer.setVolume(0f, 0f);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Started from the prepared callback because prepareAsync returns before the
                // player is ready.
                mediaPlayer.start();
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning false lets MediaPlayer go on to its completion handling; no error is
                // shown to the user.
                return false;
            }
        });
    }

    private void preparePlayer() {
        // Reset first so the player can take a data source from a clean idle state. An empty
        // source leaves the player idle.
        mediaPlayer.reset();

        try {
            // A null or empty source sets nothing, so nothing plays.
            if (!TextUtils.isEmpty(dataSource)) {
                mediaPlayer.setDataSource(dataSource);
                mediaPlayer.setLooping(true);
                mediaPlayer.prepareAsync();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The player is created when a surface arrives and no player exists; each new SurfaceTexture
     * gets its own Surface.
     */
    private void setMediaSurface(SurfaceTexture surfaceTexture) {
        if (mediaPlayer == null) {
            initMediaPlayer();
        }

        videoSurface = new Surface(surfaceTexture);
        mediaPlayer.setSurface(videoSurface);
        preparePlayer();
    }

    @Override
    @NonNull
    protected View onCreateView(@NonNull Context context) {
        textureView = new CustomTextureView(getContext());
        // Width fills the parent, height wraps, and the view is centered.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-1, -2);
        lp.gravity = Gravity.CENTER;
        textureView.setLayoutParams(lp);
        textureView.setSurfaceTextureListener(this);

        return textureView;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        setMediaSurface(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Stops and releases the player; a later surface creates and prepares a new one.
        if (mediaPlayer != null) {
            try {
                mediaPlayer.pause();
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (videoSurface != null) {
            videoSurface.release();
            videoSurface = null;
        }
        // Returning true lets TextureView release the SurfaceTexture itself, since nothing here
        // keeps using it.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    @Override
    public void setUiConfig(String config) {
        // Needs onCreateView to have run, since textureView is dereferenced; the new source takes
        // effect only at the next surface availability.
        dataSource = config;
        textureView.setAspect(UiHelper.getVideoRatio(config));
    }
}
