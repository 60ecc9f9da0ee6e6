package com.soldaren.commonres.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.ui.view.GifImageView;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.commonres.R;
import com.soldaren.commonres.utils.GlideRequestOptions;

import java.io.File;
import java.lang.ref.WeakReference;

import jp.wasabeef.glide.transformations.CropCircleWithBorderTransformation;

import pl.droidsonroids.gif.GifDrawable;

/**
 * Gif头像展示组件
 */

public class CustomAvatarView extends RelativeLayout {
    private static final String TAG = CustomAvatarView.class.getSimpleName();

    /**
     * 存在Gif头像时普通头像的比例
     */
    private static final float RATIO_SMALL = 0.8f;

    /**
     * 不存在Gif头像时普通头像的比例
     */
    private static final float RATIO_PLACEHOLDER = 0.8333333f;

    /**
     * 图片完全填充的比例
     */
    private static final float RATIO_FULL = 1.0f;

    /**
     * 默认的头像资源
     */
    private final int defaultAvatarRes = R.drawable.common_icon_default_avatar_circle;

    /**
     * 承载普通头像的ImageView
     */
    private ImageView imageView;

    /**
     * 承载GIF头像的ImageView
     */
    private GifImageView gifImageView;

    /**
     * 普通头像的URL
     */
    private String imageUrl;

    /**
     * GIF头像的URL
     */
    private String gifUrl;

    /**
     * 是否过滤重复的URL
     */
    private boolean filterRepeatUrl;

    /**
     * Decodes a downloaded GIF file into the view, but only if the view's tag still holds this
     * listener's URL. The view is held weakly so that a pending download does not keep it
     * reachable.
     */
    private static class GifLoadListener implements RequestListener<File> {
        private String url = "";
        private WeakReference<GifImageView> viewRef = null;

        public GifLoadListener(String url, GifImageView view) {
            this.url = url;
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<File> target, boolean isFirstResource) {
            // Returning false leaves failure handling to Glide. The GIF layer keeps the
            // transparent shape that loadImage set before the request.
            return false;
        }

        @Override
        public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
            if (viewRef != null && viewRef.get() != null) {
                GifImageView imageView = viewRef.get();
                Object tag = imageView.getTag(R.id.common_gif_avatar_view_target_tag);
                // Example: if loadImage runs for a.gif and then b.gif, the tag reads b.gif when
                // a.gif arrives, so the a.gif result is discarded.
                if (tag instanceof String && StringUtils.equals((String) tag, this.url)) {
                    try {
                        // A corrupt or non-GIF file makes this constructor throw. The exception is
                        // printed and the view is left unchanged.
                        GifDrawable gifDrawable = new GifDrawable(resource);
                        imageView.setImageDrawable(gifDrawable);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Returning true marks the resource as handled, so the preload target is not notified.
            return true;
        }
    }

    public CustomAvatarView(Context context) {
        this(context, null);
    }

    public CustomAvatarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomAvatarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * 初始化View
     */
    private void initViews() {
        // 普通头像
        imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Both children start at MATCH_PARENT. resizeView later replaces that with fixed square
        // pixel sizes.
        RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        imageLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(imageView, imageLayoutParams);

        // GIF头像
        gifImageView = new GifImageView(getContext());
        gifImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        RelativeLayout.LayoutParams gifImageLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        gifImageLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Added after imageView, so the GIF layer draws on top of the still avatar.
        addView(gifImageView, gifImageLayoutParams);

        // With filtering off, every display call reloads both images, even for the same URLs.
        filterRepeatUrl = false;
    }

    /**
     * 根据是否存在Gif头像来调整显示比例
     */
    private void updateLayout(String gifUrl) {
        if (imageView != null && gifImageView != null) {
            // Example at 120px width: with no GIF, the GIF layer is hidden but keeps its space,
            // and the still image becomes 100px (0.8333333). With a GIF, the still image becomes
            // 96px (0.8) and the GIF layer 120px.
            if (StringUtils.isEmpty(gifUrl)) {
                gifImageView.setVisibility(View.INVISIBLE);
                resizeView(imageView, RATIO_PLACEHOLDER);
            } else {
                gifImageView.setVisibility(View.VISIBLE);
                resizeView(imageView, RATIO_SMALL);
                resizeView(gifImageView, RATIO_FULL);
            }
        }
    }

    private void resizeView(ImageView imageView, float ratio) {
        int measuredWidth = getWidth();
        // getWidth is 0 before the first layout, so early calls return here; onSizeChanged repeats
        // the sizing later.
        if (imageView == null || measuredWidth <= 0) {
            return;
        }
        // The int cast truncates: 100 * 0.8333333 gives 83. Height equals width, so the child
        // stays square.
        int width = (int) (measuredWidth * ratio);
        int height = width;
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        if (lp != null) {
            lp.width = width;
            lp.height = height;
        }
        imageView.setLayoutParams(lp);
    }

    /**
     * 加载图像，支持gif和普通图片
     *
     * @param context   上下文环境
     * @param url       图像URL
     * @param imageView 目标ImageView
     */
    public static void loadImage(Context context, String url, ImageView imageView) {
        // Only a GifImageView is handled; any other ImageView makes this method a no-op.
        if (!(imageView instanceof GifImageView)) {
            return;
        }
        // Any URL containing ".gif" anywhere, not only at the end, takes the GIF path.
        if (StringUtils.contains(url, ".gif")) {
            try {
                // The tag is written before the request starts so that GifLoadListener can compare
                // it with its own URL when the download finishes.
                imageView.setTag(R.id.common_gif_avatar_view_target_tag, url);
                // Clears the previous frame while the download is in flight.
                imageView.setImageResource(R.drawable.common_transparent_bg_color_shape);

                // downloadOnly yields a File, and preload starts the request without a view
                // target; the listener is the only place the result is applied.
                Glide.with(context)
                        .downloadOnly()
                        .load(url)
                        .listener(new GifLoadListener(url, (GifImageView) imageView))
                        .preload();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Non-GIF URLs, including null or empty ones, also overwrite the tag. This way a
            // still-pending GIF download for an earlier URL is ignored when it arrives.
            imageView.setTag(R.id.common_gif_avatar_view_target_tag, url);
            GlideImageLoader.bindImage(context, url, imageView,
                    GlideRequestOptions.getTransparentOptions());
        }
    }

    /**
     * 以圆形的方式加载头像
     *
     * @param context  上下文环境
     * @param imageUrl 普通头像
     * @param gifUrl   Gif头像，如果Gif头像为empty，则根据视图比例关系调整图像大小
     */
    public void display(Context context, String imageUrl, String gifUrl) {
        if (context == null || imageView == null || gifImageView == null) {
            return;
        }
        // Sizing runs on every call, even when both loads below are skipped as repeats.
        updateLayout(gifUrl);

        // With filtering on, "A.png" followed by "a.png" counts as a repeat and is not reloaded.
        // With filtering off, the condition is always true.
        if (!StringUtils.equalsIgnoreCase(imageUrl, this.imageUrl) || !filterRepeatUrl) {
            this.imageUrl = imageUrl;
            GlideImageLoader.bindCircleImage(context, imageUrl, imageView, defaultAvatarRes);
        }

        if (!StringUtils.equalsIgnoreCase(gifUrl, this.gifUrl) || !filterRepeatUrl) {
            this.gifUrl = gifUrl;
            loadImage(context, gifUrl, gifImageView);
        }
    }

    public void display(Context context, @DrawableRes int resDrawable, String gifUrl) {
        if (context == null || imageView == null || gifImageView == null) {
            return;
        }
        updateLayout(gifUrl);

        // A resource id of 0 keeps the current still image. A nonzero id clears imageUrl, so the
        // next URL display reloads the still image.
        if (resDrawable != 0) {
            this.imageUrl = null;
            try {
                Glide.with(context).load(resDrawable).into(imageView);
            } catch (Exception e) {

            }
        }

        if (!StringUtils.equalsIgnoreCase(gifUrl, this.gifUrl) || !filterRepeatUrl) {
            this.gifUrl = gifUrl;
            loadImage(context, gifUrl, gifImageView);
        }
    }

    /**
     * 以带圆形边框的方式加载图片，边框的默认宽度为1dp，默认颜色为白色
     *
     * @param context  上下文环境
     * @param imageUrl 普通头像
     * @param gifUrl   Gif头像，如果Gif头像为empty，则根据视图比例关系调整图像大小
     */
    public void displayWithBorder(Context context, String imageUrl, String gifUrl) {
        // One dp is converted to pixels and truncated to an int before being passed as the border
        // width.
        displayWithBorder(context, imageUrl, gifUrl, (int) DensityUtils.dp2px(1.0f), Color.WHITE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Forces a square: width wins when positive, otherwise height, otherwise 0. Example: width
        // spec 0, height 80 gives an exact 80x80.
        int size = width > 0 ? width : height > 0 ? height : 0;
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0) {
            // Reapplies the child sizes that resizeView skipped while the width was still zero.
            updateLayout(this.gifUrl);
        }
    }

    /**
     * 以带圆形边框的方式加载图片
     *
     * @param context     上下文环境
     * @param imageUrl    普通头像
     * @param gifUrl      Gif头像，如果Gif头像为empty，则根据视图比例关系调整图像大小
     * @param borderWidth 边框宽度，单位为Pixel
     * @param borderColor 边框颜色
     */
    public void displayWithBorder(Context context, String imageUrl, String gifUrl, int borderWidth, @ColorInt int borderColor) {
        if (context == null || imageView == null || gifImageView == null) {
            return;
        }
        updateLayout(gifUrl);

        if (!StringUtils.equalsIgnoreCase(imageUrl, this.imageUrl) || !filterRepeatUrl) {
            this.imageUrl = imageUrl;
            // The transform both crops to a circle and draws the border. The default avatar is
            // shown while loading and on error.
            RequestOptions requestOptions = RequestOptions
                    .bitmapTransform(new CropCircleWithBorderTransformation(borderWidth, borderColor))
                    .placeholder(defaultAvatarRes)
                    .error(defaultAvatarRes);
            GlideImageLoader.bindImage(context, imageUrl, imageView, requestOptions);
        }

        if (!StringUtils.equalsIgnoreCase(gifUrl, this.gifUrl) || !filterRepeatUrl) {
            this.gifUrl = gifUrl;
            loadImage(context, gifUrl, gifImageView);
        }
    }

    /**
     * Affects only later display calls; the URLs stored by earlier calls become the comparison
     * baseline.
     */
    public void setFilterRepeatURL(boolean filterRepeatURL){
        this.filterRepeatUrl = filterRepeatURL;
    }
}
