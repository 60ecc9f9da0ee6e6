package alnezo;

import android.net.wifi.ScanResult;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.qihoo.blockdroid.sdk.QHSDKContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Per-device state of the filtrator module: the device facts from the registered FilterConfig
 * and the values the SDK keeps in its preferences (cloud tokens, per-number states, switches).
 */
class ConfigManager2 {
    private static final String MODULE = "filtrator";
    private static volatile ConfigManager2 instance;

    static ConfigManager2 getInstance() {
        if (instance == null) {
            synchronized (ConfigManager2.class) {
                if (instance == null) {
                    instance = new ConfigManager2();
                }
            }
        }
        return instance;
    }

    private FilterConfig config() {
        return ModuleRegistry.get(MODULE);
    }

    String getVersion() {
        return VersionInfo.version;
    }

    String getUniqId() {
        return QHSDKContext.getUniqId();
    }

    String getUserToken() {
        return SharedPrefUtils.getString2("user_token", null);
    }

    /** The token the cloud gave for a call type. */
    String getCallToken(int callType) {
        return SharedPrefUtils.getString2("call_token_" + callType, null);
    }

    String getCallInfo(int callType) {
        return SharedPrefUtils.getString2("call_info_" + callType, null);
    }

    List<ScanResult> getScanResults() {
        FilterConfig config = config();
        return config == null ? null : config.getScanResults();
    }

    String getImei() {
        FilterConfig config = config();
        return config == null ? null : config.getImei();
    }

    /** The device id sent with cloud queries: the IMEI when known, else the SDK's own id. */
    String getDeviceId() {
        String imei = getImei();
        return TextUtils.isEmpty(imei) && AppContext.context != null ? DeviceIdProvider.getDeviceId(AppContext.context) : imei;
    }

    /** The serial of a SIM slot, or the device id when the slot has none. */
    String getDeviceId(int slot) {
        FilterConfig config = config();
        String serial = config == null ? null : config.getSlotSerial(slot);
        return TextUtils.isEmpty(serial) ? getDeviceId() : serial;
    }

    String getWifiDeviceId() {
        return AppContext.context == null ? null : DeviceIdProvider.getDeviceId(AppContext.context);
    }

    int getCardCount() {
        FilterConfig config = config();
        return config == null ? 0 : config.getCardCount();
    }

    int isContact(String number) {
        FilterConfig config = config();
        return config == null ? 0 : config.isContact(number);
    }

    int getContactState(String number) {
        return isContact(number);
    }

    String getRomName() {
        FilterConfig config = config();
        return config == null ? null : config.getRomVersion();
    }

    String getImsi(int slot) {
        FilterConfig config = config();
        return config == null ? null : config.getSubscriberId(slot);
    }

    /**
     * The SIM's own number. The host app gives the SDK no way to read it, so it is unknown.
     */
    String getPhoneNumber(int slot) {
        return null;
    }

    /** The SIM operator code (MCC+MNC, e.g. "46000"), or null. */
    String getOperator(int subId) {
        try {
            Object tm = SdkManager.getTelephonyManager();
            if (!(tm instanceof TelephonyManager)) {
                return null;
            }
            TelephonyManager telephony = (TelephonyManager) tm;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                telephony = telephony.createForSubscriptionId(SdkManager.subIdOf(subId));
            }
            return telephony.getSimOperator();
        } catch (Exception e) {
            return null;
        }
    }

    /** 1 when the user marked the number, 0 otherwise. */
    int getNumberState(String number) {
        android.content.SharedPreferences prefs = SharedPrefUtils.getPrefsNamed("number_state");
        return prefs == null || TextUtils.isEmpty(number) ? 0 : prefs.getInt(number, 0);
    }

    int getFlag(String number) {
        return getNumberState(number);
    }

    /** Whether the cloud check for a message type is on (1, the default) or off. */
    int getSwitchState(int type) {
        android.content.SharedPreferences prefs = SharedPrefUtils.getPrefs();
        return prefs == null ? 1 : prefs.getInt("switch_" + type, 1);
    }

    /** Extra key-values sent with message queries: the host's customer id when configured. */
    Map<String, String> getExtraInfo() {
        Map<String, String> extras = new HashMap<>();
        String cid = QHSDKContext.getCid();
        if (!TextUtils.isEmpty(cid)) {
            extras.put("cid", cid);
        }
        return extras;
    }
}
