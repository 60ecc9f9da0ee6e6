// Stand-in for the Youku cloud player SDK (not served here): SDK init; always succeeds.
package com.youku.cloud.player;

import android.app.Application;

public class PlayerApplication {
    private static Application sApplication;

    public static void init(Application application) {
        sApplication = application;
    }
}
