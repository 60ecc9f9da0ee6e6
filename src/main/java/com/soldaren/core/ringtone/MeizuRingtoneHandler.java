/*
 * Keeps a separate call ringtone for each SIM in "ringtone_sound_phone_1" and
 * "ringtone_sound_phone_2", and one shared message sound in "mms_sound". Reads go through
 * MeizuSettingsProxy and resolveRingInfo and fall back to the inherited lookups for SIM1 and for
 * messages, but not for SIM2. Writes store the uri's string with Settings.System.
 */
package com.soldaren.core.ringtone;

import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;

/*
    魅族手机铃声 专项处理；
 */
public class MeizuRingtoneHandler extends DuoRingtoneHandler {

    @Override
    public boolean duoRingtoneEnable(@NonNull Context context) {
        // Dual ringtones are reported only when both keys hold values and both write-backs
        // succeed; once the SIM1 write returns false, the SIM2 write is skipped.
        try {
            String sim1 = MeizuSettingsProxy.getSystemString(context.getContentResolver(), "ringtone_sound_phone_1");
            String sim2 = MeizuSettingsProxy.getSystemString(context.getContentResolver(), "ringtone_sound_phone_2");
            do {
                if (TextUtils.isEmpty(sim1) || TextUtils.isEmpty(sim2)) {
                    return false;
                }
                boolean ret1 = Settings.System.putString(context.getContentResolver(), "ringtone_sound_phone_1", sim1);
                return ret1 && Settings.System.putString(context.getContentResolver(), "ringtone_sound_phone_2", sim2);
            } while (false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public RingInfo fetchMessageRingInfo(int simId, @NonNull Context context) {
        // Every SIM reads the shared mms_sound key. The inherited lookup is used when the key is
        // empty or does not resolve.
        String uri = MeizuSettingsProxy.getSystemString(context.getContentResolver(), "mms_sound");
        do {
            if (TextUtils.isEmpty(uri)) {
                break;
            }
            RingInfo info = resolveRingInfo(context, Uri.parse(uri), RingtoneManager.TYPE_NOTIFICATION);
            if (info != null) {
                return info;
            }
        } while (false);
        return super.fetchMessageRingInfo(simId, context);
    }


    @Override
    public RingInfo fetchRingtoneInfo(int simId, @NonNull Context context) {
        // 魅族双卡铃声
        if (simId == 2) {
            // SIM2 never falls back: an empty key gives null, and an unresolvable one returns
            // resolveRingInfo's null.
            String ringtone = MeizuSettingsProxy.getSystemString(context.getContentResolver(), "ringtone_sound_phone_2");
            do {
                if (TextUtils.isEmpty(ringtone)) {
                    break;
                }
                return resolveRingInfo(context, Uri.parse(ringtone), RingtoneManager.TYPE_RINGTONE);
            } while (false);
            return null;
        } else {
            // Any other simId, including 1, reads the SIM1 key and falls back to the inherited
            // lookup when the key is empty or does not resolve.
            String ringtone = MeizuSettingsProxy.getSystemString(context.getContentResolver(), "ringtone_sound_phone_1");
            do {
                if (TextUtils.isEmpty(ringtone)) {
                    break;
                }
                RingInfo info = resolveRingInfo(context, Uri.parse(ringtone), RingtoneManager.TYPE_RINGTONE);
                if (info != null) {
                    return info;
                }
            } while (false);
            return super.fetchRingtoneInfo(simId, context);
        }
    }

    @Override
    public boolean setMessageRingUri(int simId, @NonNull Context context, @NonNull Uri uri, @NonNull String path, String title) {
        // Writes mms_sound for every SIM. Only an exception passes the write to the inherited
        // setter; a false result is returned as it is.
        try {
            return Settings.System.putString(context.getContentResolver(), "mms_sound", uri.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.setMessageRingUri(simId, context, uri, path, title);
    }

    @Override
    public boolean setSim1RingtoneUri(@NonNull Context context, @NonNull Uri uri, @NonNull String path, String title) throws RuntimeException {
        // 魅族双卡铃声
        return Settings.System.putString(context.getContentResolver(), "ringtone_sound_phone_1", uri.toString());
    }

    @Override
    public boolean setSim2RingtoneUri(@NonNull Context context, @NonNull Uri uri, @NonNull String path, String title) throws RuntimeException {
        // 魅族双卡铃声
        return Settings.System.putString(context.getContentResolver(), "ringtone_sound_phone_2", uri.toString());
    }
}
