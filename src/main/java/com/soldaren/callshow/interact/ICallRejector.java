/*
 * Strategy for ending the ringing call, returning true when the implementation reports that the
 * call ended.
 */
package com.soldaren.callshow.interact;

import android.content.Context;

import androidx.annotation.NonNull;

public interface ICallRejector {
    boolean reject(@NonNull Context context);
}
