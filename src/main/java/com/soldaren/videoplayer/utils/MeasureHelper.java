package com.soldaren.videoplayer.utils;

import android.view.View;

import com.soldaren.videoplayer.constant.ConstantKeys;

/**
 * 按视频尺寸、像素宽高比和显示比例计算渲染视图的测量尺寸
 */
public class MeasureHelper {

    private final View view;
    private final MeasureFormVideoParamsListener paramsListener;
    private int aspectRatio = ConstantKeys.AspectRatio.SCREEN_TYPE_DEFAULT;
    private int measuredWidth;
    private int measuredHeight;

    public MeasureHelper(View view, MeasureFormVideoParamsListener listener) {
        this.view = view;
        this.paramsListener = listener;
    }

    public void setAspectRatio(int aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public int getMeasuredWidth() {
        return measuredWidth;
    }

    public int getMeasuredHeight() {
        return measuredHeight;
    }

    /**
     * 计算测量尺寸，结果由 getMeasuredWidth/getMeasuredHeight 取得
     *
     * @param rotation 视图旋转角度，90/270 时宽高互换
     */
    public void prepareMeasure(int widthMeasureSpec, int heightMeasureSpec, int rotation) {
        int videoWidth = 0;
        int videoHeight = 0;
        int sarNum = 0;
        int sarDen = 0;
        if (paramsListener != null) {
            videoWidth = paramsListener.getCurrentVideoWidth();
            videoHeight = paramsListener.getCurrentVideoHeight();
            sarNum = paramsListener.getVideoSarNum();
            sarDen = paramsListener.getVideoSarDen();
        }
        if (sarNum > 0 && sarDen > 0 && videoWidth > 0) {
            videoWidth = videoWidth * sarNum / sarDen;
        }

        if (rotation == 90 || rotation == 270) {
            int tmp = widthMeasureSpec;
            widthMeasureSpec = heightMeasureSpec;
            heightMeasureSpec = tmp;
        }

        int width = View.getDefaultSize(videoWidth, widthMeasureSpec);
        int height = View.getDefaultSize(videoHeight, heightMeasureSpec);

        if (aspectRatio == ConstantKeys.AspectRatio.SCREEN_TYPE_FULL) {
            // 填满，不保持比例
            measuredWidth = width;
            measuredHeight = height;
            return;
        }

        if (videoWidth > 0 && videoHeight > 0) {
            width = View.MeasureSpec.getSize(widthMeasureSpec);
            height = View.MeasureSpec.getSize(heightMeasureSpec);
            if (width <= 0 || height <= 0) {
                width = videoWidth;
                height = videoHeight;
            }
            float displayRatio = (float) width / height;
            float videoRatio;
            switch (aspectRatio) {
                case ConstantKeys.AspectRatio.SCREEN_TYPE_16_9:
                    videoRatio = (rotation == 90 || rotation == 270) ? 9f / 16f : 16f / 9f;
                    break;
                case ConstantKeys.AspectRatio.SCREEN_TYPE_4_3:
                    videoRatio = (rotation == 90 || rotation == 270) ? 3f / 4f : 4f / 3f;
                    break;
                default:
                    videoRatio = (float) videoWidth / videoHeight;
                    break;
            }
            boolean videoWider = videoRatio > displayRatio;
            if (aspectRatio == ConstantKeys.AspectRatio.SCREEN_MATCH_FULL) {
                // 铺满裁剪：较短的一边填满
                if (videoWider) {
                    width = (int) (height * videoRatio);
                } else {
                    height = (int) (width / videoRatio);
                }
            } else {
                // 完整显示：较长的一边填满
                if (videoWider) {
                    height = (int) (width / videoRatio);
                } else {
                    width = (int) (height * videoRatio);
                }
            }
        }
        measuredWidth = width;
        measuredHeight = height;
    }

    /**
     * 提供视频尺寸的一方
     */
    public interface MeasureFormVideoParamsListener {

        int getCurrentVideoWidth();

        int getCurrentVideoHeight();

        /**
         * 像素宽高比的分子，未知时为 0
         */
        default int getVideoSarNum() {
            return 0;
        }

        /**
         * 像素宽高比的分母，未知时为 0
         */
        default int getVideoSarDen() {
            return 0;
        }
    }
}
