/*
 * Passes every broadcast to the base receiver first. When the action is the in-call
 * service-created event, it loads a helper class by name and calls its static one-argument method
 * with the receiver's context; the target is null because the method is static. Any failure, such
 * as a missing class or method, is printed and swallowed, so the broadcast never crashes.
 */
package com.soldaren.callshowpermission;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.soldaren.core.incallui.InCallUiEventReceiver;

import java.lang.reflect.Method;

/**
 * DESC: InCallUiEventReceiver 实现类，来电界面服务创建时通过反射调用 CallShowHelper.wakeServiceIfStopped
 */

public class InCallUiListenerReceiver extends InCallUiEventReceiver {

  private static final String TAG = "InCallUiListenerReceive";
  private static final String CALL_SHOW_HELPER_CLASS = "com.soldaren.callshow.CallShowHelper";

  @Override
  public void onReceive(Context context, Intent intent) {
    super.onReceive(context, intent);
    Log.d(TAG, "onReceive: " + intent.getAction());
    if ("com.android.incallui.EVENT_ON_SERVICE_CREATED".equals(intent.getAction())) {
      try {
        Class<?> callShowHelper = Class.forName(CALL_SHOW_HELPER_CLASS);
        Method wakeServiceIfStopped = callShowHelper.getMethod("wakeServiceIfStopped", Context.class);
        wakeServiceIfStopped.setAccessible(true);
        wakeServiceIfStopped.invoke(null, context);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
}
