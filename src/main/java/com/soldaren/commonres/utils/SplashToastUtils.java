/*
 * Static helpers that show a toast built from a custom layout, long or short, and optionally
 * centred. Calls from any thread end up on the main thread. Each new toast cancels the previous
 * one held in currentToast, so at most one toast from here is on screen. The public isShow switch
 * turns every call into a no-op.
 */
package com.soldaren.commonres.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.soldaren.common.AppExecutors;
import com.soldaren.common.BaseApplicatoin;
import com.soldaren.commonres.R;

public class SplashToastUtils {
    @SuppressLint("StaticFieldLeak")
    private static Context appContext = BaseApplicatoin.getContext();

    public static boolean isShow = true;

    private SplashToastUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    private static Toast currentToast = null;

    private static void showToast(final CharSequence text, final int duration, final boolean center) {
        if (!isShow) {
            return;
        }

        if (appContext == null)
            throw new IllegalStateException("It hasn't been initialized yet");

        // Off the main thread, the call reposts itself to the main-thread executor and returns.
        // The isShow and context checks then run again on that thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            AppExecutors.getInstance().mainThread().execute(new Runnable() {
                @Override
                public void run() {
                    showToast(text, duration, center);
                }
            });
        } else {
            // Cancelling first stops a burst of calls from queueing toasts one behind another.
            if (currentToast != null) {
                currentToast.cancel();
            }
            currentToast = createToast(appContext, duration, center);
            setToastText(currentToast, text).show();
        }
    }

    public static void showLong(final CharSequence text) {
        showToast(text, Toast.LENGTH_LONG, false);
    }

    public static void showLongCenter(final CharSequence text) {
        showToast(text, Toast.LENGTH_LONG, true);
    }

    public static void showShort(final CharSequence text) {
        showToast(text, Toast.LENGTH_SHORT, false);
    }

    public static void showShortCenter(final CharSequence text) {
        showToast(text, Toast.LENGTH_SHORT, true);
    }

    /**
     * 创建一个toast。在showToast中应该和setToastText配对使用。
     */
    private static Toast createToast(Context context, int duration, boolean center) {
        // This writes currentToast as well as returning the toast, so the static field already
        // points at the new toast before showToast assigns it.
        currentToast = new Toast(context);
        currentToast.setDuration(duration); //时长
        View view = inflateToastView(context);

        // Centring is applied only together with an inflated view. Otherwise the toast keeps its
        // default gravity.
        if (view != null) {
            currentToast.setView(view);

            if (center) {
                currentToast.setGravity(Gravity.CENTER, 0, 0);
            }
        }
        return currentToast;
    }

    /**
     * @return 加载得到的toast根布局
     */
    private static View inflateToastView(Context context) {
        return View.inflate(context, R.layout.common_splash_toast_normal, null);
    }

    /**
     * 设置toast的文字：如果根布局是common_normal_root_view，则设置到text_tv上，否则直接调用toast.setText。返回toast本身
     */
    private static Toast setToastText(Toast toast, CharSequence text) {
        View view = toast.getView();
        if (view.getId() != R.id.common_normal_root_view) {
            toast.setText(text);
            return toast;
        }

        TextView tvText = (TextView) view.findViewById(R.id.text_tv);
        tvText.setText(text);
        return toast;
    }
}
