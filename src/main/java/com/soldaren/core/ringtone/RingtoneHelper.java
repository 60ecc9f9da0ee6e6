/*
 * Static entry point that forwards capability checks and ring-info lookups to the
 * RingtoneHandlerDispatcher singleton and creates RingtoneClient builders. with() returns a client
 * that still needs ringType() before start(). Each with... factory instead fixes both the task
 * class and the matching type flag up front.
 */
package com.soldaren.core.ringtone;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class RingtoneHelper {

    /**
     * Private constructor, because the class holds only static methods.
     */
    private RingtoneHelper() {
    }

    /**
     * 判断是否开启双卡短信铃声功能
     */
    public static boolean duoSimMessageRingEnable(@NonNull Context context) {
        // The dispatcher decides which handler answers for the current device.
        return RingtoneHandlerDispatcher.getInstance().isDuoMessageRingEnable(context);
    }

    /**
     * 判断是否开启双卡来电铃声功能
     */
    public static boolean duoSimRingtoneEnable(@NonNull Context context) {
        return RingtoneHandlerDispatcher.getInstance().isDuoRingtoneEnable(context);
    }

    /**
     * 获取Alarm信息
     */
    @Nullable
    public static RingInfo fetchAlarmRingInfo(@NonNull Context context) {
        return RingtoneHandlerDispatcher.getInstance().fetchAlarmRingInfo(context);
    }

    /**
     * 获取短信信息。
     */
    @Nullable
    public static RingInfo fetchMessageRingInfo(int simId, @NonNull Context context) {
        return RingtoneHandlerDispatcher.getInstance().fetchMessageRingInfo(simId, context);
    }

    /**
     * 获取来电铃声信息。
     */
    @Nullable
    public static RingInfo fetchRingtoneInfo(int simId, @NonNull Context context) {
        return RingtoneHandlerDispatcher.getInstance().fetchRingtoneInfo(simId, context);
    }

    /**
     * 创建一个RingtoneClient，可以通过它配置参数和设置回调。
     */
    public static RingtoneClient with(@NonNull Context context) {
        // The returned client has no task yet, so start() throws unless ringType() is called
        // first.
        return new RingtoneClient(context);
    }

    /**
     * 闹铃情景专用
     */
    public static RingtoneClient withAlarm(@NonNull Context context) {
        // Pairs AlarmRingTask with TYPE_ALARM, so calling ringType() on this client throws.
        return new RingtoneClient(context, new AlarmRingTask(), RingtoneClient.TYPE_ALARM);
    }

    /**
     * 设置为全部，即来电、短信和闹铃
     */
    public static RingtoneClient withAll(@NonNull Context context) {
        // Pairs AllRingTask with TYPE_ALL, which covers ringtone, message and alarm but not
        // contacts.
        return new RingtoneClient(context, new AllRingTask(), RingtoneClient.TYPE_ALL);
    }

    /**
     * 联系人铃声专用
     */
    public static RingtoneClient withContacts(@NonNull Context context) {
        // The contact list is supplied afterwards through one of the contacts(...) setters.
        return new RingtoneClient(context, new ContactsRingTask(), RingtoneClient.TYPE_CONTACTS);
    }

    /**
     * 短信情景专用
     */
    public static RingtoneClient withMessage(@NonNull Context context) {
        return new RingtoneClient(context, new MessageRingTask(), RingtoneClient.TYPE_MESSAGE);
    }

    /**
     * 铃声情景专用
     */
    public static RingtoneClient withRingtone(@NonNull Context context) {
        return new RingtoneClient(context, new PhoneRingTask(), RingtoneClient.TYPE_RINGTONE);
    }
}
