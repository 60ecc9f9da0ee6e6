/*
 * Answers a ringing call on API 26 and later through TelecomManager.acceptRingingCall. If that
 * throws, for example without the answer-calls permission, it sends a headset-hook press to the
 * first active media session of another package. Unlike MediaSessionCallAcceptor, it does this
 * immediately rather than after a delay. On older API levels accept does nothing.
 */
package com.soldaren.callshow.interact;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.os.Build;
import android.telecom.TelecomManager;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.soldaren.callshow.CallShowNotificationListenerService;

import java.util.List;

class TelecomCallAcceptor implements ICallAcceptor {

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void sendMediaHookFallback(Context context) {
        MediaSessionManager mediaSessionManager =
                (MediaSessionManager) context.getSystemService(Context.MEDIA_SESSION_SERVICE);
        if (mediaSessionManager == null) {
            return;
        }

        // getActiveSessions needs this listener component to hold notification access; a
        // SecurityException is logged and the call is left unanswered.
        CallShowNotificationListenerService.openNotificationListenerServiceIfClose(context);

        try {
            ComponentName componentName = new ComponentName(context, CallShowNotificationListenerService.class);
            List<MediaController> mediaControllers = mediaSessionManager.getActiveSessions(componentName);
            MediaController mediaController;
            for (int i = 0; i < mediaControllers.size(); i++) {
                mediaController = mediaControllers.get(i);
                // This app's own session is skipped, and only the first matching controller
                // receives the press.
                if (mediaController != null &&
                        !mediaController.getPackageName().equals(componentName.getPackageName())) {
                    mediaController.dispatchMediaButtonEvent(
                            new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
                    mediaController.dispatchMediaButtonEvent(
                            new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
                    break;
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    public void accept(@NonNull Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            TelecomManager tm = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
            // Without the telecom service, no fallback is tried.
            if (tm == null) {
                return;
            }
            try {
                tm.acceptRingingCall();
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception, not only a missing permission, leads to the media-button
                // fallback.
                sendMediaHookFallback(context);
            }
        }
    }
}
