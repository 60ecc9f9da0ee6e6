/*
 * Logs the action of each broadcast it receives and does nothing else with it.
 */
package com.soldaren.core.incallui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class InCallUiEventReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        android.util.Log.d("InCallUiEventReceiver", "onReceive: " + intent.getAction());
    }
}
