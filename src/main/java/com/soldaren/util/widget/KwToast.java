package com.soldaren.util.widget;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.soldaren.App;

/**
 * Toasts of the ringtone module; callable from any thread.
 */
public final class KwToast {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private KwToast() {
    }

    public static void show(String text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void show(int resId) {
        show(resId, Toast.LENGTH_SHORT);
    }

    public static void show(int resId, int duration) {
        if (App.getContext() == null) {
            return;
        }
        show(App.getContext().getString(resId), duration);
    }

    public static void show(final String text, final int duration) {
        if (text == null || text.length() == 0 || App.getContext() == null) {
            return;
        }
        Runnable r = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(App.getContext(), text, duration).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }
}
