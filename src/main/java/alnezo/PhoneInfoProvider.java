/*
 * Supplies device and SIM details to the filter configuration. In privacy info mode 1, the IMEI,
 * the subscriber ID and, on builds whose brand contains "Nokia", the ROM version are read directly
 * from the platform. Otherwise these values come from SdkManager.innerMethod, as do the card count
 * and contact lookups in every mode. Serial numbers, scan results and signal state are not
 * provided, so those methods return null or -1.
 */
package alnezo;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.qihoo.blockdroid.sdk.QHSDKContext;

import java.util.List;

final class PhoneInfoProvider implements FilterConfig{
    @Override
    public String getImei() {
        String ret = null;
        if(QHSDKContext.getPrivacyInfoMode() == 1){
            try {
                TelephonyManager tm = (TelephonyManager) SdkManager.appContext.getSystemService(Context.TELEPHONY_SERVICE);
                ret = PrivacyDeviceIdProxy.getDeviceId(tm);
            } catch (Throwable th){
                // If the direct read throws, fall back to the inner method's IMEI.
                ret = SdkManager.innerMethod.getImei();
            }
        }else {
            ret = SdkManager.innerMethod.getImei();
        }
        return ret;
    }

    @Override
    public String getSerialNumber() {
        return null;
    }

    @Override
    public int getCardCount() {
        return SdkManager.innerMethod.getAvailableCardCount();
    }

    @Override
    public String getRomVersion() {
        String ret = null;
        if(QHSDKContext.getPrivacyInfoMode() == 1 && Build.BRAND.contains("Nokia")){
            ret = SystemPropertyUtil.get("ro.build.version.incremental");
        }else {
            ret = SdkManager.innerMethod.getRomVersion();
        }
        return ret;
    }

    @Override
    public String getSlotSerial(int slot) {
        return null;
    }

    @Override
    public String getSubscriberId(int slot) {
        if(QHSDKContext.getPrivacyInfoMode() == 1){
            // Any slot other than 0 or 1 is treated as slot 0; for example, slot 2 queries slot
            // 0's subscription.
            if (slot != 0 && slot != 1) {
                slot = 0;
            }
            TelephonyManager ts = (TelephonyManager) SdkManager.getTelephonyManager();
            // Calls getSubscriberId(int) through reflection, passing the subscription id mapped
            // from the slot.
            return (String) ReflectionUtil.invoke(ts, "getSubscriberId", "", SdkManager.intParamTypes, Integer.valueOf(SdkManager.subIdOf(slot)));
        }
        // Outside mode 1, no subscriber ID is reported.
        return null;
    }

    @Override
    public int isContact(String number) {
        return SdkManager.innerMethod.isContact(number);
    }

    @Override
    public List<ScanResult> getScanResults() {
        return null;
    }

    @Override
    public int getSignalState() {
        return -1;
    }
}
