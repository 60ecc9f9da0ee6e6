package com.soldaren.core.incallui.notifier;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.soldaren.core.incallui.R;
import com.soldaren.core.incallui.calls.ExternalCallList;
import com.soldaren.core.incallui.contacts.ContactInfoCache;

/**
 * A notification for each call going on on another of the user's devices.
 */
public class ExternalCallNotifier implements ExternalCallList.ExternalCallListener {
    private static final String CHANNEL_ID = "incallui_external_call";
    private static final String TAG = "external_call";

    private final Context context;
    private final ContactInfoCache contactInfoCache;
    private final NotificationManager notificationManager;

    public ExternalCallNotifier(Context context, ContactInfoCache contactInfoCache) {
        this.context = context.getApplicationContext();
        this.contactInfoCache = contactInfoCache;
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public void onExternalCallAdded(android.telecom.Call call) {
        if (notificationManager == null) {
            return;
        }
        Uri handle = call.getDetails() == null ? null : call.getDetails().getHandle();
        String number = handle == null ? "" : handle.getSchemeSpecificPart();
        String name = contactInfoCache.getName(number);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.incallui_float_window_state_incall), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(R.drawable.incallui_ic_call)
                .setContentTitle(TextUtils.isEmpty(name) ? number : name)
                .setContentText(context.getString(R.string.incallui_float_window_state_incall))
                .setOngoing(true);
        notificationManager.notify(TAG, call.hashCode(), builder.build());
    }

    @Override
    public void onExternalCallRemoved(android.telecom.Call call) {
        if (notificationManager != null) {
            notificationManager.cancel(TAG, call.hashCode());
        }
    }
}
