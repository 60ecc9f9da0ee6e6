/*
 * Sets per-SIM call ringtones by reflectively calling a static RingtoneManager method that takes a
 * Context, a slot index and a Uri. Dual ringtones count as supported when the API level is at
 * least M and the phone has more than one slot. SIM 1 maps to index 0 and SIM 2 to index 1.
 */
package com.soldaren.core.ringtone;

import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class QikuRingtoneHandler extends DuoRingtoneHandler {

  /**
   * Looks up setActualRingtoneUriBySubId on RingtoneManager by its exact parameter types and
   * invokes it with a null receiver, as a static call. If the platform lacks the method,
   * NoSuchMethodException propagates to the caller.
   */
  private void setRingtoneUriBySubId(Context context, int subId, Uri uri)
      throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
    Method method = RingtoneManager.class
        .getMethod("setActualRingtoneUriBySubId", new Class[]{Context.class, int.class, Uri.class});
    method.invoke(null, context, subId, uri);
  }

  @Override
  public boolean duoRingtoneEnable(@NonNull Context context) {
    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    // The SDK check comes first, so short-circuit evaluation keeps getPhoneCount, added in API 23,
    // from running on older versions.
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && tm.getPhoneCount() > 1;
  }

  @Override
  public boolean setSim1RingtoneUri(@NonNull Context context, @NonNull Uri ringtoneUri,
                                    @NonNull String path, String title) throws Exception {
    setRingtoneUriBySubId(context, 0, ringtoneUri);
    // Returns true whenever the reflective call does not throw, so failures reach the caller only
    // as exceptions.
    return true;
  }

  @Override
  public boolean setSim2RingtoneUri(@NonNull Context context, @NonNull Uri ringtoneUri,
                                    @NonNull String path, String title) throws Exception {
    setRingtoneUriBySubId(context, 1, ringtoneUri);
    return true;
  }
}
