/*
 * Static checks for the device vendor and the system version. Some check Build.BRAND only. Some
 * look for a given home-screen package among the apps that answer the home intent. Others read a
 * system property by running the getprop command and taking the first line of its output.
 */
package com.soldaren.commonres.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import com.soldaren.common.log.DDLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

public class DeviceInfo {
    private static final String tag = DeviceInfo.class.getSimpleName();
    private static boolean isLauncherInstalled(Context context, String launcherPackageName) {
        final PackageManager pm = context.getPackageManager();
        final Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // MATCH_DEFAULT_ONLY limits the results to activities that accept the default category.
        // The package comparison ignores case.
        final List<ResolveInfo> listResolveInfo = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        for(ResolveInfo resolveInfo: listResolveInfo){
            final String currentHomePackage = resolveInfo.activityInfo != null ? resolveInfo.activityInfo.packageName : null;
            if(currentHomePackage != null && currentHomePackage.equalsIgnoreCase(launcherPackageName)){
                return true;
            }
        }

        return false;
    }

    private static String readSystemProperty(Context context, String prop) {
        Process process = null;
        BufferedReader bufferReader = null;

        try {
            // Runs a separate process, which the finally block destroys whether or not reading
            // succeeded.
            process = Runtime.getRuntime().exec("getprop " + prop);
            bufferReader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
            // Only the first line is returned; if the process writes nothing, readLine gives null.
            String value = bufferReader.readLine();
            bufferReader.close();
            return value;
        }
        catch (IOException e) {
            e.printStackTrace();
            DDLog.e(tag, "Unable to read sysprop " + prop);
        }finally{
            try {
                if(bufferReader != null){
                    // Closing again after the successful path has no effect, since closing a
                    // BufferedReader a second time does nothing.
                    bufferReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                DDLog.d(tag, "Exception while closing InputStream");
            }
            if(process != null){
                process.destroy();
            }
        }

        // Reached only after an IOException, so null means the property could not be read.
        return null;
    }

    public static boolean isEMUI(Context context) {
        return isLauncherInstalled(context, "com.huawei.android.launcher");
    }

    public static float getEMUIVersion(Context context) {
        String versionStr = readSystemProperty(context, "ro.build.version.emui");
        // An unreadable property yields 0.
        if (versionStr == null) {
            return 0f;
        }
        // The prefix is stripped before parsing. A value that is still not a plain float, such as
        // "9.1.0", makes parseFloat throw, and the method returns 0.
        if (versionStr != null && versionStr.startsWith("EmotionUI_")) {
            versionStr = versionStr.replace("EmotionUI_", "");
        }
        float f = 0f;
        try {
            f = Float.parseFloat(versionStr);
        } catch (NumberFormatException e) {

        }
        return f;
    }

    public static boolean isMIUI(Context context) {
        return isLauncherInstalled(context, "com.miui.home");
    }

    public static String getMIUIVersion(Context context) {
        return readSystemProperty(context, "ro.miui.ui.version.code");
    }

    public static boolean isOppo(Context context) {
        String brande=Build.BRAND;
        // The brand must match first, and then the launcher package must also be installed.
        if(brande!=null && brande.equalsIgnoreCase("OPPO") ) {
            return isLauncherInstalled(context,"com.oppo.launcher");
        }
        return false;
    }

    public static boolean isMeizuDevice(){
        String brande = Build.BRAND;
        // Compares the brand only, ignoring case, with no launcher lookup.
        return brande!= null && brande.equalsIgnoreCase("meizu");
    }

    public static boolean isVivo(){
        String brande = Build.BRAND;
        return brande!= null && brande.equalsIgnoreCase("vivo");
    }
}
