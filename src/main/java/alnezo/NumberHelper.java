package alnezo;

import android.content.Context;

class NumberHelper {

    private NumberHelper() {
    }

    /** The digits the city data is keyed by: the local form of the number. */
    static String formatForLookup(Context context, String number) {
        return NumberNormalizer.normalize(number);
    }

    /** The largest avatar width worth downloading now: 720 on Wi-Fi, 300 otherwise. */
    static int getLevelLimit(Context context) {
        return NetworkUtil.isWifi(context) ? 720 : 300;
    }
}
