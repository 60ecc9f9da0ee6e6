package com.soldaren.core.ringtone;

import android.media.RingtoneManager;

import androidx.annotation.NonNull;

/**
 * The task of a client whose type was chosen with ringType(): sets each kind the type's bits
 * name (call ringtone, message, alarm, contacts) through the maker's handler. It succeeds when
 * every kind asked for was set.
 */
class CommonRingtoneTask extends RingtoneTask {

    @Override
    protected boolean setRingtone(@NonNull RingtoneRequest request, @NonNull TaskResult taskResult) {
        int type = request.getType();
        RingtoneHandlerDispatcher dispatcher = RingtoneHandlerDispatcher.getInstance();
        boolean ok = type != 0;
        int setTypes = 0;
        if ((type & RingtoneClient.TYPE_ALL) == RingtoneClient.TYPE_ALL) {
            ok = dispatcher.setAllRingUri(request.getContext(), request.getUri(), request.getPath(), request.getTitle());
            if (ok) {
                setTypes = RingtoneManager.TYPE_ALL;
            }
        } else {
            if ((type & RingtoneClient.TYPE_RINGTONE) != 0) {
                boolean r = dispatcher.setRingtoneUri(request.getSimId(), request.getContext(), request.getUri(), request.getPath(), request.getTitle());
                ok &= r;
                if (r) {
                    setTypes |= RingtoneManager.TYPE_RINGTONE;
                }
            }
            if ((type & RingtoneClient.TYPE_MESSAGE) != 0) {
                boolean r = dispatcher.setMessageRingUri(request.getSimId(), request.getContext(), request.getUri(), request.getPath(), request.getTitle());
                ok &= r;
                if (r) {
                    setTypes |= RingtoneManager.TYPE_NOTIFICATION;
                }
            }
            if ((type & RingtoneClient.TYPE_ALARM) != 0) {
                boolean r = dispatcher.setAlarmRingUri(request.getContext(), request.getUri());
                ok &= r;
                if (r) {
                    setTypes |= RingtoneManager.TYPE_ALARM;
                }
            }
        }
        if ((type & RingtoneClient.TYPE_CONTACTS) != 0) {
            String[] contacts = request.getArguments();
            boolean any = false;
            if (contacts != null) {
                taskResult.setContactNames(contacts);
                java.util.ArrayList<String> done = new java.util.ArrayList<>();
                for (String id : contacts) {
                    if (dispatcher.setRingUriByContactId(request.getContext(), id, request.getUri())) {
                        done.add(id);
                    }
                }
                taskResult.setContactPhones(done);
                any = !done.isEmpty();
            }
            ok &= any;
            if (any) {
                setTypes |= RingtoneClient.TYPE_CONTACTS;
            }
        }
        if (ok) {
            taskResult.setRingType(setTypes);
        }
        return ok;
    }
}
