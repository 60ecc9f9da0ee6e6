/*
 * Sets and reads Xiaomi call and message sounds in Settings.System under slot_1 and slot_2 keys,
 * with no alarm override, so alarm handling stays with the parent. Reads go through
 * XiaomiAndroidIdHook.getAndroidId and fall back to the parent when the SIM1 key is empty or
 * unresolved, while SIM2 returns null. setRingtoneUri adds a write of the plain ringtone key after
 * the dual-SIM routing.
 */
package com.soldaren.core.ringtone;

import android.content.Context;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;

/**
 * 描述：对应小米手机的铃声设置
 * {@link #setRingtoneUri} 小米手机同时设置铃声与系统铃声
 */
public class XiaomiRingtoneHandler extends DuoMessageRingHandler {

    /**
     * {@link #setRingtoneUri} xiaomi手机支持设置双卡铃声
     */
    @Override
    public boolean duoRingtoneEnable(@NonNull Context context) {
        // True only when both ringtone slot keys hold non-empty values and writing each back
        // unchanged succeeds; exceptions yield false.
        try {
            String ringtoneUri = XiaomiAndroidIdHook.getAndroidId(context.getContentResolver(), "ringtone_sound_slot_1");
            String ringtoneUri2 = XiaomiAndroidIdHook.getAndroidId(context.getContentResolver(), "ringtone_sound_slot_2");
            return !TextUtils.isEmpty(ringtoneUri) && !TextUtils.isEmpty(ringtoneUri2)
                    && Settings.System.putString(context.getContentResolver(), "ringtone_sound_slot_1", ringtoneUri)
                    && Settings.System.putString(context.getContentResolver(), "ringtone_sound_slot_2", ringtoneUri2);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * {@link #setMessageRingUri} xiaomi手机支持设置双卡短信铃声
     */
    @Override
    public boolean duoMessageRingEnable(@NonNull Context context) {
        // Same check on the sms_received_sound slot keys.
        try {
            String messageRingUri = XiaomiAndroidIdHook.getAndroidId(context.getContentResolver(), "sms_received_sound_slot_1");
            String messageRingUri2 = XiaomiAndroidIdHook.getAndroidId(context.getContentResolver(), "sms_received_sound_slot_2");
            return !TextUtils.isEmpty(messageRingUri) && !TextUtils.isEmpty(messageRingUri2)
                    && Settings.System.putString(context.getContentResolver(), "sms_received_sound_slot_1", messageRingUri)
                    && Settings.System.putString(context.getContentResolver(), "sms_received_sound_slot_2", messageRingUri2);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * {@link #fetchRingtoneInfo} xiaomi手机支持设置双卡铃声
     */
    @Override
    public RingInfo fetchRingtoneInfo(int simCardNum, @NonNull Context context) {
        // These reads are not wrapped in try, so an exception from a lookup here reaches the
        // caller instead of falling back to the parent.
        if (simCardNum == 2) {
            String ringtoneUri2 = XiaomiAndroidIdHook.getAndroidId(context.getContentResolver(), "ringtone_sound_slot_2");
            if (TextUtils.isEmpty(ringtoneUri2)) {
                return null;
            }
            return resolveRingInfo(
                    context, Uri.parse(ringtoneUri2), 1
            );
        } else {
            // Any value other than 2 uses slot 1 and falls back to the parent with the original
            // simCardNum.
            String ringtoneUri1 = XiaomiAndroidIdHook.getAndroidId(context.getContentResolver(), "ringtone_sound_slot_1");
            if (!TextUtils.isEmpty(ringtoneUri1)) {
                RingInfo ringInfo = resolveRingInfo(
                        context, Uri.parse(ringtoneUri1), 1
                );
                if (ringInfo != null) {
                    return ringInfo;
                }
            }
        }
        return super.fetchRingtoneInfo(simCardNum, context);
    }

    /**
     * {@link #fetchMessageRingInfo}  xiaomi手机支持设置双卡短信铃声
     */
    @Override
    public RingInfo fetchMessageRingInfo(int simCardNum, @NonNull Context context) {
        // Message lookups mirror the ringtone ones with sms_received_sound keys and resolve type
        // 2.
        if (simCardNum == 2) {
            String ringtoneUri2 = XiaomiAndroidIdHook.getAndroidId(context.getContentResolver(), "sms_received_sound_slot_2");
            if (TextUtils.isEmpty(ringtoneUri2)) {
                return null;
            }
            return resolveRingInfo(
                    context, Uri.parse(ringtoneUri2), 2
            );
        } else {
            // An empty slot 1 value or a null resolution leads to the parent's message lookup.
            String ringtoneUri1 = XiaomiAndroidIdHook.getAndroidId(context.getContentResolver(), "sms_received_sound_slot_1");
            if (!TextUtils.isEmpty(ringtoneUri1)) {
                RingInfo ringInfo = resolveRingInfo(
                        context, Uri.parse(ringtoneUri1), 2
                );
                if (ringInfo != null) {
                    return ringInfo;
                }
            }
        }
        return super.fetchMessageRingInfo(simCardNum, context);
    }


    /**
     * @param simCardNum ，0 全部设置，1 SIM卡1，2 SIM卡2
     */
    @Override
    public boolean setRingtoneUri(int simCardNum, @NonNull Context context, @NonNull Uri uri, @NonNull String displayName, String toast) {
        // Whatever simCardNum is, the plain ringtone key is then overwritten with the same URI,
        // e.g. a SIM2-only request also changes it; its result and exceptions are ignored, so the
        // return value reflects only the dual-SIM routing.
        boolean state = super.setRingtoneUri(simCardNum, context, uri, displayName, toast);
        try {
            Settings.System.putString(context.getContentResolver(), "ringtone", uri.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return state;
    }

    @Override
    public boolean setSim1MessageRingUri(@NonNull Context context, @NonNull Uri uri, @NonNull String displayName, String toast) throws RuntimeException {
        // Each per-SIM setter writes a single slot key and returns putString's result; exceptions
        // go to the inherited routing, which catches them.
        return Settings.System.putString(context.getContentResolver(), "sms_received_sound_slot_1", uri.toString());
    }

    @Override
    public boolean setSim1RingtoneUri(@NonNull Context context, @NonNull Uri uri, @NonNull String displayName, String toast) throws RuntimeException {
        // SIM1 ringtone writes slot 1 directly on every Android version; the plain ringtone key is
        // set separately by setRingtoneUri.
        return Settings.System.putString(context.getContentResolver(), "ringtone_sound_slot_1", uri.toString());
    }

    @Override
    public boolean setSim2MessageRingUri(@NonNull Context context, @NonNull Uri uri, @NonNull String displayName, String toast) throws RuntimeException {
        return Settings.System.putString(context.getContentResolver(), "sms_received_sound_slot_2", uri.toString());
    }

    @Override
    public boolean setSim2RingtoneUri(@NonNull Context context, @NonNull Uri uri, @NonNull String displayName, String toast) throws RuntimeException {
        // The SIM2 ringtone goes to ringtone_sound_slot_2, the same key fetchRingtoneInfo reads
        // for SIM2.
        return Settings.System.putString(context.getContentResolver(), "ringtone_sound_slot_2", uri.toString());
    }
}
