// Stand-in for the Youku cloud player SDK (not served here): the app's client id and secret; kept, no Youku server is reached.
package com.youku.cloud.player;

public class YoukuProfile {
    private static String sClientId;
    private static String sClientSecret;

    public static void config(String clientId, String clientSecret) {
        sClientId = clientId;
        sClientSecret = clientSecret;
    }
}
