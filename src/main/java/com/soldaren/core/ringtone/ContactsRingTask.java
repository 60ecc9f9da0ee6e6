/*
 * Gives each id in the request arguments the request's uri as its contact ringtone through the
 * dispatcher, one id at a time; the task succeeds when at least one id is accepted.
 */
package com.soldaren.core.ringtone;

import androidx.annotation.NonNull;

import java.util.ArrayList;

public class ContactsRingTask extends RingtoneTask {

    @Override
    protected boolean setRingtone(@NonNull RingtoneRequest request, @NonNull TaskResult taskResult) {
        String[] data = request.getArguments();
        // Null or empty arguments fail before any write.
        if (data == null || data.length <= 0) {
            taskResult.setSuccess(false);
            return false;
        }
        taskResult.setContactNames(data);
        ArrayList<String> list = new ArrayList<>();
        for (String id : data) {
            boolean ret = RingtoneHandlerDispatcher.getInstance().setRingUriByContactId(request.getContext(), id, request.getUri());
            if (ret) {
                list.add(id);
            }
        }
        // Example: with ids {"3","7"} where only "7" is accepted, both ids are stored as names,
        // ["7"] is stored as phones, and the task returns true.
        taskResult.setContactPhones(list);
        boolean ret = !list.isEmpty();
        if (ret) {
            // 联系人铃声类型
            taskResult.setRingType(8);
        }
        return ret;
    }
}
