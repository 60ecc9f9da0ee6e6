package com.soldaren.callshow.interact;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import androidx.annotation.NonNull;

/**
 * Answers before KitKat by broadcasting a headset-hook press, down then up, as the phone app
 * listens for media buttons while ringing.
 */
class LegacyCallAcceptor implements ICallAcceptor {
    @Override
    public void accept(@NonNull Context context) {
        Intent down = new Intent(Intent.ACTION_MEDIA_BUTTON);
        down.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
        context.sendOrderedBroadcast(down, "android.permission.CALL_PRIVILEGED");

        Intent up = new Intent(Intent.ACTION_MEDIA_BUTTON);
        up.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
        context.sendOrderedBroadcast(up, "android.permission.CALL_PRIVILEGED");
    }
}
