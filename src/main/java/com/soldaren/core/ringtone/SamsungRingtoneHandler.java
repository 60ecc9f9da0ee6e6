/*
 * Reads and writes Samsung-style dual-SIM ringtone and message-sound settings in Settings.System.
 * Each slot has a Uri key (ringtone, ringtone_2, notification_sound, notification_sound_2) and a
 * matching _CONSTANT_PATH key that holds a query string with the file path and title. The enable
 * checks read all four keys for a feature through SamsungAndroidIdHook.getAndroidId and write the
 * same values back. Lookups for SIM 2 read only the second key, while other SIM ids fall back to
 * the parent implementation when the primary key gives nothing.
 */
package com.soldaren.core.ringtone;

import android.content.Context;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;

public class SamsungRingtoneHandler extends DuoMessageRingHandler {

  @Override
  public boolean duoMessageRingEnable(@NonNull Context context) {
    // Returns false if any of the four values is empty. Because of &&, the writes stop at the
    // first failed putString, so a failure can leave earlier keys rewritten and later ones
    // untouched. Any exception also yields false.
    try {
      String defaultValue = SamsungAndroidIdHook.getAndroidId(context.getContentResolver(),
          Settings.System.NOTIFICATION_SOUND);
      String second = SamsungAndroidIdHook.getAndroidId(context.getContentResolver(),
          "notification_sound_2");
      String constantPathValue = SamsungAndroidIdHook.getAndroidId(context.getContentResolver(),
          "notification_sound_CONSTANT_PATH");
      String constantPathSecond = SamsungAndroidIdHook.getAndroidId(context.getContentResolver(),
          "notification_sound_2_CONSTANT_PATH");
      if (TextUtils.isEmpty(defaultValue) || TextUtils.isEmpty(second)
          || TextUtils.isEmpty(constantPathValue) || TextUtils.isEmpty(constantPathSecond)) {
        return false;
      }

      return Settings.System
          .putString(context.getContentResolver(), Settings.System.NOTIFICATION_SOUND, defaultValue)
          && Settings.System.putString(context.getContentResolver(),
          "notification_sound_2", second)
          && Settings.System.putString(context.getContentResolver(),
          "notification_sound_CONSTANT_PATH", constantPathValue)
          && Settings.System.putString(context.getContentResolver(),
          "notification_sound_2_CONSTANT_PATH", constantPathSecond);
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
  }

  @Override
  public boolean duoRingtoneEnable(@NonNull Context context) {
    // Runs the same check-and-rewrite sequence as the message variant, using the four ringtone
    // keys.
    try {
      String defaultValue = SamsungAndroidIdHook
          .getAndroidId(context.getContentResolver(), Settings.System.RINGTONE);
      String second = SamsungAndroidIdHook
          .getAndroidId(context.getContentResolver(), "ringtone_2");
      String constantPathValue = SamsungAndroidIdHook.getAndroidId(context.getContentResolver(),
          "ringtone_CONSTANT_PATH");
      String constantPathSecond = SamsungAndroidIdHook
          .getAndroidId(context.getContentResolver(), "ringtone_2_CONSTANT_PATH");
      if (TextUtils.isEmpty(defaultValue) || TextUtils.isEmpty(second)
          || TextUtils.isEmpty(constantPathValue) || TextUtils.isEmpty(constantPathSecond)) {
        return false;
      }

      return Settings.System.putString(context.getContentResolver(), Settings.System.RINGTONE,
          defaultValue) && Settings.System
          .putString(context.getContentResolver(), "ringtone_2", second)
          && Settings.System.putString(context.getContentResolver(),
          "ringtone_CONSTANT_PATH", constantPathValue) && Settings.System
          .putString(context.getContentResolver(), "ringtone_2_CONSTANT_PATH",
              constantPathSecond);
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
  }

  @Override
  public RingInfo fetchMessageRingInfo(int simId, @NonNull Context context) {
    // SIM 2 has no fallback: an empty value returns null, and otherwise the method returns
    // whatever resolveRingInfo gives, null included.
    if (simId == RingtoneClient.SIM_2) {
      String value = SamsungAndroidIdHook.getAndroidId(context.getContentResolver(),
          "notification_sound_2");
      if (TextUtils.isEmpty(value)) {
        return null;
      }
      return resolveRingInfo(context, Uri.parse(value), RingtoneClient.TYPE_MESSAGE);
    } else {
      // SIM_All and SIM_1 both read the primary key first, and use the parent lookup only when the
      // value is empty or resolves to null.
      String value = SamsungAndroidIdHook.getAndroidId(context.getContentResolver(),
          Settings.System.NOTIFICATION_SOUND);
      if (!TextUtils.isEmpty(value)) {
        RingInfo info = resolveRingInfo(context, Uri.parse(value), RingtoneClient.TYPE_MESSAGE);
        if (info != null) {
          return info;
        }
      }
      return super.fetchMessageRingInfo(simId, context);
    }
  }

  @Override
  public RingInfo fetchRingtoneInfo(int simId, @NonNull Context context) {
    // Same split as the message lookup: SIM 2 reads ringtone_2 with no fallback, and other ids
    // fall back to the parent.
    if (simId == RingtoneClient.SIM_2) {
      String value = SamsungAndroidIdHook
          .getAndroidId(context.getContentResolver(), "ringtone_2");
      if (TextUtils.isEmpty(value)) {
        return null;
      }
      return resolveRingInfo(context, Uri.parse(value), RingtoneClient.TYPE_RINGTONE);
    } else {
      String value = SamsungAndroidIdHook
          .getAndroidId(context.getContentResolver(), Settings.System.RINGTONE);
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
  public boolean setSim1MessageRingUri(@NonNull Context context, @NonNull Uri ringtoneUri,
                                       @NonNull String path, String title) throws RuntimeException {
    // Both writes always run, so the Uri key can be updated even if the path key fails; the result
    // is true only when both succeed.
    boolean flag = Settings.System.putString(context.getContentResolver(),
        Settings.System.NOTIFICATION_SOUND, ringtoneUri.toString());
    // Path and title pass through encodeUrl before being joined into
    // "?path=<path>&title=<title>&is_drm=0&is_cached=1".
    String value =
        "?path=" + RingtoneFileUtils.encodeUrl(path) + "&title=" + RingtoneFileUtils
            .encodeUrl(title) + "&is_drm=0&is_cached=1";
    boolean pathFlag = Settings.System.putString(context.getContentResolver(),
        "notification_sound_CONSTANT_PATH", value);
    return flag && pathFlag;
  }

  @Override
  public boolean setSim1RingtoneUri(@NonNull Context context, @NonNull Uri ringtoneUri,
                                    @NonNull String path, String title) throws RuntimeException {
    // Same two-key write as the SIM 1 message setter, applied to the primary ringtone key and
    // ringtone_CONSTANT_PATH.
    boolean flag = Settings.System.putString(context.getContentResolver(),
        Settings.System.RINGTONE, ringtoneUri.toString());
    String value =
        "?path=" + RingtoneFileUtils.encodeUrl(path) + "&title=" + RingtoneFileUtils
            .encodeUrl(title) + "&is_drm=0&is_cached=1";
    boolean pathFlag = Settings.System.putString(context.getContentResolver(),
        "ringtone_CONSTANT_PATH", value);
    return flag && pathFlag;
  }

  @Override
  public boolean setSim2MessageRingUri(@NonNull Context context, @NonNull Uri ringtoneUri,
                                       @NonNull String path, String title) throws RuntimeException {
    // The SIM 2 message setter writes notification_sound_2 and its _CONSTANT_PATH key in the same
    // way.
    boolean flag = Settings.System.putString(context.getContentResolver(),
        "notification_sound_2", ringtoneUri.toString());
    String value =
        "?path=" + RingtoneFileUtils.encodeUrl(path) + "&title=" + RingtoneFileUtils
            .encodeUrl(title) + "&is_drm=0&is_cached=1";
    boolean pathFlag = Settings.System.putString(context.getContentResolver(),
        "notification_sound_2_CONSTANT_PATH", value);
    return flag && pathFlag;
  }

  @Override
  public boolean setSim2RingtoneUri(@NonNull Context context, @NonNull Uri ringtoneUri,
                                    @NonNull String path, String title) throws RuntimeException {
    // The SIM 2 ringtone setter writes ringtone_2 and ringtone_2_CONSTANT_PATH in the same way.
    boolean flag = Settings.System.putString(context.getContentResolver(),
        "ringtone_2", ringtoneUri.toString());
    String value =
        "?path=" + RingtoneFileUtils.encodeUrl(path) + "&title=" + RingtoneFileUtils
            .encodeUrl(title) + "&is_drm=0&is_cached=1";
    boolean pathFlag = Settings.System.putString(context.getContentResolver(),
        "ringtone_2_CONSTANT_PATH", value);
    return flag && pathFlag;
  }
}
