/*
 * Answers a ringing call by dispatching a headset-hook press through AudioManager; PhoneUtil
 * selects this acceptor on API 19 and 20.
 */
package com.soldaren.callshow.interact;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

class MediaKeyCallAcceptor implements ICallAcceptor {
    @Override
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void accept(@NonNull Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (am == null) {
            return;
        }
        KeyEvent downEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK);
        KeyEvent upEvent = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK);
        // The down event and then the up event are sent so the receiver sees one complete press.
        am.dispatchMediaKeyEvent(downEvent);
        am.dispatchMediaKeyEvent(upEvent);
    }
}
