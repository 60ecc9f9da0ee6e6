/*
 * Opens a private SharedPreferences file under the name the caller gives; AppDepend passes its
 * PREFS constant.
 */
package com.soldaren.youku.data.sp;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferencesHelper implements PreferencesHelper {
    private static final String videoPrefName = "pref_youku_video";
    private SharedPreferences preferences;

    public AppPreferencesHelper(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
