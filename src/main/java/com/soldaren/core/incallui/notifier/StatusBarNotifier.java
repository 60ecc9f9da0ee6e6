package com.soldaren.core.incallui.notifier;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.soldaren.core.incallui.InCallPresenter;
import com.soldaren.core.incallui.R;
import com.soldaren.core.incallui.calls.Call;
import com.soldaren.core.incallui.calls.CallList;
import com.soldaren.core.incallui.contacts.ContactInfoCache;

/**
 * The ongoing-call notification: who the call is with and its state; tapping it returns to the
 * in-call screen. It goes away when no call is left.
 */
public class StatusBarNotifier implements InCallPresenter.InCallStateListener {
    private static final String CHANNEL_ID = "incallui_ongoing_call";
    private static final int NOTIFICATION_ID = 1001;

    private final Context context;
    private final ContactInfoCache contactInfoCache;
    private final NotificationManager notificationManager;

    public StatusBarNotifier(Context context, ContactInfoCache contactInfoCache) {
        this.context = context.getApplicationContext();
        this.contactInfoCache = contactInfoCache;
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public void onStateChange(InCallPresenter.InCallState oldState, InCallPresenter.InCallState newState, CallList callList) {
        if (notificationManager == null) {
            return;
        }
        Call call = newState == InCallPresenter.InCallState.INCOMING ? callList.getIncomingCall()
                : newState == InCallPresenter.InCallState.OUTGOING ? callList.getOutgoingCall()
                : callList.getActiveOrBackgroundCall();
        if (newState == InCallPresenter.InCallState.NO_CALLS || call == null) {
            notificationManager.cancel(NOTIFICATION_ID);
            return;
        }
        String number = call.getNumber();
        String name = contactInfoCache.getName(number);
        String title = !TextUtils.isEmpty(name) ? name : number;
        int state = call.getState();
        int text = state == Call.State.INCOMING || state == Call.State.CALL_WAITING ? R.string.incallui_float_window_state_incoming_call
                : state == Call.State.DIALING || state == Call.State.REDIALING ? R.string.incallui_float_window_state_dialing
                : state == Call.State.ONHOLD ? R.string.incallui_float_window_state_onhold
                : R.string.incallui_float_window_state_incall;

        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, context.getString(R.string.incallui_float_window_state_incall),
                    NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                InCallPresenter.getInstance().getInCallIntent(false, false),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setSmallIcon(R.drawable.incallui_ic_call)
                .setContentTitle(title)
                .setContentText(context.getString(text))
                .setContentIntent(contentIntent)
                .setOngoing(true);
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }
}
