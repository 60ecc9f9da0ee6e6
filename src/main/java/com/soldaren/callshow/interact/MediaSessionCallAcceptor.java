/*
 * Answers a ringing call on API 21 through 25 by sending a headset-hook press to an active media
 * session owned by another package. It first starts the notification listener if it is closed,
 * because getActiveSessions takes that listener's component. It then waits 300 ms on a Handler
 * before querying sessions.
 */
package com.soldaren.callshow.interact;

import android.content.ComponentName;
import android.content.Context;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.os.Build;
import android.os.Handler;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.soldaren.callshow.CallShowNotificationListenerService;

import java.util.List;

class MediaSessionCallAcceptor implements ICallAcceptor {
    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void accept(@NonNull final Context context) {
        final MediaSessionManager mediaSessionManager =
                (MediaSessionManager) context.getSystemService(Context.MEDIA_SESSION_SERVICE);
        if (mediaSessionManager == null) {
            return;
        }

        CallShowNotificationListenerService.openNotificationListenerServiceIfClose(context);
        // Give the notification listener time to come up before querying sessions
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    ComponentName componentName = new ComponentName(context, CallShowNotificationListenerService.class);
                    List<MediaController> mediaControllers = mediaSessionManager.getActiveSessions(componentName);
                    MediaController mediaController;
                    for (int i = 0; i < mediaControllers.size(); i++) {
                        mediaController = mediaControllers.get(i);
                        // Sessions owned by this app's package are skipped, and only the first
                        // foreign controller gets the press before the loop stops.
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
        }, 300);
    }
}
