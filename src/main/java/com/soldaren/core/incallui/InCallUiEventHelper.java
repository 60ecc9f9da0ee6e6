/*
 * Sends an explicit broadcast for an in-call event to the receiver class named by a string
 * resource in this package, and sends nothing if the context is null.
 */
package com.soldaren.core.incallui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class InCallUiEventHelper {
    private InCallUiEventHelper () {
    }

    static void sendEventBroadcast(Context context, String action) {
        if (context == null)
            return;

        Intent intent = new Intent(action);
        String receiverName = context.getString(R.string.incallui_event_receiver_name);
        // Setting the component to this package and that class means only that receiver gets the
        // event.
        intent.setComponent(new ComponentName(context.getPackageName(), receiverName));
        context.sendBroadcast(intent);
    }
}
