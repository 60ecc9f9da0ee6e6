/*
 * Sets the message sound for the request's SIM through the dispatcher's setMessageRingUri, passing
 * uri, path and title, and records TYPE_NOTIFICATION as the ring type only on success.
 */
package com.soldaren.core.ringtone;

import android.media.RingtoneManager;

import androidx.annotation.NonNull;

public class MessageRingTask extends RingtoneTask {

    @Override
    protected boolean setRingtone(@NonNull RingtoneRequest request, @NonNull TaskResult taskResult) {
        boolean ret = RingtoneHandlerDispatcher.getInstance().setMessageRingUri(request.getSimId(), request.getContext(), request.getUri(), request.getPath(), request.getTitle());
        if (ret) {
            taskResult.setRingType(RingtoneManager.TYPE_NOTIFICATION);
        }
        return ret;
    }
}
