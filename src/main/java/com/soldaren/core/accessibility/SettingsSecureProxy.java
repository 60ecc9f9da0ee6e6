package com.soldaren.core.accessibility;

import android.content.ContentResolver;
import android.provider.Settings;

import com.soldaren.wallpaper.aop.PrivacyCache;

import me.ele.lancet.base.Scope;
import me.ele.lancet.base.annotations.Proxy;
import me.ele.lancet.base.annotations.TargetClass;

class SettingsSecureProxy {
    private SettingsSecureProxy() {
    }

    /**
     * Lancet substitutes this for calls to Settings.Secure.getString, so ANDROID_ID reads go
     * through the privacy cache.
     */
    @Proxy("getString")
    @TargetClass(value = "android.provider.Settings$Secure", scope = Scope.SELF)
    static String getSecureString(ContentResolver cr, String settingName) {
        if (Settings.Secure.ANDROID_ID.equalsIgnoreCase(settingName)) {
            // A cached id is returned without querying the system again.
            String cache = PrivacyCache.getCache("ANDROID_ID2");
            if (cache != null) {
                return cache;
            } else if (PrivacyCache.isNotAgreePrivacy("ANDROID_ID2")) {
                // Before privacy consent, an empty string is returned and the system setting is
                // not read.
                return "";
            }
            String id = Settings.Secure.getString(cr, settingName);
            // The queried value is stored under the same key and returned.
            return PrivacyCache.putCache("ANDROID_ID2", id);
        }
        return Settings.Secure.getString(cr, settingName);
    }
}
