/*
 * Routes Settings.Secure.getString reads through this method, as its Lancet annotations declare.
 * Reads of android_id go through PrivacyCache, and any other name goes straight to the platform.
 */
package com.soldaren.core.permissioncompat.check;

import android.content.ContentResolver;
import android.provider.Settings;

import com.soldaren.wallpaper.aop.PrivacyCache;

import me.ele.lancet.base.Scope;
import me.ele.lancet.base.annotations.Proxy;
import me.ele.lancet.base.annotations.TargetClass;

class SecureSettingsProxy {
    private SecureSettingsProxy() {
    }

    @Proxy("getString")
    @TargetClass(value = "android.provider.Settings$Secure", scope = Scope.SELF)
    static String getSecureSetting(ContentResolver contentResolver, String name) {
        // A value cached under "ANDROID_ID2" is returned first. Without one, a user who has not
        // agreed to the privacy terms gets an empty string and the platform is not queried.
        // Otherwise the real value is read, stored, and putCache's result is returned.
        if ("android_id".equalsIgnoreCase(name)) {
            String aid = PrivacyCache.getCache("ANDROID_ID2");
            if (aid != null) {
                return aid;
            } else {
                if (PrivacyCache.isNotAgreePrivacy("ANDROID_ID2")) {
                    return "";
                }
                return PrivacyCache.putCache(
                        "ANDROID_ID2",
                        Settings.Secure.getString(contentResolver, name));
            }
        }

        return Settings.Secure.getString(contentResolver, name);
    }
}
