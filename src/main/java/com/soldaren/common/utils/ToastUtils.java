/*
 * Shows toasts with the library's custom layout from any thread. Every public show method goes
 * through showToastInternal. That method requires init, drops empty messages and reposts itself to
 * the main thread when called elsewhere. It then cancels the previous toast, builds a new one with
 * makeToast and fills in the text. currentToast holds the latest toast so each new message
 * replaces the last. On API 25 the toast's internal handler or show runnable is wrapped through
 * reflection so that exceptions raised while it is displayed are swallowed.
 */
package com.soldaren.common.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.soldaren.common.AppExecutors;
import com.soldaren.common.R;

public class ToastUtils {
	private static final String TAG = "ToastUtils";

	@SuppressLint("StaticFieldLeak")
	private static Context appContext;
	/**
	 * Touched only on the main thread; it is cancelled before each new toast is built.
	 */
	private static Toast currentToast;

	private ToastUtils() {
		throw new UnsupportedOperationException("cannot be instantiated");
	}

	private static Toast setToastText(Toast toast, CharSequence text) {
		View rootView = toast.getView();
		// The layout's own TextView is filled when the root is the custom view; any other view
		// falls back to Toast.setText.
		if (rootView.getId() != R.id.common_normal_root_view) {
			toast.setText(text);
		} else {
			TextView textView = rootView.findViewById(R.id.text_tv);
			textView.setText(text);
		}

		return toast;
	}

	private static Toast makeToast(Context context, int duration, boolean isCenter, int yOffset) {
		currentToast = new Toast(context);
		currentToast.setDuration(duration);

		View toastView = createToastView(context);
		if (toastView != null) {
			currentToast.setView(toastView);
			// Centering wins over yOffset; a yOffset of zero or less leaves the toast's default
			// gravity.
			if (isCenter) {
				currentToast.setGravity(Gravity.CENTER, 0, 0);
			} else if (yOffset > 0) {
				currentToast.setGravity(Gravity.BOTTOM, 0, yOffset);
			}
		}

		return currentToast;
	}

	/**
	 * Wraps the internal handler (or show runnable) of the toast so that exceptions
	 * thrown while showing it are caught. Used on api level 25 (Nougat 7.1).
	 * @param toast Toast
	 * @return Toast
	 */
	private static Toast fixToastHandler(Toast toast) {
		// Tries three things in order: installing a callback on mHandler, then replacing the mShow
		// runnable, then returning the toast unchanged with a warning.
		Object tn = ReflectUtils.getFieldValue(toast, "mTN");
		if (tn == null) {
			Log.w(TAG, "The value of field mTN of " + toast + " is null");
			return toast;
		}

		Object handler = ReflectUtils.getFieldValue(tn, "mHandler");
		if (handler instanceof Handler &&
				ReflectUtils.setFieldValue(handler, "mCallback", new FixCallback((Handler)handler))) {
			return toast;
		}

		Object show = ReflectUtils.getFieldValue(tn, "mShow");
		if (show instanceof Runnable &&
				ReflectUtils.setFieldValue(tn, "mShow", new FixRunnable((Runnable)show))) {
			return toast;
		}

		Log.w(TAG, "Neither field mHandler nor mShow of " + tn + " is accessible");
		return toast;
	}

	@NonNull
	private static View createToastView(Context context) {
		return View.inflate(context, R.layout.common_toast_normal, null);
	}

	private static void showToast(CharSequence message, final int duration, final boolean isCenter) {
		showToastInternal(message, duration, isCenter, 0);
	}

	private static void showToastInternal(final CharSequence message, final int duration, final boolean isCenter, final int yOffset) {
		if (appContext == null) {
			throw new IllegalStateException("It hasn't been initialized yet");
		}

		// A null or empty message is ignored silently.
		if (TextUtils.isEmpty(message)) {
			return;
		}

		if (Looper.myLooper() != Looper.getMainLooper()) {
			// Reposts with the same arguments; on the main thread the checks run again before
			// showing.
			AppExecutors.getInstance().mainThread().execute(() -> showToastInternal(message, duration, isCenter, yOffset));
			return;
		}

		if (currentToast != null) {
			currentToast.cancel();
		}

		currentToast = makeToast(appContext, duration, isCenter, yOffset);
		try {
			if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
				fixToastHandler(setToastText(currentToast, message)).show();
			} else {
				setToastText(currentToast, message).show();
			}
		} catch (Exception ignore) {
		}
	}

	public static void init(Context context) {
		ToastUtils.appContext = context.getApplicationContext();
	}

	public static void showLong(CharSequence message) {
		showToast(message, Toast.LENGTH_LONG, false);
	}

	public static void showLongCenter(CharSequence message) {
		showToast(message, Toast.LENGTH_LONG, true);
	}

	public static void showShort(CharSequence message) {
		showToast(message, Toast.LENGTH_SHORT, false);
	}

	public static void showShortCenter(CharSequence message) {
		showToast(message, Toast.LENGTH_SHORT, true);
	}

	public static void showLong(CharSequence message, int yOffset) {
		// Goes straight to showToastInternal so yOffset reaches makeToast, where it applies bottom
		// gravity only when positive.
		showToastInternal(message, Toast.LENGTH_LONG, false, yOffset);
	}

	public static class FixRunnable implements Runnable {
		private final Runnable wrapped;

		public FixRunnable(Runnable wrapped) {
			this.wrapped = wrapped;
		}

		@Override
		public void run() {
			try {
				// Only RuntimeException is caught; an Error still propagates.
				wrapped.run();
			} catch (RuntimeException e) {
				// ignored
			}
		}
	}

	public static class FixCallback implements Handler.Callback {
		private final Handler handler;

		public FixCallback(Handler handler) {
			this.handler = handler;
		}

		@Override
		public boolean handleMessage(@NonNull Message msg) {
			try {
				handler.handleMessage(msg);
			} catch (Throwable e) {
				// ignored
			}

			// Returning true stops the Handler from calling handleMessage a second time after this
			// callback.
			return true;
		}
	}
}
