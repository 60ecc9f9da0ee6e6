package com.soldaren.util;

/**
 * Logs of what the user did with a ring, sent to the ringtone server in the background.
 */
public final class UserLog {
    private UserLog() {
    }

    /**
     * @param rid    the ring
     * @param action what was done (e.g. 6 = set as ring-back tone)
     * @param extra  further "&name=value" parameters, may be empty
     */
    public static void logRingAction(final String rid, final int action, final String extra) {
        DDThreadPool.runThread(new Runnable() {
            @Override
            public void run() {
                HttpRequest.httpGetString("&type=ringaction",
                        "&rid=" + (rid == null ? "" : rid) + "&act=" + action + (extra == null ? "" : extra));
            }
        });
    }
}
