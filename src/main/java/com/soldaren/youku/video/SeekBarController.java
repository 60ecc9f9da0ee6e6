/*
 * Binds a SeekBar and two time labels found in a given root view, with progress and max measured
 * in milliseconds. While the user drags, the tracking flag blocks programmatic progress updates so
 * the thumb is not pulled back. On release, the chosen position is passed to the registered
 * PlayerSeekBarListener.
 */
package com.soldaren.youku.video;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.soldaren.youku.R;

import java.util.Locale;

/**
 * 进度条控制
 *
 */
public class SeekBarController implements SeekBar.OnSeekBarChangeListener{

    private TextView currentTimeView;
    private TextView totalTimeView;
    private SeekBar seekBar;
    private boolean tracking = false;
    private boolean secondaryProgressEnabled = true;
    private PlayerSeekBarListener seekListener = null;
    private Context context;
    public SeekBarController(Activity context, View rootView) {
        this.context = context;
        bindViews(rootView);
    }

    private void bindViews(View rootView) {
        currentTimeView = (TextView) rootView.findViewById(R.id.current);
        totalTimeView = (TextView) rootView.findViewById(R.id.total);
        seekBar = (SeekBar) rootView.findViewById(R.id.seek_progress);
        seekBar.setOnSeekBarChangeListener(this);
    }

    /**
     * Sets progress and max to zero and the total label to 00:00.
     */
    private void resetProgress() {
        seekBar.setProgress(0);
        seekBar.setMax(0);
        totalTimeView.setText("00" + ":00");
    }

    private static String formatTime(int ms) {
        // Drops the sub-second remainder, then shows hours only when non-zero. For example,
        // 3725000 ms is 3725 s, giving 01:02:05, while 65000 ms gives 01:05.
        int totalSeconds = ms / 1000;
        int hours = totalSeconds / 3600;
        int mins = (totalSeconds / 60) % 60;
        int seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, mins, seconds);
        } else {
            return String.format(Locale.getDefault(), "%02d:%02d", mins, seconds);
        }
    }

    public void setSeekListener(PlayerSeekBarListener seekListener) {
        this.seekListener = seekListener;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Runs for user drags and playback updates alike, since fromUser is not checked.
        currentTimeView.setText(formatTime(progress));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        tracking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekListener != null) {
            // Only the released position is sent, not each intermediate step.
            seekListener.seekTo(seekBar.getProgress());
        }
        tracking = false;
    }

    public void setProgress(int duration) {
        if (!tracking) {
            seekBar.setProgress(duration);
        }
    }

    public void setDuration(int duration) {
        totalTimeView.setText(formatTime(duration));
        seekBar.setMax(duration);
    }

    public void setBufferProgress(int percent) {
        if (secondaryProgressEnabled) {
            // Converts a percentage to the millisecond scale of max; for example, 40 percent of a
            // 200000 max gives 80000.
            seekBar.setSecondaryProgress(percent * seekBar.getMax() / 100);
        } else {
            seekBar.setSecondaryProgress(0);
        }
    }

    public interface PlayerSeekBarListener {
        void seekTo(int progress);
    }
}
