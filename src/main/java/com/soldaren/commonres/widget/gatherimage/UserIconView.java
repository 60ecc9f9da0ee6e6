package com.soldaren.commonres.widget.gatherimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.soldaren.common.AppExecutors;
import com.soldaren.common.utils.Md5Utils;

import java.io.File;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A round avatar: one picture, or for a group up to nine member pictures gathered in a grid
 * (2x2 for up to four, 3x3 beyond) into one image, cached as a file and shown cut to a circle.
 */
public class UserIconView extends AppCompatImageView {
    private static final int MAX_ICONS = 9;
    private int radius = 0;
    private Object currentKey;

    public UserIconView(Context context) {
        this(context, null);
    }

    public UserIconView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.CENTER_CROP);
    }

    /** The avatar's radius in px; the gathered image is made 2 x radius wide. */
    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setIconUrls(String url) {
        setIconUrls(url == null ? null : Collections.<Object>singletonList(url));
    }

    /** One url (or file) shows that picture; several are gathered into one. */
    public void setIconUrls(List<?> urls) {
        List<Object> list = new ArrayList<>();
        if (urls != null) {
            for (Object url : urls) {
                if (url != null && list.size() < MAX_ICONS) {
                    list.add(url);
                }
            }
        }
        currentKey = list;
        if (list.isEmpty()) {
            ImageUtils.loadCircleAvatar(this, com.soldaren.commonres.R.drawable.common_icon_default_avatar_circle);
            return;
        }
        if (list.size() == 1) {
            ImageUtils.loadCircleAvatar(this, list.get(0));
            return;
        }
        final int size = radius > 0 ? radius * 2 : 200;
        final List<Object> key = list;
        AppExecutors.getInstance().diskIO().execute(() -> {
            File file = gather(key, size);
            post(() -> {
                // A newer setIconUrls call wins.
                if (key == currentKey && file != null) {
                    ImageUtils.loadCircleAvatar(this, file);
                }
            });
        });
    }

    /** Draws the pictures into one square bitmap and saves it under a name made from the urls. */
    private File gather(List<Object> urls, int size) {
        try {
            StringBuilder joined = new StringBuilder();
            for (Object url : urls) {
                joined.append(url).append('|');
            }
            String name = new BigInteger(1, Md5Utils.getMd5(joined.append(size).toString().getBytes())).toString(36);
            File file = new File(getContext().getCacheDir(), "gatherimage/" + name + ".jpg");
            if (file.isFile() && file.length() > 0) {
                return file;
            }
            int columns = urls.size() <= 4 ? 2 : 3;
            int rows = (urls.size() + columns - 1) / columns;
            int gap = Math.max(1, size / 40);
            int cell = (size - gap * (columns + 1)) / columns;
            Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(result);
            canvas.drawColor(Color.parseColor("#DDDDDD"));
            int top = (size - rows * cell - (rows - 1) * gap) / 2;
            for (int i = 0; i < urls.size(); i++) {
                int row = i / columns;
                int col = i % columns;
                // A short last row is centered.
                int inRow = row == rows - 1 ? urls.size() - row * columns : columns;
                int left = (size - inRow * cell - (inRow - 1) * gap) / 2 + col * (cell + gap);
                int y = top + row * (cell + gap);
                Bitmap bitmap = ImageUtils.loadBitmap(urls.get(i), cell);
                if (bitmap != null) {
                    canvas.drawBitmap(bitmap, null, new Rect(left, y, left + cell, y + cell), null);
                }
            }
            return ImageUtils.saveBitmap(file, result);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
