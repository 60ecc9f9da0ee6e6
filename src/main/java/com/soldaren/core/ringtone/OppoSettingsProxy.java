/*
 * A Lancet proxy for Settings.System.getString used by the OPPO handler's reads; android_id goes
 * through PrivacyCache and the consent check, any other name is read directly.
 */
package com.soldaren.core.ringtone;

import android.content.ContentResolver;
import android.provider.Settings;

import com.soldaren.wallpaper.aop.PrivacyCache;

import me.ele.lancet.base.Scope;
import me.ele.lancet.base.annotations.Proxy;
import me.ele.lancet.base.annotations.TargetClass;

class OppoSettingsProxy {

    private OppoSettingsProxy() {
    }

    @TargetClass(scope = Scope.SELF, value = "android.provider.Settings$System")
    @Proxy("getString")
    static String getSystemString(ContentResolver cr, String name) {
        // Order matters: a non-null cache hit returns first, then missing consent yields an empty
        // string, and only then is the real value read and cached.
        if ("android_id".equalsIgnoreCase(name)) {
            String cache = PrivacyCache.getCache("ANDROID_ID");
            if (cache != null) {
                return cache;
            }
            if (PrivacyCache.isNotAgreePrivacy("ANDROID_ID")) {
                return "";
            }
            String androidId = Settings.System.getString(cr, name);
            return PrivacyCache.putCache("ANDROID_ID", androidId);
        } else {
            return Settings.System.getString(cr, name);
        }
    }
}
