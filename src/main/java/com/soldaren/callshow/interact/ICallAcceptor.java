/*
 * Strategy for answering the currently ringing call with the given context.
 */
package com.soldaren.callshow.interact;

import android.content.Context;

import androidx.annotation.NonNull;

public interface ICallAcceptor {
    void accept(@NonNull Context context);
}
