/*
 * A download progress dialog that shows a title message, a progress bar, a count line, a percent
 * line and an optional cancel button. Setters called before the layout exists only store their
 * values in fields, and onCreate replays them onto the bar once it is inflated. After the bar
 * exists, each setter changes the bar and calls scheduleUpdate, which posts one coalesced message
 * to a main-thread handler. That handler re-reads the bar and rewrites the count and percent text,
 * but only while the dialog is started.
 */
package com.soldaren.common.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soldaren.common.R;

import java.text.NumberFormat;

/**
 * @类描述: 下载进度提示Dialog
 */

public class DDDownloadProgressDlg extends Dialog {
	/**
	 * Taken from getContext() in init and used by onCreate to inflate the layout.
	 */
	private Context context;
	/**
	 * This field and the five below hold values set before onCreate; once the bar exists, the
	 * bar's own values are used instead.
	 */
	private int max = 100;
	private int progress = 0;
	private int totalCount = 0;
	private int secondaryProgress = 0;
	/**
	 * Increments received before the bar exists are summed here and applied in one call from
	 * onCreate.
	 */
	private int pendingIncrement = 0;
	private int pendingSecondaryIncrement = 0;
	/**
	 * Format string that is given two integers: the current count and its total.
	 */
	private String progressNumberFormat;
	private NumberFormat percentFormat;
	private boolean indeterminate;
	private TextView titleView;
	private ProgressBar progressBar;
	private TextView progressNumberView;
	private TextView percentView;
	private Button cancelButton;
	private CharSequence message;
	private View.OnClickListener cancelListener;
	private String cancelText;
	/**
	 * Set in onStart and cleared in onStop; the handler ignores updates while it is false.
	 */
	private boolean started;
	/**
	 * Bound to the main looper, so text updates run on the UI thread whichever thread calls a
	 * setter; message 0 is the only message used.
	 */
	private Handler updateHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Updates posted before onCreate, or arriving after onStop, are dropped; the next
			// setter that schedules an update redraws everything.
			if (progressBar != null && started) {
				int progress = progressBar.getProgress();
				int max = progressBar.getMax();
				if (progressNumberFormat != null) {
					String format = progressNumberFormat;
					// With a total set, the count is scaled from the bar's fraction, e.g. progress
					// 50 of max 100 with totalCount 8 gives (50/100)*8 = 4, shown with 8 as the
					// total.
					if (totalCount > 0) {
						int count = (int) ((progress * 1f / max) * totalCount);
						progressNumberView.setText(String.format(format, count, totalCount));
					} else {
						progressNumberView.setText(String.format(format, progress, max));
					}
				} else {
					progressNumberView.setText("");
				}
				if (percentFormat != null) {
					// The fraction goes through the percent formatter, which was set to zero
					// fraction digits in init, so progress 1 of max 3 (0.333) shows as about 33
					// percent.
					double percent = (double) progress / (double) max;
					SpannableString tmp = new SpannableString(percentFormat.format(percent));
					tmp.setSpan(new StyleSpan(android.graphics.Typeface.BOLD),
							0, tmp.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					percentView.setText(tmp);
				} else {
					percentView.setText("");
				}
				// The cancel text and listener are applied again on every update, so a
				// setCancelButton call after creation still reaches the button.
				if (cancelText != null) {
					cancelButton.setText(cancelText);
				}
				if (cancelListener != null) {
					cancelButton.setOnClickListener(cancelListener);
				}
			}
		}
	};

	public DDDownloadProgressDlg(Context context) {
		super(context, R.style.Common_Dialog);
		init();
	}

	DDDownloadProgressDlg(Context context, int theme) {
		super(context, theme);
		init();
	}

	/**
	 * Sets the default number and percent formats, so both text lines are filled unless a caller
	 * sets a format to null.
	 */
	private void init() {
		context = getContext();
		progressNumberFormat = "%1d/%2d";
		percentFormat = NumberFormat.getPercentInstance();
		percentFormat.setMaximumFractionDigits(0);
	}

	/**
	 * The hasMessages check merges a burst of progress changes into a single pending redraw.
	 */
	private void scheduleUpdate() {
		if (updateHandler != null && !updateHandler.hasMessages(0)) {
			updateHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * Shorthand for a determinate, non-cancelable dialog with no cancel listener.
	 */
	public static DDDownloadProgressDlg show(Context context, CharSequence message) {
		return show(context, message, false);
	}

	/**
	 * 获取进度条最大值，如果没有创建进度条返回已设置的值
	 *
	 * @return
	 */
	public int getMax() {
		if (progressBar != null) {
			return progressBar.getMax();
		}
		return max;
	}

	/**
	 * 获取当前进度
	 *
	 * @return
	 */
	public int getProgress() {
		if (progressBar != null) {
			return progressBar.getProgress();
		}
		return progress;
	}

	/**
	 * 获取第二进度
	 *
	 * @return
	 */
	public int getSecondaryProgress() {
		if (progressBar != null) {
			return progressBar.getSecondaryProgress();
		}
		return secondaryProgress;
	}

	/**
	 * 增加 进度条的进度
	 *
	 * @param increment
	 */
	public void incrementProgressBy(int increment) {
		if (progressBar != null) {
			progressBar.incrementProgressBy(increment);
			scheduleUpdate();
		} else {
			pendingIncrement += increment;
		}
	}

	/**
	 * 增加进度条的第二进度
	 *
	 * @param increment
	 */
	public void incrementSecondaryProgressBy(int increment) {
		if (progressBar != null) {
			progressBar.incrementSecondaryProgressBy(increment);
			scheduleUpdate();
		} else {
			pendingSecondaryIncrement += increment;
		}
	}

	/**
	 * 如果形状为未知 如果没有设置过，显示为false
	 *
	 * @return
	 */
	public boolean isIndeterminate() {
		if (progressBar != null) {
			return progressBar.isIndeterminate();
		}
		return indeterminate;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		View view = LayoutInflater.from(context).inflate(R.layout.common_download_progress_dialog, null);
		titleView = (TextView) view.findViewById(R.id.title_tv);
		progressBar = (ProgressBar) view.findViewById(R.id.progress_pb);
		progressNumberView = (TextView) view.findViewById(R.id.progress_number_tv);
		percentView = (TextView) view.findViewById(R.id.percent_tv);
		cancelButton = (Button) view.findViewById(R.id.cancel_btn);

		setContentView(view);

		// Replays values stored before creation; max, progress and the increments are replayed
		// only when positive, so a stored zero leaves the bar's layout default in place.
		if (max > 0) {
			setMax(max);
		}
		if (progress > 0) {
			setProgress(progress);
		}
		if (secondaryProgress > 0) {
			setSecondaryProgress(secondaryProgress);
		}
		// Pending increments are applied after setProgress so that they add on top of the stored
		// progress.
		if (pendingIncrement > 0) {
			incrementProgressBy(pendingIncrement);
		}
		if (pendingSecondaryIncrement > 0) {
			incrementSecondaryProgressBy(pendingSecondaryIncrement);
		}
		if (message != null) {
			setMessage(message);
		}
		if (cancelText != null) {
			cancelButton.setText(cancelText);
		}
		// The button is made visible only here, when a listener was set before creation.
		if (cancelListener != null) {
			cancelButton.setOnClickListener(cancelListener);
			cancelButton.setVisibility(View.VISIBLE);
		}
		setIndeterminate(indeterminate);
		// Posted rather than run directly; show() calls onStart right after onCreate, so by the
		// time the message runs, started is true.
		scheduleUpdate();
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
		started = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		started = false;
	}

	/**
	 * 设置取消按钮
	 *
	 * @param text     按钮上的文字
	 * @param listener 按钮监听器
	 */
	public void setCancelButton(String text, View.OnClickListener listener) {
		// Only stored here; the handler or onCreate copies them onto the button.
		cancelText = text;
		cancelListener = listener;
		scheduleUpdate();
	}

	/**
	 * 设置是否为未知状态
	 *
	 * @param indeterminate
	 */
	public void setIndeterminate(boolean indeterminate) {
		if (progressBar != null) {
			progressBar.setIndeterminate(indeterminate);
		} else {
			this.indeterminate = indeterminate;
		}
	}

	/**
	 * 设置进度条最大值
	 *
	 * @param max
	 */
	public void setMax(int max) {
		if (progressBar != null) {
			progressBar.setMax(max);
			scheduleUpdate();
		} else {
			this.max = max;
		}
	}

	/**
	 * 设置提示信息文字
	 *
	 * @param message 文字
	 */
	public void setMessage(CharSequence message) {
		// Checks the bar rather than titleView, since both are assigned together in onCreate.
		if (progressBar != null) {
			titleView.setText(message);
		} else {
			this.message = message;
		}
	}

	/**
	 * 设置当前进度
	 *
	 * @param progress
	 */
	public void setProgress(int progress) {
		// Gated on the bar. Before onCreate creates it, the value is only stored for onCreate to
		// apply.
		if (progressBar != null) {
			progressBar.setProgress(progress);
			scheduleUpdate();
		} else {
			this.progress = progress;
		}
	}

	/**
	 * 设置数字进度显示区域的格式
	 *
	 * @param progressNumberFormat
	 */
	public void setProgressNumberFormat(String progressNumberFormat) {
		// A null format empties the count line on the next update.
		this.progressNumberFormat = progressNumberFormat;
		scheduleUpdate();
	}

	/**
	 * 设置百分比进度显示区域的格式
	 *
	 * @param percentFormat
	 */
	public void setProgressPercentFormat(NumberFormat percentFormat) {
		// A null formatter empties the percent line on the next update.
		this.percentFormat = percentFormat;
		scheduleUpdate();
	}

	/**
	 * 设置第二进度
	 *
	 * @param secondaryProgress
	 */
	public void setSecondaryProgress(int secondaryProgress) {
		if (progressBar != null) {
			progressBar.setSecondaryProgress(secondaryProgress);
			scheduleUpdate();
		} else {
			this.secondaryProgress = secondaryProgress;
		}
	}

	/**
	 * 设置总数，说明：
	 * 如果总数大于0，则按当前进度折算，显示 n/N 格式
	 * 如果不大于0，则显示 progress/max的格式。
	 *
	 * @param count 总数
	 */
	public void setTotalCount(int count) {
		// Does not schedule an update; the new total appears on the next progress change or setter
		// call.
		totalCount = count;
	}

	public static DDDownloadProgressDlg show(Context context, CharSequence message,
	                                              boolean indeterminate) {
		return show(context, message, indeterminate, false, null);
	}

	public static DDDownloadProgressDlg show(Context context, CharSequence message, boolean
			indeterminate, boolean cancelable) {
		return show(context, message, indeterminate, cancelable, null);
	}

	/**
	 * Every static show overload ends here; show() triggers onCreate, so the message and
	 * indeterminate flag are stored first and then replayed.
	 */
	public static DDDownloadProgressDlg show(Context context, CharSequence message, boolean
			indeterminate, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		DDDownloadProgressDlg dialog = new DDDownloadProgressDlg(context);
		dialog.setMessage(message);
		dialog.setIndeterminate(indeterminate);
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);
		dialog.show();
		return dialog;
	}
}
