/*
 * Extends VideoOneDo to draw a text caption and caller-supplied sticker graphics onto each output
 * frame, and to fit the video into a destination size by one of several modes. addCanvasLayer adds
 * a canvas layer only when there is something to draw, and that layer's runnable calls drawOverlay
 * for each frame. setDestSize records the fit mode and passes the size on to setScaleWidth.
 * adjustVideoScale then reads scaleWidth and scaleHeight with that mode to size and centre
 * videoLayer.
 */
package com.soldaren.template.ui.aetemp;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.lansosdk.box.CanvasLayer;
import com.lansosdk.box.VideoLayer;
import com.lansosdk.videoeditor.VideoOneDo;

/**
 * 处理视频时加字幕或饰品
 */
public class WallPaperVideoOneDo extends VideoOneDo {
    public static final int RECORD_SCALE_TYPE_NONE = 0;         // 不进行缩放
    public static final int RECORD_SCALE_TYPE_FIT_XY = 1;       // 视频拉伸, 铺满目标尺寸
    public static final int RECORD_SCALE_TYPE_CENTER = 2;       // 视频原尺寸居中
    public static final int RECORD_SCALE_TYPE_CENTER_INSIDE = 3;// 视频原比例缩放居中, 完整显示
    public static final int RECORD_SCALE_TYPE_CENTER_CROP = 4;  // 视频原比例缩放居中, 铺满目标尺寸

    private StickerListener stickerListener;
    /**
     * Stays RECORD_SCALE_TYPE_NONE (0) until setDestSize is called, which leaves scaling to the
     * base class.
     */
    private int scaleType;

    public WallPaperVideoOneDo(Context context, String srcPath) throws Exception {
        super(context, srcPath);
    }

    private void drawOverlay(CanvasLayer customLayer, Canvas cavas, long ptsUS) {
        if (textAdd != null) {
            // Text is drawn in red at size 20 with its baseline at (20, 20); a new Paint is
            // created for each frame.
            Paint paint = new Paint();
            paint.setColor(0xffff0000);
            paint.setAntiAlias(true);
            paint.setTextSize(20.0f);
            cavas.drawText(textAdd, 20f, 20f, paint); // 在生成的视频左上角贴文字
        }

        // Stickers are drawn after the caption, so they appear on top of it.
        if (stickerListener != null) {
            stickerListener.onDraw(cavas, ptsUS);
        }
    }

    @Override
    protected void addCanvasLayer() {
        // Without a caption or a sticker listener, no canvas layer is created and drawOverlay
        // never runs.
        if (textAdd != null || stickerListener != null) {
            canvasLayer = drawPad.addCanvasLayer();
            canvasLayer.addCanvasRunnable((customLayer, cavas, ptsUS) -> drawOverlay(customLayer, cavas, ptsUS));
        }
    }

    @Override
    protected void adjustVideoScale() {
        // A crop set on the base class (cropWidth > 0) or no fit mode defers to the base scaling.
        if (scaleType == RECORD_SCALE_TYPE_NONE || cropWidth > 0) {
            super.adjustVideoScale();
            return;
        }
        switch (scaleType) {
            case RECORD_SCALE_TYPE_FIT_XY:
                videoLayer.setScaledValue(scaleWidth, scaleHeight);
                break;
            case RECORD_SCALE_TYPE_CENTER:
                // Centre mode keeps the source pixel size and places the layer at the middle of
                // the target.
                videoLayer.setScaledValue(mediaInfo.getWidth(), mediaInfo.getHeight());
                videoLayer.setPosition((int) (scaleWidth / 2f), (int) (scaleHeight / 2f));
                break;
            case RECORD_SCALE_TYPE_CENTER_INSIDE:
                // Example: a 1920x1080 source (ratio 1.778) into 720x1280 (ratio 0.5625) is wider,
                // so it becomes 720x405 centred, leaving space above and below.
                float videoScale = mediaInfo.getWidth() * 1f / mediaInfo.getHeight();
                float scaleScale = scaleWidth * 1f / scaleHeight;
                // An exact aspect match fills the target directly without repositioning.
                if (Float.compare(videoScale, scaleScale) == 0) {
                    videoLayer.setScaledValue(scaleWidth, scaleHeight);
                } else {
                    if (videoScale > scaleScale) {
                        videoLayer.setScaledValue(scaleWidth, scaleWidth / videoScale);
                        videoLayer.setPosition((int) (scaleWidth / 2f), (int) (scaleHeight / 2f));
                    } else {
                        videoLayer.setScaledValue(scaleHeight * videoScale, scaleHeight);
                        videoLayer.setPosition((int) (scaleWidth / 2f), (int) (scaleHeight / 2f));
                    }
                }
                break;
            case RECORD_SCALE_TYPE_CENTER_CROP:
                // The same 1920x1080 source into 720x1280 gives about 2276x1280, wider than the
                // target, so the sides extend past it.
                videoScale = mediaInfo.getWidth() * 1f / mediaInfo.getHeight();
                scaleScale = scaleWidth * 1f / scaleHeight;
                if (Float.compare(videoScale, scaleScale) == 0) {
                    videoLayer.setScaledValue(scaleWidth, scaleHeight);
                } else {
                    if (videoScale > scaleScale) {
                        videoLayer.setScaledValue(scaleHeight * videoScale, scaleHeight);
                        videoLayer.setPosition((int) (scaleWidth / 2f), (int) (scaleHeight / 2f));
                    } else {
                        videoLayer.setScaledValue(scaleWidth, scaleWidth / videoScale);
                        videoLayer.setPosition((int) (scaleWidth / 2f), (int) (scaleHeight / 2f));
                    }
                }
                break;

            // Unrecognised scale types fall back to the base class.
            default:
                super.adjustVideoScale();
                break;
        }
    }
    
    public void setDestSize(int destWidth, int destHeight, int scaleType) {
        // The mode should be one of the RECORD_SCALE_TYPE_* values; any other value reaches the
        // default branch of adjustVideoScale.
        this.scaleType = scaleType;
        setScaleWidth(destWidth, destHeight);
    }

    public interface StickerListener {
        void onDraw(Canvas cavas, long ptsUS);
    }

    /**
     * Must be set before addCanvasLayer runs for a sticker-only overlay to get a canvas layer;
     * drawOverlay reads the current value on each frame.
     */
    public void setSticker(StickerListener stickerListener) {
        this.stickerListener = stickerListener;
    }
}
