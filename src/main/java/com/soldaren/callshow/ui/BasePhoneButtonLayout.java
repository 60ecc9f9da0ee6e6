/*
 * Base for answer and reject button panes: subclasses call accept or reject, which pass this
 * view's context to the listener from setPhoneButtonListener, and do nothing while no listener is
 * set.
 */
package com.soldaren.callshow.ui;

import android.content.Context;

import androidx.annotation.NonNull;

public abstract class BasePhoneButtonLayout extends BaseCallShowLayout {
    private PhoneButtonListener listener;

    public BasePhoneButtonLayout(@NonNull Context context) {
        super(context);
    }

    void setPhoneButtonListener(PhoneButtonListener listener) {
        this.listener = listener;
    }

    protected void accept() {
        if (listener != null) {
            listener.onAccept(getContext());
        }
    }

    protected void reject() {
        if (listener != null) {
            listener.onReject(getContext());
        }
    }

    interface PhoneButtonListener {
        void onAccept(Context context);

        void onReject(Context context);
    }
}
