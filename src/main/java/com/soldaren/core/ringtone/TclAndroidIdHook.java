/*
 * Stands in for Settings.System.getString through the @Proxy and @TargetClass annotations. A
 * request for "android_id", matched ignoring case, is served through PrivacyCache, and other names
 * are read directly.
 */
package com.soldaren.core.ringtone;

import android.content.ContentResolver;
import android.provider.Settings;

import com.soldaren.wallpaper.aop.PrivacyCache;

import me.ele.lancet.base.Scope;
import me.ele.lancet.base.annotations.Proxy;
import me.ele.lancet.base.annotations.TargetClass;

class TclAndroidIdHook {
    private TclAndroidIdHook() {
    }

    // 尝试获取Android ID
    @Proxy("getString")
    @TargetClass(scope = Scope.SELF, value = "android.provider.Settings$System")
    static String getAndroidId(ContentResolver resolver, String name) {
        if ("android_id".equalsIgnoreCase(name)) {
            String cache = PrivacyCache.getCache("ANDROID_ID");
            if (cache != null) {
                return cache;
            }

            // Without a cached value or privacy consent, the result is "" and the setting is never
            // read. Otherwise the fresh value is stored, and putCache's return value is passed
            // back.
            if (PrivacyCache.isNotAgreePrivacy("ANDROID_ID")) {
                return "";
            }
            return PrivacyCache.putCache("ANDROID_ID", Settings.System.getString(resolver, name));
        }
        return Settings.System.getString(resolver, name);
    }
}
