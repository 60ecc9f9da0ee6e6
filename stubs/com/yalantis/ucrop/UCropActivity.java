// Stand-in for uCrop (not served by any registry here): the crop screen; the user pans/zooms the picture under the crop area (no rotation), and "完成" writes the cropped JPEG to the output uri.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.exifinterface.media.ExifInterface;

import com.yalantis.ucrop.view.GestureCropImageView;
import com.yalantis.ucrop.view.UCropView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {
    public static final int NONE = 0;
    public static final int SCALE = 1;
    public static final int ROTATE = 2;
    public static final int ALL = 3;

    private static final int MAX_DECODE_SIZE = 2048;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private UCropView cropView;
    private Uri inputUri;
    private Uri outputUri;
    private Bitmap bitmap;
    private boolean working;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Intent intent = getIntent();
        inputUri = intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        outputUri = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        int toolbarColor = intent.getIntExtra(UCrop.Options.EXTRA_TOOL_BAR_COLOR, Color.parseColor("#212121"));
        int statusBarColor = intent.getIntExtra(UCrop.Options.EXTRA_STATUS_BAR_COLOR, toolbarColor);
        getWindow().setStatusBarColor(statusBarColor);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.BLACK);
        root.addView(buildToolbar(toolbarColor), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(56)));
        cropView = new UCropView(this);
        root.addView(cropView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);

        float ratioX = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0f);
        float ratioY = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0f);
        if (ratioX > 0 && ratioY > 0) {
            cropView.getCropImageView().setTargetAspectRatio(ratioX / ratioY);
        }
        if (inputUri == null || outputUri == null) {
            finishWithError(new IllegalArgumentException("Both input and output Uri must be specified"));
            return;
        }
        working = true;
        new Thread(this::loadBitmap, "ucrop-load").start();
    }

    private View buildToolbar(int color) {
        LinearLayout bar = new LinearLayout(this);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(color);
        TextView cancel = toolbarText("取消");
        cancel.setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        TextView title = toolbarText("裁剪");
        title.setGravity(Gravity.CENTER);
        TextView done = toolbarText("完成");
        done.setOnClickListener(v -> cropAndSave());
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        bar.addView(done);
        return bar;
    }

    private TextView toolbarText(String text) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setPadding(dp(16), dp(12), dp(16), dp(12));
        return view;
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Decodes the input (downsampled to at most MAX_DECODE_SIZE, turned upright by its EXIF tag). */
    private void loadBitmap() {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            try (InputStream in = getContentResolver().openInputStream(inputUri)) {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                throw new IOException("Can't decode " + inputUri);
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_DECODE_SIZE) {
                options.inSampleSize *= 2;
            }
            Bitmap decoded;
            try (InputStream in = getContentResolver().openInputStream(inputUri)) {
                decoded = BitmapFactory.decodeStream(in, null, options);
            }
            if (decoded == null) {
                throw new IOException("Can't decode " + inputUri);
            }
            int degrees = 0;
            try (InputStream in = getContentResolver().openInputStream(inputUri)) {
                if (in != null) {
                    degrees = new ExifInterface(in).getRotationDegrees();
                }
            } catch (IOException ignored) {
                // No EXIF: keep as decoded.
            }
            if (degrees != 0) {
                Matrix rotate = new Matrix();
                rotate.postRotate(degrees);
                decoded = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), rotate, true);
            }
            final Bitmap result = decoded;
            mainHandler.post(() -> {
                working = false;
                bitmap = result;
                cropView.getCropImageView().setImageBitmap(result);
            });
        } catch (IOException | RuntimeException e) {
            mainHandler.post(() -> finishWithError(e));
        }
    }

    /** Cuts the crop area out of the picture, fits it into the max result size and writes it as JPEG. */
    private void cropAndSave() {
        GestureCropImageView imageView = cropView.getCropImageView();
        Drawable drawable = imageView.getDrawable();
        if (working || bitmap == null || drawable == null || drawable.getIntrinsicWidth() <= 0) {
            return;
        }
        RectF area = imageView.getCropRect();
        Matrix inverse = new Matrix();
        if (!imageView.getCurrentMatrix().invert(inverse)) {
            return;
        }
        inverse.mapRect(area);
        // The matrix works on the drawable's size; convert to bitmap pixels.
        float toPixels = bitmap.getWidth() / (float) drawable.getIntrinsicWidth();
        final int left = clamp(Math.round(area.left * toPixels), 0, bitmap.getWidth() - 1);
        final int top = clamp(Math.round(area.top * toPixels), 0, bitmap.getHeight() - 1);
        final int right = clamp(Math.round(area.right * toPixels), left + 1, bitmap.getWidth());
        final int bottom = clamp(Math.round(area.bottom * toPixels), top + 1, bitmap.getHeight());
        final int maxX = getIntent().getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0);
        final int maxY = getIntent().getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, 0);
        final Bitmap source = bitmap;
        working = true;
        new Thread(() -> {
            try {
                Bitmap cropped = Bitmap.createBitmap(source, left, top, right - left, bottom - top);
                if (maxX > 0 && maxY > 0 && (cropped.getWidth() > maxX || cropped.getHeight() > maxY)) {
                    float scale = Math.min(maxX / (float) cropped.getWidth(), maxY / (float) cropped.getHeight());
                    cropped = Bitmap.createScaledBitmap(cropped, Math.max(1, Math.round(cropped.getWidth() * scale)),
                            Math.max(1, Math.round(cropped.getHeight() * scale)), true);
                }
                try (OutputStream out = getContentResolver().openOutputStream(outputUri)) {
                    if (out == null || !cropped.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                        throw new IOException("Can't write " + outputUri);
                    }
                }
                final int width = cropped.getWidth();
                final int height = cropped.getHeight();
                mainHandler.post(() -> {
                    setResult(RESULT_OK, new Intent()
                            .putExtra(UCrop.EXTRA_OUTPUT_URI, outputUri)
                            .putExtra(UCrop.EXTRA_OUTPUT_IMAGE_WIDTH, width)
                            .putExtra(UCrop.EXTRA_OUTPUT_IMAGE_HEIGHT, height));
                    finish();
                });
            } catch (IOException | RuntimeException e) {
                mainHandler.post(() -> finishWithError(e));
            }
        }, "ucrop-save").start();
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    private void finishWithError(Throwable throwable) {
        setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, throwable));
        finish();
    }
}
