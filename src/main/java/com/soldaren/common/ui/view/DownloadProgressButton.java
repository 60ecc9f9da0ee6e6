package com.soldaren.common.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.soldaren.common.R;

/**
 * A button that doubles as a progress bar: in STATE_NORMAL it is a plain filled button with its
 * text; in STATE_DOWNLOADING the fill grows from left to right with the progress.
 */
public class DownloadProgressButton extends AppCompatTextView {
    public static final int STATE_NORMAL = 0;
    public static final int STATE_DOWNLOADING = 1;

    private final Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final int mProgressColor;
    private final int mTrackColor;
    private final float mRadius;
    private int mState = STATE_NORMAL;
    private float mProgress = 0;
    private float mMaxProgress = 100;

    public DownloadProgressButton(Context context) {
        this(context, null);
    }

    public DownloadProgressButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DownloadProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mProgressColor = ContextCompat.getColor(context, R.color.common_theme_color);
        mTrackColor = Color.argb(0x4D, Color.red(mProgressColor), Color.green(mProgressColor), Color.blue(mProgressColor));
        mRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 22, getResources().getDisplayMetrics());
        setGravity(android.view.Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackground(null);
    }

    public void setState(int state) {
        mState = state;
        invalidate();
    }

    public int getState() {
        return mState;
    }

    public void setMaxProgress(int maxProgress) {
        mMaxProgress = maxProgress > 0 ? maxProgress : 100;
        invalidate();
    }

    /** Progress out of the max progress (100 by default). */
    public void setProgress(float progress) {
        mProgress = Math.max(0, Math.min(progress, mMaxProgress));
        invalidate();
    }

    public float getProgress() {
        return mProgress;
    }

    public void setCurrentText(CharSequence text) {
        setText(text);
    }

    /** Sets the text and the progress together. */
    public void setProgressText(CharSequence text, float progress) {
        setProgress(progress);
        setText(text);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(mRadius, getHeight() / 2f);
        mRect.set(0, 0, getWidth(), getHeight());
        if (mState == STATE_DOWNLOADING) {
            mBackgroundPaint.setColor(mTrackColor);
            canvas.drawRoundRect(mRect, radius, radius, mBackgroundPaint);
            float right = getWidth() * mProgress / mMaxProgress;
            if (right > 0) {
                canvas.save();
                canvas.clipRect(0, 0, right, getHeight());
                mBackgroundPaint.setColor(mProgressColor);
                canvas.drawRoundRect(mRect, radius, radius, mBackgroundPaint);
                canvas.restore();
            }
        } else {
            mBackgroundPaint.setColor(mProgressColor);
            canvas.drawRoundRect(mRect, radius, radius, mBackgroundPaint);
        }
        super.onDraw(canvas);
    }
}
