/*
 * Supplies device and app identifiers, caching the user id and version name in static fields after
 * the first successful lookup. getUserID asks the settings provider for the ANDROID_ID key. When
 * that is empty it falls back to the Serial line of /proc/cpuinfo, and then to a fixed marker
 * string. getVersion reads the package's versionName, and getImei returns the telephony device id
 * only when phone-state permission is held.
 */
package com.soldaren.youku.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.soldaren.common.BaseApplicatoin;
import com.soldaren.common.utils.PermissionUtil;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

public class CommonUtil {
    private static final String TAG = "CommonUtil";

    private static String mVersion;
    private static String mUserID;

    /**
     * Loads lazily once. Any non-null value, including the fallback marker, is kept for the life
     * of the process, so later calls never retry the lookup.
     */
    public static String getUserID() {
        if (mUserID == null) {
            loadUserId();
            if(TextUtils.isEmpty(mUserID)){
                mUserID = "invalid_android_id";
            }
        }
        return mUserID;
    }

    public static String getVersion() {
        if (mVersion == null) {
            try {
                // A null versionName leaves the cache null, so the lookup repeats on each call.
                // The failure path below returns its default without caching it.
                mVersion = BaseApplicatoin.getContext().getPackageManager().getPackageInfo(BaseApplicatoin.getContext().getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                return "0.0.0.0";
            }
        }
        return mVersion;
    }

    @SuppressLint("MissingPermission")
    public synchronized static String getImei() {
        try {
            if (PermissionUtil.hasPhoneStatePermission()) {
                TelephonyManager telephonyManager = (TelephonyManager) BaseApplicatoin.getContext().getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager != null) {
                    return telephonyManager.getDeviceId();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returned when permission is missing, when the service is absent, or when any exception
        // is thrown.
        return "invalid_imei";
    }

    private static void loadUserId() {
        try {
            mUserID = Settings.System.getString(BaseApplicatoin.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(mUserID)) {
            mUserID = readCpuSerial();
        }
    }

    //获取CPU序列号
    private static String readCpuSerial() {
        // Scans at most 99 lines for the first one containing Serial and returns the trimmed text
        // after its first colon; for example, a line Serial : 00ab yields 00ab. With no colon,
        // indexOf gives -1, so the whole line is kept. Returns null at end of file, when nothing
        // matches, or on IOException.
        String str = "", strCPU = null, cpuAddress = null;
        Process pp = null;
        try {
            pp = Runtime.getRuntime().exec("cat /proc/cpuinfo");
            //查找CPU序列号
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);
            for (int i = 1; i < 100; i++) {
                str = input.readLine();
                if (str != null) {
                    //查找到序列号所在行
                    if (str.contains("Serial")) {
                        //提取序列号
                        strCPU = str.substring(str.indexOf(":") + 1, str.length());
                        //去空格
                        cpuAddress = strCPU.trim();
                        break;
                    }
                } else {
                    //文件结尾
                    break;
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (pp != null) {
                // The cat process is destroyed whether or not the read succeeded.
                pp.destroy();
            }
        }
        return cpuAddress;
    }

}
