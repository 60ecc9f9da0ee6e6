package alnezo;

import android.content.SharedPreferences;

/**
 * Gives the SDK's preferences: the default ones for an empty name.
 */
interface PrefsProvider {
    SharedPreferences getPrefs(String name);
}
