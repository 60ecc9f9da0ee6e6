/*
 * A TextureView for video that sizes itself through a MeasureHelper and passes its SurfaceTexture
 * events on to an OnSurfaceListener. The view serves as the helper's source of video parameters.
 * It only relays each query to a listener set with setMeasureParamsListener, and answers 0 while
 * none is set. Surface events reach the listener only after setSurfaceListener registers the view
 * as its own SurfaceTextureListener, so that call should come before the surface is created.
 */
package com.soldaren.videoplayer.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.soldaren.videoplayer.listener.OnSurfaceListener;
import com.soldaren.videoplayer.utils.MeasureHelper;

public class DDTextureView extends TextureView implements TextureView.SurfaceTextureListener, MeasureHelper.MeasureFormVideoParamsListener{
    private MeasureHelper measureHelper;
    private OnSurfaceListener surfaceListener;
    private MeasureHelper.MeasureFormVideoParamsListener measureParamsListener;

    public DDTextureView(Context context) {
        this(context, null);
    }

    public DDTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DDTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initMeasureHelper();
    }

    private void initMeasureHelper(){
        // The helper gets this view both as the view to measure and as its parameter source, so
        // its size queries land in the delegating getters below.
        measureHelper = new MeasureHelper(this, this);
    }

    /**
     * Works on the given view, which need not be this one. Removing it first lets it be added
     * again to the same layout, at index 0 so it sits under the other children, filling the frame
     * and centred.
     */
    public void addTextureView(FrameLayout frameLayout, DDTextureView textureView){
        frameLayout.removeView(textureView);
        frameLayout.addView(textureView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,Gravity.CENTER));
    }

    @Override
    public int getCurrentVideoHeight() {
        // Each of these four getters falls back to 0 when no listener is set.
        if (measureParamsListener != null){
            return measureParamsListener.getCurrentVideoHeight();
        }
        return 0;
    }

    @Override
    public int getCurrentVideoWidth() {
        if (measureParamsListener != null){
            return measureParamsListener.getCurrentVideoWidth();
        }
        return 0;
    }

    @Override
    public int getVideoSarDen() {
        if (measureParamsListener != null){
            return measureParamsListener.getVideoSarDen();
        }
        return 0;
    }

    @Override
    public int getVideoSarNum() {
        if (measureParamsListener != null){
            return measureParamsListener.getVideoSarNum();
        }
        return 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The rotation is cast to int, so 90.7 degrees reaches the helper as 90. onMeasure must
        // end with setMeasuredDimension, here given the helper's computed size.
        measureHelper.prepareMeasure(widthMeasureSpec, heightMeasureSpec, (int) getRotation());
        setMeasuredDimension(measureHelper.getMeasuredWidth(), measureHelper.getMeasuredHeight());
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        if (surfaceListener != null){
            surfaceListener.onSurfaceTextureAvailable(surfaceTexture);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (surfaceListener!= null){
            surfaceListener.onSurfaceTextureDestroyed(surfaceTexture);
        }
        // Returning false tells TextureView not to release the SurfaceTexture itself, leaving that
        // to whoever holds it.
        return false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        if (surfaceListener!= null){
            surfaceListener.onSurfaceTextureSizeChanged(surfaceTexture, width, height);
        }
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        if (surfaceListener!= null){
            surfaceListener.onSurfaceTextureUpdated(surfaceTexture);
        }
    }

    public void setAspectRatio(int aspectRatio) {
        if (measureHelper != null){
            measureHelper.setAspectRatio(aspectRatio);
        }
    }

    public void setMeasureParamsListener(MeasureHelper.MeasureFormVideoParamsListener listener){
        this.measureParamsListener = listener;
    }

    public void setSurfaceListener(OnSurfaceListener listener){
        this.surfaceListener = listener;
        // Registering here means surface events from before this call are not forwarded.
        setSurfaceTextureListener(this);
    }
}
