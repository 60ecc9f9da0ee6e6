/*
 * Holds the SDK's process-wide configuration in static fields and hands out the number, SMS and
 * update services built on it. init keeps the first Context it is given and reads the
 * block_config.dat asset through StreamWrapper as XML. Each item inside a global element goes
 * through applyConfigItem, which picks CN or I18N keys by coveredRegion and stores the value via
 * applyConfigValue, so setCoverdRegion only affects loaded values if called before init.
 * getNumberApp and getSmsApp require a prior init and the matching moduleCode bit. unInit releases
 * SdkManager, turns off auto-update and clears the context so init can run again.
 */
package com.qihoo.blockdroid.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Xml;

import alnezo.VersionInfo;
import alnezo.NumberAppImpl;
import alnezo.SmsAppImpl;
import alnezo.UpdateManager;
import alnezo.DeviceIdProvider;
import alnezo.StreamWrapper;
import alnezo.NativeLibPath;
import alnezo.IoUtil;
import alnezo.SdkManager;

import com.qihoo.antivirus.update.UpdateCommand;
import com.qihoo.blockdroid.sdk.i.AbiMode;
import com.qihoo.blockdroid.sdk.i.CoveredRegion;
import com.qihoo.blockdroid.sdk.i.INumberApp;
import com.qihoo.blockdroid.sdk.i.IQHSDKInnerMethod;
import com.qihoo.blockdroid.sdk.i.ISmsApp;
import com.qihoo.blockdroid.sdk.i.IUpdate;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * 检测引擎的配置管理类
 */
public final class QHSDKContext {
    private static final String tag = "QHSDKContext";
    private static Context context;
    private static String smsRuleGroupId;
    private static String callRuleGroupId;
    /**
     * Signature entries from keys 10 to 19, appended in file order; the list is never cleared
     * here, so duplicate items add duplicate entries.
     */
    private static List<String> signMd5 = new ArrayList();
    private static String callHost;
    private static String smsHost;
    private static String channelId;
    private static String cid;
    private static String product;
    private static String abiMode = null;
    /**
     * Defaults such as this one stay in effect when block_config.dat has no item for them in the
     * active region.
     */
    private static int qdasUploadInterval = 72;
    private static boolean qdasDeviceEnable = true;
    private static String personalShowAvailable = "0";
    /**
     * Bitmask tested against MODULE_NUMBER_IDENTIFY (0x01) and MODULE_SMS_IDENTIFY (0x02); the
     * default 3 sets both bits.
     */
    private static int moduleCode = 3;
    private static String v5Product = null;
    private static String qcsLibName = null;
    private static String tsfLibName = null;
    private static String sdkVersionName = null;
    private static int privacyInfoMode = 0;

    /**
     * Numeric item names used in block_config.dat; CN items use these values directly, and I18N
     * items use them plus KEY_REGION_OFFSET.
     */
    private static int KEY_CID = 0;
    private static int KEY_PRODUCT = 1;
    private static int KEY_SMS_RULE_GROUP_ID = 2;
    private static int KEY_CALL_RULE_GROUP_ID = 3;
    private static int KEY_CALL_HOST = 4;
    private static int KEY_SMS_HOST = 5;
    private static int KEY_SIGN_MD5_START = 10;
    private static int KEY_SIGN_MD5_END = 19;
    private static int KEY_CHANNEL_ID = 20;
    private static int KEY_PERSONAL_SHOW_AVAILABLE = 30;
    private static int KEY_QDAS_UPLOAD_INTERVAL = 31;
    private static int KEY_QDAS_DEVICE_ENABLE = 32;
    private static int KEY_MODULE_CODE = 33;
    private static int KEY_V5_PRODUCT = 34;
    private static int KEY_QCS_LIB_NAME = 35;
    private static int KEY_TSF_LIB_NAME = 36;
    private static int KEY_SDK_VERSION_NAME = 37;
    private static int KEY_PRIVACY_INFO_MODE = 38;

    /**
     * Example: with I18N active, an item named 10004 maps to key 4 and sets callHost; under CN the
     * same item is skipped.
     */
    private static int KEY_REGION_OFFSET = 10000;

    /**
     * Read while loadBlockConfig runs, so it must be set before init to choose which items apply.
     */
    private static CoveredRegion coveredRegion = CoveredRegion.CN;


    /**
     * Stores one config value by key and ignores unknown keys. The integer-valued keys go through
     * Integer.parseInt, so a non-numeric data string throws NumberFormatException, which
     * propagates out of init.
     */
    private static void applyConfigValue(int key, String value) {
        if (key == KEY_CID) {
            cid = value;
        } else if (key == KEY_PRODUCT) {
            product = value;
        } else if (key == KEY_SMS_RULE_GROUP_ID) {
            smsRuleGroupId = value;
        } else if (key == KEY_CALL_RULE_GROUP_ID) {
            callRuleGroupId = value;
        } else if (key == KEY_CALL_HOST) {
            callHost = value;
        } else if (key == KEY_SMS_HOST) {
            smsHost = value;
        } else if (key >= KEY_SIGN_MD5_START && key <= KEY_SIGN_MD5_END) {
            signMd5.add(value);
        } else if (key == KEY_CHANNEL_ID) {
            channelId = value;
        } else if( key == KEY_PERSONAL_SHOW_AVAILABLE) {
            personalShowAvailable = value;
        } else if( key == KEY_QDAS_UPLOAD_INTERVAL) {
            int interval = Integer.parseInt(value);
            qdasUploadInterval = interval;
        } else if( key == KEY_QDAS_DEVICE_ENABLE) {
            qdasDeviceEnable = "1".equals(value);
        } else if( key == KEY_MODULE_CODE) {
            moduleCode = Integer.parseInt(value);
        } else if( key == KEY_V5_PRODUCT) {
            v5Product = value;
        } else if( key == KEY_QCS_LIB_NAME) {
            qcsLibName = value;
        } else if( key == KEY_TSF_LIB_NAME) {
            tsfLibName = value;
        } else if( key == KEY_SDK_VERSION_NAME) {
            sdkVersionName = value;
            // The version name is also pushed into VersionInfo, which is where getSDKVersionName
            // reads it back from.
            VersionInfo.version = sdkVersionName;
        } else if( key == KEY_PRIVACY_INFO_MODE) {
            privacyInfoMode = Integer.parseInt(value);
        }
    }

    /**
     * Walks the XML event stream once; an item is applied only between a global start tag and its
     * end tag, so items placed elsewhere are ignored.
     */
    private static void loadBlockConfig(final Context context) throws Exception {
        InputStream rawStream = context.getAssets().open("block_config.dat");
        InputStream xmlStream = StreamWrapper.wrap(rawStream, "block_config.dat");
        try {
            XmlPullParser xmlPullParser = Xml.newPullParser();
            xmlPullParser.setInput(xmlStream, "UTF-8");
            boolean isInGlobal = false;
            // Only START_TAG and END_TAG events matter; text and all other events fall through the
            // switch.
            for (int eventType = xmlPullParser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xmlPullParser.next()) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:

                        if ("global".equals(xmlPullParser.getName())) {
                            isInGlobal = true;
                        } else if ("item".equals(xmlPullParser.getName()) && isInGlobal) {
                            String key = xmlPullParser.getAttributeValue(null, "name");
                            String value = xmlPullParser.getAttributeValue(null, "data");
                            applyConfigItem(key, value);
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        if ("global".equals(xmlPullParser.getName())) {
                            isInGlobal = false;
                        }
                        break;
                }
            }
        } finally {
            // Both streams are closed even when parsing throws: the wrapper first, then the asset
            // stream it wraps.
            IoUtil.closeQuietly(xmlStream);
            IoUtil.closeQuietly(rawStream);
        }
    }

    /**
     * Items with a missing or empty name or data are skipped. Names must be numeric, or
     * Integer.valueOf throws.
     */
    private static void applyConfigItem(String sKey, String sValue) {
        if (!TextUtils.isEmpty(sKey) && !TextUtils.isEmpty(sValue)) {
            int key = Integer.valueOf(sKey);
            // Keys below 10000 belong to CN. Keys 10000 and above belong to I18N and have the
            // offset removed before dispatch.
            if (coveredRegion == CoveredRegion.CN && key < KEY_REGION_OFFSET) {
                applyConfigValue(key, sValue);
            } else if (coveredRegion == CoveredRegion.I18N && key >= KEY_REGION_OFFSET) {
                applyConfigValue(key - KEY_REGION_OFFSET, sValue);
            }
        }
    }

    public static boolean isQdasDeviceEnable(){
        return qdasDeviceEnable;
    }

    /**
     * 取得cpu的派系
     *
     * @return
     */
    public static String getAbiMode() {
        return abiMode;
    }

    /**
     * 手机黑名单服务的杀敌接口域名
     *
     * @return
     */
    public static String getCallHost() {
        // A callshow.server.host system property, when set, overrides the configured host.
        return System.getProperty("callshow.server.host", callHost);
    }

    /**
     * 手机黑名单服务的规则代码
     *
     * @return
     */
    public static String getCallRuleGroupId() {
        return callRuleGroupId;
    }

    /**
     * 取得culid
     *
     * @return
     */
    public static String getCid() {
        return cid;
    }

    public static Context getContext() {
        return context;
    }

    /**
     * 取得内部用户id
     *
     * @return
     */
    public static String getInnerUniqId() {
        // Derived from the stored context, so it depends on init having run.
        return DeviceIdProvider.getDeviceId(context);
    }

    public static INumberApp getNumberApp() throws Exception {
        // Checks run in order: init first, then the number bit. For example, moduleCode 2 gives 2
        // & 1 == 0 and throws SecurityException.
        if (null == context)
            throw new IllegalArgumentException("please INIT SDK FIRST!!!");
        if((moduleCode & MODULE_NUMBER_IDENTIFY) == 0){
            throw new SecurityException("Permission deny!!! getNumberApp cannot be called, moduleCode = " + moduleCode);
        }
        return NumberAppImpl.getInstance();
    }

    private static String numberInfoCachePath = null;

    /**
     * 获取本地存放号码信息的缓存文件路径
     *
     * @return 本地存放号码信息的缓存文件路径
     */
    public static String getNumberInfoCachePath() {
        return numberInfoCachePath;
    }

    public static String getPersonalShowAvailable() {
        return personalShowAvailable;
    }

    public static int getPrivacyInfoMode() {
        return privacyInfoMode;
    }

    /**
     * 取得产品代码
     *
     * @return
     */
    public static String getProduct() {
        return product;
    }

    public static String getQcsLibName() {
        return qcsLibName;
    }

    public static int getQdasUploadInterval() {
        return qdasUploadInterval;
    }

    public static int getPluginVersion(String pluginName) {
        return 0;
    }

    public static String getSDKVersionName() {
        return VersionInfo.version;
    }

    public static SharedPreferences getSharedPreferences(Context context, String name) {
        final String PREF_FILE = "shared_pref_block_sdk";
        // A null or empty name falls back to the shared_pref_block_sdk file; MODE_MULTI_PROCESS is
        // requested from API level 10 up and MODE_PRIVATE below that.
        return context.getSharedPreferences(TextUtils.isEmpty(name) ? PREF_FILE : name,
                (Build.VERSION.SDK_INT >= 10) ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
    }

    /**
     * 返回MD5值
     *
     * @return
     */
    public static List getSignMd5() {
        // Returns the stored list itself, so callers see later additions and any change they make
        // alters the stored entries.
        return signMd5;
    }

    public static ISmsApp getSmsApp() throws Exception {
        if (null == context)
            throw new IllegalArgumentException("please INIT SDK FIRST!!!");

        // For example, moduleCode 1 fails this check since 1 & 2 == 0.
        if((moduleCode & MODULE_SMS_IDENTIFY) == 0){
            throw new SecurityException("Permission deny!!! getSmsApp cannot be called, moduleCode = " + moduleCode);
        }
        return SmsAppImpl.getInstance(getContext());

    }

    /**
     * 手机黑名单中，短信服务的杀敌接口域名
     *
     * @return
     */
    public static String getSmsHost() {
        // Reads the same system property as getCallHost, so setting it overrides both hosts.
        return System.getProperty("callshow.server.host", smsHost);
    }

    /**
     * 手机黑名单中，短信服务的规则代码
     *
     * @return
     */
    public static String getSmsRuleGroupId() {
        return smsRuleGroupId;
    }

    public static String getTsfLibName() {
        return tsfLibName;
    }

    private static String uniqId = null;

    public static String getUniqId() {
        return uniqId;
    }

    /**
     * 取得升级接口
     *
     * @return
     */
    public static IUpdate getUpdate() {
        return UpdateManager.getInstance();
    }

    public static String getV5Product() {
        return v5Product;
    }

    /**
     * Only the first call after startup or after unInit takes effect; later calls return at once.
     * The context is assigned before the config loads, and SdkManager receives moduleCode as set
     * by the config file.
     */
    public static void init(Context context, IQHSDKInnerMethod iInner) throws Exception {
        if (QHSDKContext.context != null)
            return;
        QHSDKContext.context = context;
        loadBlockConfig(QHSDKContext.context);
        SdkManager.getInstance().init(QHSDKContext.context,iInner ,moduleCode);
    }

    public static void setAbiMode(AbiMode abiMode) throws Exception {
        // Stored as the enum's string form; a null argument throws NullPointerException.
        QHSDKContext.abiMode = abiMode.toString();
    }

    public static void setCoverdRegion(CoveredRegion region) {
        if (null == region)
            return;
        QHSDKContext.coveredRegion = region;
    }

    /**
     * Null or empty paths are ignored. Otherwise a trailing slash is ensured (for example
     * /data/libs becomes /data/libs/) before the path goes to both NativeLibPath and
     * UpdateCommand.
     */
    public static void setLibPath(String path) {
        if (TextUtils.isEmpty(path))
            return;

        if (!path.endsWith("/"))
            path = path + "/";

        NativeLibPath.setPath(path);
        UpdateCommand.setUpdateNativePath(path);
    }

    /**
     * 设置本地存放号码信息的缓存文件路径
     *
     * @param path 本地存放号码信息的缓存文件路径
     */
    public static void setNumberInfoCachePath(String path) {
        numberInfoCachePath = path;
    }

    public static void setUniqId(String id) {
        uniqId = id;
    }

    public static void unInit() {

        // Resources are released before the context is cleared; setting context to null is what
        // lets a later init run again.
        SdkManager.getInstance().release();
        QHSDKContext.getUpdate().setAutoUpdate(false);
        context = null;

    }

    public static final String FILTRATOR_PLUGIN_NAME = "filtrator";

    /**
     * Bit values that getNumberApp and getSmsApp test against moduleCode.
     */
    public static int MODULE_NUMBER_IDENTIFY = 0x01;//号码识别
    public static int MODULE_SMS_IDENTIFY = 0x02;//短信识别
}
