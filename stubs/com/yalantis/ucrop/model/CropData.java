// Stand-in for uCrop (not served by any registry here): a snapshot of a crop view after the user moved or zoomed the picture, enough to redo the crop later (CropData comes from the project's fork).
package com.yalantis.ucrop.model;

import android.graphics.Matrix;
import android.graphics.RectF;

public class CropData {
    private final Matrix currentMatrix;
    private final RectF cropRect;
    private final int bitmapWidth;
    private final int bitmapHeight;
    private String imageInputPath;
    private int imageSizeX;
    private int imageSizeY;

    /**
     * matrix maps the shown bitmap (bitmapWidth x bitmapHeight) into view coordinates; cropRect is
     * the crop area in view coordinates.
     */
    public CropData(Matrix matrix, RectF cropRect, int bitmapWidth, int bitmapHeight) {
        this.currentMatrix = new Matrix(matrix);
        this.cropRect = new RectF(cropRect);
        this.bitmapWidth = bitmapWidth;
        this.bitmapHeight = bitmapHeight;
    }

    public Matrix getCurrentMatrix() {
        return currentMatrix;
    }

    public RectF getCropRect() {
        return cropRect;
    }

    public int getBitmapWidth() {
        return bitmapWidth;
    }

    public int getBitmapHeight() {
        return bitmapHeight;
    }

    /** The crop area in the shown bitmap's pixels (the matrix inverted onto cropRect). */
    public RectF getCropRectInBitmap() {
        Matrix inverse = new Matrix();
        RectF result = new RectF(cropRect);
        if (currentMatrix.invert(inverse)) {
            inverse.mapRect(result);
        }
        return result;
    }

    public String getImageInputPath() {
        return imageInputPath;
    }

    public void setImageInputPath(String imageInputPath) {
        this.imageInputPath = imageInputPath;
    }

    /** Width the shown bitmap was decoded for. */
    public int getImageSizeX() {
        return imageSizeX;
    }

    public void setImageSizeX(int imageSizeX) {
        this.imageSizeX = imageSizeX;
    }

    /** Height the shown bitmap was decoded for. */
    public int getImageSizeY() {
        return imageSizeY;
    }

    public void setImageSizeY(int imageSizeY) {
        this.imageSizeY = imageSizeY;
    }
}
