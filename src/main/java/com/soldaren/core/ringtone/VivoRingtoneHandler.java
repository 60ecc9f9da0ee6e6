/*
 * Sets and reads vivo call, message and alarm sounds in Settings.System under fixed per-SIM keys,
 * with the alarm also written to bbk_alarm_alert. Every read goes through
 * VivoAndroidIdHook.getAndroidId inside a try block, so an exception at any step drops to the
 * parent's lookup. The per-SIM setters write one key each and leave exceptions to the inherited
 * dual-SIM routing, which catches them.
 */
package com.soldaren.core.ringtone;

import android.content.Context;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;

/**
 * 描述：对应vivo手机的铃声设置
 */
@SuppressWarnings("JavadocReference")
public class VivoRingtoneHandler extends DuoMessageRingHandler {

    /**
     * {@link #setRingtoneUri} vivo手机支持设置双卡铃声
     */
    @Override
    public boolean duoRingtoneEnable(@NonNull Context context) {
        // True only when ringtone and ringtone_sim2 both hold non-empty values and each can be
        // written back unchanged; any exception yields false.
        try {
            String ringtoneUri = VivoAndroidIdHook.getAndroidId(context.getContentResolver(), "ringtone");
            String ringtoneUri2 = VivoAndroidIdHook.getAndroidId(context.getContentResolver(), "ringtone_sim2");
            return !TextUtils.isEmpty(ringtoneUri) && !TextUtils.isEmpty(ringtoneUri2)
                    && Settings.System.putString(context.getContentResolver(), "ringtone", ringtoneUri)
                    && Settings.System.putString(context.getContentResolver(), "ringtone_sim2", ringtoneUri2);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * {@link #setMessageRingUri} vivo手机支持设置双卡短信铃声
     */
    @Override
    public boolean duoMessageRingEnable(@NonNull Context context) {
        // Same check on message_sound and message_sound_sim2.
        try {
            String messageRingUri = VivoAndroidIdHook.getAndroidId(context.getContentResolver(), "message_sound");
            String messageRingUri2 = VivoAndroidIdHook.getAndroidId(context.getContentResolver(), "message_sound_sim2");
            return !TextUtils.isEmpty(messageRingUri) && !TextUtils.isEmpty(messageRingUri2)
                    && Settings.System.putString(context.getContentResolver(), "message_sound", messageRingUri)
                    && Settings.System.putString(context.getContentResolver(), "message_sound_sim2", messageRingUri2);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    @Override
    public RingInfo fetchAlarmRingInfo(@NonNull Context context) {
        try {
            // An empty value, a null resolution or an exception all end in the parent's alarm
            // lookup.
            String ringString = VivoAndroidIdHook.getAndroidId(context.getContentResolver(), "bbk_alarm_alert");
            if (!TextUtils.isEmpty(ringString)) {
                RingInfo ringInfo = resolveRingInfo(context, Uri.parse(ringString), 2);
                if (ringInfo != null) {
                    return ringInfo;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.fetchAlarmRingInfo(context);
    }

    /**
     * {@link #fetchRingtoneInfo} vivo手机支持设置双卡铃声
     */
    @Override
    public RingInfo fetchRingtoneInfo(int simCardNum, @NonNull Context context) {
        try {
            // For SIM2 an empty key returns null with no fallback, yet an exception inside this
            // branch still reaches the parent call below.
            if (simCardNum == 2) {
                String ringtoneUri2 = VivoAndroidIdHook.getAndroidId(context.getContentResolver(), "ringtone_sim2");
                if (TextUtils.isEmpty(ringtoneUri2)) {
                    return null;
                }
                return resolveRingInfo(
                        context, Uri.parse(ringtoneUri2), 1
                );
            } else {
                // Any value other than 2 reads the SIM1 key and resolves it with type 1, as
                // ringtones do throughout.
                String ringtoneUri1 = VivoAndroidIdHook.getAndroidId(context.getContentResolver(), "ringtone");
                if (!TextUtils.isEmpty(ringtoneUri1)) {
                    RingInfo ringInfo = resolveRingInfo(
                            context, Uri.parse(ringtoneUri1), 1
                    );
                    if (ringInfo != null) {
                        return ringInfo;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached both after a failed SIM1 lookup and after any exception, with simCardNum
        // unchanged.
        return super.fetchRingtoneInfo(simCardNum, context);
    }

    /**
     * {@link #fetchMessageRingInfo}  vivo手机支持设置双卡短信铃声
     */
    @Override
    public RingInfo fetchMessageRingInfo(int simCardNum, @NonNull Context context) {
        try {
            // Same shape as fetchRingtoneInfo, with message keys and resolve type 2.
            if (simCardNum == 2) {
                String ringtoneUri2 = VivoAndroidIdHook.getAndroidId(context.getContentResolver(), "message_sound_sim2");
                if (TextUtils.isEmpty(ringtoneUri2)) {
                    return null;
                }
                return resolveRingInfo(
                        context, Uri.parse(ringtoneUri2), 2
                );
            } else {
                String ringtoneUri1 = VivoAndroidIdHook.getAndroidId(context.getContentResolver(), "message_sound");
                if (!TextUtils.isEmpty(ringtoneUri1)) {
                    RingInfo ringInfo = resolveRingInfo(
                            context, Uri.parse(ringtoneUri1), 2
                    );
                    if (ringInfo != null) {
                        return ringInfo;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.fetchMessageRingInfo(simCardNum, context);
    }

    @Override
    public boolean setAlarmRingUri(@NonNull Context context, @NonNull Uri uri) {
        // Both writes run before the result is combined, so | and || behave alike here; the result
        // is true if either succeeded, and only exceptions from the bbk_alarm_alert write are
        // caught.
        boolean success = super.setAlarmRingUri(context, uri);
        boolean putSuccess;
        try {
            putSuccess = Settings.System.putString(context.getContentResolver(), "bbk_alarm_alert", uri.toString());
        } catch (Exception e) {
            e.printStackTrace();
            putSuccess = false;
        }
        return success | putSuccess;
    }

    @Override
    public boolean setSim1MessageRingUri(@NonNull Context context, @NonNull Uri uri, @NonNull String displayName, String toast) throws RuntimeException {
        // Each per-SIM setter writes one key and returns putString's result; the SIM1 keys are
        // message_sound and ringtone, and the SIM2 keys add _sim2.
        return Settings.System.putString(context.getContentResolver(), "message_sound", uri.toString());

    }

    @Override
    public boolean setSim1RingtoneUri(@NonNull Context context, @NonNull Uri uri, @NonNull String displayName, String toast) throws RuntimeException {
        // No Android-version branch here: the ringtone key is written directly on every version.
        return Settings.System.putString(context.getContentResolver(), "ringtone", uri.toString());
    }

    @Override
    public boolean setSim2MessageRingUri(@NonNull Context context, @NonNull Uri uri, @NonNull String displayName, String toast) throws RuntimeException {
        // SIM2 message sound goes to message_sound_sim2, the same key duoMessageRingEnable checks
        // and fetchMessageRingInfo reads for SIM2.
        return Settings.System.putString(context.getContentResolver(), "message_sound_sim2", uri.toString());
    }

    @Override
    public boolean setSim2RingtoneUri(@NonNull Context context, @NonNull Uri uri, @NonNull String displayName, String toast) throws RuntimeException {
        return Settings.System.putString(context.getContentResolver(), "ringtone_sim2", uri.toString());
    }
}
