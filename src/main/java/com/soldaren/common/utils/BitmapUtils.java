/*
 * Loads, measures, scales, rotates and saves bitmaps from image files and video frames. File
 * decodes first read only the bounds (inJustDecodeBounds), pick an inSampleSize from the width and
 * height found, then decode again with the same Options object. The rotation found by
 * readPictureDegree is applied after decoding. Video thumbnails come from MediaMetadataRetriever,
 * are shrunk so the long side fits a limit, and can be written out as JPEG through
 * saveBitmap2Jpeg. The application context given to init is kept in a static field.
 */
package com.soldaren.common.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorSpace;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.IntRange;

import com.soldaren.common.log.DDLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 位图（图片，视频）处理工具类
 */
public class BitmapUtils {

    private static final String TAG = "BitmapUtil";

    @SuppressLint("StaticFieldLeak")
    private static Context appContext;

    private BitmapUtils() {
        // to prevent instantiation
    }

    /**
     * Only the bounds are decoded, so no pixel memory is allocated. Width goes to slot 0 and
     * height to slot 1 when the array has room. If decoding fails, BitmapFactory reports -1 for
     * both.
     */
    public static void getBitmapSize(String filePath, int[] wAndH) {
        if (wAndH == null || wAndH.length == 0) {
            return;
        }

        BitmapFactory.Options bfOpt = new BitmapFactory.Options();
        bfOpt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, bfOpt);
        bfOpt.inSampleSize = 1;
        bfOpt.inJustDecodeBounds = false;

        wAndH[0] = bfOpt.outWidth;
        if (wAndH.length > 1) {
            wAndH[1] = bfOpt.outHeight;
        }
    }

    /**
     * maxSize is a pixel count, not a side length. Each pass halves both sides and doubles the
     * sample. Example: 4000x3000 (12,000,000 px) with maxSize 1,000,000 gives 3,000,000 at 2 and
     * 750,000 at 4, so the result is 4. Values below 1 return 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int maxSize) {
        if (maxSize < 1) {
            return 1;
        }
        float w = options.outWidth;
        float h = options.outHeight;
        int inSampleSize = 1;

        while (w * h > maxSize) {
            w /= 2.0f;
            h /= 2.0f;
            inSampleSize *= 2;
        }

        return inSampleSize;
    }

    /**
     * Doubles the sample while both halved sides, divided by it, still reach the request, so the
     * decoded image never falls below the requested size. Example: 4000x3000 requested at 1000x750
     * gives halves of 2000x1500, which pass at 1 and at 2 but not at 4, so the result is 4 and the
     * output is 1000x750.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Null or empty paths give 1 without touching the file system.
     */
    public static int calculateInSampleSize(String filePath, int maxSize) {
        if (filePath == null || filePath.isEmpty()) {
            return 1;
        }

        BitmapFactory.Options bfOpt = new BitmapFactory.Options();
        bfOpt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, bfOpt);

        return calculateInSampleSize(bfOpt, maxSize);
    }

    /**
     * 压缩位图。
     * 如果图片比较大，有限的内存可能存放不下，我们可以在使用BitmapFactory.decode相关方法时，传入一个BitmapFactory.Options对象，
     * Options对象中有个inSampleSize字段，通过修改该字段值，我们能够轻松的实现图片的压缩。
     * 需要注意的是，Options中要将inJustDecodeBounds字段设置为true，此时BitmapFactory.decode方法不会为Bitmap分配内存，
     * 但可以得到Bitmap的一些信息，如最终生成的Bitmap的高度、宽度、MIME类型。
     * @param filePath 图片完整路径
     * @param ratio  压缩比率
     */
    public static Bitmap compresss(String filePath, double ratio) {
        // Reads the original dimensions without allocating pixels, for the size arithmetic below.
        BitmapFactory.Options options = new BitmapFactory.Options();
        // 只解码位图的边缘，不把位图加载到内存中
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        // The file size from FileUtils is divided by ratio, and each side is divided by the square
        // root of that quotient, so the pixel area shrinks by the quotient. Example: 400,000 /
        // 100,000 = 4, and sqrt 4 = 2, so 4000x3000 targets 2000x1500. A quotient of 0 or less
        // returns null.
        double dirSize = FileUtils.getDirSize(new File(filePath));
        dirSize = dirSize / ratio;
        if (dirSize <= 0) {
            return null;
        }

        double outWidth = options.outWidth;
        outWidth = outWidth / Math.sqrt(dirSize);
        double outHeight = options.outHeight;
        outHeight = outHeight / Math.sqrt(dirSize);
        Bitmap compressBitmap = zoom(filePath, (int) outWidth, (int) outHeight);
        DDLog.e(TAG, "compress：" + (compressBitmap == null ? "压缩失败" : "压缩成功，图片大小为" + compressBitmap.getByteCount()));
        return compressBitmap;
    }

    /**
     * 从某一视频指定位置获取缩略图
     */
    public static Bitmap getVideoThumbnail(String videoPath) {
        // -1 is passed as the frame time, so the retriever may pick any frame it treats as
        // representative; 640 caps the longer side.
        return getVideoThumbnail(videoPath, -1, 640);
    }

    /**
     * 从某一视频指定位置获取缩略图
     */
    public static Bitmap getVideoThumbnail(String videoPath, int imgSize) {
        return getVideoThumbnail(videoPath, -1, imgSize);
    }

    /**
     * 从某一视频指定位置获取缩略图。获取视频时间的帧数据
     */
    public static Bitmap getVideoThumbnail(String videoPath, long ms, int imgSize) {
        // A missing path or file returns null before a retriever is created.
        if (TextUtils.isEmpty(videoPath)) {
            return null;
        }

        File file = new File(videoPath);
        if (!file.exists()) {
            return null;
        }

        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            bitmap = retriever.getFrameAtTime(ms);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            // Release runs in finally, so the retriever is freed even when reading the frame
            // throws.
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (bitmap == null) {
            return null;
        }

        int imgWidth = bitmap.getWidth();
        int imgHeight = bitmap.getHeight();
        int maxSize = Math.max(imgWidth, imgHeight);
        // Scales so the longer side equals imgSize and keeps the aspect ratio. Example: 1920x1080
        // with imgSize 640 gives a ratio of 0.333 and a result of 640x360. Frames already within
        // the limit are returned as they are.
        if (maxSize > imgSize) {
            float ratio = 1.0f * imgSize / maxSize;


            DDLog.d(TAG, "getVideoThumbnail: scale = " + ratio);

            Bitmap smallBitmap = Bitmap.createScaledBitmap(bitmap,
                    Math.round(imgWidth * ratio),
                    Math.round(imgHeight * ratio), true);
            // createScaledBitmap can return the same object when the size is unchanged, so the
            // source is recycled only when a distinct copy was made.
            if (bitmap != smallBitmap && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            bitmap = smallBitmap;
        }
        return bitmap;
    }

    /**
     * 获取视频缩略图并保存为 JPEG，返回保存路径
     */
    public static String getVideoThumbnail(String videoPath, String saveImgPath) {
        return getVideoThumbnail(videoPath, saveImgPath, -1L, 640);
    }

    /**
     * An existing file at saveImgPath is returned as it is, without regenerating it. When the
     * retriever yields nothing, the ThumbnailUtils full-screen thumbnail is tried next. Null means
     * no bitmap was produced or it could not be saved.
     */
    public static String getVideoThumbnail(String videoPath, String saveImgPath, long ms, int imgSize) {
        File file = new File(saveImgPath);
        if (!file.exists()) {
            try {
                Bitmap bitmap = getVideoThumbnail(videoPath, ms, imgSize);
                if (bitmap == null) {
                    bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
                }
                return bitmap != null && saveBitmap2Jpeg(bitmap, saveImgPath) ? saveImgPath : null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return saveImgPath;
    }

    /**
     * 将 Bitmap 位图文件构造成 JPEG 类型且保存在本地
     * 质量默认为 70
     */
    public static boolean saveBitmap2Jpeg(Bitmap bitmap, String savePath) {
        return saveBitmap2Jpeg(bitmap, savePath, 70);
    }

    /**
     * 将 Bitmap 位图文件构造成 JPEG 类型且保存在本地
     * @param quality  0~100，设置 JPEG 压缩质量水平
     */
    public static boolean saveBitmap2Jpeg(Bitmap bitmap, String savePath, @IntRange(from = 0, to = 100) int quality) {
        // The try-with-resources closes the stream on every path. A FileNotFoundException falls
        // through to the existence check, while an IOException deletes the partial file and
        // returns false. The result otherwise depends only on FileUtils.fileExists.
        File picFile = new File(savePath);
        try (FileOutputStream fos = new FileOutputStream(picFile)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
            fos.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            picFile.delete();
            return false;
        }
        return FileUtils.fileExists(picFile);
    }

    public static Bitmap zoom(Bitmap bitmap, float ratio) {
        return zoom(bitmap, ratio, ratio);
    }

    /**
     * 图片缩放
     */
    public static Bitmap zoom(Bitmap bitmap, float scaleX, float scaleY) {
        if (bitmap == null) {
            return null;
        }
        int srcWidth = bitmap.getWidth();
        int srcHeight = bitmap.getHeight();
        if (srcWidth > 0 && srcHeight > 0) {
            Matrix matrix = new Matrix();
            matrix.postScale(scaleX, scaleY);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, srcWidth, srcHeight, matrix, true);
        }
        return bitmap;
    }

    /**
     * Scales to the exact target size, so the aspect ratio can change. Example: 200x100 to 100x100
     * uses scales 0.5 and 1.0.
     */
    public static Bitmap zoomImg(Bitmap bitmap, int newWidth, int newHeight) {
        if (bitmap == null) {
            return null;
        }
        int srcWidth = bitmap.getWidth();
        int srcHeight = bitmap.getHeight();
        if (srcWidth > 0 && srcHeight > 0) {
            Matrix matrix = new Matrix();
            matrix.postScale((float) newWidth / srcWidth, (float) newHeight / srcHeight);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, srcWidth, srcHeight, matrix, true);
        }
        return bitmap;
    }

    /**
     * 按目标宽高计算采样率后解码图片
     */
    public static Bitmap zoomImg(String filePath, int reqWidth, int reqHeight) {
        if (filePath == null || filePath.isEmpty()) {
            return null;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        // The same Options object carries the computed sample into the real decode once
        // inJustDecodeBounds is cleared.
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }


    /**
     * 图片缩放
     */
    public static Bitmap zoom(String filePath, int maxWidth, int maxHeight) {
        return zoom(filePath, maxWidth, maxHeight, Bitmap.Config.ARGB_8888, null);
    }

    /**
     * 图片缩放
     */
    public static Bitmap zoom(String filePath, int maxWidth, Bitmap.Config inPreferredConfig) {
        DDLog.d(TAG, "zoom: filePath =  " + filePath + "  maxWidth = " + maxWidth);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        // Calculate inSampleSize
        options.inSampleSize = 1;
        if (maxWidth > 0 && options.outWidth > 0 && options.outWidth > maxWidth) {
            // The sample is ceil(width / maxWidth) and need not be a power of two; BitmapFactory
            // rounds such values down to a power of two. Example: 3000 wide with a max of 1000
            // gives 3, which decodes at 2, so 1500 wide.
            options.inSampleSize = (int) Math.ceil(1.0 * options.outWidth / maxWidth);
        }
        DDLog.d(TAG, "zoom: inSampleSize = " + options.inSampleSize);
        options.inJustDecodeBounds = false;
        if (inPreferredConfig != null) {
            options.inPreferredConfig = inPreferredConfig;
        }

        try {
            return BitmapFactory.decodeFile(filePath, options);
        } catch (Exception e) {
            DDLog.e(TAG, "zoom: " + e.getMessage());
        }
        return null;
    }

    /**
     * 图片缩放
     */
    public static Bitmap zoom(String filePath, int maxWidth, int maxHeight, Bitmap.Config inPreferredConfig, Bitmap inBitmap) {
        DDLog.d(TAG, "zoom: filePath =  " + filePath + "  maxWidth = " + maxWidth + "  maxHeight = " + maxHeight);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // 解码图像范围
        options.inJustDecodeBounds = true;

        // Set before the bounds pass, but it lives on the same Options object, so it also applies
        // to the real decode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && ScreenUtils.isScreenWideColorGamut()) {
            options.inPreferredColorSpace = ColorSpace.get(ColorSpace.Named.DISPLAY_P3);
        }

        BitmapFactory.decodeFile(filePath, options);
        // Calculate inSampleSize
        options.inSampleSize = 1;
        if (maxWidth > 0 && options.outWidth > 0 && options.outWidth > maxWidth) {
            options.inSampleSize = (int) Math.ceil(1.0 * options.outWidth / maxWidth);
        }

        if (maxHeight > 0 && options.outHeight > 0 && options.outHeight > maxHeight) {
            int inSampleSize = (int) Math.ceil(1.0 * options.outHeight / maxHeight);
            // The larger of the width and height samples wins, so both limits are met at sample
            // granularity. Example: 4000x3000 with limits of 1000 and 1000 gives 4 and 3, so 4.
            options.inSampleSize = Math.max(options.inSampleSize, inSampleSize);
        }
        DDLog.d(TAG, "zoom: inSampleSize = " + options.inSampleSize);
        options.inJustDecodeBounds = false;

        if (inPreferredConfig != null) {
            options.inPreferredConfig = inPreferredConfig;
        }

        // A non-null inBitmap asks the decoder to reuse that bitmap's memory. An unsuitable one
        // makes decodeFile throw, and the catch below logs it and returns null.
        options.inBitmap = inBitmap;

        try {
            Bitmap src = BitmapFactory.decodeFile(filePath, options);
            int degree = readPictureDegree(filePath);
            if (degree != 0) {
                // Rotation runs after decoding. If the decode gave null with a nonzero degree, the
                // exception from rotateBitmap is caught below and null is returned.
                src = rotateBitmap(src, degree);
            }
            return src;
        } catch (Exception e) {
            DDLog.e(TAG, "zoom: " + e.getMessage());
        }
        return null;
    }

    /**
     * 读取图片的旋转的角度
     */
    public static int readPictureDegree(String path) {
        // Only the three pure rotation EXIF values map to degrees. Flips, transposes, missing tags
        // and read errors all yield 0.
        int degree  = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90 :
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180 :
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270 :
                    degree = 270;
                    break;
                default :
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        DDLog.d(TAG, "readPictureDegree degree == " + degree + " path == " + path);
        return degree;
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        // A zero angle returns the same instance; any other angle returns a new bitmap, with width
        // and height swapped for 90 and 270.
        if (degrees == 0) {
            return bitmap;
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        }
        return bitmap;
    }

    public static void init(Context context) {
        // Stores the application context rather than the caller's context.
        appContext = context.getApplicationContext();
    }
}
