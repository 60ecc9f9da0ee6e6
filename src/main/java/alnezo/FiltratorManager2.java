/*
 * Sets up the filtering module in one call to init. init stores the context globally, registers
 * the module with the given options, and copies settings from QHSDKContext into Config. It then
 * installs a shared-preferences provider and a crypto delegate, both built from this manager and
 * the context.
 */
package alnezo;

import android.content.Context;

import com.qihoo.blockdroid.sdk.QHSDKContext;

public class FiltratorManager2 {
    private static final String TAG = "ij";

    private static FiltratorManager2 instance;

    private FiltratorManager2() {
    }

    public static synchronized FiltratorManager2 getInstance() {
        if (instance == null) {
            instance = new FiltratorManager2();
        }
        return instance;
    }

    public boolean init(Context context, FilterConfig options) throws Exception {
        // This is set first so that code run by the registration and configuration steps below can
        // use the global context.
        AppContext.context = context;
        ModuleRegistry.register(context, "filtrator", options);
        Config.setProduct(QHSDKContext.getProduct());
        Config.setChannelValue(QHSDKContext.getCid());
        Config.setLocalCacheEnabled(false);
        Config.addSeparatedItems(null);
        Config.setAbiMode(QHSDKContext.getAbiMode());
        Config.setNumberInfoCachePath(QHSDKContext.getNumberInfoCachePath());
        // Personal display is enabled unless the value is exactly "0". A null value also leaves it
        // enabled.
        Config.setEnabled(!"0".equals(QHSDKContext.getPersonalShowAvailable()));

        // The backup scan host comes from the call host, and the main scan host comes from the SMS
        // host.
        Config.setScanHostBackup(QHSDKContext.getCallHost());
        Config.setScanHost(QHSDKContext.getSmsHost());

        Config.setMessageType(QHSDKContext.getSmsRuleGroupId());
        Config.setCallAppType(QHSDKContext.getCallRuleGroupId());

        Config.setVersion(SdkInfo.version);

        Config.setInnerUniqId(QHSDKContext.getInnerUniqId());
        Config.setUniqId(QHSDKContext.getUniqId());
        Config.setQcsLibName(QHSDKContext.getQcsLibName());
        Config.setTsfLibName(QHSDKContext.getTsfLibName());

        SharedPrefUtils.setProvider(new SharedPrefsProvider(this, context));
        ProtocolBridge.setDelegate(new CryptoAdapter(this, context));
        return true;
    }
}
