/*
 * Static entry point for answering and rejecting calls. accept and reject build a fresh strategy
 * on every call: the acceptor is chosen by API level, and rejection always uses
 * TelephonyCallRejector. The class also holds the brand check and the reflective permission lookup
 * that TelephonyCallRejector uses to pick its end-call path on that brand.
 */
package com.soldaren.callshow.interact;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class PhoneUtil {
    private PhoneUtil() {
    }

    static boolean isVivo() {
        // Matches when the lowercased brand contains the name or the lowercased manufacturer
        // equals it.
        return (Build.BRAND.toLowerCase().contains("vivo")) || (Build.MANUFACTURER.toLowerCase().equals("vivo"));
    }

    /**
     * Reads the vendor permission manager by reflection and returns true only when the stored
     * value for the permission's type is neither the DENIED nor the WARNING constant. Below API 21
     * it returns true without checking. A null context, an empty permission, an out-of-range type
     * id or any reflection failure give false.
     */
    static boolean isVivoPermissionGranted(Context context, String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return true;
        }
        if (context == null || TextUtils.isEmpty(permission)) {
            return false;
        }

        try {
            Class vpmClass = Class.forName("com.vivo.services.security.client.VivoPermissionManager");
            Class vptClass = Class.forName("com.vivo.services.security.client.VivoPermissionType");
            Class vpiClass = Class.forName("com.vivo.services.security.client.VivoPermissionInfo");

            Method getVPMMethod = vpmClass.getMethod("getVPM", Context.class);
            Field denied = vpiClass.getField("DENIED");
            Field warning = vpiClass.getField("WARNING");
            denied.setAccessible(true);
            warning.setAccessible(true);

            Method getAppPermissionByPackageName= vpmClass.getMethod("getAppPermission", String.class);
            Method getVpt = vptClass.getMethod("getVPType", String.class);
            Method getVptId = vptClass.getMethod("getVPTypeId");

            Object vptObj = getVPMMethod.invoke(vpmClass, context);
            String callPermission = permission;
            int denyValue = denied.getInt(vpiClass);
            int warningValue = warning.getInt(vpiClass);
            Object appPermissionByPackageName = getAppPermissionByPackageName.invoke(vptObj, context.getPackageName());
            //获取结果的成员变量
            Field permissionResults = appPermissionByPackageName.getClass().getDeclaredField("mPermissionResults");
            permissionResults.setAccessible(true);

            int[] result = (int[]) permissionResults.get(appPermissionByPackageName);

            // Maps the permission string to a type id, which indexes the per-app result array read
            // from mPermissionResults.
            int vpType = (Integer) getVptId.invoke(getVpt.invoke(null, callPermission));

            if (vpType < 0 || vpType >= result.length) {
                return false;
            }

            int realResult = result[vpType];
            // Unless DENIED equals -1, the stored value is masked to its low two bits before the
            // comparison; for example, a stored 6 becomes 2.
            if (denyValue != -1) {
                realResult = realResult & 3;
            }
            return  (realResult == denyValue || realResult == warningValue) ? false : true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    private static ICallRejector createRejector() {
        return new TelephonyCallRejector();
    }

    /**
     * API 26 and later use TelecomCallAcceptor, 21 to 25 use MediaSessionCallAcceptor, 19 and 20
     * use MediaKeyCallAcceptor, and older levels use LegacyCallAcceptor.
     */
    private static ICallAcceptor createAcceptor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return new TelecomCallAcceptor();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return new MediaSessionCallAcceptor();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return new MediaKeyCallAcceptor();
        } else {
            return new LegacyCallAcceptor();
        }
    }

    public static void accept(@NonNull Context context) {
        createAcceptor().accept(context);
    }

    /**
     * Exceptions from the rejector are caught and reported as false.
     */
    public static boolean reject(@NonNull Context context) {
        try {
            return createRejector().reject(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
