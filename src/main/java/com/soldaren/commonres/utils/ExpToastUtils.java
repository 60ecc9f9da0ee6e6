/*
 * Shows one text toast at a time with its own inflated layout. It follows the same flow as
 * BigToastUtils but has no centering and no reflective patching. showToast skips empty text or a
 * disabled flag, reposts itself onto the main thread when called from another thread, cancels the
 * previous toast kept in a static field, and shows a new one.
 */
package com.soldaren.commonres.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.soldaren.common.AppExecutors;
import com.soldaren.common.BaseApplication;
import com.soldaren.commonres.R;

public class ExpToastUtils {

    @SuppressLint("StaticFieldLeak")
    private static Context context = BaseApplication.getContext();
    public static boolean isShow = true;
    private static Toast toast = null;

    private ExpToastUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }


    private static Toast setToastText(Toast toast, CharSequence text) {
        View view = toast.getView();
        // The custom layout is recognized by its root id, and then the text goes into text_tv. Any
        // other view falls back to Toast.setText.
        if (view.getId() == R.id.common_normal_root_view) {
            TextView tv = view.findViewById(R.id.text_tv);
            tv.setText(text);
        } else {
            toast.setText(text);
        }
        return toast;
    }

    private static Toast createToast(Context context, int duration) {
        // Also stored in the static field, so the next call can cancel it.
        toast = new Toast(context);
        toast.setDuration(duration);
        View view = createView(context);
        if (view != null) {
            toast.setView(view);
        }
        return toast;
    }


    private static View createView(Context context) {
        View view = View.inflate(context, R.layout.common_view_toast_exp_layout, null);
        return view;
    }

    /**
     * @param duration Toast.LENGTH_SHORT 和 Toast.LENGTH_LONG
     */
    private static void showToast(final CharSequence text, final int duration) {
        if (TextUtils.isEmpty(text)) return;
        if (!isShow) return;
        if (context == null)
            throw new IllegalStateException("It hasn't been initialized yet");
        if (Looper.myLooper() != Looper.getMainLooper()) {
            AppExecutors.getInstance().mainThread().execute(new Runnable() {
                @Override
                public void run() {
                    showToast(text, duration);
                }
            });
            return;
        }
        if (toast != null) toast.cancel();
        toast = createToast(context, duration);
        // Unlike BigToastUtils, exceptions from show are not caught here.
        setToastText(toast, text).show();
    }

    public static void showLong(CharSequence text) {
        showToast(text, Toast.LENGTH_LONG);
    }

    public static void showShort(CharSequence text) {
        showToast(text, Toast.LENGTH_SHORT);
    }

}
