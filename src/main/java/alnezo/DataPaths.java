package alnezo;

import android.content.Context;

/**
 * Paths of the number data files in the app's private files. The copy shipped in assets is put
 * there when none exists yet or the shipped one is newer.
 */
class DataPaths {
    static final String SPAM_DATA = "v_spam.dat";
    static final String CITY_DATA = "v_city.dat";

    private DataPaths() {
    }

    static String getSpamDataPath(Context context) {
        return resolve(context, SPAM_DATA);
    }

    static String getCityDataPath(Context context) {
        return resolve(context, CITY_DATA);
    }

    static String resolve(Context context, String fileName) {
        AssetFileManager.copyAssetIfStale(context, fileName, false);
        return context.getApplicationContext().getFileStreamPath(fileName).getAbsolutePath();
    }
}
