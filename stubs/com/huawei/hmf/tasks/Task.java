// Stand-in for Huawei HMS push (not served here): the result of an HMS call; here every task has already failed (no HMS Core).
package com.huawei.hmf.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<TResult> {
    private final Exception exception;

    private Task(Exception exception) {
        this.exception = exception;
    }

    /** A task that failed with the given cause. */
    public static <T> Task<T> failed(Exception cause) {
        return new Task<>(cause);
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public Exception getException() {
        return exception;
    }

    /** The listener hears the (failed) result on the main thread. */
    public Task<TResult> addOnCompleteListener(final OnCompleteListener<TResult> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onComplete(Task.this);
                }
            }
        });
        return this;
    }
}
