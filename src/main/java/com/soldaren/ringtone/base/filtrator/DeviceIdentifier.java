/*
 * Builds a per-device identifier for the rest of the package and keeps the results in static
 * fields. getUniqueId tries the IMEI, then the CPU serial, then the Android ID, and keeps the
 * first usable value for the process. getOrCreateUniqueId tries the IMEI, then an ID file, and
 * writes a new random UUID when both fail. IMEI and Android ID reads go through
 * PrivacyIdentifierProxy, so they can come back as "" before privacy consent.
 */
package com.soldaren.ringtone.base.filtrator;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.UUID;

/**
 * 获取手机唯一标识名工具
 */
class DeviceIdentifier {

    private static final String ID_FILE_SUFFIX = ".id";
    /**
     * Filled by getImei only from a non-null read, so a null result is read again on the next
     * call.
     */
    private static String imei;
    private static String cachedId;

    private DeviceIdentifier() {
    }

    private static boolean hasPhoneStatePermission(Context context) {
        boolean hasPhonePermission = (ContextCompat
                .checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED);
        return hasPhonePermission;
    }

    /**
     * A non-null IMEI is stored even when it is empty. Only a null IMEI falls back to the CPU
     * serial, which is stored only when non-empty. A null context changes nothing.
     */
    private static void cacheDeviceId(Context context) {
        if (context == null) {
            return;
        }

        String imei = getImei(context);
        if (imei == null) {
            String cpuSerial = readCpuSerial();
            if (!cpuSerial.equals("")) {
                cachedId = cpuSerial;
            }
        } else {
            cachedId = imei;
        }
    }

    public static String getAndroidId(Context context) {
        String androidId = null;
        if (context != null) {
            androidId = PrivacyIdentifierProxy.getSystemSetting(context.getContentResolver(),Settings.Secure.ANDROID_ID);
        }
        return androidId;
    }

    /**
     * Scans at most 99 lines of /proc/cpuinfo for the first line containing "Serial" and returns
     * the trimmed text after its first colon, so "Serial : abc" gives "abc". Returns "" if no line
     * matches or reading fails.
     */
    private static String readCpuSerial() {
        String serial = "";
        Process process = null;
        LineNumberReader input = null;
        try {
            process = Runtime.getRuntime().exec("cat /proc/cpuinfo");
            InputStreamReader ir = new InputStreamReader(process.getInputStream());
            input = new LineNumberReader(ir);
            String line;
            int count = 1;
            while (count < 100) {
                line = input.readLine();
                if (line == null) {
                    break;
                }
                if (line.indexOf("Serial") > -1) {
                    serial = line.substring(line.indexOf(":") + 1, line.length()).trim();
                    break;
                }
                count++;
            }
        } catch (IOException ex) {
            // 赋予默认值
            ex.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    //now do nothing
                }
            }
            if (process != null) {
                process.destroy();
            }
        }

        return serial;
    }

    /**
     * Returns null above Android P (API 28), for a null context, without READ_PHONE_STATE, or when
     * no TelephonyManager is available.
     */
    @SuppressLint("HardwareIds")
    private static String readImei(Context context) {
        String imei = null;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P && context != null && hasPhoneStatePermission(context)) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                imei = PrivacyIdentifierProxy.cachedDeviceId(telephonyManager);
            }
        }
        return imei;
    }


    /**
     * Synchronized so that concurrent first calls share one read. A null context returns whatever
     * is already cached, which may be null.
     */
    @SuppressLint("HardwareIds")
    public static synchronized String getImei(Context context) {
        if (imei == null && context != null) {
            imei = readImei(context);
        }
        return imei;
    }

    /**
     * 获取可以假装为手机唯一标识码的字符串
     */
    public static synchronized String getUniqueId(Context context) {
        // Exceptions from the IMEI or CPU serial reads are printed and swallowed. An empty or null
        // result falls back to the Android ID. cachedId stays null, and the whole chain reruns on
        // the next call, only when that is null too.
        if (cachedId == null) {
            try {
                cacheDeviceId(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(cachedId)) {
                cachedId = getAndroidId(context);
            }
        }
        return cachedId;
    }

    /**
     * Reads the IMEI afresh on every call and does not use the imei field. The file branch needs a
     * non-null context for getFilesDir.
     */
    public static String getOrCreateUniqueId(Context context) {
        String deviceID = readImei(context);
        if (!TextUtils.isEmpty(deviceID)) {
            return deviceID;
        } else {
            // ".id" is appended to the files directory path itself, so ".../files" gives the
            // sibling file ".../files.id".
            File fID = new File(context.getFilesDir().getAbsolutePath() + ID_FILE_SUFFIX);
            String uniqueId = null;
            if (fID.exists()) {
                FileInputStream fis = null;
                StringBuilder builder = new StringBuilder();

                try {
                    fis = new FileInputStream(fID);
                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = fis.read(buffer)) > 0) {
                        builder.append(new String(buffer, 0, len));
                    }
                    uniqueId = builder.toString();
                } catch (Exception e) {
                    /*now do nothing*/
                } finally {
                    if (fis != null) {
                        try {
                            fis.close();
                        } catch (IOException e) {
                            //now do nothing
                        }
                    }
                }

            } else {
                try {
                    fID.createNewFile();
                } catch (IOException e) {
                    //now do nothing
                }
            }
            // uniqueId is null here after the file was just created or reading it threw. The new
            // UUID is returned even if writing it fails.
            if (uniqueId == null) {
                uniqueId = UUID.randomUUID().toString();
                writeIdFile(fID, uniqueId);
            }

            return uniqueId;
        }

    }

    /**
     * Overwrites the file in the platform default charset and returns true once write completes. A
     * close error does not change that result.
     */
    private static boolean writeIdFile(File idFile, String uniqueID) {
        java.io.OutputStreamWriter osw = null;
        boolean bResult = false;
        try {
            osw = new java.io.OutputStreamWriter(new java.io.FileOutputStream(idFile));
            osw.write(uniqueID);
            bResult = true;
        } catch (java.io.IOException ioEx) {
            /* Do nothing */
        } finally {
            if (osw != null) {
                try {
                    osw.close();
                } catch (java.io.IOException ePos) {
                    /* Do nothing */
                }
            }
        }
        return bResult;
    }
}
