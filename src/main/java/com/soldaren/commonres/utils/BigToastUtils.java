/*
 * Shows one text toast at a time, using a custom inflated layout that can be centered. The public
 * show methods funnel into showToast. It ignores empty text or a disabled flag, moves itself to
 * the main thread if needed, cancels the previous toast held in a shared static field and builds a
 * new one. On Android 7.1 the toast first passes through hookToast, which uses reflection to wrap
 * its internal handler callback or show runnable so that exceptions thrown while showing are
 * swallowed.
 */
package com.soldaren.commonres.utils;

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
import com.soldaren.common.BaseApplication;
import com.soldaren.common.utils.ReflectUtils;
import com.soldaren.commonres.R;

/**
 * Description: 大 Toast
 */
public class BigToastUtils {

    private static final String tag = BigToastUtils.class.getSimpleName();

    /**
     * Captured once when the class loads. If the application context is not set by then, this
     * stays null and every show throws.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context context = BaseApplication.getContext();
    /**
     * Setting this to false makes all show calls return silently.
     */
    public static boolean isShow = true;
    private static Toast toast = null;

    private BigToastUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    private static Toast setToastText(Toast toast, CharSequence text) {
        View view = toast.getView();
        // When the view is the inflated custom layout, recognized by its root id, the text goes
        // into text_tv. Otherwise the toast's own setText is used.
        if (view.getId() == R.id.common_normal_root_view) {
            TextView tv = view.findViewById(R.id.text_tv);
            tv.setText(text);
        } else {
            toast.setText(text);
        }
        return toast;
    }

    private static Toast createToast(Context context, int duration, boolean isCenter) {
        // Also replaces the static toast, so the next show can cancel this one.
        toast = new Toast(context);
        toast.setDuration(duration);
        View view = createView(context);
        if (view != null) {
            toast.setView(view);
            if (isCenter) {
                toast.setGravity(Gravity.CENTER, 0, 0);
            }
        }
        return toast;
    }

    /**
     * @return the toast which has been hooked if possible
     */
    private static Toast hookToast(Toast toast) {
        // Each reflective step that fails logs a warning and returns the toast unchanged, so
        // showing still goes ahead when the fields are absent.
        Object mTN = ReflectUtils.getFieldValue(toast, "mTN");
        if (mTN == null) {
            Log.w(tag, "The value of field mTN of " + toast + " is null");
            return toast;
        }

        Object mHandler = ReflectUtils.getFieldValue(mTN, "mHandler");
        // The original handler is kept inside FixCallback. Installing the wrapper as mCallback
        // routes every message through it first.
        if (mHandler instanceof Handler && ReflectUtils.setFieldValue(mHandler, "mCallback", new FixCallback((Handler) mHandler))) {
            return toast;
        }

        //no mHandler
        Object mShow = ReflectUtils.getFieldValue(mTN, "mShow");
        // Used only when the handler route failed; the show runnable is replaced by a wrapper
        // around itself.
        if (mShow instanceof Runnable && ReflectUtils.setFieldValue(mTN, "mShow", new FixRunnable((Runnable) mShow))) {
            return toast;
        }

        Log.w(tag, "Neither field mHandler nor mShow of " + mTN + " is accessible");
        return toast;
    }

    /**
     * Forwards messages to the toast's original handler and swallows anything it throws.
     */
    public static class FixCallback implements Handler.Callback {

        private final Handler handler;

        /**
         * redirect
         *
         * @param handler the origin handler (mHandler) of Toast
         */
        public FixCallback(Handler handler) {
            this.handler = handler;
        }


        @Override
        public boolean handleMessage(@NonNull Message msg) {
            try {
                handler.handleMessage(msg);
            } catch (Throwable e) {
            }
            // Returning true tells Handler.dispatchMessage that the message is handled, so the
            // handler does not run handleMessage a second time.
            return true;//intercept message
        }
    }

    public static class FixRunnable implements Runnable {
        private final Runnable runnable;

        /**
         * Wraps the runnable so runtime exceptions it throws are swallowed.
         */
        public FixRunnable(Runnable runnable) {
            this.runnable = runnable;
        }


        @Override
        public void run() {
            try {
                // Only RuntimeException is caught; Errors still propagate.
                runnable.run();
            } catch (RuntimeException e) {
            }
        }
    }

    private static View createView(Context context) {
        View view = View.inflate(context, R.layout.common_view_toast_big_layout, null);
        return view;
    }

    /**
     * @param duration Toast.LENGTH_SHORT 和 Toast.LENGTH_LONG
     * @param isCenter 是否居中显示
     */
    private static void showToast(final CharSequence text,
                                  final int duration,
                                  final boolean isCenter) {
        if (TextUtils.isEmpty(text)) return;
        if (!isShow) return;
        if (context == null)
            throw new IllegalStateException("It hasn't been initialized yet");
        // Off the main thread, the call is reposted to the main executor with the same arguments
        // and the current call returns. The checks above run again there.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            AppExecutors.getInstance().mainThread().execute(new Runnable() {
                @Override
                public void run() {
                    showToast(text, duration, isCenter);
                }
            });
            return;
        }
        // Cancelling first leaves at most one toast from this class on screen, the newest.
        if (toast != null) toast.cancel();
        toast = createToast(context, duration, isCenter);
        try {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {//android 7.1: hook the toast before showing
                Toast toast1 = hookToast(setToastText(toast, text));
                toast1.show();
            } else
                setToastText(toast, text).show();
        } catch (Exception e) {
        }
    }

    public static void showLong(CharSequence text) {
        showToast(text, Toast.LENGTH_LONG, false);
    }

    public static void showLongCenter(CharSequence text) {
        showToast(text, Toast.LENGTH_LONG, true);
    }

    public static void showShort(CharSequence text) {
        showToast(text, Toast.LENGTH_SHORT, false);
    }

    public static void showShortCenter(CharSequence text) {
        showToast(text, Toast.LENGTH_SHORT, true);
    }
}
