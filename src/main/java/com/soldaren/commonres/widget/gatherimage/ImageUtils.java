/*
 * Glide-based image helpers that load a bitmap synchronously at a square size, load a circular
 * avatar into an ImageView, and write a bitmap to a JPEG file. Both Glide helpers use
 * BaseApplication's context rather than the caller's, so the requests are not tied to a screen's
 * lifecycle.
 */
package com.soldaren.commonres.widget.gatherimage;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.soldaren.common.BaseApplication;
import com.soldaren.commonres.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutionException;

class ImageUtils {

    /**
     * Blocks the calling thread on get() until Glide finishes decoding; Max is used for both width
     * and height, so Max = 200 asks for a 200x200 target. A failed load yields the square default
     * avatar.
     */
    public static Bitmap loadBitmap(Object path, int Max) throws InterruptedException, ExecutionException {
        if (path == null) {
            return null;
        }
        return Glide.with(BaseApplication.getContext())
                .asBitmap()
                .load(path)
                .apply(new RequestOptions().error(R.drawable.common_icon_default_avatar_square))
                .into(Max, Max)
                .get();
    }

    public static void loadCircleAvatar(ImageView avatar, Object path) {
        // A null path returns before Glide is called, so the ImageView keeps whatever it showed
        // before.
        if (path == null) {
            return;
        }
        RequestOptions options = RequestOptions.circleCropTransform()
                .placeholder(R.drawable.common_icon_default_avatar_circle)
                .fallback(R.drawable.common_icon_default_avatar_circle)
                .error(R.drawable.common_icon_default_avatar_circle);
        try {
            Glide.with(BaseApplication.getContext())
                    .load(path)
                    .apply(options)
                    .into(avatar);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes bm as JPEG at quality 100 and returns the same file object, or null if the write
     * failed.
     */
    public static File saveBitmap(File file, Bitmap bm) {
        // Parent folders are created only when the file is missing or is a directory; for an
        // existing regular file this step is skipped.
        if (!file.exists() || file.isDirectory()) {
            file.getParentFile().mkdirs();
        }
        FileOutputStream out = null;
        try {
            // Registers the file for deletion when the VM exits, so the written JPEG is not meant
            // to outlive the process.
            file.deleteOnExit();
            file.createNewFile();
            // Opening the stream truncates any existing content, so the file is overwritten even
            // when createNewFile finds it already there.
            out = new FileOutputStream(file);
            bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
            // On a write failure the partial file is removed before returning null.
            file.delete();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    // A close failure is only logged and marked for exit-time deletion; the method
                    // still returns the file.
                    file.deleteOnExit();
                }
            }
        }
        return file;
    }
}
