/*
 * Reads and writes long values in the "shared_pref_block_sdk" preferences file. Every exception is
 * swallowed, so a failed read yields the default value and a failed write does nothing. Logging is
 * gated by the DEBUG flag.
 */
package alnezo;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

public class SharedPrefUtils2 {

    private static final Boolean DEBUG = false;
    private static final String TAG = ((DEBUG).booleanValue() ? "SharedPrefUtils" : SharedPrefUtils2.class.getSimpleName());

    public static SharedPreferences getPrefs(Context context) {
        SharedPreferences prefs = null;
        try {
            // On API 10 and later, MODE_MULTI_PROCESS is added so that writes made by other
            // processes are reloaded; earlier versions use MODE_PRIVATE alone.
            prefs = context.getApplicationContext().getSharedPreferences("shared_pref_block_sdk", Build.VERSION.SDK_INT >= 10 ? Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
        } catch (Exception e) {
            if (DEBUG) {
                Log.e(TAG, "", e);
            }
        }
        // Null if opening the preferences threw; getLong3 and putLong3 then fail inside their own
        // try blocks and fall back quietly.
        return prefs;
    }

    public static long getLong3(Context context, String key, long defValue) {
        long ret = defValue;
        try {
            // Returns defValue when the key is missing or the preferences could not be opened.
            ret = getPrefs(context).getLong(key, defValue);
        } catch (Exception e) {
            if (DEBUG) {
                Log.e(TAG, "", e);
            }
        }
        return ret;
    }

    public static void putLong3(Context context, String key, long value) {
        try {
            // apply writes asynchronously, so a later failure to persist is not seen here.
            getPrefs(context).edit().putLong(key, value).apply();
        } catch (Exception e) {
            if (DEBUG) {
                Log.e(TAG, "", e);
            }
        }
    }
}
