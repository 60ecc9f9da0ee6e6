/*
 * Global entry point that keeps the app context and host callback in static fields and sets an
 * eight-hour auto-update interval. It also starts a connectivity-driven UpdateScheduler and
 * initializes the filtering services chosen by a module bit mask. getTelephonyManager depends on
 * appContext, which init sets. Tokens passed to the dispatch methods are wrapped in a TokenConfig
 * and saved to both the number and SMS services.
 */
package alnezo;

import android.content.Context;

import com.qihoo.blockdroid.sdk.QHSDKContext;
import com.qihoo.blockdroid.sdk.i.IQHSDKInnerMethod;

import java.lang.reflect.Method;

/**
 * SdkManager只有一个. 属于全局管理者.
 */
public class SdkManager {

    private static final String TAG = "p";
    /**
     * 单例实例.
     */
    private volatile static SdkManager instance = null;

    /**
     * 获得SdkManager实例.
     *
     * @return 实例.
     */
    public static synchronized SdkManager getInstance() {
        // The method is synchronized, so every call takes the class lock and the null check cannot
        // race.
        if (null == instance) {
            instance = new SdkManager();
        }

        return instance;
    }

    /**
     * Assigned in init through wrapInnerMethod; null until init runs.
     */
    static IQHSDKInnerMethod innerMethod;
    static Context appContext;

    static Class<?>[] intParamTypes = new Class<?>[] { int.class };

    private static Object telephonyService;

    /**
     * Cached after the first non-null lookup; a null result is looked up again on the next call.
     * appContext must already be set.
     */
    static Object getTelephonyManager() {
        if (telephonyService == null)
            telephonyService = SystemServices.get(appContext, Context.TELEPHONY_SERVICE);
        return telephonyService;
    }

    /**
     * Calls SubscriptionManager.getSubId(int) by reflection and returns the first id. Returns -1
     * when the method is missing or throws, or when it returns null or an empty array.
     */
    private static int getSubId(int slot) {
        int sub = -1;
        try {
            Class<?> clazz = Class.forName("android.telephony.SubscriptionManager");
            Method subId = clazz.getMethod("getSubId", int.class);

            int subs[] = (int[]) subId.invoke(clazz, slot);
            sub = subs[0];
        } catch (Exception e) {

        }
        return sub;
    }

    static int subIdOf(int slot) {
        return getSubId(slot);
    }

    /**
     * Stores the callback even when it is null; a PhoneInfoProvider config is created only for a
     * non-null callback.
     */
    private static FilterConfig wrapInnerMethod(IQHSDKInnerMethod inner) {
        SdkManager.innerMethod = inner;
        if (null != SdkManager.innerMethod) {
            return new PhoneInfoProvider();
        }

        return null;
    }

    private UpdateScheduler netMonitor;

    /**
     * 初始化SDK.
     *
     * @param context 应用程序上下文.
     * @param innerMethod SDK回调.
     * @param module SDK模块. 目前仅用电话, 短信.
     *
     * @throws Exception innerMethod为空时.
     */
    public void init(final Context context, final IQHSDKInnerMethod innerMethod,
                    final int module) throws Exception {
        // appContext is assigned before the null check, so it stays set even when init then
        // throws.
        SdkManager.appContext = context;

        if (innerMethod == null) {
            throw new IllegalArgumentException("(QHSDKContext.init) IQHSDKInnerMethod cannot be null...");
        }

        // 1000 ms × 60 × 60 × 8 = 28,800,000 ms, eight hours; UpdateScheduler doubles this
        // interval off Wi-Fi.
        QHSDKContext.getUpdate().setAutoUpdateInterval(1000L * 60 * 60 * 8);

        // 监听网络连接变化, 以检查更新
        this.netMonitor = new UpdateScheduler(appContext);

        FilterConfig config = wrapInnerMethod(innerMethod);
        FiltratorManager2.getInstance().init(appContext, config);

        // Example: a module value with only the number bit set initializes NumberFiltratorService
        // and skips SmsFiltratorService.
        if ((module & QHSDKContext.MODULE_NUMBER_IDENTIFY) != 0) {
            NumberFiltratorService.getInstance().init(appContext);
        }

        if ((module & QHSDKContext.MODULE_SMS_IDENTIFY) != 0) {
            SmsFiltratorService.getInstance().init(appContext);
        }
    }

    /**
     * 将token分发给号码识别和短信识别服务.
     *
     * @param token 令牌
     */
    public void dispatchMessage(String token) {
        TokenConfig config = new TokenConfig();
        config.name = token;

        NumberFiltratorService.getInstance().saveConfig(config);

        SmsFiltratorService.getInstance().saveConfig(config);
    }

    /**
     * 将token及附加信息分发给号码识别和短信识别服务.
     *
     * @param token 令牌
     * @param extra 附加信息
     */
    public void dispatchMessageWithExtra(String token, String extra) {
        TokenConfig config = new TokenConfig();
        config.name = token;
        config.url = extra;
        // imageUrl also receives the token, while extra goes to url.
        config.imageUrl = token;

        NumberFiltratorService.getInstance().saveConfig(config);

        SmsFiltratorService.getInstance().saveConfig(config);
    }

    public void release() {
    }
}
