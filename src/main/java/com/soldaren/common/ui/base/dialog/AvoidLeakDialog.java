/*
 * Dialog whose cancel, dismiss and show listeners reach the framework only through weak-reference
 * wrappers. Each override stores the caller's listener in a holder field on the dialog and
 * registers a static nested wrapper that looks the listener up at callback time. The framework's
 * callback therefore holds no strong reference to the listener or its enclosing object, and a
 * wrapper does nothing once its referent is gone.
 */
package com.soldaren.common.ui.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

/**
 * AvoidLeakDialog，通过弱引用持有监听器，避免Dialog常见的内存泄漏问题
 */
public class AvoidLeakDialog extends Dialog {

    // Strong references tied to the dialog's lifetime, so inline listeners are not collected early.
    private OnCancelListener cancelListenerHolder;
    private OnDismissListener dismissListenerHolder;
    private OnShowListener showListenerHolder;

    public AvoidLeakDialog(@NonNull Context context) {
        super(context);
    }

    public AvoidLeakDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected AvoidLeakDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * A null listener is accepted: the holder becomes null and the wrapper wraps null, so
     * cancelling invokes nothing. Setting a new listener replaces both the holder and the wrapper.
     */
    @Override
    public void setOnCancelListener(@Nullable OnCancelListener listener) {
        cancelListenerHolder = listener;
        super.setOnCancelListener(new WeakCancelListener(listener));
    }

    @Override
    public void setOnDismissListener(@Nullable OnDismissListener listener) {
        dismissListenerHolder = listener;
        super.setOnDismissListener(new WeakDismissListener(listener));
    }

    @Override
    public void setOnShowListener(@Nullable OnShowListener listener) {
        showListenerHolder = listener;
        super.setOnShowListener(new WeakShowListener(listener));
    }

    /**
     * Declared static so the wrapper holds no implicit reference to the dialog and reaches the
     * listener only through listenerRef.
     */
    private static class WeakCancelListener implements DialogInterface.OnCancelListener {

        private WeakReference<OnCancelListener> listenerRef = null;

        public WeakCancelListener(OnCancelListener listener) {
            listenerRef = new WeakReference<>(listener);
        }

        @Override
        public void onCancel(DialogInterface dialogInterface) {
            if (listenerRef != null && listenerRef.get() != null) {
                listenerRef.get().onCancel(dialogInterface);
            }
        }
    }

    /**
     * Uses the same lookup-then-forward pattern as WeakCancelListener, applied to the show
     * callback.
     */
    private static class WeakShowListener implements DialogInterface.OnShowListener {

        private WeakReference<OnShowListener> listenerRef = null;

        public WeakShowListener(OnShowListener listener) {
            listenerRef = new WeakReference<>(listener);
        }

        @Override
        public void onShow(DialogInterface dialogInterface) {
            if (listenerRef != null && listenerRef.get() != null) {
                listenerRef.get().onShow(dialogInterface);
            }
        }
    }

    private static class WeakDismissListener implements DialogInterface.OnDismissListener {

        private WeakReference<OnDismissListener> listenerRef = null;

        public WeakDismissListener(OnDismissListener listener) {
            listenerRef = new WeakReference<>(listener);
        }

        @Override
        public void onDismiss(DialogInterface dialogInterface) {
            if (listenerRef != null && listenerRef.get() != null) {
                listenerRef.get().onDismiss(dialogInterface);
            }
        }

    }
}
