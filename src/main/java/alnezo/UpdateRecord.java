package alnezo;

import android.content.Context;

/**
 * When the number data (ndu) and the SMS rules (slo) were last updated.
 */
class UpdateRecord {
    static final String KEY_NDU_TIME = "update_ndu_time";
    static final String KEY_SLO_TIME = "update_slo_time";

    private UpdateRecord() {
    }

    static long getNduTime(Context context) {
        return SharedPrefUtils2.getLong3(context, KEY_NDU_TIME, 0L);
    }

    static long getSloTime(Context context) {
        return SharedPrefUtils2.getLong3(context, KEY_SLO_TIME, 0L);
    }
}
