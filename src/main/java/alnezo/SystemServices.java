package alnezo;

import android.content.Context;

class SystemServices {

    private SystemServices() {
    }

    /** The system service, or null without a context or when the lookup fails. */
    static Object get(Context context, String name) {
        if (context == null) {
            return null;
        }
        try {
            return context.getSystemService(name);
        } catch (Exception e) {
            return null;
        }
    }
}
