// Stand-in for uCrop (not served by any registry here): result of cropping a bitmap to a file.
package com.yalantis.ucrop.callback;

import android.net.Uri;

public interface BitmapCropCallback {
    /** offsetX/offsetY: top-left of the cropped area in the source image; imageWidth/imageHeight: size of the result. */
    void onBitmapCropped(Uri resultUri, int offsetX, int offsetY, int imageWidth, int imageHeight);

    void onCropFailure(Throwable t);
}
