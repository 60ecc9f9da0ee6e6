/*
 * Handles dual-SIM call ringtones through the Settings.System keys ringtone and ringtone2: SIM 1
 * writes the first and SIM 2 the second. The enable check reads both keys through
 * TclAndroidIdHook.getAndroidId and writes them back. Lookups for SIM 2 read only ringtone2, while
 * other ids fall back to the parent when ringtone yields nothing.
 */
package com.soldaren.core.ringtone;

import android.content.Context;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;

public class TclRingtoneHandler extends DuoRingtoneHandler {

  @Override
  public boolean duoRingtoneEnable(@NonNull Context context) {
    // Returns false if either value is empty, if writing ringtone fails (ringtone2 is then left
    // unwritten), or on any exception. Otherwise it returns the result of writing ringtone2.
    try {
      String key = TclAndroidIdHook.getAndroidId(context.getContentResolver(), "ringtone");
      String key2 = TclAndroidIdHook.getAndroidId(context.getContentResolver(), "ringtone2");
      if (TextUtils.isEmpty(key) || TextUtils.isEmpty(key2)) {
        return false;
      }

      if (!Settings.System.putString(context.getContentResolver(), "ringtone", key)) {
        return false;
      }

      return Settings.System.putString(context.getContentResolver(), "ringtone2", key2);

    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
  }

  @Override
  public RingInfo fetchRingtoneInfo(int simId, @NonNull Context context) {
    // SIM 2 has no fallback, so an empty ringtone2 value gives null.
    if (simId == RingtoneClient.SIM_2) {
      String value = TclAndroidIdHook.getAndroidId(context.getContentResolver(), "ringtone2");
      if (TextUtils.isEmpty(value)) {
        return null;
      }
      return resolveRingInfo(context, Uri.parse(value), RingtoneClient.TYPE_RINGTONE);
    } else {
      String value = TclAndroidIdHook.getAndroidId(context.getContentResolver(), "ringtone");
      // SIM_All and SIM_1 use the parent lookup when ringtone is empty or does not resolve.
      if (!TextUtils.isEmpty(value)) {
        RingInfo info = resolveRingInfo(context, Uri.parse(value), RingtoneClient.TYPE_RINGTONE);
        if (info != null) {
          return info;
        }
      }
      return super.fetchRingtoneInfo(simId, context);
    }
  }

  @Override
  public boolean setSim1RingtoneUri(@NonNull Context context, @NonNull Uri ringtoneUri,
                                    @NonNull String path, String title) throws RuntimeException {
    // Stores only the Uri string, with no companion path key, and returns putString's result
    // directly.
    return Settings.System
        .putString(context.getContentResolver(), "ringtone", ringtoneUri.toString());
  }

  @Override
  public boolean setSim2RingtoneUri(@NonNull Context context, @NonNull Uri ringtoneUri,
                                    @NonNull String path, String title) throws RuntimeException {
    return Settings.System
        .putString(context.getContentResolver(), "ringtone2", ringtoneUri.toString());
  }
}
