/*
 * Lays out template elements inside a box that keeps the record area's aspect ratio, scaled to fit
 * this view and centered. Type 0 elements become crop image views, type 1 become text views and
 * type 101 become an inflated font layout. onMeasure turns recordWidth and recordHeight into
 * scale, offsetX and offsetY, and each add*Item method maps element coordinates through them into
 * child margins. Elements are kept as ElementItem entries and only become views once the posted
 * layoutElements call has run. Clicks go to abstract listeners that keep weak references to the
 * tapped view, and crop matrices are saved in a shared map keyed by element eid.
 */
package com.soldaren.template.ui.aetemp;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.soldaren.common.ui.view.FontTextView;
import com.soldaren.common.utils.BitmapUtils;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.template.R;
import com.soldaren.template.model.AEConfigData;
import com.yalantis.ucrop.model.CropData;
import com.yalantis.ucrop.view.GestureCropImageView;
import com.yalantis.ucrop.view.UCropView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 拍摄区域控件：按录制尺寸缩放并居中摆放各个元素
 */
public class AERangeElementLayout extends FrameLayout {

    /** 边框动画总时长 */
    private static final int ANIMATION_DURATION_MS = 4000;

    /**
     * Size of the record area in record units, set by setRecordSize; a value of 0 or less makes
     * onMeasure fall back to scale 1 and no offset.
     */
    private int recordWidth;
    private int recordHeight;
    /**
     * Pixel margins that center the scaled record area in this view; after onMeasure at most one
     * of the two is nonzero.
     */
    private int offsetX;
    private int offsetY;
    /**
     * View pixels per record unit; initView sets it to 1 and each onMeasure recomputes it, so
     * views built before the first measure use 1.
     */
    private float scale;

    /** AE 模板版本 */
    private int aeVersion;

    /** 图片点击回调 */
    private OnImageClickListener onImageClickListener;

    /** 文字点击回调 */
    private OnTextClickListener onTextClickListener;

    /** 已添加的元素信息 */
    private List<ElementItem> elements;
    /** 保存各个元素的边框 View 集合 */
    private List<View> borderViews;

    /** 当前的 Context */
    private Context context;

    /** 是否已经初始化 */
    private boolean initialized = false;

    /** 边框动画 */
    private ValueAnimator borderAnimator = null;

    /** 上次开始边框动画的时间，间隔不足时不重复播放 */
    private long lastAnimStartTime = 0;

    /** 是否已经布局了元素 */
    private boolean laidOut = false;

    /**
     * Each constructor runs initView, whose initialized flag limits the setup to a single pass.
     */
    public AERangeElementLayout(Context context) {
        super(context);
        initView();
    }

    public AERangeElementLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AERangeElementLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Creates the element and border lists and posts layoutElements. Until that posted call runs,
     * laidOut stays false, so addElement only records items; layoutElements then builds views with
     * whatever scale and offsets onMeasure has set by then.
     */
    private void initView() {
        if (initialized) {
            return ;
        }

        initialized = true;
        this.context = getContext();
        this.elements = new ArrayList<>();
        this.borderViews = new ArrayList<>();
        this.scale = 1;

        setClipChildren(true);

        // 延后到消息队列中再布局元素
        post(()->layoutElements());
    }

    /**
     * 图片点击时的回调，调用者需要重写此类
     * 调用者应该在选择图片后调用 {@link #applyImageBitmap(String, AEConfigData.Element)} 将选择好的图片填充给本控件
     */
    public abstract static class OnImageClickListener {

        /**
         * Targets of the most recent click, held weakly so they do not keep the views reachable;
         * applyImageBitmap does nothing until dispatchImageClick has set them.
         */
        private WeakReference<GestureCropImageView> cropImageView;
        private WeakReference<View> placeholderView;
        /**
         * Pixel size the chosen image is decoded to, taken from the clicked element's box.
         */
        private int cropWidth;
        private int cropHeight;

        /**
         * Records the clicked crop view, its box size and an optional placeholder, then calls
         * onImageClick; a null placeholder clears any earlier one, so applyImageBitmap will not
         * toggle a view from an older click.
         */
        void dispatchImageClick(GestureCropImageView cropImageView, int cropWidth, int cropHeight, View placeholderView, AEConfigData.Element element) {

            this.cropImageView = new WeakReference<>(cropImageView);
            this.cropWidth = cropWidth;
            this.cropHeight = cropHeight;
            if (placeholderView != null) {
                this.placeholderView = new WeakReference<>(placeholderView);
            } else {
                this.placeholderView = null;
            }
            this.onImageClick(element);
        }

        /**
         * Decodes imagePath scaled to cropWidth by cropHeight and shows it in the last clicked
         * crop view. On success the saved crop matrix for the element's eid is dropped, so the
         * layout will not restore an old crop for the new image, and the placeholder is hidden. If
         * decoding returns null and a placeholder exists, the crop view's parent is hidden and the
         * placeholder shown; without a placeholder nothing changes.
         */
        void applyImageBitmap(String imagePath, AEConfigData.Element element) {
            if (cropImageView != null && cropImageView.get() != null) {
                Bitmap bitmap = BitmapUtils.zoomImg(imagePath, cropWidth, cropHeight);
                if (bitmap != null) {
                    if (AETempRecordActivity.mImageMatrixDataList != null) {
                        AETempRecordActivity.mImageMatrixDataList.remove(element.getEid());
                    }

                    // The bitmap and visibility are set only when the crop view's parent is a
                    // UCropView, but the placeholder is hidden either way.
                    if (cropImageView.get().getParent() instanceof UCropView) {
                        ((UCropView) cropImageView.get().getParent()).setVisibility(View.VISIBLE);
                        cropImageView.get().setVisibility(View.VISIBLE);
                        cropImageView.get().setImageBitmap(bitmap);
                    }
                    if (placeholderView != null && placeholderView.get() != null) {
                        placeholderView.get().setVisibility(View.GONE);
                    }

                } else {
                    if (placeholderView != null && placeholderView.get() != null) {
                        if (cropImageView.get().getParent() instanceof UCropView) {
                            ((UCropView) cropImageView.get().getParent()).setVisibility(View.GONE);
                        }
                        placeholderView.get().setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        /**
         * 当需要设置图片时被调用
         * @param element AEConfigData.Element
         */
        public abstract void onImageClick(AEConfigData.Element element);
    }

    public abstract static class OnTextClickListener {

        /**
         * Weak reference to the text view of the latest click, so setTextContent writes to the
         * view that was tapped.
         */
        private WeakReference<TextView> textViewRef;

        /**
         * The view is stored before onTextClick runs, so setTextContent works from inside that
         * callback or at any later time.
         */
        void dispatchTextClick(TextView textView, AEConfigData.Element element) {
            textViewRef = new WeakReference<>(textView);
            this.onTextClick(element);
        }

        /**
         * Does nothing if no click has been dispatched yet or the view is no longer reachable.
         */
        void setTextContent(CharSequence text) {
            if (textViewRef != null && textViewRef.get() != null) {
                textViewRef.get().setText(text);
            }
        }

        public abstract void onTextClick(AEConfigData.Element element);
    }

    /**
     * Version 2 selects crop image items and allows the border animation; other values use the
     * placeholder image item. Only items built after the call are affected.
     */
    public void setAEVersion(int version) {
        this.aeVersion = version;
    }

    /**
     * 配置图片点击时的事件响应
     * @param listener OnImageClickListener
     */
    public void setOnImageClickListener(OnImageClickListener listener) {
        this.onImageClickListener = listener;
    }

    /**
     * 配置文字点击时的事件响应
     * @param listener OnTextClickListener
     */
    public void setOnTextClickListener(OnTextClickListener listener) {
        this.onTextClickListener = listener;
    }

    /**
     * 设置录制区域的宽高
     * @param width int
     * @param height int
     */
    public void setRecordSize(int width, int height) {
        // Read by onMeasure, so it takes effect on the next measure pass, not on views already
        // built.
        this.recordWidth = width;
        this.recordHeight = height;
    }

    /**
     * 添加一个元素至布局中
     * @param posX 元素在编辑区域的 x 坐标
     * @param posY 元素在编辑区域的 y 坐标
     * @param element 待添加的元素
     */
    public void addElement(int posX, int posY, @NonNull AEConfigData.Element element) {
        // The item is always stored so layoutElements can rebuild it; a view is created right away
        // only once the first layout has run. Types other than 0, 1 and 101 are stored but produce
        // no view.
        elements.add(new ElementItem(posX, posY, element));

        if (!laidOut) {
            return ;
        }

        if (element.getType() == 0) {
            if (aeVersion == 2) {
                addCropImageItem(posX, posY, element);
            } else {
                addImageItem(posX, posY, element);
            }
        } else if (element.getType() == 1) {
            addTextItem(posX, posY, element);
        } else if (element.getType() == 101) {
            addFontItem(posX, posY, element);
        }
    }

    /**
     * Same dispatch as addElement but takes a ready ElementItem, which is kept by reference, so
     * later changes to it show up on the next rebuild.
     */
    public void addElementWrap(ElementItem item) {
        elements.add(item);
        if (!laidOut){
            return ;
        }
        if (item.element.getType() == 0){
            if (aeVersion != 2) {
                addImageItem(item.posX, item.posY, item.element);
            } else {
                addCropImageItem (item.posX, item.posY, item.element);
            }
        } else if (item.element.getType() == 1) {
            addTextItem(item.posX, item.posY, item.element);
        } else if (item.element.getType() == 101) {
            addFontItem(item.posX, item.posY, item.element);
        }
    }

    /**
     * 开始播放边框闪动动画
     */
    public void startBorderAnim() {
        // Plays only when at least one border exists and aeVersion is 2; text borders added under
        // other versions stay at alpha 0.
        if (borderViews.size() == 0) {
            return ;
        }
        if (aeVersion != 2) {
            return ;
        }
        long currTime = System.currentTimeMillis();
        // While an animation runs, a repeat call within 4200 ms of its start is ignored; end and
        // cancel reset the stamp to 0, so the next call after either plays at once.
        if (currTime - lastAnimStartTime < ANIMATION_DURATION_MS + 200) {
            return ;
        }
        lastAnimStartTime = currTime;
        if (borderAnimator == null) {
            // Ten keyframes give nine equal linear segments of about 444 ms: alpha rises and falls
            // twice, holds at 0 for one segment, then rises and falls twice more, ending at 0. The
            // animator is built once and reused.
            borderAnimator = ValueAnimator.ofFloat(0, 1, 0, 1, 0, 0, 1, 0, 1, 0);
            borderAnimator.setDuration(ANIMATION_DURATION_MS);
            borderAnimator.setInterpolator(new LinearInterpolator());  // 匀速
            borderAnimator.addUpdateListener(animation -> {
                updateBorderAlpha((ValueAnimator) animation);
            });
            borderAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    // Cancel can stop mid-blink at any alpha, so every border is set back to 0; a
                    // normal end already finishes at 0.
                    lastAnimStartTime = 0;
                    if (borderViews == null) {
                        return ;
                    }
                    for (View view : borderViews) {
                        view.setAlpha(0);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    lastAnimStartTime = 0;
                }
            });
        }
        borderAnimator.start();
    }

    /**
     * 取消边框闪动动画
     */
    public void cancelBorderAnim() {
        // Does nothing when the animator has never been created.
        if (borderAnimator != null) {
            borderAnimator.cancel();
        }
    }

    private void updateBorderAlpha(ValueAnimator animation) {
        if (borderViews == null) {
            return ;
        }
        // Applies the current keyframe value as the alpha of every border view; a value that is
        // not a Float is ignored.
        Object value = animation.getAnimatedValue();
        if (!(value instanceof Float)) {
            return ;
        }
        float alpha = Float.valueOf(value.toString());
        for (View view : borderViews) {
            view.setAlpha(alpha);
        }
    }

    /**
     * 移除已有子 View，并按已添加的元素重新布局
     */
    private void layoutElements() {
        // Set first so that any addElement call from now on builds its view immediately.
        laidOut = true;

        if (getChildCount() > 0) {
            // Removes views from an earlier pass so each stored item appears once.
            removeAllViews();
        }
        if (elements == null) {
            return ;
        }

        // Items are replayed in insertion order, so later items draw above earlier ones.
        for (ElementItem element: elements) {
            if (element.element.getType() == 0) {
                if (aeVersion != 2) {
                    addImageItem(element.posX, element.posY, element.element);
                } else {
                    addCropImageItem(element.posX, element.posY, element.element);
                }
                continue ;
            }

            if (element.element.getType() == 1) {
                addTextItem(element.posX, element.posY, element.element);
                continue ;
            }
            if (element.element.getType() == 101) {
                addFontItem(element.posX, element.posY, element.element);
                continue ;
            }
        }
    }

    /**
     * posX and posY are not used: the inflated root fills the whole scaled record area, placed at
     * the offsetX and offsetY fields.
     */
    private void addFontItem(int offsetX, int offsetY, @NonNull AEConfigData.Element element) {
        View parent = FrameLayout.inflate(context, R.layout.template_item_ae_temp_font, null);
        LayoutParams container_params = new LayoutParams(Math.round(recordWidth * scale), Math.round(recordHeight * scale));
        container_params.topMargin = this.offsetY;
        container_params.leftMargin = this.offsetX;
        parent.setLayoutParams(container_params);

        FontTextView textView = parent.findViewById(R.id.text_tv);
        textView.setText(element.getText());
        // Text is forced onto one line; align values 0, 1 and 2 map to start, center and end, and
        // any other value keeps the layout's gravity.
        textView.setSingleLine();  // 文本显示在一行内

        int align = element.getAlign();
        switch (align) {
            case 0:
                textView.setGravity(Gravity.START);
                break;
            case 1:
                textView.setGravity(Gravity.CENTER);
                break;
            case 2:
                textView.setGravity(Gravity.END);
                break;
        }
        // 使用配置中的字体
        if (!StringUtils.isEmpty(element.getFontName())){
            // The font file is looked up by name and aeVersion; if none is found, the view keeps
            // its default font.
            File fontFilePath = FontLibrary.getFontFile(element.getFontName(), aeVersion);
            if (fontFilePath != null) {
                textView.setFontFilePath(fontFilePath.toString());
            }
        }

        addView(parent);
        // Only editable elements get a click handler, which hands the text view to the text
        // listener.
        if (element.isCanEdit()) {
            parent.setOnClickListener(v -> onFontItemClicked(textView, element, v));
        }
    }

    /**
     * 添加一个可裁剪的图片元素
     * @param posX 元素在编辑区域的 x 坐标
     * @param posY 元素在编辑区域的 y 坐标
     * @param element 待添加的元素
     */
    private void addCropImageItem(int posX, int posY, @NonNull AEConfigData.Element element) {
        // 转换边长，使用四舍五入
        int compWidth = Math.round(element.getW() * scale);
        // For example, w 200 at scale 0.5 gives a box 100 pixels wide.
        int compHeight = Math.round(element.getH() * scale);

        // 转换坐标
        int topY = Math.round(posY * scale + offsetY);
        // Record coordinates map to pixels as value * scale + offset, e.g. posX 600, scale 0.5,
        // offsetX 100 gives leftX 400.
        int leftX = Math.round(posX * scale + offsetX);

        //防止图片比配置尺寸大，屏幕显示不全
        int offsetLeftMax =  Math.round(offsetX + recordWidth * scale);
        // The box is clipped to the scaled record area: with recordWidth 720 the right bound is
        // min(100 + 360, 400 + 100) = 460, and leftX is raised to at least offsetX, so viewWidth
        // is 60. A box starting left of the area, e.g. at leftX 50 with width 100, moves to 100
        // and ends at 150, so its width is 50.
        int offsetTopMax = Math.round(offsetY + recordHeight * scale);
        offsetLeftMax = Math.min(offsetLeftMax, leftX + compWidth);
        leftX = Math.max(offsetX, leftX);
        offsetTopMax = Math.min(offsetTopMax, topY + compHeight);
        topY = Math.max(offsetY, topY);

        int viewWidth = offsetLeftMax - leftX;
        int viewHeight = offsetTopMax - topY;

        LayoutParams img_params = new LayoutParams(viewWidth, viewHeight);
        img_params.topMargin = topY;
        img_params.leftMargin = leftX;

        // Editable elements get a gesture crop view; the rest get a plain ImageView.
        if (element.isCanEdit()) {
            final UCropView cropImgv = new UCropView(context);
            cropImgv.setLayoutParams(img_params);

            //禁用双击缩放
            cropImgv.getCropImageView().setDoubleScaleEnabled(false);
            // The crop aspect follows the element's own w/h, not the clipped view size, so a
            // clipped box can differ from the crop ratio.
            cropImgv.getCropImageView().setTargetAspectRatio(element.getW() * 1.0f / element.getH());
            cropImgv.getCropImageView().setPadding(0,0,0,0);
            cropImgv.getOverlayView().setShowCropFrame(false);
            cropImgv.getOverlayView().setShowCropGrid(false);
            cropImgv.getOverlayView().setPadding(0,0,0,0);


            //如果素材已经有图片填上默认的
            if (element.getImagePath() != null) {
                // Any existing image is decoded at the clipped view size.
                Bitmap bit = BitmapUtils.zoomImg(element.getImagePath(), viewWidth, viewHeight);
                cropImgv.getCropImageView().setImageBitmap(bit);
            }

            // A crop matrix saved earlier for this eid is applied 100 ms later through a Handler
            // on the calling thread's looper, not at once.
            if (AETempRecordActivity.mImageMatrixDataList.containsKey(element.getEid())) {
                CropData cropData = AETempRecordActivity.mImageMatrixDataList.get(element.getEid());
                if (cropData != null && cropData.getCurrentMatrix() != null) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            cropImgv.getCropImageView().setImageMatrix(cropData.getCurrentMatrix());
                        }
                    }, 100);
                }
            }

            // Each matrix change stores the crop data under the element's eid, with the image path
            // and the clipped view size, which lets the lookup above restore it when views are
            // rebuilt.
            cropImgv.getCropImageView().setOnMatrixListener(cropData -> {
                if (AETempRecordActivity.mImageMatrixDataList != null) {
                    cropData.setImageInputPath(element.getImagePath());
                    cropData.setImageSizeX(viewWidth);
                    cropData.setImageSizeY(viewHeight);
                    AETempRecordActivity.mImageMatrixDataList.put(element.getEid(), cropData);
                }
            });


            addView(cropImgv);
            // Clicks pass a null placeholder, so applyImageBitmap swaps in the bitmap on success
            // and changes nothing when decoding fails.
            cropImgv.getCropImageView().setOnClickListener(v -> onCropImageClicked(cropImgv, viewWidth, viewHeight, element, v));

            // 如果需要边框，则添加边框
            if (aeVersion == 2) {
                // The border copies the clipped box and is added after the crop view, so it draws
                // on top.
                LayoutParams border_params = new LayoutParams(viewWidth, viewHeight);
                border_params.topMargin = topY;
                border_params.leftMargin = leftX;
                addBorderView(border_params);
            }
        } else {
            ImageView imageView = new ImageView(context);
            imageView.setLayoutParams(img_params);

            // Non-editable images are aligned to the start of the box, rotated by the element's
            // angle, and have no click handler.
            imageView.setScaleType(ImageView.ScaleType.FIT_START);
            if (element.getImagePath() != null) {
                imageView.setImageBitmap(BitmapUtils.zoomImg(element.getImagePath(), viewWidth, viewHeight));
            }
            imageView.setRotation(element.getAngle());
            addView(imageView);
        }
    }

    private void addImageItem(int posX, int posY, @NonNull AEConfigData.Element element) {
        // Elements with a width or height of 0 or less are skipped, which also keeps expectedAR
        // below free of division by zero.
        if (element.getW() <= 0 || element.getH() <= 0) {
            return ;
        }
        // The inflated container covers the whole scaled record area at the field offsets; posX
        // and posY are not used.
        View parent = FrameLayout.inflate(context, R.layout.template_item_ae_temp_image, null);

        // Truncated, while the fit sizes below are rounded, so the min() calls can trim a pixel.
        int max_width = (int) (recordWidth * scale);
        int max_height = (int) (recordHeight * scale);

        LayoutParams container_params = new LayoutParams(max_width, max_height);
        container_params.topMargin = offsetY;
        container_params.leftMargin = offsetX;
        parent.setLayoutParams(container_params);
        final View imageLayout = parent.findViewById(R.id.default_image_ll);
        final FrameLayout containerFl = parent.findViewById(R.id.container_fl);

        // 按元素宽高比计算编辑框尺寸，不超出录制区域
        float recordAR = recordWidth * 1.0f / recordHeight;
        float expectedAR = element.getW() / ((float) element.getH());   // 期望的编辑框长宽比，需要转换为 float 类型
        int fitWidth;
        int fitHeight;
        // The crop box takes the element's aspect ratio and fills the record area along one side.
        // E.g. record 720x1280 (0.5625) and element 400x300 (1.333) take the else branch: at scale
        // 0.84375, fitWidth is round(607.5) = 608 and fitHeight is round(455.625) = 456, then
        // compWidth is capped to the truncated max_width 607.
        if (recordAR > expectedAR) {
            fitWidth = Math.round(recordHeight * expectedAR * scale);
            fitHeight = Math.round(recordHeight * scale);
        } else {
            fitWidth = Math.round(recordWidth * scale);
            fitHeight = Math.round(recordWidth * 1.0f / expectedAR * scale);
        }

        int compWidth = Math.min(fitWidth, max_width);
        int compHeight = Math.min(fitHeight, max_height);

        // The overlay is set up with a crop frame but left hidden.
        final UCropView cropImageView = new UCropView(context);

        cropImageView.getCropImageView().setDoubleScaleEnabled(false);
        cropImageView.getCropImageView().setTargetAspectRatio(expectedAR);
        cropImageView.getCropImageView().setOnTouchOverlayEnable(true);
        cropImageView.getCropImageView().setPadding(0,0,0,0);
        cropImageView.getOverlayView().setShowCropGrid(false);
        cropImageView.getOverlayView().setShowCropFrame(true);
        cropImageView.getOverlayView().setCropFrameColor(Color.parseColor("#D0D0DA"));
        cropImageView.getOverlayView().setVisibility(View.GONE);
        cropImageView.getOverlayView().setPadding(0,0,0,0);

        // Saves crop data under the eid with compWidth and compHeight, the size the image was
        // decoded to.
        cropImageView.getCropImageView().setOnMatrixListener(cropData->{
            if (AETempRecordActivity.mImageMatrixDataList != null) {
                cropData.setImageInputPath(element.getImagePath());
                cropData.setImageSizeX(compWidth);
                cropData.setImageSizeY(compHeight);
                AETempRecordActivity.mImageMatrixDataList.put(element.getEid(), cropData);
            }
        });

        // The crop view is centered in container_fl at the fitted size.
        containerFl.addView(cropImageView, new FrameLayout.LayoutParams(compWidth, compHeight, Gravity.CENTER));
        //如果素材已经有图片填上默认的
        if (element.getImagePath() != null) {
            // With an image, the placeholder is hidden, the crop view is shown, and a saved matrix
            // for the eid is restored 100 ms later; without one, the placeholder is shown instead.
            imageLayout.setVisibility(View.GONE);
            cropImageView.setVisibility(View.VISIBLE);
            Bitmap bit = BitmapUtils.zoomImg(element.getImagePath(), compWidth, compHeight);
            cropImageView.getCropImageView().setImageBitmap(bit);

            if (AETempRecordActivity.mImageMatrixDataList.containsKey(element.getEid())) {
                CropData cropData = AETempRecordActivity.mImageMatrixDataList.get(element.getEid());
                if (cropData != null && cropData.getCurrentMatrix() != null) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            cropImageView.getCropImageView().setImageMatrix(cropData.getCurrentMatrix());
                        }
                    }, 100);
                }
            }
        } else {
            imageLayout.setVisibility(View.VISIBLE);
            cropImageView.setVisibility(View.GONE);
        }
        addView(parent);
        if (element.isCanEdit()) {
            // Tapping the placeholder dispatches with it as placeholderView, so applyImageBitmap
            // can switch between it and the crop view; taps on the crop image are routed through
            // performClick on the placeholder, so both reach the same listener.
            imageLayout.setOnClickListener(v -> onImageViewClicked(cropImageView, compWidth, compHeight, imageLayout, element, v));
            cropImageView.getCropImageView().setOnClickListener(v -> imageLayout.performClick());
        }
    }

    private void addTextItem(int posX, int posY, @NonNull AEConfigData.Element element) {
        FontTextView textView = new FontTextView(context);

        // 转换边长，使用四舍五入
        int compWidth = Math.round(element.getW() * scale);
        int compHeight = Math.round(element.getH() * scale);

        // 如果高度小于字体大小，那么强制设置的宽高可能会影响到字体大小，故此时，可以放大高度代替字体大小
        compHeight = compHeight < element.getFontSize() ? element.getFontSize() + 5 : compHeight;

        // The height was raised to fontSize + 5 when it fell below the unscaled font size, e.g. h
        // 20 at scale 0.5 gives 10, under fontSize 24, so 29 is used.
        LayoutParams layoutParams = new LayoutParams(compWidth, compHeight);
        // 转换坐标
        layoutParams.topMargin = Math.round(posY * scale + offsetY);
        layoutParams.leftMargin = Math.round(posX * scale + offsetX);
        layoutParams.bottomMargin = 0;
        layoutParams.rightMargin = 0;

        textView.setLayoutParams(layoutParams);
        textView.setText(element.getText());

        if (!StringUtils.isEmpty(element.getTextColor())) {
            try {
                // Colors written as 0x-prefixed hex, e.g. 0xFF3366, become #FF3366 for parseColor;
                // a value that fails to parse, or an empty one, falls back to black.
                textView.setTextColor(Color.parseColor(element.getTextColor().replace("0x", "#")));
            } catch (Exception e) {
                textView.setTextColor(Color.BLACK);
            }
        } else {
            textView.setTextColor(Color.BLACK);
        }
        // Font size is set in pixels and scaled like the box, so the text keeps its proportion to
        // the record area.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, element.getFontSize() * scale);
        int align = element.getAlign();
        switch (align) {
            case 0:
                textView.setGravity(Gravity.START);
                break;
            case 1:
                textView.setGravity(Gravity.CENTER);
                break;
            case 2:
                textView.setGravity(Gravity.END);
                break;
        }
        // 使用配置中的字体
        if (!StringUtils.isEmpty(element.getFontName())) {
            File fontFilePath = FontLibrary.getFontFile(element.getFontName(), aeVersion);
            if (fontFilePath != null) {
                textView.setFontFilePath(fontFilePath.toString());
            }
        }
        textView.setRotation(element.getAngle());
        addView(textView);
        // Only editable text is clickable and gets a border; the border reuses the same
        // LayoutParams instance, so it covers the text's unrotated box.
        if (element.isCanEdit()) {
            textView.setOnClickListener(v -> onTextItemClicked(textView, element, v));
            addBorderView(layoutParams);
        }
    }

    /**
     * 图片占位区域被点击
     */
    private void onImageViewClicked(UCropView cropImgv, int compWidth, int compHeight, View imageLayout, @NonNull AEConfigData.Element element, View v) {
        // Placeholder clicks pass the placeholder along; nothing happens until
        // setOnImageClickListener has been called.
        if (onImageClickListener != null) {
            onImageClickListener.dispatchImageClick(cropImgv.getCropImageView(), compWidth, compHeight, imageLayout, element);
        }
    }

    /**
     * Crop view clicks from addCropImageItem send no placeholder.
     */
    private void onCropImageClicked(UCropView cropImgv, int compWidth, int compHeight, @NonNull AEConfigData.Element element, View v) {
        if (onImageClickListener != null) {
            onImageClickListener.dispatchImageClick(cropImgv.getCropImageView(), compWidth, compHeight, null, element);
        }
    }

    private void onTextItemClicked(FontTextView textView, @NonNull AEConfigData.Element element, View v) {
        if (onTextClickListener != null) {
            onTextClickListener.dispatchTextClick(textView, element);
        }
    }

    /**
     * Font items dispatch the same way as text items.
     */
    private void onFontItemClicked(FontTextView textView, @NonNull AEConfigData.Element element, View v) {
        if (onTextClickListener != null) {
            onTextClickListener.dispatchTextClick(textView, element);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (recordWidth <= 0 || recordHeight <= 0) {
            // 如果没有设置宽高或者宽高为 0，直接按照默认逻辑测量
            this.offsetX = 0;
            this.offsetY = 0;
            this.scale = 1;
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return ;
        }
        // recordWidth 和 recordHeight 是录制视频的宽高，按比例缩放后居中放在此控件中
        int our_width = MeasureSpec.getSize(widthMeasureSpec);
        int our_height = MeasureSpec.getSize(heightMeasureSpec);
        float rate_record = recordWidth * 1.0f / recordHeight;      // 录制区域的宽高比
        float rate_our = our_width * 1.0f / our_height;             // 控件的宽高比

        // Compares aspect ratios to choose which side fills the view. E.g. record 720x1280
        // (0.5625) in a 1080x1080 view takes the last branch: scale = 1080/1280 = 0.84375 and
        // offsetX = round((1080 - 607.5) / 2) = 236. A 1280x720 record in the same view takes the
        // middle branch with the same scale and offsetY 236.
        int result = Float.compare(rate_record, rate_our);
        if (result == 0) {
            // 长宽比相同，无需偏移
            this.offsetX = 0;
            this.offsetY = 0;
            this.scale = our_width * 1.0f / recordWidth;
        } else if (result > 0){
            // 录制区域更宽：宽度铺满，上下居中
            this.offsetX = 0;
            this.scale = our_width * 1.0f / recordWidth;
            // our_width / rate_record is the record height once scaled to this view.
            this.offsetY = Math.round((our_height - our_width / rate_record) / 2);
        } else {
            // 录制区域更高：高度铺满，左右居中
            this.offsetY = 0;
            this.scale = our_height * 1.0f / recordHeight;
            this.offsetX = Math.round((our_width - rate_record * our_height) / 2);
        }
        // In this branch both dimensions are measured EXACTLY at the spec sizes, so the view takes
        // the full size it is offered, whatever the mode.
        super.onMeasure(MeasureSpec.makeMeasureSpec(our_width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(our_height, MeasureSpec.EXACTLY));
    }

    /**
     * A dashed 1 dp stroke (6 dp dashes, 3 dp gaps, width truncated to whole pixels) over a fill
     * of the same RGB at alpha 68 of 255; each border gets its own drawable.
     */
    private Drawable createBorderDrawable() {
        // dp 转换为 px
        float strokeWidth = DensityUtils.dp2px(1.0f);
        int strokeColor = Color.rgb(0xFE, 0x5B, 0x00);
        float strokeDashWidth = DensityUtils.dp2px(6.0f);
        float strokeDashGap = DensityUtils.dp2px(3.0f);
        int fillColor = Color.argb(68, 0xFE, 0x5B, 0x00);

        GradientDrawable shapeDrawable = new GradientDrawable();
        shapeDrawable.setColor(fillColor);
        shapeDrawable.setStroke((int) strokeWidth, strokeColor, strokeDashWidth, strokeDashGap);

        return shapeDrawable;
    }

    /**
     * Borders start fully transparent and only show during the blink animation; they take no focus
     * and are listed in borderViews so updateBorderAlpha can reach them.
     */
    private void addBorderView(LayoutParams layoutParams) {
        View borderView = new View(context);
        borderView.setLayoutParams(layoutParams);
        borderView.setFocusable(false);
        borderView.setBackground(createBorderDrawable());
        borderView.setAlpha(0);

        borderViews.add(borderView);
        addView(borderView);
    }

    /**
     * Stored element with its position in unscaled record coordinates; layoutElements replays
     * these entries to rebuild the views.
     */
    static class ElementItem {
        int posX;
        int posY;
        AEConfigData.Element element;

        ElementItem(int posX, int posY, AEConfigData.Element element) {
            this.posX = posX;
            this.posY = posY;
            this.element = element;
        }
    }
}
