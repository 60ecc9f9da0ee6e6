/*
 * Probes the device for dual-SIM support through three vendor-specific reflection paths and
 * records each slot's IMSI, device ID and phone type in shared fields. The constructor runs the
 * Mtk, Spread and Qualcomm probes in that order. Each probe catches its own failure and sets only
 * its own flag, and a probe that gets further overwrites values an earlier one wrote. The flags
 * drive getDualType and isDualSim, and the stored IMSIs drive hasCmccSimCard.
 */
package com.soldaren.util.cmcc;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.soldaren.App;
import com.soldaren.common.log.DDLog;
import com.soldaren.wallpaper.aop.PrivacyCache;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class DualSimUtils {

    private static final String LOG_TAG = "DualSimUtils";

    /**
     * Created lazily by getInstance and cleared by onDestroy, after which the next getInstance
     * runs every probe again.
     */
    private static DualSimUtils instance;
    private Context context;

    /**
     * Checked in declaration order by getDualType, so Mtk wins when several probes succeed.
     */
    private enum DualType {
        none,
        Mtk,
        Spream,
        Qualcomm
    }

    /**
     * Each flag is set only by its own probe: true when the probe finished without an exception.
     */
    private boolean isMtk;
    private boolean isSpread;
    private boolean isQualcomm;
    /**
     * The Mtk probe reads these from the internal Phone class; the Qualcomm probe sets them to 0
     * and 1.
     */
    private int sim1Index;
    private int sim2Index;
    private String imsi1;
    private String imsi2;
    private String deviceId1;
    private String deviceId2;
    /**
     * Set only when exactly one slot has a non-empty IMSI; when both or neither do it keeps its
     * earlier value, null at first.
     */
    private String defaultImsi;
    private int phoneType1;
    private int phoneType2;
    private String serviceName;

    private DualSimUtils() {
        context = App.getContext();
        detectMtk();
        detectSpread();
        initQualcommDoubleSim();
    }

    /**
     * Reads GEMINI_SIM_1 and GEMINI_SIM_2 from the internal Phone class, then calls the hidden
     * Gemini TelephonyManager methods once per slot. Any Throwable, such as a missing class or
     * method, means not Mtk, and fields written before the failure keep their values.
     */
    private void detectMtk() {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            Class<?> phoneClass = Class.forName("com.android.internal.telephony.Phone");

            Field field_gemini_sim_1 = phoneClass.getField("GEMINI_SIM_1");
            field_gemini_sim_1.setAccessible(true);
            sim1Index = (Integer) field_gemini_sim_1.get(null);
            Field field_gemini_sim_2 = phoneClass.getField("GEMINI_SIM_2");
            field_gemini_sim_2.setAccessible(true);
            sim2Index = (Integer) field_gemini_sim_2.get(null);

            Method getSubIdGemini = TelephonyManager.class.getDeclaredMethod("getSubscriberIdGemini", int.class);
            imsi1 = (String) getSubIdGemini.invoke(tm, sim1Index);
            imsi2 = (String) getSubIdGemini.invoke(tm, sim2Index);
            //设备id
            Method getDeviceIdGemini = TelephonyManager.class.getDeclaredMethod("getDeviceIdGemini", int.class);
            deviceId1 = (String) getDeviceIdGemini.invoke(tm, sim1Index);
            deviceId2 = (String) getDeviceIdGemini.invoke(tm, sim2Index);

            //设备类型
            Method getPhoneTypeGemini = TelephonyManager.class.getDeclaredMethod("getPhoneTypeGemini", int.class);
            phoneType1 = (Integer) getPhoneTypeGemini.invoke(tm, sim1Index);
            phoneType2 = (Integer) getPhoneTypeGemini.invoke(tm, sim2Index);
            // Example: imsi1 empty and imsi2 present gives defaultImsi = imsi2; the reverse gives
            // imsi1.
            if (TextUtils.isEmpty(imsi1) && !TextUtils.isEmpty(imsi2)){
                defaultImsi = imsi2;
            }
            if (TextUtils.isEmpty(imsi2) && !TextUtils.isEmpty(imsi1)){
                defaultImsi = imsi1;
            }
        } catch (Throwable e) {
            DDLog.d(LOG_TAG,"not MTK platform");
            isMtk = false;
            return;
        }
        DDLog.d(LOG_TAG,"MTK platform" + "imsi 1:" + imsi1 + " imsi 2:" + imsi2);
        isMtk = true;
    }

    /**
     * Gets the name of the phone service at index 1 from PhoneFactory.getServiceName and treats
     * that service as slot two; slot one comes from the default TELEPHONY_SERVICE through
     * TelephonyIdProxy.
     */
    private void detectSpread() {
        try {

            Class phoneFactory = Class.forName("com.android.internal.telephony.PhoneFactory");
            Method getServiceName = phoneFactory.getMethod("getServiceName", String.class, int.class);

            serviceName = (String) getServiceName.invoke(phoneFactory, "phone", 1);

            //imsi
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imsi1 = TelephonyIdProxy.getSubscriberIdProxy(telephony);

            deviceId1 = TelephonyIdProxy.getDeviceIdProxy(telephony);
            phoneType1 = telephony.getPhoneType();

            // An unknown service name gives null here, and the exception that follows marks the
            // platform as not Spread.
            telephony = (TelephonyManager) context.getSystemService(serviceName);
            // Read directly, not through the proxy cache that holds slot one's values, under the
            // same consent gate.
            imsi2 = PrivacyCache.isNotAgreePrivacy("getSubscriberId") ? "" : telephony.getSubscriberId();
            deviceId2 = PrivacyCache.isNotAgreePrivacy("getDeviceId") ? "" : telephony.getDeviceId();

            //设备类型
            phoneType2 = telephony.getPhoneType();

            if (TextUtils.isEmpty(imsi1) && !TextUtils.isEmpty(imsi2)){
                defaultImsi = imsi2;
            }
            if (TextUtils.isEmpty(imsi2) && !TextUtils.isEmpty(imsi1)){
                defaultImsi = imsi1;
            }
        } catch (Exception e) {
            DDLog.d(LOG_TAG,"not Spread platform");
            isSpread = false;
            return;
        }
        DDLog.d(LOG_TAG, "Spread platform" + "imsi 1:" + imsi1 + " imsi 2:" + imsi2);
        isSpread = true;

    }

    /**
     * 判断是否为中国移动IMSI
     */
    private boolean isCmccImsi(String imsi) {
        // True only for a non-empty IMSI starting with one of the three five-digit prefixes, e.g.
        // "46002…" matches and "46001…" does not.
        if (imsi == null || imsi.length() == 0) {
            return false;
        } else {
            return imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46007");
        }
    }

    public static DualSimUtils getInstance() {
        if (instance == null) {
            instance = new DualSimUtils();
        }
        return instance;
    }

    public DualType getDualType() {
        if (isMtk) {
            return DualType.Mtk;
        } else if (isSpread) {
            return DualType.Spream;
        } else if (isQualcomm) {
            return DualType.Qualcomm;
        } else {
            return DualType.none;
        }
    }

    public boolean isDualSim() {
        return isMtk || isSpread || isQualcomm;
    }

    /**
     * Uses whatever imsi1 and imsi2 hold after all probes ran, so the values come from the last
     * probe that wrote them.
     */
    public boolean hasCmccSimCard() {
        return isCmccImsi(imsi1) || isCmccImsi(imsi2);
    }

    /**
     * After this the object's context is null, so a later call to initQualcommDoubleSim on it
     * fails inside its own catch and clears isQualcomm.
     */
    public void onDestroy() {
        if (instance != null) {
            instance = null;
        }
        if (context != null) {
            context = null;
        }
    }

    /**
     * Public and re-runnable. The slot indexes are set to 0 and 1 before any lookup, so they
     * change even when the probe then fails. Methods are found on MSimTelephonyManager and invoked
     * on the "phone_msim" system service; the two data-state values only feed a log line.
     */
    public void initQualcommDoubleSim() {
        try {
            TelephonyManager mTelephonyManager;
            mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            Class<?> mTelephonyClass;
            mTelephonyClass = Class.forName("android.telephony.MSimTelephonyManager");
            Object mTelephonyMSim;
            mTelephonyMSim = context.getSystemService("phone_msim");
            sim1Index = 0;
            sim2Index = 1;
            Method mTeleMethodgetDataState = mTelephonyClass.getMethod("getDataState");
            mTelephonyManager.getDataState();
            Method mTeleMethodgetDefault = mTelephonyClass.getMethod("getDefault", new Class[0]);

            //获取SIM卡的IMEI码
            Method getDeviceIdGemini = mTelephonyClass.getMethod("getDeviceId", new Class[]{int.class});
            //获取SIM卡的IMSI码
            Method mTelephonyMethodgetSubscriberId = mTelephonyClass.getMethod("getSubscriberId", new Class[]{int.class});
            //获取SIM卡的手机类型
            Method mTeleMethodgetPhoneType = mTelephonyClass.getMethod("getPhoneType");

            deviceId1 = (String) getDeviceIdGemini.invoke(mTelephonyMSim, sim1Index);
            deviceId2 = (String) getDeviceIdGemini.invoke(mTelephonyMSim, sim2Index);
            imsi1 = (String) mTelephonyMethodgetSubscriberId.invoke(mTelephonyMSim, sim1Index);
            imsi2 = (String) mTelephonyMethodgetSubscriberId.invoke(mTelephonyMSim, sim2Index);

            int dataState = mTelephonyManager.getDataState();
            int qualDataState = (int) mTeleMethodgetDataState.invoke(mTelephonyMSim);
            DDLog.e("tag", dataState + "---" + qualDataState);

        } catch (Exception e) {
            DDLog.d(LOG_TAG, "not Qualcomm platform");
            isQualcomm = false;
            return;
        }
        DDLog.d(LOG_TAG,"Qualcomm platform" + "imsi 1:" + imsi1 + " imsi 2:" + imsi2);
        isQualcomm = true;
    }
}
