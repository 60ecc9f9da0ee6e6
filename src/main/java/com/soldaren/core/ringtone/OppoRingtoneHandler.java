/*
 * Sets and reads OPPO call, message and alarm sounds in Settings.System, keeping SIM1 and SIM2
 * values under separate keys and choosing the message and alarm key names once in the constructor.
 * Reads go through OppoSettingsProxy.getSystemString and fall back to the parent handler when the
 * SIM1 or alarm key is empty or cannot be resolved, while SIM2 reads return null instead. The
 * per-SIM setters are called by the inherited dual-SIM routing, which catches their exceptions.
 */
package com.soldaren.core.ringtone;

import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.soldaren.tools.os.OsUtil;

/**
 * 描述：对应OPPO手机的铃声设置
 * {@link #setAlarmRingUri} OPPO手机同时设置系统闹钟铃声与OPPO闹钟铃声
 */
@SuppressWarnings("JavadocReference")
class OppoRingtoneHandler extends DuoMessageRingHandler {
    /**
     * Set once in the constructor and used for both reading and writing the alarm sound, so
     * fetchAlarmRingInfo reads the key setAlarmRingUri writes.
     */
    private final String alarmSoundKey;
    private final String messageSoundKey;

    OppoRingtoneHandler() {
        // When isColorOsOver11_3() is true both keys take the oplus_customize names, otherwise the
        // oppo_ names; the two never mix.
        boolean isNewAndroid = OsUtil.isColorOsOver11_3();
        messageSoundKey = isNewAndroid ? "oplus_customize_sms_notification_sound" : "oppo_sms_notification_sound";
        alarmSoundKey = isNewAndroid ? "oplus_customize_default_alarm" : "oppo_default_alarm";
    }

    /**
     * {@link #setMessageRingUri} OPPO手机支持设置双卡短信铃声
     */
    @Override
    public boolean duoMessageRingEnable(@NonNull Context context) {
        // True only when both message keys already hold non-empty values and writing each one back
        // unchanged succeeds, so the check also shows that both keys accept writes.
        try {
            String messageRingUri = OppoSettingsProxy.getSystemString(context.getContentResolver(), messageSoundKey);
            String messageRingUri2 = OppoSettingsProxy.getSystemString(context.getContentResolver(), "notification_sim2");
            return !TextUtils.isEmpty(messageRingUri) && !TextUtils.isEmpty(messageRingUri2)
                    && Settings.System.putString(context.getContentResolver(), messageSoundKey, messageRingUri)
                    && Settings.System.putString(context.getContentResolver(), "notification_sim2", messageRingUri2);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * {@link #setRingtoneUri} OPPO手机支持设置双卡铃声
     */
    @Override
    public boolean duoRingtoneEnable(@NonNull Context context) {
        // Same check as for messages, using the ringtone and ringtone_sim2 keys.
        try {
            String ringtoneUri = OppoSettingsProxy.getSystemString(context.getContentResolver(), "ringtone");
            String ringtoneUri2 = OppoSettingsProxy.getSystemString(context.getContentResolver(), "ringtone_sim2");
            return !TextUtils.isEmpty(ringtoneUri) && !TextUtils.isEmpty(ringtoneUri2)
                    && Settings.System.putString(context.getContentResolver(), "ringtone", ringtoneUri)
                    && Settings.System.putString(context.getContentResolver(), "ringtone_sim2", ringtoneUri2);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public RingInfo fetchAlarmRingInfo(@NonNull Context context) {
        // An empty key or a null resolution both fall through to the parent's alarm lookup.
        String ringString = OppoSettingsProxy.getSystemString(context.getContentResolver(), alarmSoundKey);
        if (!TextUtils.isEmpty(ringString)) {
            RingInfo ringInfo = resolveRingInfo(context, Uri.parse(ringString), 2);
            if (ringInfo != null) {
                return ringInfo;
            }
        }
        return super.fetchAlarmRingInfo(context);
    }

    /**
     * {@link #fetchMessageRingInfo}  OPPO手机支持设置双卡短信铃声
     */
    @Override
    public RingInfo fetchMessageRingInfo(int simCardNum, @NonNull Context context) {
        // SIM2 has no fallback: an empty key gives null, and a null from resolveRingInfo is
        // returned as is.
        if (simCardNum == 2) {
            String ringtoneUri2 = OppoSettingsProxy.getSystemString(context.getContentResolver(), "notification_sim2");
            if (TextUtils.isEmpty(ringtoneUri2)) {
                return null;
            }
            return resolveRingInfo(
                    context, Uri.parse(ringtoneUri2), 2
            );
        }
        // Every value other than 2, including 0, reads the SIM1 key and falls back to the parent
        // with the original simCardNum.
        String ringtoneUri1 = OppoSettingsProxy.getSystemString(context.getContentResolver(), messageSoundKey);
        if (!TextUtils.isEmpty(ringtoneUri1)) {
            RingInfo ringInfo = resolveRingInfo(
                    context, Uri.parse(ringtoneUri1), 2
            );
            if (ringInfo != null) {
                return ringInfo;
            }
        }
        return super.fetchMessageRingInfo(simCardNum, context);
    }

    /**
     * {@link #fetchRingtoneInfo} OPPO手机支持设置双卡铃声
     */
    @Override
    public RingInfo fetchRingtoneInfo(int simCardNum, @NonNull Context context) {
        // Mirrors the message lookup with ringtone keys and resolve type 1: SIM2 returns null when
        // empty, other values fall back to the parent.
        if (simCardNum == 2) {
            String ringtoneUri2 = OppoSettingsProxy.getSystemString(context.getContentResolver(), "ringtone_sim2");
            if (TextUtils.isEmpty(ringtoneUri2)) {
                return null;
            }
            return resolveRingInfo(
                    context, Uri.parse(ringtoneUri2), 1
            );
        }
        String ringtoneUri1 = OppoSettingsProxy.getSystemString(context.getContentResolver(), "ringtone");
        if (!TextUtils.isEmpty(ringtoneUri1)) {
            RingInfo ringInfo = resolveRingInfo(
                    context, Uri.parse(ringtoneUri1), 1
            );
            if (ringInfo != null) {
                return ringInfo;
            }
        }

        return super.fetchRingtoneInfo(simCardNum, context);
    }

    @Override
    public boolean setAlarmRingUri(@NonNull Context context, @NonNull Uri uri) {
        // The parent runs first and its exceptions are not caught here, while the OPPO key write
        // is caught. The result is true when either write succeeds, e.g. parent false and OPPO key
        // true gives true.
        boolean success = super.setAlarmRingUri(context, uri);
        boolean finalSuccess = false;
        try {
            finalSuccess = Settings.System.putString(context.getContentResolver(), alarmSoundKey, uri.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        success = success || finalSuccess;
        return success;
    }

    @Override
    public boolean setSim1MessageRingUri(@NonNull Context context, @NonNull Uri uri, @NonNull String displayName, String toast) throws RuntimeException {
        try {
            // The notification_sound key is also written, but its outcome is ignored; only the
            // messageSoundKey write decides the result and may throw to the caller.
            Settings.System.putString(context.getContentResolver(), "notification_sound", uri.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Settings.System.putString(context.getContentResolver(), messageSoundKey, uri.toString());
    }

    @Override
    public boolean setSim1RingtoneUri(@NonNull Context context, @NonNull Uri uri, @NonNull String displayName, String toast) throws RuntimeException {
        // From Android 10 (Q) SIM1 goes through the inherited setDefaultRingtoneUri with
        // TYPE_RINGTONE instead of a direct write to the ringtone key.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return setDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri);
        }
        return Settings.System.putString(context.getContentResolver(), "ringtone", uri.toString());
    }

    @Override
    public boolean setSim2MessageRingUri(@NonNull Context context, @NonNull Uri uri, @NonNull String displayName, String toast) throws RuntimeException {
        return Settings.System.putString(context.getContentResolver(), "notification_sim2", uri.toString());
    }

    @Override
    public boolean setSim2RingtoneUri(@NonNull Context context, @NonNull Uri uri, @NonNull String displayName, String toast) throws RuntimeException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The copy's return value is ignored, but an exception from it skips the ringtone_sim2
            // write and reaches the caller.
            RingtoneFileUtils.copyRingtoneToSetting(context, uri, "ringtone_cache_sim2");
        }
        return Settings.System.putString(context.getContentResolver(), "ringtone_sim2", uri.toString());
    }
}
