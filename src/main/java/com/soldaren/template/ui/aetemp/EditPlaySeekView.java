/*
 * Draws a horizontal timeline with a play/pause button on the left and a strip of thumbnail
 * bitmaps that scrolls under a fixed cursor at the view's center. For the one sticker whose help
 * tool is shown, it also draws two handle bitmaps joined by a translucent range. The position is
 * kept twice: as progressValue in 0..maxValue and as scrollOffset in pixels, and the strip point
 * at scrollOffset always sits under centerX. onTouchEvent offers each event first to the play
 * button, then to the sticker handles, then to the seek area, and each handler keeps its own
 * pressed flag that it decides on ACTION_DOWN. thumbWidth and thumbHeight stay zero until
 * setThumbSize is called.
 */
package com.soldaren.template.ui.aetemp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.soldaren.common.utils.DensityUtils;
import com.soldaren.template.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class EditPlaySeekView extends View {
    private static final String TAG = "EditPlaySeekView";

    private boolean initialized = false;

    private int viewHeight;
    private int viewWidth;
    private int centerX;
    private OnSeekListener seekListener;
    private IBitmapCache thumbCache;
    private int thumbGap;   // 拇指图片间隔

    private RectF cursorRect;   // 时间轴指针的绘制区域
    private Paint cursorPaint;  // 绘制时间轴指针的画笔
    private int cursorWidth;    // 指针宽度

    private int thumbWidth;     // 拇指图片宽度
    private int thumbHeight;    // 拇指图片高度
    private int totalWidth;     // 时间轴总宽度（所有图片 + 缝隙）
    private int scrollOffset;   // 拖动过程中，自动更新到这个值 0 ~ totalWidth
    private float progressValue;   // 当前进度值
    /**
     * Defaults to 1 in initView, and every pixel/value conversion scales by it linearly: with
     * maxValue 10 and totalWidth 609, the value 5 maps to scrollOffset 305.
     */
    private float maxValue; // 整个控件范围的最大值。

    private RectF thumbDrawRect;    // 绘制拇指图片的区域
    private Rect thumbSrcRect;  // 绘制拇指时，源图片的裁剪（用于控制进行裁剪，防止遮到播放按钮）

    private Paint bitmapPaint;  // 绘制图片时的画笔

    // 播放按钮
    private Bitmap playBitmap;
    private Bitmap pauseBitmap;
    private int smallGap;   // 5dp
    private int mediumGap;  // 10dp
    private int largeGap;   // 15dp
    private int playButtonWidth;
    private int playButtonHeight;
    /**
     * Left and right are fixed once in initView, 15dp from the view's left edge. Top and bottom
     * are set in onSizeChanged to center the button vertically.
     */
    private Rect playButtonRect;    // 播放、暂停按钮区域

    private boolean playing;    // true, 播放; false, 暂停
    private OnPlayStatusChangedListener playStatusListener;

    // 上一次操作的 x 轴坐标
    private float touchX = 0;

    // 底部的拖动区域
    private int seekStartX;
    /**
     * seekStartX is the play button's right edge plus 20dp of gaps, and seekEndX is the view
     * width. Thumbnails, handles and the range fill are clipped to this band, and a seek drag can
     * only start inside it.
     */
    private int seekEndX;

    // 播放按钮是否被按下
    private boolean touchingPlayButton = false;
    // 进度拖动是否被按下
    private boolean touchingSeekBar = false;
    // 贴纸滑块是否被按下
    private boolean touchingStartHandle = false;
    /**
     * At most one handle flag is set by an ACTION_DOWN; when both hit areas cover the touch point,
     * the start handle wins.
     */
    private boolean touchingEndHandle = false;

    // 字体贴纸
    private Set<StickerItem> stickers;

    /**
     * One rect is reused for both handles on each draw. Its top and bottom are centered like the
     * thumbnails, and its left and right are rewritten per handle.
     */
    private RectF stickerRect;
    private Rect stickerSrcRect;
    private RectF progressRect;
    /**
     * Half the width of a handle bitmap on screen, set to thumbHeight / 8; for example, a
     * thumbHeight of 64 draws each handle 16px wide.
     */
    private float handleWidth;
    private Paint progressPaint;
    private Bitmap seekBarBitmap;   // 拖动条的 bitmap
    private OnStickerSeekListener stickerSeekListener;
    /**
     * The smallest allowed span between a sticker's start and end, in value units. It is turned
     * into pixels for each drag and also sizes new stickers in addSticker.
     */
    private float stickerMinValue;  // 贴纸的最小 value

    public EditPlaySeekView(Context context) {
        super(context);
        initView();
    }

    public EditPlaySeekView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public EditPlaySeekView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Called by every constructor; the bitmaps and paints it creates are reused on every draw, so
     * onDraw allocates nothing.
     */
    private void initView() {
        if (initialized) {
            return;
        }
        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);

        playing = false;    // 初始状态为暂停
        playBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.template_ae_temp_edit_video_play);
        pauseBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.template_ae_temp_edit_video_pause);
        // The gaps and the button size are integer multiples of this truncated 1dp value rather
        // than separate conversions.
        int dp1 = (int) DensityUtils.dp2px(1);
        smallGap = 5 * dp1;
        mediumGap = 10 * dp1;
        largeGap = 15 * dp1;
        playButtonWidth = playButtonHeight = 26 * dp1;  // 播放图片的宽高均为 26 dp
        playButtonRect = new Rect();
        playButtonRect.left = smallGap + mediumGap;
        playButtonRect.right = playButtonRect.left + playButtonWidth;

        // A default cache, which setThumbCache can replace; the size of whichever cache is current
        // drives totalWidth and the draw loop.
        thumbCache = new BitmapLruCache();
        thumbDrawRect = new RectF();
        thumbSrcRect = new Rect();
        scrollOffset = 0;
        progressValue = 0;
        // Until setMax is called, progress values are fractions from 0 to 1.
        maxValue = 1;
        thumbGap = (int)DensityUtils.dp2px(1);  // 间隙为 1dp

        stickerRect = new RectF();
        stickerSrcRect = new Rect();
        progressRect = new RectF();
        progressPaint = new Paint();
        seekBarBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.template_ae_temp_edit_video_seek_bar);
        stickerSrcRect.top = 0;
        // The vertical source span always covers the whole seek bar bitmap; only its left and
        // right are trimmed when a handle is clipped.
        stickerSrcRect.bottom = seekBarBitmap.getHeight();
        progressPaint.setColor(Color.argb(100, 21, 192, 255));

        cursorWidth = (int)DensityUtils.dp2px(2);
        cursorPaint = new Paint();
        cursorPaint.setColor(Color.WHITE);
        cursorPaint.setStrokeWidth(cursorWidth);
        cursorRect = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draw order sets what overlaps: thumbnails paint over nothing, stickers paint over
        // thumbnails, and the cursor is painted last so it stays visible on top.
        drawPlayButton(canvas);
        drawThumbs(canvas);
        drawStickers(canvas);
        drawCursor(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;

        // The button is centered vertically; for example, a 120px view and a 78px button give top
        // 21 and bottom 99.
        playButtonRect.top = (viewHeight - playButtonHeight) / 2;
        playButtonRect.bottom = playButtonRect.top + playButtonHeight;
        centerX = viewWidth / 2;

        // Must run after viewHeight is stored, because updateLayoutBounds centers the sticker
        // rects using it.
        updateLayoutBounds();

        // For example, if 1dp is 3px: the button spans 45..123, so seekStartX = 123 + 15 + 45 =
        // 183.
        seekStartX = playButtonRect.right + smallGap + largeGap;
        seekEndX = viewWidth;

        stickerRect.top = (int)((viewHeight - thumbHeight) / 2F);
        stickerRect.bottom = stickerRect.top + thumbHeight;
        progressRect.top = stickerRect.top;
        progressRect.bottom = stickerRect.bottom;
        handleWidth = thumbHeight / 8F;

        // Centers the cursor on centerX; for example, a 4px cursorWidth spans centerX - 2 to
        // centerX + 2 over the full view height.
        cursorRect.left = centerX - (int) (cursorWidth / 2F);
        cursorRect.right = centerX + (int) (cursorWidth / 2F);
        cursorRect.top = 0;
        cursorRect.bottom = viewHeight;
    }

    private void updateLayoutBounds() {
        // n thumbnails plus n - 1 gaps, e.g. 10 thumbs of 60px with 1px gaps give 609. This runs
        // from onSizeChanged, setThumbSize, addThumb and setThumb, so totalWidth follows the
        // thumbnail count after each of those.
        totalWidth = thumbWidth * thumbCache.size() + (thumbCache.size() - 1) * thumbGap;
        stickerRect.top = (int)((viewHeight - thumbHeight) / 2F);
        stickerRect.bottom = stickerRect.top + thumbHeight;
        handleWidth = thumbHeight / 8F;
        progressRect.top = stickerRect.top;
        progressRect.bottom = stickerRect.bottom;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Priority order is play button, then sticker handles, then seek area. Once a handler
        // returns true, the later ones do not see the event, so their pressed flags are not
        // updated for it.
        boolean result = handlePlayTouch(event);
        result = result || handleStickerTouch(event);
        result = result || handleSeekTouch(event);

        return result || super.onTouchEvent(event);
    }

    /**
     * 绘制播放按钮
     * @param canvas 需要绘制的 canvas
     */
    private void drawPlayButton(Canvas canvas) {
        // While playing, the pause icon is shown, so the button always shows the action a tap will
        // take.
        Bitmap drawBitmap = playing ? pauseBitmap : playBitmap;
        canvas.drawBitmap(drawBitmap, null, playButtonRect, bitmapPaint);
    }

    /**
     * 绘制时间轴指针
     * @param canvas 需要绘制的 canvas
     */
    private void drawCursor(Canvas canvas) {
        canvas.drawRect(cursorRect, cursorPaint);
    }

    /**
     * Draws only the sticker from getHelpToolItem. Each handle is the seek bar bitmap, 2 *
     * handleWidth wide and centered on the start or end x. When a handle crosses the band edge,
     * the same fraction is cut from the bitmap's source rect so it is clipped, not squeezed. A
     * translucent fill is then drawn between the two handle centers.
     */
    private void drawStickers(Canvas canvas) {
        StickerItem item = getHelpToolItem();
        if (item == null) {
            return;
        }

        // Maps the value to a screen x the same way the thumbnails are placed. For example,
        // centerX 500, scrollOffset 300, start 2 of max 10 and totalWidth 609 give 500 - 300 +
        // 121.8 = 321.8.
        float startLeft = centerX - scrollOffset + item.getStartProgress() / maxValue * totalWidth;
        stickerRect.left = startLeft - handleWidth;
        stickerRect.right = startLeft + handleWidth;
        if (stickerRect.right > seekStartX && stickerRect.left < seekEndX) {
            // 和可绘制区域有交叉
            stickerSrcRect.left = 0;
            stickerSrcRect.right = seekBarBitmap.getWidth();
            if (stickerRect.left < seekStartX) {
                // The hidden screen width is scaled to source pixels and rounded. For example,
                // with handleWidth 8, a 40px bitmap and 4px hidden: 4 * 40 / 16 + 0.5 = 10.5,
                // which becomes 10.
                stickerSrcRect.left = (int)((seekStartX - stickerRect.left)
                        * seekBarBitmap.getWidth() / (2 * handleWidth) + 0.5F);
                stickerRect.left = seekStartX;
            }
            if (stickerRect.right > seekEndX) {
                stickerSrcRect.right = (int)
                        (seekBarBitmap.getWidth()- (stickerRect.right - seekEndX)
                                * seekBarBitmap.getWidth() / (2 * handleWidth) + 0.5F);
                stickerRect.right = seekEndX;
            }
            canvas.drawBitmap(seekBarBitmap, stickerSrcRect, stickerRect, bitmapPaint);
        }
        // The end handle uses the same placement and clipping as the start handle, with the end
        // progress.
        float endLeft = centerX - scrollOffset + item.getEndProgress() / maxValue * totalWidth;
        stickerRect.left = endLeft - handleWidth;
        stickerRect.right = endLeft + handleWidth;
        if (stickerRect.right > seekStartX && stickerRect.left < seekEndX) {
            // 和可绘制区域有交叉
            stickerSrcRect.left = 0;
            stickerSrcRect.right = seekBarBitmap.getWidth();
            if (stickerRect.left < seekStartX) {
                stickerSrcRect.left = (int)((seekStartX - stickerRect.left)
                        * seekBarBitmap.getWidth() / (2 * handleWidth) + 0.5F);
                stickerRect.left = seekStartX;
            }
            if (stickerRect.right > seekEndX) {
                stickerSrcRect.right = (int)
                        (seekBarBitmap.getWidth()- (stickerRect.right - seekEndX)
                                * seekBarBitmap.getWidth() / (2 * handleWidth) + 0.5F);
                stickerRect.right = seekEndX;
            }
            canvas.drawBitmap(seekBarBitmap, stickerSrcRect, stickerRect, bitmapPaint);
        }
        // The fill runs between the two handle centers, clipped to the band. It is skipped when
        // clipping leaves no width, for example when the whole range is off screen.
        progressRect.left = Math.max(startLeft, seekStartX);
        progressRect.right = Math.min(endLeft, seekEndX);
        if (progressRect.left < progressRect.right) {
            canvas.drawRect(progressRect, progressPaint);
        }
    }

    /**
     * 绘制拇指图片
     * @param canvas 需要绘制的 canvas
     */
    private void drawThumbs(Canvas canvas) {
        // Lays the thumbnails left to right from the strip origin, with thumbGap between them.
        // Only those that overlap the band from seekStartX to seekEndX are drawn, with partly
        // visible ones cropped at the source.
        if (thumbCache == null || thumbCache.size() == 0) {
            // 还没有设置图片清单
            return;
        }

        // The strip origin is centerX - scrollOffset, so at progress 0 the first thumbnail's left
        // edge sits on the cursor.
        float left = centerX - scrollOffset;
        float right;
        thumbDrawRect.top = (int)((viewHeight - thumbHeight) / 2F);
        thumbDrawRect.bottom = thumbDrawRect.top + thumbHeight;
        for (int i = 0; i < thumbCache.size(); i++) {
            thumbDrawRect.left = left;
            right = left + thumbWidth;
            thumbDrawRect.right = right;
            left = right + thumbGap;
            // Thumbnails wholly left of the band or wholly right of it are skipped but still
            // advance the layout position.
            if (thumbDrawRect.right <= seekStartX) {
                // 在播放按钮左侧，不绘制
            } else if (thumbDrawRect.left >= seekEndX) {
                // 在右侧，不绘制
            } else {    // 和播放区域有交集
                Bitmap item = thumbCache.get(i);
                if (item == null) {
                    // A slot the cache returns as null is drawn as a filled rect in bitmapPaint's
                    // color, so the strip keeps its layout.
                    canvas.drawRect(thumbDrawRect, bitmapPaint);
                } else {
                    // 绘制图片在一定区域
                    thumbSrcRect.top = 0;
                    thumbSrcRect.bottom = item.getHeight();
                    thumbSrcRect.left = 0;
                    thumbSrcRect.right = item.getWidth();
                    if (thumbDrawRect.left < seekStartX) {
                        // The hidden width is scaled from screen to bitmap pixels. For example,
                        // with thumbWidth 60, a 120px bitmap and 15px hidden, the source starts at
                        // 15 * 120 / 60 = 30.
                        thumbSrcRect.left = (int)
                                ((seekStartX - thumbDrawRect.left)
                                        * item.getWidth() / thumbWidth);
                        thumbDrawRect.left = seekStartX;
                    }
                    if (thumbDrawRect.right > seekEndX) {
                        thumbSrcRect.right = (int)
                                (item.getWidth() -(thumbDrawRect.right - seekEndX)
                                        * item.getWidth() / thumbWidth);
                        thumbDrawRect.right = seekEndX;
                    }
                    canvas.drawBitmap(item, thumbSrcRect, thumbDrawRect, bitmapPaint);
                }
            }
        }
    }

    /**
     * 判断坐标点是否在播放按钮上
     * @param x X 轴坐标
     * @param y Y 轴坐标
     */
    private boolean isInPlayButton(float x, float y) {
        // The hit area is the button padded by smallGap on every side; for a 26dp button that is a
        // 36dp square.
        return x >= playButtonRect.left - smallGap
                && x <= playButtonRect.right + smallGap
                && y >= playButtonRect.top - smallGap
                && y <= playButtonRect.bottom + smallGap;
    }

    /**
     * 判断坐标是否可以拉动 seek bar
     * @param x X 轴坐标
     * @param y Y 轴坐标
     */
    private boolean isInSeekArea(float x, float y) {
        // Covers the full view height and the band from seekStartX to seekEndX, so a drag can
        // start on any thumbnail, but not on the play button area.
        return x >= seekStartX
                && x <= seekEndX
                && y >= 0
                && y <= viewHeight;
    }

    /**
     * 更新进度条显示
     * @param value 最新的进度（0-maxVlaue）
     * @param notify 传给监听者的标志
     */
    private void updateProgress(float value, boolean notify) {
        // Clamps the value to 0..maxValue, then derives the rounded pixel offset. The listener
        // gets the clamped value, not the requested one.
        if (value < 0) {
            value = 0;
        }
        if (value > maxValue) {
            value = maxValue;
        }
        progressValue = value;
        scrollOffset = (int)(0.5 + totalWidth * value / maxValue);
        invalidate();

        // The notify flag is passed through as is: seek() passes false, and every drag step in
        // handleSeekTouch passes true.
        if (seekListener != null) {
            seekListener.onSeek(value, notify);
        }
    }

    /**
     * 更新贴纸显示
     * @param item 贴纸项
     * @param start 开始坐标
     * @param end 结束坐标
     * @param notify 传给监听者的标志
     */
    private void updateSticker(StickerItem item, float start, float end, boolean notify) {
        // Inverts the mapping used in drawStickers: value = (x - centerX + scrollOffset) *
        // maxValue / totalWidth. For example, x 321.8 with centerX 500, scrollOffset 300, max 10
        // and width 609 gives 2.
        item.setProgress((start - centerX + scrollOffset) * maxValue / totalWidth,
                (end - centerX + scrollOffset) * maxValue / totalWidth);
        invalidate();

        if (stickerSeekListener != null) {
            stickerSeekListener.onSeek(item, notify);
        }
    }

    /**
     * 处理播放、暂停相关的事件
     * @param event 当前触摸事件
     * @return true, 处理；false，没有处理
     */
    private boolean handlePlayTouch(MotionEvent event) {
        // ACTION_DOWN decides whether this gesture belongs to the button. While it does, every
        // later event is consumed, and the state toggles only if ACTION_UP lands inside the padded
        // hit area again.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                touchingPlayButton = isInPlayButton(event.getX(), event.getY());
                break;
        }

        if (!touchingPlayButton) {
            return false;
        }

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_CANCEL:
                touchingPlayButton = false;
                break;
            case MotionEvent.ACTION_UP:
                touchingPlayButton = false;
                if (isInPlayButton(event.getX(), event.getY())) {
                    changePlayStatus(!playing);
                }
                break;
        }

        return true;
    }

    /**
     * Handle positions are recomputed from the sticker's stored progress on every event. So each
     * move step starts from where the last updateSticker left the handle, not from the touch-down
     * position.
     */
    private boolean handleStickerTouch(MotionEvent event) {
        StickerItem item = getHelpToolItem();
        if (item == null) {
            return false;
        }

        float startX = centerX - scrollOffset + item.getStartProgress() * totalWidth / maxValue;
        float endX = centerX - scrollOffset + item.getEndProgress() * totalWidth / maxValue;

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Each handle's hit area reaches handleWidth plus 3dp on each side of its center
                // and covers the full view height.
                int gap = (int) DensityUtils.dp2px(3);
                float touchWidth = handleWidth + gap;
                touchingStartHandle = event.getX() >= startX - touchWidth
                        && event.getX() <= startX + touchWidth
                        && event.getY() >= 0
                        && event.getY() <= viewHeight;
                if (!touchingStartHandle) {
                    touchingEndHandle = event.getX() >= endX - touchWidth
                            && event.getX() <= endX + touchWidth
                            && event.getY() >= 0
                            && event.getY() <= viewHeight;
                }
                // Recorded on every ACTION_DOWN while a sticker has its help tool shown, even when
                // no handle is hit, so a later seek drag also starts from this x.
                touchX = event.getX();
                break;
        }

        // When no handle is pressed, returning false passes the event on to handleSeekTouch.
        if (!touchingStartHandle && !touchingEndHandle) {
            return false;
        }

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_CANCEL:
                touchingEndHandle = touchingStartHandle = false;
                break;
            case MotionEvent.ACTION_UP:
                touchingEndHandle = touchingStartHandle = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaX = event.getX() - touchX;
                // touchX is advanced to the current x, so each move applies only the distance
                // since the previous event.
                touchX += deltaX;
                float minWidth = stickerMinValue * totalWidth / maxValue;
                if (touchingStartHandle) {
                    float newValue = startX + deltaX;
                    // The start handle cannot move left of the strip origin (value 0). The update
                    // is skipped when it already sits there, so the listener is not called again
                    // for no change.
                    if (newValue < centerX - scrollOffset) {
                        if (startX != centerX - scrollOffset) {
                            updateSticker(item, centerX - scrollOffset, endX, false);
                        }
                    } else if (newValue > endX - minWidth) {
                        if (startX != endX - minWidth) {
                            updateSticker(item, endX - minWidth, endX, true);
                        }
                    } else {
                        updateSticker(item, newValue, endX, false);
                    }
                } else {
                    float newValue = endX + deltaX;
                    if (newValue < startX + minWidth) {
                        if (endX != startX + minWidth) {
                            updateSticker(item, startX, startX + minWidth, true);
                        }
                    } else if (newValue > totalWidth - scrollOffset + centerX) {
                        if (endX != totalWidth - scrollOffset + centerX) {
                            updateSticker(item, startX, totalWidth - scrollOffset + centerX, false);
                        }
                    } else {
                        updateSticker(item, startX, newValue, false);
                    }
                }
                break;
        }

        return true;
    }

    /**
     * 处理拖动相关事件
     * @param event 当前触摸事件
     * @return true, 处理；false，没有处理
     */
    private boolean handleSeekTouch(MotionEvent event) {

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                touchingSeekBar = isInSeekArea(event.getX(), event.getY());
                touchX = event.getX();
                break;
        }

        if (!touchingSeekBar) {
            return false;
        }

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_CANCEL:
                touchingSeekBar = false;
                break;
            case MotionEvent.ACTION_UP:
                touchingSeekBar = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaX = event.getX() - touchX;
                touchX += deltaX;
                // Below 0 or above totalWidth, the drag snaps to the end value once; while pinned
                // there, further moves send nothing to the listener.
                if (scrollOffset - deltaX < 0) {
                    if (scrollOffset != 0) {
                        updateProgress(0, true);
                    }
                } else if (scrollOffset - deltaX > totalWidth) {
                    if (scrollOffset != totalWidth) {
                        updateProgress(maxValue, true);
                    }
                } else {
                    // For example, scrollOffset 305, deltaX -30, totalWidth 609 and max 10 give
                    // 335 / 609 * 10 ≈ 5.50, and updateProgress turns that back into offset 335.
                    updateProgress((scrollOffset - deltaX) / totalWidth * maxValue, true);
                }
                break;
        }
        return true;
    }

    /// 对外接口

    /**
     * 设置拇指图片的宽高
     * @param width 单个图片的宽度
     * @param height 单个图片的高度
     */
    public void setThumbSize(int width, int height) {
        // Sets the size of every slot on the strip; the cached bitmaps are scaled or cropped into
        // this size when drawn.
        thumbWidth = width;
        thumbHeight = height;
        updateLayoutBounds();
        invalidate();
    }

    /**
     * 增加单个拇指图片
     * @param bitmap 待增加的图片
     */
    public void addThumb(Bitmap bitmap) {
        // Appends one thumbnail, so totalWidth grows by thumbWidth + thumbGap.
        thumbCache.add(bitmap);
        updateLayoutBounds();
        invalidate();
    }

    /**
     * 设置拇指清单
     * @param thumbList 图片清单
     */
    public void setThumb(List<Bitmap> thumbList) {
        // Replaces the whole strip: the cache is emptied first, so the new list alone sets the
        // count.
        thumbCache.clear();
        for (Bitmap item:thumbList) {
            thumbCache.add(item);
        }
        updateLayoutBounds();
        invalidate();
    }

    /**
     * 设置缓存
     * @param thumbCache 缓存
     */
    public void setThumbCache(IBitmapCache thumbCache) {
        this.thumbCache = thumbCache;
        invalidate();
    }

    /**
     * 设置播放进度显示，监听回调的标志为 false
     * @param value 进度
     */
    public void seek(float value) {
        updateProgress(value, false);
    }

    /**
     * 添加贴纸项
     * @param item 贴纸项
     */
    public void addSticker(StickerItem item) {
        if (stickers == null) {
            stickers = new HashSet<>();
        }

        // A new sticker spans stickerMinValue and ends just after the current progress, pulled
        // back to fit at the end. For example, progress 3 with min 1 gives 3..4, and progress 9.5
        // with max 10 gives 9..10.
        float endValue = Math.min(progressValue + stickerMinValue, maxValue);

        item.setProgress(endValue - stickerMinValue, endValue);
        // Stored in a HashSet, so adding an item that equals one already present leaves the set
        // unchanged.
        stickers.add(item);
        invalidate();
    }

    /**
     * 删除指定贴纸项
     * @param item 贴纸项
     */
    public void deleteSticker(StickerItem item) {
        if (item != null) {
            // Removing the help-tool sticker also hides its handles and range, since only
            // getHelpToolItem's result is drawn.
            stickers.remove(item);
            invalidate();
        }
    }

    /**
     * 选择播放、暂停状态
     * @param play true：播放；false：暂停
     */
    public void changePlayStatus(boolean play) {
        // Does nothing when the state is unchanged, so the listener hears only real changes,
        // whether they come from a tap or from a caller.
        if (playing == play) {
            return;
        }
        playing = play;
        if (playStatusListener != null) {
            playStatusListener.onPlayStatusChanged(playing);
        }
        invalidate();
    }

    /**
     * 是否处于播放状态
     */
    public boolean isPlaying() {
        return playing;
    }

    /**
     * 设置进度最大值
     * @param max 最大值
     */
    public void setMax(float max) {
        // Only stores the new maximum; drawing and touch use it from then on, and scrollOffset is
        // recomputed on the next updateProgress.
        maxValue = max;
    }

    /**
     * 设置进度条拖动的监听
     * @param seekListener 拖动监听
     */
    public void setOnSeekListener(OnSeekListener seekListener) {
        this.seekListener = seekListener;
    }

    /**
     * 设置贴纸的监听
     * @param listener 贴纸拖动接口
     */
    public void setOnStickerSeekListener(OnStickerSeekListener listener) {
        stickerSeekListener = listener;
    }

    /**
     * 设置播放、暂停按钮的监听
     * @param listener 播放、暂停按钮的监听
     */
    public void setOnPlayStatusChangedListener(OnPlayStatusChangedListener listener) {
        playStatusListener = listener;
    }

    /**
     * 设置贴纸的最短值
     * @param minValue 最短值
     */
    public void setStickerMinValue(float minValue) {
        stickerMinValue = minValue;
    }

    /**
     * Returns the first sticker whose help tool is on, in the set's iteration order, or null. Only
     * this sticker is drawn and can be dragged.
     */
    private StickerItem getHelpToolItem() {
        if (stickers == null) {
            return null;
        }
        for (StickerItem item:stickers) {
            if (item.isDrawHelpTool()) {
                return item;
            }
        }
        return null;
    }

    /**
     * 贴纸拖动的监听接口
     */
    public interface OnStickerSeekListener {
        void onSeek(StickerItem item, boolean isTouchStop);
    }

    /**
     * 拖动监听接口
     */
    public interface OnSeekListener {
        /**
         * value is in 0..maxValue. isTouchStop receives updateProgress's notify flag: true from
         * drags and false from seek().
         */
        void onSeek(float value, boolean isTouchStop);
    }

    /**
     * 播放、暂停按钮监听接口
     */
    public interface OnPlayStatusChangedListener {
        void onPlayStatusChanged(boolean isPlaying);
    }
}
