/*
 * Acceptor that does nothing and leaves the ringing call untouched.
 */
package com.soldaren.callshow.interact;

import android.content.Context;

import androidx.annotation.NonNull;

class NoOpCallAcceptor implements ICallAcceptor {
    @Override
    public void accept(@NonNull Context context) {

    }
}
