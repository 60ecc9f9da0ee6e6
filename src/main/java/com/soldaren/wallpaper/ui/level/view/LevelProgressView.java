/*
 * Draws a horizontal track for the group of up to five levels around the current level: a location
 * icon above the progress point, a background track, a filled progress track, and a dot with an
 * "Lv" label at each level. setLevelData clamps the level, rebuilds levelList, sets progress and
 * segmentCount, and posts a redraw. onDraw reads those same fields. Both methods are synchronized
 * on the view, so a draw never sees a half-rebuilt list. Nothing is drawn until setLevelData has
 * filled levelList.
 */
package com.soldaren.wallpaper.ui.level.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.soldaren.common.utils.DensityUtils;
import com.soldaren.common.utils.ListUtils;
import com.soldaren.wallpaper.R;

import java.util.ArrayList;
import java.util.List;

public class LevelProgressView extends View {

	/**
	 * setLevelData clamps incoming levels to this range.
	 */
	private static final int MIN_LEVEL = 1;
	private static final int MAX_LEVEL = 32;
	/**
	 * A group spans this many segments, so its list holds one more entry: the first level of the
	 * next group.
	 */
	private static final int LEVEL_GROUP_SIZE = 4;

	private List<Integer> levelList;
	private Paint        textPaint;
	private Paint        trackPaint;
	private Paint        progressPaint;
	private Paint        circlePaint;
	private Paint        circleStrokePaint;
	private Bitmap       locationBitmap;
	/**
	 * Fraction of the track that is filled; onDraw draws any value above 1 as a full track.
	 */
	private float        progress = 0;
	/**
	 * Number of gaps between dots. onDraw reads levelList indices 0 through segmentCount, so the
	 * list must hold segmentCount + 1 entries, which setLevelData keeps.
	 */
	private int segmentCount = LEVEL_GROUP_SIZE;
	private int   locationIconSize;
	private int   progressColor;
	private int   textColor;
	private int   reachedColor;
	private int   unreachedColor;
	/**
	 * Dots whose level is above this are drawn in the unreached color.
	 */
	private int   currentLevel;
	private int   circleStrokeColor;
	private float trackHeight;
	private float horizontalPadding;
	private float circleRadius;
	private float textSize;

	public LevelProgressView(Context context) {
		this(context, null);
	}

	public LevelProgressView(Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LevelProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initPaints(attrs);
	}

	private void initPaints(@Nullable AttributeSet attrs) {
		levelList = new ArrayList<>();
		reachedColor = ContextCompat.getColor(getContext(), R.color.common_white);
		progressColor = ContextCompat.getColor(getContext(), R.color.common_white);
		textColor = ContextCompat.getColor(getContext(), R.color.common_white);
		circleStrokeColor = ContextCompat.getColor(getContext(), R.color.common_white);
		unreachedColor = ContextCompat.getColor(getContext(), R.color.wallpaperdd_level_progress_bg_color);
		// dp and sp sizes are converted to pixels once here and reused on every draw.
		circleRadius = DensityUtils.dp2px(3);
		horizontalPadding = DensityUtils.dp2px(14);
		trackHeight = DensityUtils.dp2px(2);
		textSize = DensityUtils.sp2px(10);
		locationIconSize = (int) DensityUtils.dp2px(14);
		locationBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.wallpaperdd_icon_level_view_location);
		//轨道画笔
		trackPaint = new Paint();
		trackPaint.setAntiAlias(true);
		trackPaint.setStyle(Paint.Style.FILL);
		trackPaint.setColor(unreachedColor);
		//进度画笔
		progressPaint = new Paint();
		progressPaint.setAntiAlias(true);
		progressPaint.setStyle(Paint.Style.FILL);
		progressPaint.setColor(progressColor);
		//小圆点画笔
		circlePaint = new Paint();
		circlePaint.setAntiAlias(true);
		circlePaint.setStyle(Paint.Style.FILL);
		circlePaint.setColor(reachedColor);
		circleStrokePaint = new Paint();
		circleStrokePaint.setAntiAlias(true);
		circleStrokePaint.setStyle(Paint.Style.STROKE);
		circleStrokePaint.setColor(circleStrokeColor);
		circleStrokePaint.setStrokeWidth(DensityUtils.dp2px(1));
		//文本画笔
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setTextSize(textSize);
		textPaint.setColor(textColor);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (canvas == null) {
			return;
		}
		if (ListUtils.isEmpty(levelList)) {
			return;
		}

		int width = getMeasuredWidth();
		// The track starts one dot radius inside the padding so the first and last dots are not
		// clipped at the edges.
		float left = horizontalPadding + circleRadius;
		float trackWidth = width - left * 2;
		// For example, width 1000 and left 50 give trackWidth 900, and progress 0.4 then gives
		// progressWidth 360.
		float progressWidth = progress > 1 ? trackWidth : progress * trackWidth;

		//locationIcon
		float lineTop = DensityUtils.dp2px(18);
		float locationIconY = 0;
		// Subtracting half the bitmap width centres the icon horizontally over the end of the
		// progress bar.
		float locationStartX = left + progressWidth - locationBitmap.getWidth() * 1f / 2;
		canvas.drawBitmap(locationBitmap, locationStartX, locationIconY, null);
		//background track
		canvas.drawRect(left, lineTop, width - left, lineTop + trackHeight, trackPaint);
		//progress track
		canvas.drawRect(
				left,
				lineTop,
				left + progressWidth,
				lineTop + trackHeight,
				progressPaint
		);
		//circle & text
		float circleX;
		float circleY = lineTop + trackHeight / 2f;
		float textX;
		float textY;
		// Truncated to whole pixels; the last dot is pinned to width - left below, so rounding
		// never leaves a gap at the end of the track.
		int segmentWidth = (int) (trackWidth / segmentCount);

		for (int i = 0; i <= segmentCount; i++) {
			int level = levelList.get(i);
			String levelStr = "Lv" + level;
			Rect bounds = measureTextBounds(levelStr, textPaint);
			int levelTextHeight = bounds.bottom - bounds.top;
			int levelTextWidth = bounds.right - bounds.left;
			// End labels align to the padding edges so they stay inside the view, while middle
			// labels are centred under their dots.
			if (i == 0) {
				textX = horizontalPadding;
				circleX = left;
			} else if (i == segmentCount) {
				textX = width - horizontalPadding - levelTextWidth;
				circleX = width - left;
			} else {
				circleX = left + segmentWidth * i;
				textX = circleX - levelTextWidth / 2;
			}
			textY = DensityUtils.dp2px(28) + levelTextHeight;
			if (level > currentLevel) {
				circlePaint.setColor(unreachedColor);
			} else {
				circlePaint.setColor(reachedColor);
			}
			canvas.drawCircle(circleX, circleY, circleRadius, circlePaint);
			// The outline circle is inset by half of its 1dp stroke so the stroke falls on the
			// edge of the filled dot.
			canvas.drawCircle(circleX, circleY, circleRadius - DensityUtils.dp2px(1) / 2, circleStrokePaint);
			canvas.drawText(levelStr, textX, textY, textPaint);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Uses the spec sizes as given, whatever the measure mode, so the layout must supply both
		// dimensions.
		int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
		int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(measuredWidth, measuredHeight);
	}

	public synchronized void setLevelData(int currentLevel, int upDiffExp, int upTotalExp) {
		if (currentLevel < MIN_LEVEL) {
			currentLevel = MIN_LEVEL;
		} else if (currentLevel > MAX_LEVEL) {
			currentLevel = MAX_LEVEL;
		}
		this.currentLevel = currentLevel;
		levelList.clear();
		// For level 6 the group starts at 5, next is 9, and the list is 5..9 with 4 segments. For
		// level 30 the group starts at 29, next 33 is clamped to 32, and the list is 29..32 with 3
		// segments.
		int groupFirstLevel = groupStartLevel(currentLevel);
		int lastLevelInGroup;
		int next = groupFirstLevel + LEVEL_GROUP_SIZE;
		if (next > MAX_LEVEL) {
			lastLevelInGroup = MAX_LEVEL;
		} else {
			lastLevelInGroup = next;
		}
		for (int lv = groupFirstLevel; lv <= lastLevelInGroup; lv++) {
			levelList.add(lv);
		}
		// Adds the earned fraction of the current level to the whole levels already passed in the
		// group, then divides by the segment count; the same line also stores segmentCount. For
		// level 6 with upTotalExp 100 and upDiffExp 40: (0.6 + 1) / 4 = 0.4.
		progress = ((upTotalExp - upDiffExp) * 1f / upTotalExp + (currentLevel - groupFirstLevel)) / (segmentCount = lastLevelInGroup - groupFirstLevel);
		// postInvalidate lets callers on any thread request the redraw.
		postInvalidate();
	}

	private int groupStartLevel(int currentLevel) {
		// Rounds up to the group index, then steps back to that group's first level: 1-4 give 1,
		// 5-8 give 5, and 32 gives 29.
		return (int) ((Math.ceil(currentLevel * 1f / LEVEL_GROUP_SIZE) - 1) * 4) + 1;
	}

	/**
	 * Returns the tight pixel bounds of the text, which onDraw uses for label width and height.
	 */
	private Rect measureTextBounds(String value, Paint paint) {
		Rect rect = new Rect();
		paint.getTextBounds(value, 0, value.length(), rect);
		return rect;
	}
}
