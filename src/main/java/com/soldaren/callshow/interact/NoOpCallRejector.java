/*
 * Rejector that never ends the call and always reports failure by returning false.
 */
package com.soldaren.callshow.interact;

import android.content.Context;

import androidx.annotation.NonNull;

class NoOpCallRejector implements ICallRejector {
    @Override
    public boolean reject(@NonNull Context context) {
        return false;
    }

    public static boolean alwaysFalse() {
        return false;
    }
}
