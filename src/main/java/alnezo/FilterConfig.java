package alnezo;

import android.net.wifi.ScanResult;

import java.util.List;

/**
 * Device facts a module of the SDK reads through ConfigManager2 (the host app's
 * IQHSDKInnerMethod, wrapped by PhoneInfoProvider).
 */
interface FilterConfig {
    String getImei();

    String getSerialNumber();

    int getCardCount();

    String getRomVersion();

    String getSlotSerial(int slot);

    String getSubscriberId(int slot);

    int isContact(String number);

    List<ScanResult> getScanResults();

    int getSignalState();
}
