/*
 * Sets the alarm sound by passing the request's context and uri to the dispatcher's
 * setAlarmRingUri, and records RingtoneManager.TYPE_ALARM in the task result only when that call
 * succeeds.
 */
package com.soldaren.core.ringtone;

import android.media.RingtoneManager;

import androidx.annotation.NonNull;

public class AlarmRingTask extends RingtoneTask {

    @Override
    protected boolean setRingtone(@NonNull RingtoneRequest request, @NonNull TaskResult taskResult) {
        boolean ret = RingtoneHandlerDispatcher.getInstance().setAlarmRingUri(request.getContext(), request.getUri());
        if (ret) {
            taskResult.setRingType(RingtoneManager.TYPE_ALARM);
        }
        return ret;
    }
}
