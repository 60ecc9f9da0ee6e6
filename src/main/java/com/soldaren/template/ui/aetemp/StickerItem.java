/*
 * Models one sticker placed over a preview: an optional image, fetched per frame for the time
 * passed to draw, and an optional text box whose font size is fitted to the box. initSize centers
 * the sticker in the preview, builds a padded help box with delete, mirror and rotate buttons on
 * three corners, and then updateHelpBox maps the stored scale, rotation and translation onto four
 * handle points. Touch handling moves those points through updatePos and updateRotateAndScale, the
 * isHelpBox methods hit-test them, and draw replays the same translate, scale and rotate on the
 * canvas. resetRecord sets an extra mapping that only drawForRecord applies.
 */
package com.soldaren.template.ui.aetemp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.soldaren.common.BaseApplication;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.common.utils.RectUtils;
import com.soldaren.template.R;
import com.soldaren.template.model.StickerConifgInfo;
import com.soldaren.template.model.StickerDetailInfo;

import java.io.File;

/**
 * 表情贴纸
 */
public class StickerItem {
    private static final String TAG = "StickerItem";
    private int id;
    private StickerDetailInfo stickerDetailInfo;  //贴纸信息
    private int stickerId;  //贴纸ID

    private boolean sizeInitialized;  //尺寸是否初始化
    /**
     * startProgress and endProgress bound an inclusive range checked by isShow.
     */
    private float startProgress;  //开始显示百分比
    private float endProgress;   //结束显示百分比
    private float minScale;  //最小缩放比例
    /**
     * Degrees, applied about the untranslated helpBoxRect center, both on the canvas and in the
     * handle math.
     */
    private float rotate;  //旋转角度
    private float translateX;   //偏移x
    private float translateY;   //偏移y

    private float scale;   //缩放尺寸
    private float previewWidth;   //预览区域宽
    private float previewHeight;   //预览区域高

    /**
     * Image bounds in preview pixels before translation, scale and rotation; filled by initSize.
     */
    private RectF imageRect;    //表情图片区域信息


    /**
     * Upper bound for the fitted text size: the smaller side of the configured text box.
     */
    private float textMaxSize;   //文字最大尺寸
    private float textSize;     //文字尺寸
    private int textColor;   //文字颜色

    private String text;

    private String fontName;  //字体名称

    private TextPaint textPaint;   //文字画笔
    /**
     * Null until adjustTextLayout first builds it; draw skips the text while it is null.
     */
    private StaticLayout textLayout;  //文字静态布局


    private float textBoxWidth;   //文字布局宽
    private float textBoxHeight;   //文字布局高
    /**
     * textOffsetX and textOffsetY place the text box relative to imageRect's top-left corner,
     * already scaled to preview pixels.
     */
    private float textOffsetX;    //文字偏移x
    private float textOffsetY;    //文字偏移y

    private boolean drawHelpTool;  // 是否绘制帮助操作界面
    private int helperBoxColor;  //帮助框颜色
    private boolean mirrored;  //是否镜像翻转
    private int helperBoxWidth;   //辅助框线宽
    private float helpBoxButtonWidth;   //帮助按钮宽度
    private float helpBoxPadding;   //帮助框Padding


    private float helpBoxCorner;
    private RectF helpBoxRect;    //辅助框区域
    private RectF deleteRect;     //删除区域
    private RectF mirrorRect;     //镜像操作区域
    private RectF rotateRect;     //旋转和放大操作

    /**
     * Handle points in preview coordinates after translation, scale and rotation; they stay -1
     * until updateHelpBox runs from initSize.
     */
    private float centerX = -1;   //中心x
    private float centerY = -1;    //中心y
    private float deleteCenterX = -1;  //删除中心x
    private float deleteCenterY = -1; //删除中心y
    /**
     * The top-right corner of the help box, which has no button but is one corner of the hit-test
     * quad.
     */
    private float oppositeX = -1;  //对角点x
    private float oppositeY = -1;   //对交点y

    private float mirrorCenterX = -1;  //镜像中心x
    private float mirrorCenterY = -1;  //镜像中心y
    private float rotateCenterX = -1;   //旋转中心x
    private float rotateCenterY = -1;    //旋转中心y

    /**
     * Angle in degrees of the bottom-right corner seen from the box center, with y pointing down.
     */
    private float baseAngle;   //基础角度
    /**
     * Half diagonal of the unscaled help box; a rotate handle at this distance from the center
     * means scale 1.
     */
    private float halfDiagonal;   //半对角线

    private double distance(double x1, double y1, double x2, double y2) {
        double x = x1 - x2;
        double y = y1 - y2;
        return Math.sqrt(x * x + y * y);
    }

    //使用基础比例尺和旋转角度算出中心点，旋转中心点，镜像中心点，点结算范围
    private void updateHelpBox() {
        // Before initSize the rects are empty, so values passed to setScale, setRotate and
        // setTranslate are only stored here and are applied once initSize runs.
        if (!sizeInitialized)
            return;
        // Start from the unrotated, untranslated corners of helpBoxRect: delete top-left, opposite
        // top-right, mirror bottom-left, rotate bottom-right.
        centerX = helpBoxRect.centerX();
        centerY = helpBoxRect.centerY();

        deleteCenterX = helpBoxRect.left;
        deleteCenterY = helpBoxRect.top;

        oppositeX = helpBoxRect.right;
        oppositeY = helpBoxRect.top;

        mirrorCenterX = helpBoxRect.left;
        mirrorCenterY = helpBoxRect.bottom;

        rotateCenterX = helpBoxRect.right;
        rotateCenterY = helpBoxRect.bottom;

        if (scale < minScale) {
            scale = minScale;
        }

        float halfWidth = helpBoxRect.width() / 2;
        float halfHeight = helpBoxRect.height() / 2;
        float w = halfWidth * scale - halfWidth;
        float h = halfHeight * scale - halfHeight;
        double angle = Math.toRadians(rotate + baseAngle);
        double cosValue = Math.cos(angle);
        // x and y reduce to -halfWidth and -halfHeight, the step from the bottom-right corner back
        // to the center, and rw is the scaled half diagonal; for a 100 by 60 box at scale 2: w =
        // 50, h = 30, x = -50, y = -30, rw = sqrt(100² + 60²) ≈ 116.6.
        float x = w - halfWidth * scale;
        float y = h - halfHeight * scale;
        double rw = distance(w, h, x, y);
        double sinValue = Math.sin(angle);
        // The translation is zeroed before updatePos replays it, so the freshly reset points are
        // shifted once and translateX and translateY end at their stored values instead of
        // doubling.
        float factX = translateX;
        float factY = translateY;
        translateX = 0f;
        translateY = 0f;
        updatePos(factX, factY);

        // Puts the rotate handle at distance rw and angle rotate + baseAngle from the center;
        // updateRotateAndScale then reads the same scale and rotate back from it and places the
        // other handles.
        updateRotateAndScale((float) (x + rw * cosValue), (float) (y + rw * sinValue));
    }

    /**
     * Fits textSize so the centered StaticLayout, wrapped at textBoxWidth, is as tall as
     * textBoxHeight, never leaving the size above textMaxSize.
     */
    private void adjustTextLayout() {
        if (stickerDetailInfo == null || !stickerDetailInfo.isAvailable()) {
            return;
        }

        if (!stickerDetailInfo.hasText()) {
            return;
        }
        // textBoxHeight is set only by initSize, so earlier calls build no layout.
        if (textBoxHeight <= 0) {
            return;
        }
        // A null text becomes empty; like empty text it leaves textLayout untouched, and draw
        // skips the text because of the length check.
        if (this.text == null) {
            this.text = "";
            return;
        }
        if (this.text.length() == 0) {
            return;
        }

        //当text长度为1时，修改大小为textMaxSize
        if (text.length() == 1) {
            textSize = textMaxSize;
            textPaint.setTextSize(textSize);
        }

        // The search starts from the current textSize, which after an earlier fit is the last
        // fitted size rather than the configured one.
        textLayout = new StaticLayout(text, textPaint, (int) textBoxWidth, Layout.Alignment.ALIGN_CENTER, 1.0F, 1.0F, false);
        int calculateCount = 1;
        // StaticLayout heights are whole pixels, so an exact match with textBoxHeight can end the
        // search at once.
        float height = textLayout.getHeight();
        if (Float.compare(height, textBoxHeight) == 0) {
            return;
        }
        //文字过高时逐步缩小，否则逐步放大，每轮换向并提高精度
        boolean shrink = height > textBoxHeight;
        // Each pass steps by one precision until the height crosses textBoxHeight, then the next
        // pass reverses with a tenfold smaller step; with a 50 px box, size 20 giving 40 px grows
        // by 1 until, say, 25 gives 51 px, then shrinks by 0.1 until 24.9 gives 49 px, then grows
        // by 0.01.
        double[] precisions = {1.0, 0.1, 0.01, 0.001};
        double precision = precisions[0];
        for (int p = 0; p < precisions.length; p++) {
            precision = precisions[p];
            while (shrink ? height > textBoxHeight : height < textBoxHeight) {
                if (shrink) {
                    textSize -= precision;
                } else {
                    // The check comes before the increment, so growth can overshoot textMaxSize by
                    // one step; the clamp after the pass pulls it back.
                    if (textSize > textMaxSize) {
                        break;
                    }
                    textSize += precision;
                }
                textPaint.setTextSize(textSize);
                textLayout = new StaticLayout(text, textPaint, (int) textBoxWidth, Layout.Alignment.ALIGN_CENTER, 1.0F, 1.0F, false);
                // calculateCount counts layouts built and is only logged.
                calculateCount++;
                height = textLayout.getHeight();
                if (Float.compare(height, textBoxHeight) == 0) {
                    return;
                }
            }
            shrink = !shrink;
            // If growth passed the maximum, the maximum size is used and the search ends.
            if (textSize > textMaxSize) {
                textSize = textMaxSize;
                textPaint.setTextSize(textMaxSize);
                textLayout = new StaticLayout(text, textPaint, (int) textBoxWidth, Layout.Alignment.ALIGN_CENTER, 1.0F, 1.0F, false);
                DDLog.d(TAG, "adjustTextLayout: calculateCount = " + (calculateCount + 1));
                return;
            }
        }

        // If the final pass stopped with the text still too tall, one more step of the smallest
        // precision is taken down.
        if (height > textBoxHeight) {
            textSize -= precision;
            textPaint.setTextSize(textSize);
            textLayout = new StaticLayout(text, textPaint, (int) textBoxWidth, Layout.Alignment.ALIGN_CENTER, 1.0F, 1.0F, false);
            DDLog.d(TAG, "adjustTextLayout: final height = " + textLayout.getHeight() + "  fit height = " +textBoxHeight);
            calculateCount++;
        }

        DDLog.d(TAG, "adjustTextLayout: calculateCount = " + calculateCount);
    }

    /**
     * The three button icons are static: decoded once on first construction and shared by every
     * StickerItem.
     */
    private static Bitmap deleteIcon;  //删除按钮
    private static Bitmap mirrorIcon;  //镜像按钮
    private static Bitmap rotateIcon;   //旋转缩放按钮
    /**
     * Static: the last text given to setText on any item; text stickers created afterwards start
     * with it instead of their configured text.
     */
    private static String pendingText;
    /**
     * The record scale and offset fields are set by resetRecord and read only when draw runs for
     * recording.
     */
    private float recordScaleX;
    private float recordScaleY;
    private float recordOffsetX;
    private float recordOffsetY;

    /**
     * If the detail info is null or unavailable it returns after storing the ids, leaving rects,
     * paints and sizes unset; draw and initSize check the same condition and then do nothing.
     */
    public StickerItem(int id, int stickerId, StickerDetailInfo s) {
        this.id = id;
        this.stickerId = stickerId;
        this.stickerDetailInfo = s;
        if (stickerDetailInfo == null || !stickerDetailInfo.isAvailable()) {
            return;
        }

        sizeInitialized = false;
        startProgress = 0f;
        // With Integer.MAX_VALUE as the end, the sticker shows for any progress from 0 on until
        // setProgress narrows it.
        endProgress = Integer.MAX_VALUE;
        minScale = 0.2f;
        rotate = 0f;
        translateX = 0f;
        translateY = 0f;
        scale = 1f;

        imageRect = new RectF();

        if (this.stickerDetailInfo.hasText()) {
            StickerConifgInfo.StickerTextContentInfo content = this.stickerDetailInfo.getConfig().getContent();
            // Example: a 300 by 80 text box gives textMaxSize 80, so a configured size of 100
            // starts at 80.
            textMaxSize = Math.min(content.getWidth(), content.getHeight());
            this.textSize = content.getText_size() > textMaxSize ? textMaxSize : content.getText_size();
            fontName = content.getFont();

            textPaint = new TextPaint();
            try {
                textColor = Color.parseColor(content.getText_color());
                textPaint.setColor(textColor);
            } catch (Exception e) {
                e.printStackTrace();
                textColor = Color.BLACK;
                textPaint.setColor(Color.BLACK);  //设置错误就使用默认的黑色
            }
            textPaint.setTextSize(textSize);
            textPaint.setStyle(Paint.Style.FILL);

            // A text set earlier through setText on any sticker wins over the configured one.
            if (pendingText != null) {
                text = pendingText;
            } else {
                text = content.getText();
            }
        }

        if (deleteIcon == null) {
            deleteIcon = BitmapFactory.decodeResource(BaseApplication.getContext().getResources(), R.drawable.template_sticker_delete);
        }

        if (mirrorIcon == null) {
            mirrorIcon = BitmapFactory.decodeResource(BaseApplication.getContext().getResources(), R.drawable.template_sticker_mirror);
        }

        if (rotateIcon == null) {
            rotateIcon = BitmapFactory.decodeResource(BaseApplication.getContext().getResources(), R.drawable.template_sticker_rotate);
        }

        drawHelpTool = true;
        helperBoxColor = Color.parseColor("#15C1FF");
        mirrored = false;
        // Sizes are converted from dp to pixels and truncated to whole pixels by the int casts.
        helperBoxWidth = (int) DensityUtils.dp2px(1.5f);
        helpBoxButtonWidth = (int) DensityUtils.dp2px(20.0f);
        helpBoxPadding = (int) DensityUtils.dp2px(5.0f);
        helpBoxCorner = (int) DensityUtils.dp2px(3.0f);

        helperPaint = new Paint();
        helperPaint.setStyle(Paint.Style.STROKE);
        helperPaint.setAntiAlias(true);
        helperPaint.setColor(helperBoxColor);
        helperPaint.setStrokeWidth(helperBoxWidth);

        helpBoxRect = new RectF();
        deleteRect = new RectF();
        mirrorRect = new RectF();
        rotateRect = new RectF();
    }


    /**
     * Z part of the cross product of P2→P1 and P2→P3: its sign tells which side of the line
     * through P2 and P3 point P1 lies on, and it is zero when the three are collinear.
     */
    private double crossProduct(float x1, float y1, float x2, float y2, float x3, float y3) {
        return (x1 - x2) * (y3 - y2) - (x3 - x2) * (y1 - y2);
    }

    /**
     * Corners are A = (left, top), B = (right, top2), C = (right2, bottom), D = (left2, bottom2),
     * clockwise on screen with y down. Points beyond edge A-B or A-D are rejected; the sign
     * against diagonal A-C then picks triangle A-B-C or A-C-D and tests the far edge C-B or C-D.
     * Points on A-B or A-D count as inside, points on C-B or C-D as outside, and points on the
     * diagonal are tested against C-D.
     */
    private boolean isInsideQuad(float x, float y, float left, float top, float right, float top2,
                                 float right2, float bottom, float left2, float bottom2) {
        double r1 = crossProduct(x, y, left, top, right, top2);
        if (r1 > 0) return false;
        double r2 = crossProduct(x, y, left, top, left2, bottom2);
        if (r2 < 0) return false;
        double r3 = crossProduct(x, y, left, top, right2, bottom);
        if (r3 > 0) {
            double r4 = crossProduct(x, y, right2, bottom, right, top2);
            return r4 > 0;
        } else {
            double r4 = crossProduct(x, y, right2, bottom, left2, bottom2);
            return r4 < 0;
        }
    }

    /**
     * Its stroke width is reset at each draw to helperBoxWidth divided by scale.
     */
    private Paint helperPaint;  //辅助框画笔

    public void draw(Canvas canvas, float time) {
        draw(canvas, time, false);
    }

    public void drawForRecord(Canvas canvas, float time) {
        draw(canvas, time, true);
    }

    /**
     * The canvas transform matches the handle math: translate first, then scale and rotate about
     * the untranslated helpBoxRect center, all inside save and restore so the caller's canvas
     * state is back afterwards.
     */
    public void draw(Canvas canvas, float time, boolean isForRecord) {
        if (stickerDetailInfo == null || !stickerDetailInfo.isAvailable()) {
            return;
        }

        canvas.save();

        // For recording, a preview point p lands at recordOffset + p × recordScale, applied before
        // the sticker's own transform.
        if (isForRecord) {
            canvas.translate(recordOffsetX, recordOffsetY);
            canvas.scale(recordScaleX, recordScaleY, 0, 0);
        }

        canvas.translate(translateX, translateY);
        canvas.scale(scale, scale, helpBoxRect.centerX(), helpBoxRect.centerY());
        canvas.rotate(rotate, helpBoxRect.centerX(), helpBoxRect.centerY());

        if (stickerDetailInfo.hasImage()) {
            Bitmap bitmap = stickerDetailInfo.getBitmap(time);
            if (bitmap != null) {
                // Mirroring flips only the bitmap horizontally about the box center inside its own
                // save and restore; the text itself is not flipped, only its box position.
                if (mirrored) {
                    canvas.save();
                    canvas.scale(-1f, 1f, helpBoxRect.centerX(), helpBoxRect.centerY());
                    canvas.drawBitmap(bitmap, null, imageRect, null);
                    canvas.restore();
                } else {
                    canvas.drawBitmap(bitmap, null, imageRect, null);
                }
            }
        }

        if (!isForRecord && drawHelpTool) {
            // Dividing by scale offsets the canvas scale: a 4 px width at scale 2 is drawn with
            // stroke 2 on a canvas doubled, so it stays 4 px on screen.
            helperPaint.setStrokeWidth(helperBoxWidth / scale);
            canvas.drawRoundRect(helpBoxRect, helpBoxCorner, helpBoxCorner, helperPaint);

            // Like the stroke width, the button rects are scaled by 1 / scale for drawing and by
            // scale afterwards, offsetting the canvas scale for the icons.
            RectUtils.scaleRect(deleteRect, 1 / scale);
            RectUtils.scaleRect(mirrorRect, 1 / scale);
            RectUtils.scaleRect(rotateRect, 1 / scale);
            canvas.drawBitmap(deleteIcon, null, deleteRect, null);
            canvas.drawBitmap(mirrorIcon, null, mirrorRect, null);
            canvas.drawBitmap(rotateIcon, null, rotateRect, null);
            RectUtils.scaleRect(deleteRect, scale);
            RectUtils.scaleRect(mirrorRect, scale);
            RectUtils.scaleRect(rotateRect, scale);
        }

        //绘制文字
        if (stickerDetailInfo.getConfig().getType() == 0 && stickerDetailInfo.hasText() &&
                text != null && text.length() > 0 && textLayout != null) {
            // The laid-out text is centered vertically inside the text box, whose height can
            // differ from the layout's.
            float offsetY = imageRect.top + textOffsetY + (textBoxHeight - textLayout.getHeight()) / 2;
            float offsetX;

            if (mirrored) {
                // The box is reflected across the image's vertical center line: image left 100,
                // width 200, box width 80, offset 20 gives x 120 unmirrored and 200 mirrored.
                offsetX = imageRect.left + imageRect.width() - textBoxWidth - textOffsetX;
            } else {
                offsetX = imageRect.left + textOffsetX;
            }

            // The outer restore undoes this translate.
            canvas.translate(offsetX, offsetY);
            textLayout.draw(canvas);
        }
        canvas.restore();
    }

    public float getEndProgress() {
        return endProgress;
    }

    public int getId() {
        return id;
    }

    public float getMinScale() {
        return minScale;
    }

    public float getPreviewHeight() {
        return previewHeight;
    }

    public float getPreviewWidth() {
        return previewWidth;
    }

    public float getRotate() {
        return rotate;
    }

    public float getScale() {
        return scale;
    }

    public float getStartProgress() {
        return startProgress;
    }

    public StickerDetailInfo getStickerDetailInfo() {
        return stickerDetailInfo;
    }

    public int getStickerId() {
        return stickerId;
    }

    public String getText() {
        return text;
    }

    public float getTranslateX() {
        return translateX;
    }

    public float getTranslateY() {
        return translateY;
    }

    /**
     * Lays the sticker out for a preview of the given size and then reapplies the stored scale,
     * rotation and translation, so calling it again re-centers the sticker while keeping those
     * values.
     */
    public void initSize(float previewWidth, float previewHeight) {
        if (stickerDetailInfo == null || !stickerDetailInfo.isAvailable()) {
            return;
        }

        sizeInitialized = true;
        this.previewWidth = previewWidth;
        this.previewHeight = previewHeight;

        // The width is capped at half the preview and the height keeps the config's aspect ratio:
        // config 400 by 300 in a 600 by 800 preview gives 300 by 225 with the top-left at (150,
        // 287.5).
        float width = Math.min(stickerDetailInfo.getConfig().getWidth(), this.previewWidth / 2);
        float height = width * stickerDetailInfo.getConfig().getHeight() / stickerDetailInfo.getConfig().getWidth();
        imageRect.left = this.previewWidth / 2 - width / 2;
        imageRect.right = imageRect.left + width;
        imageRect.top = this.previewHeight / 2 - height / 2;
        imageRect.bottom = imageRect.top + height;

        if (stickerDetailInfo.hasText()) {
            StickerConifgInfo.StickerTextContentInfo content = stickerDetailInfo.getConfig().getContent();
            // The local scale, which hides the field, converts config units to preview pixels:
            // 0.75 in the example above.
            float scale = (width / stickerDetailInfo.getConfig().getWidth());
            textBoxWidth = content.getWidth() * scale;
            textBoxHeight = content.getHeight() * scale;
            textOffsetX = content.getX() * scale;
            textOffsetY = content.getY() * scale;

            // textBoxHeight has to be set before this call, or adjustTextLayout returns without
            // building a layout.
            adjustTextLayout();
        }

        helpBoxRect.left = imageRect.left - helpBoxPadding;
        helpBoxRect.right = imageRect.right + helpBoxPadding;
        helpBoxRect.top = imageRect.top - helpBoxPadding;
        helpBoxRect.bottom = imageRect.bottom + helpBoxPadding;

        // Each button rect is a helpBoxButtonWidth square centered on its corner of the help box.
        deleteRect.left = helpBoxRect.left - helpBoxButtonWidth / 2;
        deleteRect.right = helpBoxRect.left + helpBoxButtonWidth / 2;
        deleteRect.top = helpBoxRect.top - helpBoxButtonWidth / 2;
        deleteRect.bottom = helpBoxRect.top + helpBoxButtonWidth / 2;

        mirrorRect.left = helpBoxRect.left - helpBoxButtonWidth / 2;
        mirrorRect.right = helpBoxRect.left + helpBoxButtonWidth / 2;
        mirrorRect.top = helpBoxRect.bottom - helpBoxButtonWidth / 2;
        mirrorRect.bottom = helpBoxRect.bottom + helpBoxButtonWidth / 2;

        rotateRect.left = helpBoxRect.right - helpBoxButtonWidth / 2;
        rotateRect.right = helpBoxRect.right + helpBoxButtonWidth / 2;
        rotateRect.top = helpBoxRect.bottom - helpBoxButtonWidth / 2;
        rotateRect.bottom = helpBoxRect.bottom + helpBoxButtonWidth / 2;

        float w = helpBoxRect.width() / 2;
        float h = helpBoxRect.height() / 2;
        // For a 100 by 60 help box the half diagonal is sqrt(50² + 30²) ≈ 58.31.
        halfDiagonal = (float) Math.sqrt(w * w + h * h);

        // For the same box, atan2(30, 50) ≈ 30.96 degrees.
        baseAngle = (float) Math.toDegrees(Math.atan2(helpBoxRect.height() / 2, helpBoxRect.width() / 2));
        updateHelpBox();
    }

    public boolean isDrawHelpTool() {
        return drawHelpTool;
    }

    /**
     * Tests an axis-aligned square of helpBoxButtonWidth around the moved delete handle; the
     * square does not turn with the sticker.
     */
    public boolean isHelpBoxDeleteRect(float x, float y) {
        boolean isInDelete = x >= deleteCenterX - helpBoxButtonWidth / 2 &&
                x <= deleteCenterX + helpBoxButtonWidth / 2 &&
                y >= deleteCenterY - helpBoxButtonWidth / 2 &&
                y <= deleteCenterY + helpBoxButtonWidth / 2;
        return isInDelete;
    }

    public boolean isHelpBoxMirrorRect(float x, float y) {
        return x >= mirrorCenterX - helpBoxButtonWidth / 2 &&
                x <= mirrorCenterX + helpBoxButtonWidth / 2 &&
                y >= mirrorCenterY - helpBoxButtonWidth / 2 &&
                y <= mirrorCenterY + helpBoxButtonWidth / 2;
    }

    /**
     * The quad runs through the four handle points in order top-left, top-right, bottom-right,
     * bottom-left, as moved by rotation, scale and translation.
     */
    public boolean isHelpBoxRect(float x, float y) {
        return isInsideQuad(x, y,
                deleteCenterX, deleteCenterY, oppositeX, oppositeY,
                rotateCenterX, rotateCenterY, mirrorCenterX, mirrorCenterY);
    }

    public boolean isHelpBoxRotateRect(float x, float y) {
        return x >= rotateCenterX - helpBoxButtonWidth / 2 &&
                x <= rotateCenterX + helpBoxButtonWidth / 2 &&
                y >= rotateCenterY - helpBoxButtonWidth / 2 &&
                y <= rotateCenterY + helpBoxButtonWidth / 2;
    }

    public boolean isMirror() {
        return mirrored;
    }

    public boolean isShow(float progress) {
        return progress >= startProgress && progress <= endProgress;
    }

    /**
     * Maps preview coordinates onto a screenW by screenH recorded frame holding content of size w
     * by h; type 1 stretches, type 2 keeps w by h centered, type 3 fits inside keeping the aspect
     * ratio, type 4 fills keeping it and lets the content spill over. Any other type leaves the
     * previous values.
     */
    public void resetRecord(int screenW, int screenH, int w, int h, int screenScaeType) {
        switch (screenScaeType) {
            case 1: // 全屏填充
                recordScaleX = screenW * 1f / previewWidth;
                recordScaleY = screenH * 1f / previewHeight;
                recordOffsetX = 0;
                recordOffsetY = 0;
                break;
            case 2: // 居中
                recordScaleX = w * 1f / previewWidth;
                recordScaleY = h * 1f / previewHeight;
                recordOffsetX = (screenW - w) * 1f / 2f;
                recordOffsetY = (screenH - h) * 1f / 2f;
                break;
            case 3: // 等比填充
                // fitRate is the content aspect ratio and rate2 the frame's; their comparison
                // decides which side is matched.
                float fitRate = w * 1.0f / h;
                float rate2 = screenW * 1.0f / screenH;

                if (Float.compare(fitRate, rate2) == 0) {
                    recordScaleX = screenW * 1f / previewWidth;
                    recordScaleY = screenH * 1f / previewHeight;
                    recordOffsetX = 0;
                    recordOffsetY = 0;
                } else if (fitRate > rate2) {
                    recordScaleX = screenW * 1f / previewWidth;
                    float fitWidth = screenW;
                    float fitHeight = fitWidth / fitRate;
                    recordScaleY = fitHeight / previewHeight;
                    recordOffsetX = 0;
                    recordOffsetY = (screenH - fitHeight) * 1f / 2f;
                } else {
                    float fitHeight = screenH;
                    float fitWidth = fitHeight * fitRate;
                    recordScaleX = fitWidth / previewWidth;
                    recordScaleY = screenH * 1f / previewHeight;
                    recordOffsetX = (screenW - fitWidth) * 1f / 2f;
                    recordOffsetY = 0;
                }
                break;
            case 4: // 等比裁剪
                fitRate = w * 1.0f / h;
                rate2 = screenW * 1.0f / screenH;

                // With equal ratios fitHeight works out to screenH, so the offset is zero in
                // effect.
                if (Float.compare(fitRate, rate2) == 0) {
                    recordScaleX = screenW * 1f / previewWidth;
                    float fitWidth = screenW;
                    float fitHeight = fitWidth / fitRate;
                    recordScaleY = fitHeight / previewHeight;
                    recordOffsetX = 0;
                    recordOffsetY = (screenH - fitHeight) * 1f / 2f;
                } else if (fitRate > rate2) {
                    // Content wider than the frame matches height: 1920 by 1080 content in a 1080
                    // by 1920 frame gives width ≈ 3413.3 and a left offset ≈ -1166.7, cropping
                    // both sides.
                    float fitHeight = screenH;
                    float fitWidth = fitHeight * fitRate;
                    recordScaleX = fitWidth / previewWidth;
                    recordScaleY = screenH * 1f / previewHeight;
                    recordOffsetX = (screenW - fitWidth) * 1f / 2f;
                    recordOffsetY = 0;
                } else {
                    recordScaleX = screenW * 1f / previewWidth;
                    float fitWidth = screenW;
                    float fitHeight = fitWidth / fitRate;
                    recordScaleY = fitHeight / previewHeight;
                    recordOffsetX = 0;
                    recordOffsetY = (screenH - fitHeight) * 1f / 2f;
                }
                break;
        }
    }

    public void setDrawHelpTool(boolean drawHelpTool) {
        this.drawHelpTool = drawHelpTool;
    }

    /**
     * Hit tests use the new width at once, but the button rects are rebuilt only by the next
     * initSize.
     */
    public void setHelpBoxButtonWidth(float helpBoxButtonWidth) {
        this.helpBoxButtonWidth = helpBoxButtonWidth;
    }

    public void setHelpBoxCorner(float helpBoxCorner) {
        this.helpBoxCorner = helpBoxCorner;
    }

    /**
     * The help box and button rects use the padding only when initSize next runs.
     */
    public void setHelpBoxPadding(float helpBoxPadding) {
        this.helpBoxPadding = helpBoxPadding;
    }

    public void setHelperBoxColor(int helperBoxColor) {
        this.helperBoxColor = helperBoxColor;
        helperPaint.setColor(helperBoxColor);
    }

    /**
     * draw overwrites the stroke width each frame with helperBoxWidth divided by scale, so this
     * mainly stores the base width.
     */
    public void setHelperBoxWidth(int helperBoxWidth) {
        this.helperBoxWidth = helperBoxWidth;
        if(helperPaint != null) {
            helperPaint.setStrokeWidth(helperBoxWidth);
        }
    }

    /**
     * The current scale is not re-clamped here; the new minimum applies on the next scale or
     * rotate update.
     */
    public void setMinScale(float minScale) {
        this.minScale = minScale;
    }

    public void setMirror(boolean mirrored) {
        this.mirrored = mirrored;
    }

    public void setProgress(float startProgress, float endProgress) {
        this.startProgress = startProgress;
        this.endProgress = endProgress;
    }

    /**
     * Degrees; updateHelpBox then re-places the handles, or the value is only stored before
     * initSize.
     */
    public void setRotate(float rotate) {
        this.rotate = rotate;
        updateHelpBox();
    }

    public void setScale(float scale) {
        this.scale = scale;
        updateHelpBox();
    }

    /**
     * Also stored in the static pendingText so stickers created later start with it; the refit
     * starts from the current text size.
     */
    public void setText(String text) {
        this.text = text;
        pendingText = text;

        //修改text调用此函数
        adjustTextLayout();
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        if (textPaint != null) {
            textPaint.setColor(textColor);
        }
    }

    public void setTextFont(String fontName) {
        if (stickerDetailInfo == null || !stickerDetailInfo.hasText()) {
            return;
        }
        this.fontName = fontName;
        // A font that is not in the font library is drawn in the default font.
        File fontFile = FontLibrary.getFontFile(fontName, 0);
        textPaint.setTypeface(fontFile != null ? Typeface.createFromFile(fontFile) : Typeface.DEFAULT);

        //修改字体调用此函数调整字体大小
        adjustTextLayout();
    }

    /**
     * Replaces the translation, unlike updatePos, which adds to it; updateHelpBox then rebuilds
     * the handles from scratch.
     */
    public void setTranslate(float translateX, float translateY) {
        this.translateX = translateX;
        this.translateY = translateY;
        updateHelpBox();
    }

    /**
     * Adds the delta to the translation and moves the center and all four handle points by the
     * same amount; scale and rotate stay as they are and there are no bounds checks.
     */
    public void updatePos(float dx, float dy) {
        translateX += dx;
        translateY += dy;
        centerX += dx;
        centerY += dy;
        rotateCenterX += dx;
        rotateCenterY += dy;
        deleteCenterX += dx;
        deleteCenterY += dy;
        oppositeX += dx;
        oppositeY += dy;
        mirrorCenterX += dx;
        mirrorCenterY += dy;
    }

    /**
     * Moves the rotate handle by (dx, dy); the new scale is its distance from the center over
     * halfDiagonal and the new rotate is its angle from the center minus baseAngle. A move that
     * would drop the scale below minScale is ignored. Example: halfDiagonal 58.31 and a handle at
     * distance 116.62 and angle 30.96 degrees give scale 2 and rotate 0.
     */
    public void updateRotateAndScale(float dx, float dy) {
        float newRotateCenterX = rotateCenterX + dx;
        float newRotateCenterY = rotateCenterY + dy;

        float dst = (float) distance(newRotateCenterX, newRotateCenterY, centerX, centerY);
        float newScale = dst / halfDiagonal;
        if (newScale < minScale) {
            return;
        }

        this.rotateCenterX = newRotateCenterX;
        this.rotateCenterY = newRotateCenterY;

        // The delete handle is the rotate handle reflected through the center.
        this.deleteCenterX = centerX + centerX - rotateCenterX;
        this.deleteCenterY = centerY + centerY - rotateCenterY;
        this.scale = newScale;
        float newAngle = (float) Math.toDegrees(Math.atan2(rotateCenterY - centerY, rotateCenterX - centerX));
        this.rotate = newAngle - baseAngle;
        // Unrotated, the top-right corner lies at -baseAngle from the center with y down, so after
        // rotating it lies at rotate - baseAngle; the mirror handle is its reflection through the
        // center.
        double angle = Math.toRadians(rotate - baseAngle);
        double cosValue = Math.cos(angle);
        oppositeX = (float) (centerX + dst * cosValue);
        double sinValue = Math.sin(angle);
        oppositeY = (float) (centerY + dst * sinValue);
        mirrorCenterX = centerX + centerX - oppositeX;
        mirrorCenterY = centerY + centerY - oppositeY;
    }
}
