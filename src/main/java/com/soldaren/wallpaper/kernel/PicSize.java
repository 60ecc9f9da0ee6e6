package com.soldaren.wallpaper.kernel;

/**
 * 图片的宽高（像素）
 */
public class PicSize {
    public int width;
    public int height;

    public PicSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
