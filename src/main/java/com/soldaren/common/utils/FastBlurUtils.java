/*
 * Blurs a bitmap off the main thread with a stack blur and hands the result to a callback on the
 * main thread. doBlurAsync runs stackBlur on the disk-IO executor; any exception gives a null
 * result, and the callback is still called. stackBlur makes a mutable copy and runs two passes. A
 * horizontal pass writes smoothed channels into separate r, g and b arrays, and a vertical pass
 * reads those arrays back into the pixel array. Both passes use a sliding triangular window, so
 * each pixel costs a constant number of steps whatever the radius.
 */
package com.soldaren.common.utils;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.soldaren.common.AppExecutors;

public class FastBlurUtils {
    private static final String TAG = "FastBlurUtils";


    /**
     * A radius below 1 delivers null to the callback. A positive zoom goes to BitmapUtils.zoom.
     */
    public static void doBlurAsync(Bitmap bitmap, int radius, int zoom, BlurCallback callback) {
        AppExecutors.getInstance().diskIO().execute(()->{
            Bitmap blurBitmap = null;
            try {
                blurBitmap = stackBlur(bitmap, radius, zoom);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (callback != null) {
                final Bitmap finalBitmap = blurBitmap;
                // Posting to the main looper means blurFinish always runs on the main thread, even
                // when the blur failed.
                new Handler(Looper.getMainLooper()).post(()->{

                    callback.blurFinish(finalBitmap);

                });
            }
        });
    }

    private static Bitmap stackBlur(Bitmap sentBitmap, int radius, int scale) {
        Bitmap scaleBitmap;
        if (scale > 0) {
            scaleBitmap = BitmapUtils.zoom(sentBitmap, scale);
        } else {
            scaleBitmap = sentBitmap;
        }
        // 复制原图，只取缩放后图片的config
        Bitmap bitmap = sentBitmap.copy(scaleBitmap.getConfig(), true);

        // Returns null for a radius below 1 and blurs nothing.
        if (radius < 1) {
            return null;
        } else {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            int[] pix = new int[w * h];
            bitmap.getPixels(pix, 0, w, 0, 0, w, h);
            int wm = w - 1;
            int hm = h - 1;
            int wh = w * h;
            // Window width; radius 2 gives 5 pixels.
            int div = radius + radius + 1;
            int[] r = new int[wh];
            int[] g = new int[wh];
            int[] b = new int[wh];
            int[] vmin = new int[Math.max(w, h)];
            // Sum of the triangular weights, (radius+1) squared: for radius 2 the weights
            // 1,2,3,2,1 add to 9.
            int divsum = div + 1 >> 1;
            divsum *= divsum;
            // Division table with dv[i] = i / divsum. Its size covers the largest weighted sum,
            // 255 × divsum, so any channel sum can be used as an index.
            int[] dv = new int[256 * divsum];

            for (int i = 0; i < 256 * divsum; ++i) {
                dv[i] = i / divsum;
            }

            int yw = 0;
            int yi = 0;
            // Circular buffer holding the RGB values of the div pixels now in the window;
            // stackpointer marks the centre.
            int[][] stack = new int[div][3];
            int stackpointer = 0;
            int routsum = 0;
            int goutsum = 0;
            int boutsum = 0;
            int rinsum = 0;
            int ginsum = 0;
            int binsum = 0;
            int rsum = 0;
            int gsum = 0;
            int bsum = 0;
            // Peak weight at the window centre; a pixel at distance d gets weight y1 - |d|.
            int y1 = radius + 1;

            int x;
            for (int y = 0; y < h; ++y) {
                rinsum = ginsum = binsum = routsum = goutsum = boutsum = rsum = gsum = bsum = 0;

                // Fills the window for this row. Indices left of column 0 repeat the first pixel.
                // Left-half and centre values go into the out sums, right-half values into the in
                // sums.
                for (int i = -radius; i <= radius; ++i) {
                    x = pix[yi + Math.min(wm, Math.max(i, 0))];
                    int[] sir = stack[i + radius];
                    // Red, green and blue bytes taken from an ARGB int.
                    sir[0] = (x & 16711680) >> 16;
                    sir[1] = (x & '\uff00') >> 8;
                    sir[2] = x & 255;
                    int rbs = y1 - Math.abs(i);
                    rsum += sir[0] * rbs;
                    gsum += sir[1] * rbs;
                    bsum += sir[2] * rbs;
                    if (i > 0) {
                        rinsum += sir[0];
                        ginsum += sir[1];
                        binsum += sir[2];
                    } else {
                        routsum += sir[0];
                        goutsum += sir[1];
                        boutsum += sir[2];
                    }
                }

                stackpointer = radius;

                for (x = 0; x < w; ++x) {
                    if (x >= pix.length || yi >= r.length || yi >= g.length || yi >= b.length || rsum >= dv.length) {
                        continue;
                    }
                    r[yi] = dv[rsum];
                    g[yi] = dv[gsum];
                    b[yi] = dv[bsum];
                    // Slides the window one pixel right. It removes the outgoing half, replaces
                    // the oldest entry with the next pixel (clamped to the last column), adds the
                    // incoming half, and then moves the new centre from the in sums to the out
                    // sums.
                    rsum -= routsum;
                    gsum -= goutsum;
                    bsum -= boutsum;
                    int[] stackInternal = stack[(stackpointer - radius + div) % div];
                    routsum -= stackInternal[0];
                    goutsum -= stackInternal[1];
                    boutsum -= stackInternal[2];
                    if (y == 0) {
                        // Right-edge index per column, computed during the first row and reused
                        // for every later row.
                        vmin[x] = Math.min(x + radius + 1, wm);
                    }
                    int p = pix[yw + vmin[x]];
                    stackInternal[0] = (p & 16711680) >> 16;
                    stackInternal[1] = (p & '\uff00') >> 8;
                    stackInternal[2] = p & 255;
                    rinsum += stackInternal[0];
                    ginsum += stackInternal[1];
                    binsum += stackInternal[2];
                    rsum += rinsum;
                    gsum += ginsum;
                    bsum += binsum;
                    ++stackpointer;
                    stackpointer %= div;
                    int[] stackRs = stack[stackpointer % div];
                    routsum += stackRs[0];
                    goutsum += stackRs[1];
                    boutsum += stackRs[2];
                    rinsum -= stackRs[0];
                    ginsum -= stackRs[1];
                    binsum -= stackRs[2];
                    ++yi;
                }

                yw += w;
            }

            // Vertical pass with the same sliding window, reading the horizontally blurred
            // channels.
            for (x = 0; x < w; ++x) {
                rinsum = ginsum = binsum = routsum = goutsum = boutsum = rsum = gsum = bsum = 0;
                yi = -radius;

                int sir1;
                int rbs1;
                // sir1 starts radius rows above the top, and max(0, …) maps those rows to row 0.
                // It stops advancing at the last row, so the window repeats the edge rows.
                for (sir1 = yi * w; yi <= radius; ++yi) {
                    rbs1 = Math.max(0, sir1) + x;
                    int[] sir2 = stack[yi + radius];
                    sir2[0] = r[rbs1];
                    sir2[1] = g[rbs1];
                    sir2[2] = b[rbs1];
                    int rbs2 = y1 - Math.abs(yi);
                    rsum += r[rbs1] * rbs2;
                    gsum += g[rbs1] * rbs2;
                    bsum += b[rbs1] * rbs2;
                    if (yi > 0) {
                        rinsum += sir2[0];
                        ginsum += sir2[1];
                        binsum += sir2[2];
                    } else {
                        routsum += sir2[0];
                        goutsum += sir2[1];
                        boutsum += sir2[2];
                    }

                    if (yi < hm) {
                        sir1 += w;
                    }
                }

                stackpointer = radius;
                sir1 = x;

                for (rbs1 = 0; rbs1 < h; ++rbs1) {
                    // The mask -16777216 keeps each pixel's original alpha byte; only red, green
                    // and blue are replaced.
                    pix[sir1] = pix[sir1] & -16777216 | dv[rsum] << 16 | dv[gsum] << 8 | dv[bsum];
                    rsum -= routsum;
                    gsum -= goutsum;
                    bsum -= boutsum;
                    int[] stackInternal = stack[(stackpointer - radius + div) % div];
                    routsum -= stackInternal[0];
                    goutsum -= stackInternal[1];
                    boutsum -= stackInternal[2];
                    if (x == 0) {
                        // Row offsets min(y + radius + 1, hm) × w, computed in the first column
                        // and reused.
                        vmin[rbs1] = Math.min(rbs1 + y1, hm) * w;
                    }
                    int p = x + vmin[rbs1];
                    stackInternal[0] = r[p];
                    stackInternal[1] = g[p];
                    stackInternal[2] = b[p];
                    rinsum += stackInternal[0];
                    ginsum += stackInternal[1];
                    binsum += stackInternal[2];
                    rsum += rinsum;
                    gsum += ginsum;
                    bsum += binsum;
                    ++stackpointer;
                    stackpointer %= div;
                    int[] stackRs = stack[stackpointer];
                    routsum += stackRs[0];
                    goutsum += stackRs[1];
                    boutsum += stackRs[2];
                    rinsum -= stackRs[0];
                    ginsum -= stackRs[1];
                    binsum -= stackRs[2];
                    sir1 += w;
                }
            }
            // Writes into the mutable copy; the input bitmap is left unchanged.
            bitmap.setPixels(pix, 0, w, 0, 0, w, h);
            return bitmap;
        }
    }

    /**
     * 模糊效果回调
     */

    public interface BlurCallback {
        /**
         * Receives null when the blur threw or the radius was below 1.
         */
        void blurFinish(Bitmap bitmap);
    }
}
