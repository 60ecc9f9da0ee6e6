package com.soldaren.ringtone.base.filtrator;

import android.content.ContentResolver;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.soldaren.wallpaper.aop.PrivacyCache;

import me.ele.lancet.base.Scope;
import me.ele.lancet.base.annotations.Proxy;
import me.ele.lancet.base.annotations.TargetClass;

class PrivacyIdentifierProxy {
    private PrivacyIdentifierProxy() {

    }

    @Proxy("getDeviceId")
    @TargetClass(scope = Scope.SELF,value = "android.telephony.TelephonyManager")
    static String cachedDeviceId(TelephonyManager o){
        String imei = PrivacyCache.getCache("getDeviceId");
        if(imei!=null){
            return imei;
        }
        if(PrivacyCache.isNotAgreePrivacy("getDeviceId")){
            return "";
        }
        return PrivacyCache.putCache("getDeviceId",o.getDeviceId());
    }

    /**
     * Only the name "android_id", compared ignoring case, is cached or checked for consent. Any
     * other setting goes straight to Settings.Secure.getString.
     */
    @Proxy("getString")
    @TargetClass(scope = Scope.SELF,value = "android.provider.Settings$Secure")
    static String getSystemSetting(ContentResolver cr, String name){
        if("android_id".equalsIgnoreCase(name)){
            String androidId = PrivacyCache.getCache("ANDROID_ID");
            if(androidId!=null){
                return androidId;
            }
            if(PrivacyCache.isNotAgreePrivacy("ANDROID_ID")){
                return "";
            }
            return PrivacyCache.putCache("ANDROID_ID",Settings.Secure.getString(cr,name));
        }
        return Settings.Secure.getString(cr,name);
    }
}
