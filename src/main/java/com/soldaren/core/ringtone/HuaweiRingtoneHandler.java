/*
 * Reads and writes SIM-specific sounds kept in named system settings: "ringtone" and "ringtone2"
 * for calls, "message" and "messageSub1" for messages. Reads go through HuaweiSettingsProxy and
 * are resolved to RingInfo, falling back to the inherited lookups in several cases. Writes store
 * the uri's string directly with Settings.System. The message keys are used only above Android 9
 * (API 28).
 */
package com.soldaren.core.ringtone;

import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;

/*
    华为手机铃声 专项处理；
 */
public class HuaweiRingtoneHandler extends DuoMessageRingHandler {

    @Override
    public boolean duoMessageRingEnable(@NonNull Context context) {
        // On Android 9 and below, dual message rings are never reported. Above it, this returns
        // true only when messageSub1 holds a value and writing that same value back succeeds; an
        // empty value or an exception gives false.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            return false;
        }
        boolean ret = false;
        try {
            String sim2Message = HuaweiSettingsProxy.getSystemString(context.getContentResolver(), "messageSub1");
            do {
                if (TextUtils.isEmpty(sim2Message)) {
                    break;
                }
                ret = Settings.System.putString(context.getContentResolver(), "messageSub1", sim2Message);
            } while (false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public boolean duoRingtoneEnable(@NonNull Context context) {
        // Runs the same read-and-write-back check for ringtone2, without any version gate.
        boolean ret;
        try {
            String sim2Ring = HuaweiSettingsProxy.getSystemString(context.getContentResolver(), "ringtone2");
            do {
                if (TextUtils.isEmpty(sim2Ring)) {
                    return false;
                }
                ret = Settings.System.putString(context.getContentResolver(), "ringtone2", sim2Ring);
            } while (false);
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public RingInfo fetchMessageRingInfo(int simId, @NonNull Context context) {
        // Above Android 9, simId 2 reads messageSub1 and any other id reads message. A non-empty
        // value is resolved and returned even when it resolves to null. Empty values, exceptions
        // and older versions use the inherited lookup.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            try {
                String message;
                if (simId == 2) { // sim2 的信息铃声
                    message = HuaweiSettingsProxy.getSystemString(context.getContentResolver(), "messageSub1");
                } else {
                    message = HuaweiSettingsProxy.getSystemString(context.getContentResolver(), "message");
                }
                do {
                    if (TextUtils.isEmpty(message)) {
                        break;
                    }
                    return resolveRingInfo(context, Uri.parse(message), RingtoneManager.TYPE_NOTIFICATION);
                } while (false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.fetchMessageRingInfo(simId, context);
    }

    @Override
    public RingInfo fetchRingtoneInfo(int simId, @NonNull Context context) {
        // For simId 2, an empty ringtone2 returns null without any fallback, while an exception
        // falls through to the inherited lookup. Every other id always uses the inherited lookup.
        if (simId == 2) {
            try {
                String ringtone = HuaweiSettingsProxy.getSystemString(context.getContentResolver(), "ringtone2");
                if (TextUtils.isEmpty(ringtone)) {
                    return null;
                }
                return resolveRingInfo(context, Uri.parse(ringtone), RingtoneManager.TYPE_RINGTONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.fetchRingtoneInfo(simId, context);
    }

    @Override
    public boolean setSim1MessageRingUri(@NonNull Context context, @NonNull Uri uri, @NonNull String path, String title) throws RuntimeException {
        // 安卓9.0以上
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            // On Android 9 and below, false is returned and nothing is written.
            return Settings.System.putString(context.getContentResolver(), "message", uri.toString());
        }
        return false;
    }

    @Override
    public boolean setSim1RingtoneUri(@NonNull Context context, @NonNull Uri uri, @NonNull String path, String title) throws RuntimeException {
        // Call ringtones are written on every Android version, unlike message sounds.
        return Settings.System.putString(context.getContentResolver(), "ringtone", uri.toString());
    }

    @Override
    public boolean setSim2MessageRingUri(@NonNull Context context, @NonNull Uri uri, @NonNull String path, String title) throws RuntimeException {
        // 安卓9.0以上
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            return Settings.System.putString(context.getContentResolver(), "messageSub1", uri.toString());
        }
        return false;
    }

    @Override
    public boolean setSim2RingtoneUri(@NonNull Context context, @NonNull Uri uri, @NonNull String path, String title) throws RuntimeException {
        return Settings.System.putString(context.getContentResolver(), "ringtone2", uri.toString());
    }
}
