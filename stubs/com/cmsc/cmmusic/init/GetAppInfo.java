// Stand-in for the China Mobile music (cmmusic) SDK (not served here): no carrier SDK or SIM data here, so IMSI and token read as empty, as with no SIM.
package com.cmsc.cmmusic.init;

import android.content.Context;

public class GetAppInfo {
    public static String getIMSIbyFile(Context context) {
        return "";
    }

    public static String getToken(Context context) {
        return "";
    }
}
