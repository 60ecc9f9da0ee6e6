// Stand-in for the QQ open SDK (not served here): only the privacy-consent flag the app sets.
package com.tencent.tauth;

public class Tencent {
    private static boolean sPermissionGranted;

    public static void setIsPermissionGranted(boolean granted) {
        sPermissionGranted = granted;
    }
}
