// Stand-in for LanSoSDK (not served here): the preview pad. It holds a plain TextureView: a video layer hands out that view's texture, so a player's video shows as is (no LanSo filters or layers are drawn); while running it ticks the run-time listener at the pad's frame rate.
package com.lansosdk.videoeditor;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.lansosdk.box.DrawPad;
import com.lansosdk.box.DrawPadUpdateMode;
import com.lansosdk.box.LanSongFilter;
import com.lansosdk.box.VideoLayer;
import com.lansosdk.box.ViewLayer;

public class DrawPadView extends FrameLayout {
    public interface onDrawPadRunTimeListener {
        void onRunTime(DrawPad drawPad, long currentTimeUs);
    }

    public interface onDrawPadSizeChangedListener {
        void onSizeChanged(int width, int height);
    }

    private final DrawPad drawPad = new DrawPad();
    private TextureView textureView;
    private int padWidth;
    private int padHeight;
    private int frameRate = 25;
    private boolean running;
    private long startTimeMs;
    private onDrawPadRunTimeListener runTimeListener;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            if (runTimeListener != null) {
                runTimeListener.onRunTime(drawPad, (SystemClock.uptimeMillis() - startTimeMs) * 1000);
            }
            postDelayed(this, 1000 / Math.max(1, frameRate));
        }
    };

    public DrawPadView(Context context) {
        super(context);
        init(context);
    }

    public DrawPadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DrawPadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        textureView = new TextureView(context);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void setUpdateMode(DrawPadUpdateMode mode, int frameRate) {
        this.frameRate = frameRate;
    }

    /** Nothing is recorded by the preview pad, so there is nothing to pause. */
    public void pauseDrawPadRecord() {
    }

    public void setOnDrawPadRunTimeListener(onDrawPadRunTimeListener listener) {
        runTimeListener = listener;
    }

    /** Fits the pad to the view keeping width:height, then reports the size. */
    public void setDrawPadSize(final int width, final int height, final onDrawPadSizeChangedListener listener) {
        padWidth = width;
        padHeight = height;
        requestLayout();
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onSizeChanged(width, height);
                }
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        if (padWidth > 0 && padHeight > 0 && w > 0 && h > 0) {
            if ((long) w * padHeight > (long) h * padWidth) {
                w = (int) ((long) h * padWidth / padHeight);
            } else {
                h = (int) ((long) w * padHeight / padWidth);
            }
            textureView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        }
    }

    /** True once the view's texture exists (the view is on screen). */
    public boolean startDrawPad() {
        if (running) {
            return true;
        }
        if (textureView.getSurfaceTexture() == null) {
            return false;
        }
        running = true;
        startTimeMs = SystemClock.uptimeMillis();
        post(tick);
        return true;
    }

    public boolean isRunning() {
        return running;
    }

    public VideoLayer addVideoLayer(int width, int height, LanSongFilter filter) {
        SurfaceTexture texture = textureView.getSurfaceTexture();
        if (!running || texture == null) {
            return null;
        }
        VideoLayer layer = drawPad.add(new VideoLayer(texture));
        layer.switchFilterTo(filter);
        return layer;
    }

    public ViewLayer addViewLayer() {
        return running ? drawPad.add(new ViewLayer()) : null;
    }

    public void stopDrawPad() {
        running = false;
        removeCallbacks(tick);
    }
}
