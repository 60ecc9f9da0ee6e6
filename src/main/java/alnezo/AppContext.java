package alnezo;

import android.content.Context;

/**
 * The application context the SDK keeps once FiltratorManager2.init has run.
 */
class AppContext {
    static Context context;

    private AppContext() {
    }
}
