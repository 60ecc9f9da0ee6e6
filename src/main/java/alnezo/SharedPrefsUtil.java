package alnezo;

import android.content.Context;
import android.content.SharedPreferences;

class SharedPrefsUtil {

    private SharedPrefsUtil() {
    }

    static SharedPreferences getSharedPrefs(Context context, String name) {
        return context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
