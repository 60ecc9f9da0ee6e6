/*
 * A layout that shows the current time, date and weekday in three child TextViews. A Handler tick
 * refreshes them and reposts itself aligned to whole seconds of uptime. The tick starts when the
 * view is attached and stops when it is detached. The children are looked up on attach, so they
 * must be present by then. enableUpdateScreen pauses the text updates without stopping the tick,
 * and an optional listener receives each shown Date.
 */
package com.soldaren.lockscreen;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldaren.common.log.DDLog;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DDLockCalenderControl extends RelativeLayout {
    private static final String TAG = DDLockCalenderControl.class.getSimpleName();
    private Handler handler;                              // posts the once-per-second ticker
    private Runnable ticker;
    private boolean detached;
    private TextView timeView;
    private TextView dateView;
    private TextView weekdayView;

    private onUpdateTimeListener timeListener;
    public interface onUpdateTimeListener {
        void onUpdateTime(Date currentDate);
    }

    public void enableUpdateScreen(boolean enable) {
        updateEnabled = enable;
    }

    /**
     * Read on each tick. While false, the tick keeps rescheduling but leaves the text and the
     * listener alone.
     */
    private boolean updateEnabled = true;

    public DDLockCalenderControl(Context context) {
        super(context);

    }

    /**
     * Detaching clears the listener, so init must be called again after a re-attach to keep
     * receiving updates.
     */
    public void init(onUpdateTimeListener listener) {
        timeListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        DDLog.d(TAG, "onAttachedToWindow");

        timeView = (TextView) findViewById(R.id.textview_time);
        dateView = (TextView) findViewById(R.id.textview_date);
        weekdayView = (TextView) findViewById(R.id.textview_weekday);

        // The patterns use the default locale and time zone, so E gives the locale's short weekday
        // name. The formatters are created anew on each attach.
        final SimpleDateFormat fmt_date = new SimpleDateFormat("MM月dd日");
        final SimpleDateFormat fmt_time = new SimpleDateFormat("HH:mm");
        final SimpleDateFormat fmt_weekday = new SimpleDateFormat("E");
        detached = false;

        // A Handler made this way binds to the attaching thread's looper, which is the UI thread,
        // so ticks run where setText is allowed.
        this.handler = new Handler();
        this.ticker = new Runnable() {
            public void run() {
                // Detach sets the flag and removes the pending run; should a run still come, it
                // sees the flag and ends the chain without reposting.
                if (detached) { // has been detached
                    return;
                }

                if (updateEnabled) {
                    Date now = new Date(System.currentTimeMillis());
                    String date = fmt_date.format(now);
                    String time = fmt_time.format(now);
                    String weekday = fmt_weekday.format(now);

                    dateView.setText(date);
                    timeView.setText(time);
                    weekdayView.setText(weekday);
                    if (timeListener != null) {
                        timeListener.onUpdateTime(now);
                    }

                    DDLockCalenderControl.this.invalidate();
                }

                // Aligns to the next whole second of uptime. At now = 12345, next = 12345 + (1000
                // - 345) = 13000. At exactly 13000, the next tick waits a full second to 14000.
                long now = SystemClock.uptimeMillis();
                long next = now + (1000 - now % 1000);
                DDLog.d(TAG, "ticker post at " + next);
                DDLockCalenderControl.this.handler.postAtTime(DDLockCalenderControl.this.ticker, next);
            }
        };

        // The first run is synchronous, so the text is filled at attach rather than up to a second
        // later.
        ticker.run();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        timeListener = null;
        DDLog.d(TAG, "onDetachedFromWindow.");
        this.detached = true;   // set the detached flag
        // Removing the pending tick ends the chain. A later attach builds a new Handler and
        // ticker.
        this.handler.removeCallbacks(this.ticker);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    public DDLockCalenderControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DDLockCalenderControl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
