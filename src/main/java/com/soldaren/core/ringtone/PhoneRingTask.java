/*
 * Sets the call ringtone for the request's SIM through the dispatcher's setRingtoneUri, passing
 * uri, path and title, and records TYPE_RINGTONE as the ring type only on success.
 */
package com.soldaren.core.ringtone;

import android.media.RingtoneManager;

import androidx.annotation.NonNull;

public class PhoneRingTask extends RingtoneTask {

    @Override
    protected boolean setRingtone(@NonNull RingtoneRequest request, @NonNull TaskResult taskResult) {
        boolean ret = RingtoneHandlerDispatcher.getInstance().setRingtoneUri(request.getSimId(), request.getContext(), request.getUri(), request.getPath(), request.getTitle());
        if (ret) {
            taskResult.setRingType(RingtoneManager.TYPE_RINGTONE);
        }
        return ret;
    }
}
