package alnezo;

import android.content.Context;

class DeviceInfoUtil {

    private DeviceInfoUtil() {
    }

    /** The SDK's own device id, kept in its preferences. */
    static String getDeviceId(Context context) {
        return DeviceIdProvider.getDeviceId(context);
    }
}
