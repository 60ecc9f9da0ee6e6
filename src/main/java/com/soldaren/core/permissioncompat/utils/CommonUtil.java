/*
 * Static helpers for a permission-compatibility module. They read JSON and permission-list data
 * from assets or files, query foreground, network and display state, and check app-op results
 * through reflection. The JSON readers load the whole source into memory, optionally decrypt or
 * decode it, and wrap the resulting bytes in a JsonReader, so the reader does not depend on the
 * streams closed in their finally blocks. The I/O, network and reflection methods catch
 * exceptions, print them, and fall back to null, false or an empty string, so callers must check
 * the result.
 */
package com.soldaren.core.permissioncompat.utils;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.JsonReader;
import android.view.Display;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.soldaren.common.utils.TxtEncryptUtils;
import com.soldaren.core.permissioncompat.StreamUtil;
import com.soldaren.core.permissioncompat.auto.model.PermissionListBean;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class CommonUtil {

    /**
     * Private, so the class is used only through its static methods.
     */
    private CommonUtil() {

    }

    /**
     * Returns true only when a running process has foreground importance and the same name as this
     * app's default process. A foreground process of the app with a different process name does
     * not count, and a missing ActivityManager or a null process list gives false.
     */
    public static boolean isRunningForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            // 获取运行的进程信息
            List<ActivityManager.RunningAppProcessInfo> infos = am.getRunningAppProcesses();
            if (infos == null) {
                return false;
            }
            for (ActivityManager.RunningAppProcessInfo info : infos) {
                if (info.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
                        info.processName.equals(context.getApplicationInfo().processName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Checks the mobile network first and then Wi-Fi, using the per-type NetworkInfo lookups. No
     * other transport is consulted, so a connection over any other type alone gives false.
     */
    public static boolean isNetworkConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null == connectivity) {
            return false;
        }

        NetworkInfo network;
        try {
            network = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (network != null && network.getState() == NetworkInfo.State.CONNECTED) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Kept in its own try so that a failure in the mobile lookup still lets the Wi-Fi lookup
        // run.
        try {
            network = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            return network != null && network.getState() == NetworkInfo.State.CONNECTED;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 获取json信息
     *
     * @param context  context
     * @param fileName 文件名
     * @return JsonReader对象
     */
    public static JsonReader getJsonReaderFromAssets(Context context, String fileName) {
        // Reads the whole asset into a String, then passes its bytes, encoded with the platform
        // default charset, to TxtEncryptUtils.decrypt.
        JsonReader jsonReader = null;

        InputStream is = null;
        InputStream secIs = null;
        try {
            is = context.getResources().getAssets().open(fileName);
            String content = CommonUtil.readStreamToString(is);
            byte[] bytes = content.getBytes();
            byte[] decryptBytes = TxtEncryptUtils.decrypt(bytes); // the same array comes back when not encrypted
            // This is a reference comparison, not a content comparison. Both branches build the
            // same kind of reader, one over the decrypted bytes and one over the original bytes.
            if (decryptBytes != bytes) {
                secIs = new ByteArrayInputStream(decryptBytes);
                jsonReader = new JsonReader(new InputStreamReader(secIs));
            } else {
                // 原始流已被读完并关闭, 从读出的内容重新构造
                secIs = new ByteArrayInputStream(bytes);
                jsonReader = new JsonReader(new InputStreamReader(secIs));
            }
        } catch (Exception e) {
            // Any failure, including a missing asset, leaves jsonReader null, and null is
            // returned.
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Closing a ByteArrayInputStream has no effect on its buffer, so the returned
            // JsonReader can still be read after this block.
            if (secIs != null) {
                try {
                    secIs.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return jsonReader;
    }

    /**
     * 获取json信息
     *
     * @param path path
     * @param fileName 文件名
     * @return JsonReader对象
     */
    public static JsonReader getJsonReaderFromPath(String path, String fileName) {
        // Returns null both when the file does not exist and when reading or decoding fails.
        // StreamUtil.inputStreamToStringDecode produces the text, which is encoded again with the
        // platform default charset before it is wrapped.
        JsonReader jsonReader = null;
        FileInputStream fis = null;
        ByteArrayInputStream bais = null;
        try {
            File file = new File(path, fileName);
            if (!file.exists()) {
                return null;
            }
            fis = new FileInputStream(file);
            String fileContent = StreamUtil.inputStreamToStringDecode(fis);
            bais = new ByteArrayInputStream(fileContent.getBytes());

            InputStreamReader inputStreamReader = new InputStreamReader(bais);
            jsonReader = new JsonReader(inputStreamReader);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bais != null) {
                try {
                    bais.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return jsonReader;
    }

    /**
     * 获取assets文件夹下shoujiduoduo目录中的权限列表文件
     *
     * @param context        context
     * @param appVersionCode 文件名中的编号
     * @return PermissionListBean对象
     */
    public static PermissionListBean loadPermissionListBeanFromAssets(@NonNull Context context, int appVersionCode) {

        // Any failure, such as no asset for the given version code, yields null.
        InputStream inputStream = null;
        try {
            // Builds the asset path from the version code. For example, appVersionCode 3 opens
            // "soldaren/3.db".
            inputStream = context.getResources().getAssets().open("soldaren" + "/" + appVersionCode + ".db");
            // The finally block still closes the stream after this return value has been computed.
            return StreamUtil.getPermissionListBeanFromStream(inputStream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    // 将InputStream转换为String
    static String readStreamToString(InputStream in) {
        // Reads to the end of the stream in 2048-byte chunks and decodes the bytes with the
        // platform default charset. It closes the given stream itself, so callers must not reuse
        // it.
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[2048];
            for (int n; (n = in.read(b)) != -1; ) {
                // Only the n bytes actually read are written. Stale bytes from an earlier, longer
                // read are never appended.
                out.write(b, 0, n);
            }
            return out.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != in) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only after an exception, so any partly read content is discarded.
        return "";
    }

    /**
     * DisplayMetrics
     */
    @NonNull
    public static DisplayMetrics getDisplayMetrics(@NonNull Context context) {
        // On API 17 and later getRealMetrics includes system decoration areas such as the
        // navigation bar. Older versions use getMetrics, which may leave them out.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        Display display = wm.getDefaultDisplay();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealMetrics(dm);
        } else {
            display.getMetrics(dm);
        }
        return dm;
    }

    /**
     * 获取屏幕宽度
     */
    public static int getScreenWidth(@NonNull Context context) {
        DisplayMetrics dm = getDisplayMetrics(context);
        // Returns the smaller dimension whatever the orientation, so the value does not change on
        // rotation. For example, 1920x1080 in landscape gives 1080.
        return dm.widthPixels > dm.heightPixels ? dm.heightPixels : dm.widthPixels;
    }

    /**
     * 获取屏幕高度
     */
    public static int getScreenHeight(@NonNull Context context) {
        DisplayMetrics dm = getDisplayMetrics(context);
        // Returns the larger dimension, so the same 1920x1080 screen gives 1920 in either
        // orientation.
        return dm.widthPixels > dm.heightPixels ? dm.widthPixels : dm.heightPixels;
    }

    /**
     * 获取状态栏高度
     */
    public static int getStatusBarHeight(@NonNull Context context) {
        Resources resources = context.getResources();
        // Looks up the framework's status_bar_height dimen by name. An id of 0 means it was not
        // found, and 0 is then returned instead of throwing.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        } else {
            return 0;
        }
    }

    public static String getPermissionCompatRootPath(@NonNull Context context) {
        // getDir creates this app-private directory if it does not exist yet, so the returned path
        // can be used at once.
        return context.getDir("permission_compat", Context.MODE_PRIVATE).getAbsolutePath();
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static boolean checkFloatWindowPermissionWithOps(Context context) {
        // Calls checkOp reflectively with op code 24, Binder.getCallingUid and this package, and
        // gives true only for MODE_ALLOWED. Outside an incoming binder call, getCallingUid returns
        // this process's own uid. Any reflection or security failure leaves result false.
        boolean result = false;
        AppOpsManager manager;
        Method dispatchMethod;
        try {
            manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            if (manager == null) {
                return false;
            }
            Class cls = manager.getClass();
            Class[] args = new Class[3];
            args[0] = int.class;
            args[1] = int.class;
            args[2] = String.class;
            dispatchMethod = cls.getMethod("checkOp", args);

            Object[] args2 = new Object[3];
            args2[0] = 24;
            args2[1] = Binder.getCallingUid();
            args2[2] = context.getPackageName();
            int mode = (Integer) dispatchMethod.invoke(manager, args2);
            result = (mode == AppOpsManager.MODE_ALLOWED);
        } catch (Exception e) {
            // Below OS 4.4 or can not call method
        }

        return result;
    }


    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static boolean checkPermissionWithOps(Context context, String opPermissionName) {
        // Resolves the op code by reading the public static AppOpsManager field named
        // opPermissionName, then calls checkOp reflectively with this process's uid. An unknown
        // field name, a null service or any mode other than MODE_ALLOWED gives false.
        try {
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            Method m = AppOpsManager.class.getMethod("checkOp", int.class, int.class, String.class);
            Field opField = AppOpsManager.class.getField(opPermissionName);
            opField.setAccessible(true);

            // The field is static, so the object argument passed to getInt is ignored.
            int op = opField.getInt(AppOpsManager.class);// 获取权限的op码
            int result = (Integer) m.invoke(appOpsManager, op,
                    android.os.Process.myUid(), context.getPackageName());
            return result == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
