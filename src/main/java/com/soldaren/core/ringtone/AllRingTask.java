/*
 * Sets the combined ring through the dispatcher's setAllRingUri, passing the request's context,
 * uri, path and title; only when that succeeds is the result's ring type set to TYPE_ALL.
 */
package com.soldaren.core.ringtone;

import android.media.RingtoneManager;

import androidx.annotation.NonNull;

public class AllRingTask extends RingtoneTask {

    @Override
    protected boolean setRingtone(@NonNull RingtoneRequest request, @NonNull TaskResult taskResult) {
        boolean ret = RingtoneHandlerDispatcher.getInstance().setAllRingUri(request.getContext(), request.getUri(), request.getPath(), request.getTitle());
        if (ret) {
            taskResult.setRingType(RingtoneManager.TYPE_ALL);
        }
        return ret;
    }
}
