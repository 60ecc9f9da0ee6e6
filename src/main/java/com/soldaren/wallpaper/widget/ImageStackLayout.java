/*
 * Shows a row of round avatar images that overlap horizontally, with each later image drawn over
 * the one before it. The constructor reads the image count from XML, and rebuildViews creates that
 * many ImageView children, each offset by the spacing. setData then binds URLs to those children
 * in order through Glide. Each position uses its own cached RequestOptions, which sets its border
 * colour, and children with no URL are hidden.
 */
package com.soldaren.wallpaper.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.wallpaper.R;

import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleWithBorderTransformation;

/**
 * 叠加的头像
 */
public class ImageStackLayout extends FrameLayout {

    private static final int peachColor = Color.parseColor("#FFAA77");
    private static final int paleBlueColor = Color.parseColor("#EBF1FF");
    private static final int amberColor = Color.parseColor("#FFB449");
    private static final int borderWidth = (int)DensityUtils.dp2px(1);
    /**
     * Sizes are converted from dp once, when the class loads. With a 20dp item and 14dp spacing,
     * neighbouring avatars overlap by 6dp.
     */
    private static final int defaultSpacing = (int)DensityUtils.dp2px(14);
    private static final int defaultSize = (int)DensityUtils.dp2px(20);

    private int imageCount = 4;
    private int itemSpacing; // item 之间展示间隔
    private int itemSize; // item 显示大小

    // 缓存每个 item 圆框颜色对应的 RequestOptions 对象
    private SparseArray<RequestOptions> requestOptionsCache;

    public ImageStackLayout(Context context) {
        this(context, null);
    }

    public ImageStackLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageStackLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ImageStackLayout);
        // Attribute index 0 of the ImageStackLayout styleable gives the number of images, or 4
        // when it is absent.
        imageCount = array.getInt(0, 4);
        array.recycle();

        rebuildViews();
    }

    /**
     * Builds the children from scratch. A zero or negative count, spacing or size falls back to 4
     * or to the dp defaults, so at least one child always exists.
     */
    private void rebuildViews() {
        if (getChildCount() > 0) {
            removeAllViews();
        }

        if (imageCount <= 0) {
            imageCount = 4;
        }

        if (itemSpacing <= 0) {
            itemSpacing = defaultSpacing;
        }

        if (itemSize <= 0) {
            itemSize = defaultSize;
        }

        int currentLeft = 0;
        // Child i gets a left margin of i * itemSpacing, for example 0, 14dp, 28dp and 42dp for
        // four items. FrameLayout draws later children on top, so each avatar covers part of its
        // left neighbour.
        for (int i = 0; i < imageCount; i++) {
            ImageView imageView = new ImageView(getContext());
            LayoutParams lp = new LayoutParams(itemSize, itemSize);
            lp.setMargins(currentLeft, 0, 0, 0);
            addView(imageView, lp);
            currentLeft += itemSpacing;
        }
    }

    /**
     * Position 0 gets peachColor, position 1 gets paleBlueColor, and every later position gets
     * amberColor.
     */
    private int borderColorFor(int index) {
        if (index == 0) {
            return peachColor;
        }

        if (index == 1) {
            return paleBlueColor;
        }

        return amberColor;
    }

    /**
     * Options are built lazily and kept per index, so repeated setData calls reuse them. itemSize
     * is fixed into override when an entry is first built, so a cached entry keeps the size from
     * that moment.
     */
    private RequestOptions buildRequestOptions(int index) {
        if (requestOptionsCache == null) {
            requestOptionsCache = new SparseArray<>();
        }

        if (requestOptionsCache.indexOfKey(index) >= 0) {
            return requestOptionsCache.get(index);
        }

        // Crops to a circle with a 1dp border in the position's colour, shows the default head
        // drawable as placeholder, on error and for a null URL, and decodes at exactly the item
        // size.
        RequestOptions requestOptions = RequestOptions.noTransformation()
                .centerCrop()
                .transforms(new CropCircleWithBorderTransformation(borderWidth, borderColorFor(index)))
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .error(R.drawable.wallpaperdd_user_detail_default_user_head)
                .fallback(R.drawable.wallpaperdd_user_detail_default_user_head)
                .placeholder(R.drawable.wallpaperdd_user_detail_default_user_head)
                .override(itemSize, itemSize)
                .dontAnimate();

        requestOptionsCache.put(index, requestOptions);
        return requestOptions;
    }

    /**
     * Binds data.get(i) to the i-th child. A null list hides every child, and a list shorter than
     * the child count hides the rest. Entries beyond the child count are ignored.
     */
    public void setData(List<String> data) {
        for (int i = 0; i < getChildCount(); i++) {
            ImageView child = (ImageView) getChildAt(i);
            if (data == null || i >= data.size()) {
                if (child.getVisibility() != View.GONE) {
                    child.setVisibility(View.GONE);
                }
            } else {
                GlideImageLoader.bindImage(getContext().getApplicationContext(),
                        data.get(i), child, buildRequestOptions(i));
                if (child.getVisibility() != View.VISIBLE) {
                    child.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
