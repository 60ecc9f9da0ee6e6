/*
 * Hands out SharedPreferences by file name for the stored Context, and an empty or null name
 * selects a fixed default file.
 */
package alnezo;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

class SharedPrefsProvider implements PrefsProvider {
    final Context context;
    final FiltratorManager2 configStore;

    SharedPrefsProvider(FiltratorManager2 configStore, Context context) {
        this.configStore = configStore;
        this.context = context;
    }

    /**
     * Both paths go through SharedPrefsUtil, so callers never open preferences directly.
     */
    @Override // alnezo.PrefsProvider
    public SharedPreferences getPrefs(String str) {
        if (TextUtils.isEmpty(str)) {
            return SharedPrefsUtil.getSharedPrefs(this.context, "360_mobliesafe_block_libcore");
        }
        return SharedPrefsUtil.getSharedPrefs(this.context, str);
    }
}
