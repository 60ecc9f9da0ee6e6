/*
 * Lancet proxy for TelephonyManager.getDeviceId. It returns a cached value first, then an empty
 * string when privacy consent is missing, and otherwise reads the real ID and returns whatever
 * PrivacyCache.putCache gives back after storing it.
 */
package alnezo;

import android.telephony.TelephonyManager;

import com.soldaren.wallpaper.aop.PrivacyCache;

import me.ele.lancet.base.Scope;
import me.ele.lancet.base.annotations.Proxy;
import me.ele.lancet.base.annotations.TargetClass;

class PrivacyDeviceIdProxy {

    private PrivacyDeviceIdProxy() {}

    @Proxy("getDeviceId")
    @TargetClass(scope = Scope.SELF, value = "android.telephony.TelephonyManager")
    static String getDeviceId(TelephonyManager tm) {
        String data = PrivacyCache.getCache("getDeviceId");
        if(data != null){
            return data;
        }
        if(PrivacyCache.isNotAgreePrivacy("getDeviceId")){
            return "";
        }

        String value = tm.getDeviceId();
        return PrivacyCache.putCache("getDeviceId",value);
    }
}
