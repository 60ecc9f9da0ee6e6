/*
 * Static helpers used across the wallpaper app for device identity, app version and channel data,
 * main-thread scheduling, keyboard and view tweaks, gallery publishing, and storage-path mapping.
 * Most lookups read the context stored by setContext and cache their result in a static field, so
 * the first successful call fixes the value for the rest of the process. Several of them fall back
 * to a placeholder while appContext is null or the privacy agreement has not been accepted.
 * Hardware identifiers are read through PrivacyIdentifierHooks only after BaseApplication reports
 * consent. Publishing a file to the gallery takes a pending-row copy path on Android Q and later,
 * and an insert-and-broadcast path below it.
 */
package com.soldaren.wallpaper.utils;

import android.Manifest;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.soldaren.common.AppExecutors;
import com.soldaren.common.BaseApplication;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.net.HttpCall;
import com.soldaren.common.net.Request;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.utils.BitmapUtils;
import com.soldaren.common.utils.CacheUtils;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.common.utils.FileProviderUtils;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.common.utils.ScreenUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.core.permissioncompat.lockscreen.RomUtil;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.data.api.service.converter.StringConverter;
import com.soldaren.wallpaper.data.file.cache.DirManager;
import com.soldaren.wallpaper.data.file.cache.EExternalCacheDir;
import com.soldaren.wallpaper.data.file.cache.EExternalFileDir;
import com.soldaren.wallpaper.data.file.cache.EStorageDir;
import com.soldaren.wallpaper.kernel.ServerConfig;
import com.soldaren.wallpaper.model.AlbumData;
import com.soldaren.wallpaper.model.UserAttentionData;
import com.soldaren.wallpaper.model.UserContributionData;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.ui.main.MainActivity;
import com.soldaren.wallpaper.ui.webview.WebViewActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class CommonUtils {
    private static final String TAG = CommonUtils.class.getSimpleName();
    /**
     * Application-wide context supplied through setContext; the lookups below read it, and many
     * return a default such as null, -1, false or "unknown" while it is still null.
     */
    private static Context appContext;
    private static String imei;                     // 设备的 IMEI
    /**
     * Created lazily by getMainHandler and bound to the main looper; runOnUiThread, postDelayed,
     * removeCallbacks and both keyboard helpers post through it.
     */
    public static Handler mHandler;
    private static String versionName;              //当前应用版本名称
    private static int versionCode;                 //当前应用版本号码
    private static String versionText;              //带前缀的当前应用版本名称
    /**
     * Cached corner radius in pixels; zero or less means it has not been computed yet.
     */
    private static int listRadius = 0;
    /**
     * Wall-clock milliseconds of the last click that isFastClick accepted; it starts at 0, so the
     * first call is accepted.
     */
    private static long lastClickTime;
    private static String channel;
    private static String installSource;
    private static String androidId;
    private static String deviceName;
    private static String macAddress;

    /**
     * Zero or less means the package query has not yet succeeded, so getFirstInstallTime tries
     * again on its next call.
     */
    private static long firstInstallTime = 0;
    private static String userId;
    /**
     * Empty means unresolved; getCurrentProcessName keeps scanning until it finds the entry for
     * this pid.
     */
    private static String currentProcessName = "";
    /**
     * Result of the last canAccessDefaultCDN check; each check resets it to true, and only a
     * failed request sets it to false.
     */
    private static boolean cdnAccessible = true;

    /**
     * 预先测量 View 的尺寸
     */
    public static void advanceMeasureView(final View view) {
        // (1 << 30) - 1 is the largest size a MeasureSpec can carry, because the top two bits hold
        // the mode; under AT_MOST the view reports its wrap-content size, which getMeasuredWidth
        // and getMeasuredHeight return afterwards.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec((1 << 30) - 1, View.MeasureSpec.AT_MOST);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec((1 << 30) - 1, View.MeasureSpec.AT_MOST);
        view.measure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 检测默认 CDN 是否可以访问
     */
    public static void canAccessDefaultCDN() {
        // Reset first, so an early return (no context, no ConnectivityManager, no connection)
        // leaves the flag at true rather than at the result of an earlier failure.
        cdnAccessible = true;
        if (appContext == null) {
            return;
        }
        String testUrl = StatisticsHelper.getConfigParams(appContext, "test_url");
        if (testUrl == null || !testUrl.startsWith("http://")) {
            testUrl = "http://media.example/wallpaper/thumb/t_31500.jpg";
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // The request is sent only while the active network is available and connected, with 5000
        // ms connect and read timeouts, and its outcome is read straight from execute(); with no
        // connection nothing is sent and the flag stays true.
        if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected()) {
            boolean succeed = HttpCall.create(new Request.Builder()
                    .get()
                    .url(testUrl)
                    .connectTimeout(5000)
                    .readTimeout(5000)
                    .converter(StringConverter.Ins)
                    .build()).execute().isSucceed();
            // Only a failed result clears the flag and records the failure event; a success
            // records its own event.
            if (!succeed) {
                cdnAccessible = false;
                StatisticsHelper.onEvent(appContext, "EVENT_DEFAULT_CDN_FAILED");
            } else {
                StatisticsHelper.onEvent(appContext, "EVENT_DEFAULT_CDN_SUCCESS");
            }
        }
    }

    /**
     * Starts the home screen with CLEAR_TOP; if startActivity throws, the message is logged and
     * false is returned.
     */
    public static boolean returnToDestTop(Activity activity) {
        try {
            Intent intent = new Intent("android.intent.action.MAIN");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addCategory("android.intent.category.HOME");
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            DDLog.e(TAG, "returnToDestTop：" + e.getMessage());
            return false;
        }
    }

    public static void shakeAnimation(View mView) {
        if (mView == null) {
            return;
        }

        // Keyframe fractions are fractions of the 500 ms duration: 0.10 is at 50 ms with -10 px
        // and 0.26 is at 130 ms with +10 px, so the view swings left and right three times and
        // ends back at zero translation.
        PropertyValuesHolder translateX = PropertyValuesHolder.ofKeyframe(View.TRANSLATION_X,
                Keyframe.ofFloat(0.f, 0),
                Keyframe.ofFloat(.10f, -10),
                Keyframe.ofFloat(.26f, 10),
                Keyframe.ofFloat(.42f, -10),
                Keyframe.ofFloat(.58f, 10),
                Keyframe.ofFloat(.74f, -10),
                Keyframe.ofFloat(.90f, 10),
                Keyframe.ofFloat(1f, 0));

        ObjectAnimator animator =
                ObjectAnimator.ofPropertyValuesHolder(mView, translateX);
        animator.setDuration(500);
        animator.start();
    }

    /**
     * Alias of getMacAddress that shares its cache.
     */
    public static String getMacAddr() {
        return getMacAddress();
    }

    /**
     * Clears the cache, placeholder included, so the next read queries the Wi-Fi service again.
     */
    public static String resetMacAddress() {
        macAddress = null;
        return getMacAddress();
    }
    @SuppressLint("HardwareIds")
    public static String getMacAddress() {
        // A cached value, including the placeholder set below, is returned as it is; the Wi-Fi
        // lookup runs only when the cache is empty, a context is set and privacy consent has been
        // given.
        if (TextUtils.isEmpty(macAddress)) {
            if (appContext != null && BaseApplication.getBaseApplication().isAgreePrivacy()) {
                WifiManager wifiManager = (WifiManager) appContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if (wifiManager != null) {
                    WifiInfo wifiInfo = PrivacyIdentifierHooks.getWifiConnectionInfo(wifiManager);
                    macAddress = PrivacyIdentifierHooks.getMacAddress(wifiInfo);
                }
            }
        }
        // Once the placeholder is stored the cache is no longer empty, so later calls do not retry
        // the lookup until resetMacAddress clears it.
        if (TextUtils.isEmpty(macAddress)) {
            macAddress = "MAC_ADDR_UNAVAILABLE";
        }
        return macAddress;
    }

    /**
     * A VIP with a non-empty name gets a foreground colour span over the whole name, e.g. "Ann" is
     * spanned from 0 to 3; if building the span throws, the view's text is left unchanged. Non-VIP
     * users, and VIPs whose name is empty or null, get the plain name.
     */
    public static void setUserName(TextView view, String name, boolean isVip, @ColorRes int vipColorID) {
        if (view == null) {
            return;
        }
        if (isVip && !StringUtils.isEmpty(name)) {
            try {
                SpannableString mSpanableWord = new SpannableString(name);
                ForegroundColorSpan mSpanForeColor = new ForegroundColorSpan(ContextCompat.getColor(BaseApplication.getContext(), vipColorID));
                int wordLength = name.length();
                mSpanableWord.setSpan(mSpanForeColor, 0, wordLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                view.setText(mSpanableWord);
            } catch (Exception e) {

            }
        } else {
            view.setText(name);
        }
    }

    /**
     * Shared by the model overloads below, each of which does nothing for null data; it always
     * passes the VIP name colour resource.
     */
    private static void setUserNameText(TextView view, String name, boolean isVip) {
        setUserName(view, name, isVip, R.color.wallpaperdd_vip_name_color);
    }

    public static void setUserName(TextView view, UserData data) {
        if (data != null) {
            setUserNameText(view, data.getName(), data.isVip());
        }
    }

    public static void setUserName(TextView view, AlbumData data) {
        if (data != null) {
            setUserNameText(view, data.uname, data.isVip());
        }
    }

    public static void setUserName(TextView view, UserAttentionData data) {
        if (data != null) {
            setUserNameText(view, data.getUname(), data.isVip());
        }
    }

    public static void setUserName(TextView view, UserContributionData data) {
        if (data != null) {
            setUserNameText(view, data.getUname(), data.isVip());
        }
    }
    /**
     * On the main looper the runnable runs inline and finishes before this returns; from any other
     * thread it is queued and runs later.
     */
    public static void runOnUiThread(@NonNull final Runnable runnable) {
        if (isMainThread()) {
            runnable.run();
        } else {
            getMainHandler().post(runnable);
        }
    }

    /**
     * Posts to the main looper even when called from the main thread, so the runnable runs only
     * after the delay in milliseconds; the return value is the Handler's posting result.
     */
    public static boolean postDelayed(Runnable runnable, long delay) {
        return getMainHandler().postDelayed(runnable, delay);
    }

    public static void removeCallbacks(final Runnable runnable) {
        if (runnable == null) {
            return;
        }
        getMainHandler().removeCallbacks(runnable);
    }

    /**
     * Can be called from any thread, because binding to Looper.getMainLooper() does not depend on
     * the caller's thread.
     */
    private static Handler getMainHandler() {
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        return mHandler;
    }

    /**
     * Compares the calling thread's looper with the main one; a thread that has no looper gets
     * null and so returns false.
     */
    public static boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    /**
     * 判断应用的进程是否是 main progress
     */
    public static boolean isMainProgress(Context context) {
        // True only when the resolved process name equals the package name, which is the name of
        // the app's default process; secondary processes have names such as "pkg:remote". An
        // unresolved empty name or any exception gives false.
        try {
            String processName = getCurrentProcessName(context);
            String packageName = context.getApplicationContext().getPackageName();
            if (!TextUtils.isEmpty(processName) && !TextUtils.isEmpty(packageName) && processName.equals(packageName)) {
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Rounds half up by adding 0.5 before truncating: with density 2.75, 10 dp gives 27.5 + 0.5 =
     * 28.0, so 28 px. Returns -1 while no context is set.
     */
    public static int dip2px(float dipValue) {
        if (appContext == null) {
            return -1;
        }
        final float scale = appContext.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * Used below Android Q. If the media store already has a row whose DATA matches the path in a
     * LIKE query, it returns true without inserting or broadcasting; the path has no added
     * wildcards, but any % or _ in it still acts as a LIKE pattern.
     */
    private static boolean scanFileLegacy(File mediaFile, boolean is_video) {
        Uri uri = null;
        // Current time in milliseconds, written to the taken, modified and added columns of the
        // new row.
        long newID = System.currentTimeMillis();
        if (is_video) {
            ContentValues values = buildVideoValues(mediaFile, newID);
            try {
                Cursor cursor = getAppContext().getContentResolver().query(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Video.Media.DATA},
                        MediaStore.Video.Media.DATA + " LIKE ?" , new String[]{mediaFile.getPath()}, MediaStore.Video.Media.DATE_ADDED + " DESC");
                if (cursor != null) {
                    int count = cursor.getCount();
                    if (count > 0) {
                        cursor.close();
                        return true;
                    }
                    cursor.close();
                }
                // Reached only when no matching row exists or the cursor is null; an exception
                // from the query or the insert is printed and leaves uri null.
                uri = getAppContext().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ContentValues values = buildImageValues(mediaFile, newID);
            try {
                Cursor cursor = getAppContext().getContentResolver().query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media.DATA},
                        MediaStore.Images.Media.DATA + " LIKE ?" , new String[]{mediaFile.getPath()}, MediaStore.Images.Media.DATE_ADDED + " DESC");
                if (cursor != null) {
                    int count = cursor.getCount();
                    if (count > 0) {
                        cursor.close();
                        return true;
                    }
                    cursor.close();
                }
                uri = getAppContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Only the image branch retries through insertImage; a failed video insert goes
            // straight to the failure return below.
            if (uri == null) {
                // 插入失败时改用 insertImage 重试
                String path = null;
                try {
                    path = MediaStore.Images.Media.insertImage(getAppContext().getContentResolver(), mediaFile.getPath(), mediaFile.getName(), null);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (path == null) {
                    DDLog.e(TAG, "sysMediaScanFile1 insertImage: failed");
                } else {
                    // The string that insertImage returns is wrapped in a File and passed to
                    // FileProviderUtils.getUriForFile23 to get the uri for the broadcast.
                    uri = FileProviderUtils.getUriForFile23(new File(path));
                }
            }
        }

        // Reaching this return means no insert produced a uri, so no broadcast is sent.
        if (uri == null) {
            DDLog.e(TAG, "sysMediaScanFile1 failed! isVideo = " + is_video);
            return false;
        }

        try {
            // The scan broadcast carries the new row's uri and a fixed MIME type that matches the
            // values built above; if sending fails, false is returned even though the row was
            // inserted.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.setDataAndType(uri, is_video ? "video/mp4" : "image/jpeg");
            getAppContext().sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 保存文件到 MediaStore 中，在系统相册应用中能够显示该文件
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    private static void scanFileAndroidQ(File mediaFile, boolean is_video) {
        // Any exception outside the copy, such as from the insert or the update, is printed and
        // swallowed; the method returns nothing, so callers cannot tell success from failure.
        try {
            ContentResolver resolver = CommonUtils.getAppContext().getContentResolver();
            //设置文件参数到ContentValues中
           ContentValues values = is_video ?
                    buildVideoValues(mediaFile, System.currentTimeMillis())
                   : buildImageValues(mediaFile, System.currentTimeMillis());

            // The build methods set IS_PENDING to 1, so the inserted row stays hidden from other
            // apps until the update below clears it.
            Uri insertUrl = resolver.insert(is_video ?
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                            : MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    values);
            if (insertUrl == null) {
                DDLog.e(TAG, "sysMediaScanFileAndroidQ failed! uri = null isVideo = " + is_video);
                return;
            }

            // Start time for the copy duration that is logged at the end.
            long t1 = System.currentTimeMillis();
            //开始写入
            try (ParcelFileDescriptor descriptor = resolver.openFileDescriptor(insertUrl, "w", null);
                 BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(mediaFile));
                 BufferedOutputStream outputStream = new BufferedOutputStream(new ParcelFileDescriptor.AutoCloseOutputStream(descriptor));) {
                // Copies the source into the media-store file in 2048-byte chunks and flushes
                // after each one; read returns -1 at end of file, which ends the loop. The
                // try-with-resources closes the output, the descriptor and the input even when the
                // copy fails.
                byte[] buffer = new byte[2048];
                int readSize = -1;
                while ((readSize = inputStream.read(buffer)) >= 0) {
                    outputStream.write(buffer, 0, readSize);
                    outputStream.flush();
                }
            } catch (IOException e) {
                e.printStackTrace();
                // An IOException while opening or copying deletes the pending row, so no
                // half-written entry stays behind, and the pending update is skipped.
                resolver.delete(insertUrl, null, null);
                return;
            }
            //表示更新完毕,不再pending
            values.clear();
            // Video.Media.IS_PENDING and Images.Media.IS_PENDING name the same MediaColumns
            // column, so this clears the pending flag set by either build method. It runs only
            // after the copy block completes; a failed copy removes the row instead.
            values.put(MediaStore.Video.Media.IS_PENDING, 0);
            resolver.update(insertUrl, values, null, null);
            long t2 = System.currentTimeMillis();
            DDLog.i(TAG, "sysMediaScanFileAndroidQ duration : " + (t2 - t1));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * newID is the caller's current time in milliseconds and goes into all three date columns; the
     * pending flag is added only on Android Q and later, where scanFileAndroidQ clears it after
     * copying.
     */
    private static ContentValues buildImageValues(File mediaFile, long newID) {
        ContentValues imageValues = new ContentValues();
        imageValues.put(MediaStore.Images.Media.TITLE, mediaFile.getName());
        imageValues.put(MediaStore.Images.Media.DISPLAY_NAME, mediaFile.getName());
        imageValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        imageValues.put(MediaStore.Images.Media.DATE_TAKEN, newID);
        imageValues.put(MediaStore.Images.Media.DATE_MODIFIED, newID);
        imageValues.put(MediaStore.Images.Media.DATE_ADDED, newID);
        imageValues.put(MediaStore.Images.Media.ORIENTATION, 0);
        imageValues.put(MediaStore.Images.Media.DATA, mediaFile.getPath());
        imageValues.put(MediaStore.Images.Media.SIZE, mediaFile.length());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            imageValues.put(MediaStore.Images.Media.IS_PENDING, 1);
        }
        return imageValues;
    }

    /**
     * Same columns as buildImageValues except for a video MIME type and no orientation column.
     */
    private static ContentValues buildVideoValues(File mediaFile, long newID) {
        ContentValues videoValues = new ContentValues();
        videoValues.put(MediaStore.Video.Media.TITLE, mediaFile.getName());
        videoValues.put(MediaStore.Video.Media.DISPLAY_NAME, mediaFile.getName());
        videoValues.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        videoValues.put(MediaStore.Video.Media.DATE_TAKEN, newID);
        videoValues.put(MediaStore.Video.Media.DATE_MODIFIED, newID);
        videoValues.put(MediaStore.Video.Media.DATE_ADDED, newID);
        videoValues.put(MediaStore.Video.Media.DATA, mediaFile.getPath());
        videoValues.put(MediaStore.Video.Media.SIZE, mediaFile.length());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            videoValues.put(MediaStore.Video.Media.IS_PENDING, 1);
        }
        return videoValues;
    }


    // 扫描媒体文件，在系统相册中能显示出来
    public static void sysMediaScanFile(String mediaPath, boolean is_video) {
        // Null or empty paths are ignored before any File is built.
        if (mediaPath == null || mediaPath.isEmpty()) {
            return;
        }

        sysMediaScanFile(new File(mediaPath), is_video);
    }

    // 扫描媒体文件，在系统相册中能显示出来
    public static void sysMediaScanImage(String mediaPath) {
        sysMediaScanFile(mediaPath, false);
    }

    // 扫描媒体文件，在系统相册中能显示出来
    public static void sysMediaScanVideo(String mediaPath) {
        sysMediaScanFile(mediaPath, true);
    }

    // 扫描媒体文件，在系统相册中能显示出来
    public static void sysMediaScanFile(final File mediaFile, final boolean is_video) {
        // A missing file is ignored. On Android Q and later the copy runs on the disk-IO executor,
        // so this returns before the file is published; below Q the legacy scan runs on the
        // calling thread and its boolean result is discarded.
        if (mediaFile == null || !mediaFile.exists()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            AppExecutors.getInstance().diskIO().execute(() -> scanFileAndroidQ(mediaFile, is_video));
        } else {
            scanFileLegacy(mediaFile, is_video);
        }
    }

    public static void sysMediaScanImage(File mediaFile) {
        sysMediaScanFile(mediaFile, false);
    }

    public static void sysMediaScanVideo(File mediaFile) {
        sysMediaScanFile(mediaFile, true);
    }

    public static boolean isFastClick() {
        return isFastClick(500);
    }

    /**
     * A click that comes within delay ms of the last accepted click is rejected without updating
     * lastClickTime, so rapid taps do not extend the window: with delay 500 and the last accepted
     * click at 1000, a call at 1300 returns true and a call at 1600 returns false and stores 1600.
     * All callers and all delay values share this one timestamp.
     */
    public static boolean isFastClick(long delay) {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime < delay) {
            DDLog.i(TAG, "isFastClick");
            return true;
        } else {
            lastClickTime = currentTime;
        }
        return false;
    }

    /**
     * Checks the active network's type against TYPE_WIFI; when there is no active network, the
     * result is false.
     */
    public static boolean isWifi() {
        if (appContext == null) {
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
        return ni != null && ni.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Built once per process as BRAND>PRODUCT>MODEL from the Build fields.
     */
    public static String getDeviceName() {
        if (deviceName == null) {
            deviceName = Build.BRAND + ">" +
                    Build.PRODUCT + ">" +
                    Build.MODEL;
        }
        return deviceName;
    }

    /**
     * Null or empty means not yet read, so the lookup repeats on each call until consent is given
     * and a non-empty id comes back; exceptions are ignored and the cached value, which may be
     * null, is returned.
     */
    public static String getAndroidId() {
        if (androidId == null || androidId.length() == 0) {
            try {
                if (BaseApplication.getBaseApplication().isAgreePrivacy()) {
                    androidId = PrivacyIdentifierHooks.getSettingsString(CommonUtils.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                }
            } catch (Exception e){

            }
        }
        return androidId;
    }

    /**
     * Cached only after the package lookup gives a positive time; before a context is set, this
     * returns 0.
     */
    public static long getFirstInstallTime() {
        if (firstInstallTime <=0 && appContext != null) {
            try {
                PackageInfo packageInfo = appContext.getApplicationContext().getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
                firstInstallTime = packageInfo.firstInstallTime;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return firstInstallTime;
    }

    /**
     * Compares the Build brand with a fixed table, ignoring case, and returns a localized
     * nickname; a brand not in the table gets HOME_NAME followed by the same suffix.
     */
    public static String getBrandName() {
        String brand = android.os.Build.BRAND;
        if ("smartisan".equalsIgnoreCase(brand)) {
            return "锤子机友";
        }
        if ("HUAWEI".equalsIgnoreCase(brand)) {
            return "华为机友";
        }
        if ("Honor".equalsIgnoreCase(brand)) {
            return "华为荣耀机友";
        }
        if ("OPPO".equalsIgnoreCase(brand)) {
            return "Oppo机友";
        }
        if ("htc".equalsIgnoreCase(brand)) {
            return "htc机友";
        }
        if ("GIONEE".equalsIgnoreCase(brand)) {
            return "金立机友";
        }
        if ("Coolpad".equalsIgnoreCase(brand)) {
            return "酷派机友";
        }
        if ("Xiaomi".equalsIgnoreCase(brand)) {
            return "小米机友";
        }
        if ("TCL".equalsIgnoreCase(brand)) {
            return "TCL机友";
        }
        if ("Lenovo".equalsIgnoreCase(brand)) {
            return "联想机友";
        }
        if ("ZTE".equalsIgnoreCase(brand)) {
            return "中兴机友";
        }
        if ("samsung".equalsIgnoreCase(brand)) {
            return "三星机友";
        }
        if ("vivo".equalsIgnoreCase(brand)) {
            return "vivo机友";
        }
        if ("LeEco".equalsIgnoreCase(brand)) {
            return "乐视机友";
        }
        if ("asus".equalsIgnoreCase(brand)) {
            return "华硕机友";
        }
        if ("Hisense".equalsIgnoreCase(brand)) {
            return "海信机友";
        }
        if ("lephone".equalsIgnoreCase(brand)) {
            return "联想LePhone机友";
        }
        if ("nubia".equalsIgnoreCase(brand)) {
            return "中兴Nobia机友";
        }
        if ("yulong".equalsIgnoreCase(brand)) {
            return "酷派机友";
        }
        if ("MOTO".equalsIgnoreCase(brand)) {
            return "Moto机友";
        }
        if ("Meizu".equalsIgnoreCase(brand)) {
            return "魅族机友";
        }
        if ("Dazen".equalsIgnoreCase(brand)) {
            return "酷派大神机友";
        }
        return HOME_NAME + "机友";
    }

    /**
     * A static final constant, so it is initialised before getBrandName can run even though it is
     * declared after it.
     */
    private static final String HOME_NAME = "火星";


    /**
     * Null until setContext runs.
     */
    public static Context getAppContext() {
        return appContext;
    }

    /**
     * 设置全局上下文
     */
    public static void setContext(Context context) {
        // Stored as given; it must be set before the lookups in this class are used, or they
        // return their defaults.
        appContext = context;
    }

    /**
     * Always returns true; failures are only printed. With a live MainActivity the intent is
     * started from it; otherwise a PendingIntent with a random request code is sent, and
     * FLAG_CANCEL_CURRENT replaces any matching one so the new extras are used. If sending throws,
     * the intent is started from the app context with FLAG_ACTIVITY_NEW_TASK, which a non-activity
     * context requires.
     */
    public static boolean sendMessageToPlugin(Bundle bundle) {
        DDLog.d(TAG, "sendMessageToPlugin");
        Intent intent = new Intent("com.soldaren.wpplugin.action.WALLPAPERMESSAGEHANDING");
        intent.putExtras(bundle);
        try {
            if (MainActivity.getInstance() != null) {
                MainActivity.getInstance().startActivity(intent);
            } else {
                PendingIntent pendingIntent =
                        PendingIntent.getActivity(getAppContext(), UUID.randomUUID().hashCode(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
                try {
                    pendingIntent.send();
                } catch (Exception e) {
                    // 发送失败时直接启动
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getAppContext().startActivity(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @SuppressLint("ObsoleteSdkInt")
    public static void setStatusBarPaddingAndHeight(View view) {
        // The new height is the current laid-out height plus the status bar height, applied only
        // when the height is not WRAP_CONTENT; the top padding is replaced by the status bar
        // height, not added to, and the other paddings are kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && view != null) {
            int statusBarHeight = ScreenUtils.getStatusBarHeight();
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            if (layoutParams != null && layoutParams.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
                layoutParams.height = view.getHeight() + statusBarHeight;
                view.setLayoutParams(layoutParams);
            }
            view.setPadding(view.getPaddingLeft(), statusBarHeight, view.getPaddingRight(), view.getPaddingBottom());
        }
    }

    /**
     * 检查是否有读取手机状态的权限
     */
    private static boolean hasPhoneStatePermission(Context context) {
        // Used together with the API-level and consent checks in getIMEI and getProvidersName.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Scans at most 99 lines of /proc/cpuinfo, read through a shell cat process, for the first
     * line that contains "Serial", and returns the text after its first colon, trimmed: "Serial :
     * abc123" gives "abc123". End of file, no match or an IOException give null, and the process
     * is destroyed in every case.
     */
    private static String readCpuSerial() {
        String str = "";
        String strCPU="";
        String key = "Serial";
        Process pp = null;
        try {
            //读取CPU信息
            pp = Runtime.getRuntime().exec("cat /proc/cpuinfo");
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);

            //查找CPU序列号
            for (int i=1;i<100;i++) {
                str = input.readLine();
                if (str != null) {
                    //查找到序列号所在行
                    if (str.contains(key)) {
                        //提取序列号
                        strCPU = str.substring(str.indexOf(":")+1, str.length()).trim();
                        return strCPU.trim();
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
                pp.destroy();
            }
        }
        return null;
    }

    /**
     * Synchronized, so concurrent first calls do not query at the same time. The device id is read
     * only on Android P or lower, with READ_PHONE_STATE granted and privacy consent given;
     * otherwise null is returned, and because imei is still null the lookup is tried again on the
     * next call.
     */
    public static synchronized String getIMEI() {
        if (appContext == null) {
            return null;
        }
        if (imei == null) {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P && hasPhoneStatePermission(appContext) && BaseApplication.getBaseApplication().isAgreePrivacy()) {
                TelephonyManager tm = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    imei = PrivacyIdentifierHooks.getDeviceId(tm);
                }
            }
        }
        return imei;
    }

    /**
     * Clears the cached id, including the default, and generates it again.
     */
    public static String resetUserID() {
        userId = null;
        return getUserID();
    }
    /**
     * 获取用户ID
     */
    public static String getUserID() {
        // Generation runs only while userId is null and consent has been given; once the default
        // below is stored, it is not regenerated until resetUserID.
        if (userId == null && BaseApplication.getBaseApplication().isAgreePrivacy()) {
            try {
                generateUserID();
            } catch (Exception e) {
                DDLog.e(TAG, "getUserID: " + e.getMessage());
            }
        }
        // Covers missing consent, a missing context, and having neither an IMEI nor a CPU serial,
        // leaving a fixed default.
        if (TextUtils.isEmpty(userId)) {
            userId = "DEFAULT_USER";
        }
        return userId;
    }


    /**
     * Uses the IMEI first and falls back to the CPU serial; if both are unavailable or the serial
     * is empty, userId is left as it was.
     */
    public static void generateUserID() {
        if (appContext == null) {
            return;
        }
        String imei = CommonUtils.getIMEI();
        if (imei == null) {    //获取不到 IMEI 时尝试使用 CPU serial
            String cpuSerial = readCpuSerial();
            if (cpuSerial != null && !cpuSerial.equals("")) {
                userId = cpuSerial;
            }
        } else {
            userId = imei;
        }
    }
    /**
     * 获取版本号
     */
    public static String getVersion() {
        if(versionText == null) {
            try {
                PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
                versionText = appContext.getResources().getString(R.string.app_version_prefix) + packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                return appContext.getResources().getString(R.string.app_version_prefix) + "0.0.0.0";
            }
        }

        return versionText;
    }

    /**
     * 获取内部版本号码
     */
    public static int getVersionCode() {
        // Zero also means "not loaded", so a missing context or a failed lookup returns 0 and the
        // query runs again on the next call.
        if (versionCode == 0) {
            try {
                if (appContext == null) {
                    return versionCode;
                }
                PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
                if (packageInfo != null) {
                    versionCode = packageInfo.versionCode;
                }
            } catch (PackageManager.NameNotFoundException | RuntimeException e) {
                e.printStackTrace();
            }
        }
        return versionCode;
    }

    /**
     * 获取内部版本名称
     */
    public static String getVersionName() {
        if (versionName == null) {
            try {
                if (appContext == null) {
                    return versionName;
                }
                PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
                versionName= packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                return "0.0.0.0";
            }
        }

        return versionName;
    }

    /**
     * 获取运营商名称
     */
    public static String getProvidersName() {
        if (appContext == null) {
            return "unknown";
        }
        String ProvidersName = "unknown";
        // Same gate as getIMEI. The leading digits of the subscriber id are checked in order
        // against a fixed prefix table; a null id or an unmatched prefix gives "unknown".
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P && hasPhoneStatePermission(appContext) && BaseApplication.getBaseApplication().isAgreePrivacy()) {
            TelephonyManager telephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                String IMSI = PrivacyIdentifierHooks.getSubscriberId(telephonyManager); // 国际移动用户识别码
                if (IMSI == null) {
                    return ProvidersName;
                }
                if (IMSI.startsWith("46000") || IMSI.startsWith("46002")) {
                    ProvidersName = "中国移动";
                } else if (IMSI.startsWith("46001")) {
                    ProvidersName = "中国联通";
                } else if (IMSI.startsWith("46003")) {
                    ProvidersName = "中国电信";
                }
            }
        }

        return ProvidersName;
    }

    /**
     * Null when there is no context, no ConnectivityManager or no active network.
     */
    public static NetworkInfo getNetworkInfo() {
        if (appContext == null) {
            return null;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return null;
        }
        return connectivityManager.getActiveNetworkInfo();
    }

    public static void closeSoftKeyboard(final Activity context){
        // Deferred 50 ms on the main handler, so the hide runs on the main thread after the caller
        // returns; it hides the keyboard only if the input method is active and the activity has a
        // focused view.
        postDelayed(() -> {
            if (context == null) {
                return;
            }
            InputMethodManager imm = (InputMethodManager) context.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            try {
                if (imm != null && imm.isActive()) {
                    if (context != null && context.getCurrentFocus() != null) {
                        imm.hideSoftInputFromWindow(
                                context.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            } catch (Exception e) {
                DDLog.i("", "关闭键盘异常");
            }

        }, 50);

    }

    /**
     * 弹出小键盘，需要设置 EditText 才会弹出
     */
    public static void showSoftKeyboard(final EditText editText, final Activity mActivity){
        // Deferred 100 ms on the main handler; the EditText is made focusable and given focus
        // first, because showSoftInput targets the view passed to it. If editText is null, no
        // focus is requested but showSoftInput is still called with null.
        postDelayed(() -> {
            if (mActivity == null) {
                return;
            }
            if (editText != null) {
                editText.setFocusable(true);
                editText.setFocusableInTouchMode(true);
                editText.requestFocus();
            }
            InputMethodManager inputManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager != null) {
                inputManager.showSoftInput(editText, 0);
            }
        }, 100);
    }

    /**
     * Opens the URL with an ACTION_VIEW intent; any exception, such as no app handling the intent,
     * shows a toast instead.
     */
    public static void openWebFromSystem(Context context, String url) {
        try {
            Uri uri = Uri.parse(url);
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showShort("请检查是否安装浏览器");
        }
    }

    /**
     * 当前应用的名称
     */
    public static String getAppName() {
        // Null while no context is set.
        if(appContext != null) {
            return appContext.getResources().getString(R.string.app_name);
        } else {
            return null;
        }

    }

    /**
     * 获取定制的 InstallSource
     */
    public static String getInstallSrc() {
        // The cached string is prefix + versionName + "_" + channel + suffix, e.g. prefix "V",
        // version "2.1", channel "store" and suffix "S" give "V2.1_storeS". A missing meta-data
        // bundle keeps "unknown" as the channel, and a missing key puts "null" in the text. On
        // NameNotFoundException the returned text has no channel part and is not cached.
        if (installSource == null) {
            try {
                PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
                String umeng_channel = "unknown";
                ApplicationInfo appInfo = appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
                if (null != appInfo) {
                    Bundle metaData = appInfo.metaData;
                    if (null != metaData) {
                        umeng_channel = metaData.getString("UMENG_CHANNEL");
                        DDLog.d(TAG, "channel = " + umeng_channel);
                    }
                }
                installSource = appContext.getResources().getString(R.string.app_version_prefix) + packageInfo.versionName +
                        "_" + umeng_channel + appContext.getResources().getString(R.string.wallpaperdd_install_source_suffix);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                return appContext.getResources().getString(R.string.app_version_prefix) + "0.0.0.0" +
                        appContext.getResources().getString(R.string.wallpaperdd_install_source_suffix);
            }
        }
        DDLog.d(TAG, "mInstallSrc = " + installSource);

        return installSource;
    }

    /**
     * Requires setContext to have run.
     */
    public static String getPackageName() {
        return appContext.getPackageName();
    }

    /**
     * 读取 app 的渠道名
     */
    public static String getChannel() {
        // Reads the same channel meta-data key as getInstallSrc. A failed lookup leaves channel
        // null, so it is tried again; if the key is missing, getString returns null and the lookup
        // repeats on every call; an app with no meta-data bundle caches "unknown".
        if (channel == null) {
            try {
                String umeng_channel = "unknown";
                ApplicationInfo appInfo = appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
                if (null != appInfo) {
                    Bundle metaData = appInfo.metaData;
                    if (null != metaData) {
                        umeng_channel = metaData.getString("UMENG_CHANNEL");
                        DDLog.d(TAG, "channel = " + umeng_channel);
                    }
                }
                channel = umeng_channel;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return channel;
    }

    /**
     * 获取通常格式的时间字符串: yyyy-MM-dd HH:mm:ss
     */
    public static String getCommonFormatTime(long time) {
        // A new formatter is made for each call, since a SimpleDateFormat cannot be shared across
        // threads; time is in epoch milliseconds and is formatted in the default locale and time
        // zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return format.format(time);
    }

    

    /**
     * 获取启动器图标的 id
     */
    public static int getLauncherIconId() {
        // Which launcher icon is returned depends only on BaseApplication.isWallpaperApp().
        if (BaseApplication.isWallpaperApp()) {
            return R.drawable.wallpaperdd_ic_launcher;
        } else {
            return R.drawable.wallpaperdd_videodesk_launcher;
        }
    }

    public static int getListRadius() {
        // Computed once from 6 dp through DensityUtils and reused for as long as it is positive.
        if (listRadius <= 0) {
            listRadius = (int) DensityUtils.dp2px(6.0f);
        }
        return listRadius;
    }

    /**
     * Returns "" rather than null when the attribute is absent or has no value.
     */
    public static String getXmlNodeValue(NamedNodeMap nodes, String item) {
        Node node = nodes.getNamedItem(item);

        if (node==null) return "";

        String name = node.getNodeValue();
        if (name == null) return "";

        return name;
    }


    /**
     * Does nothing if the file is missing or if no activity can handle the package-archive intent;
     * FLAG_ACTIVITY_NEW_TASK is set because the activity is started from the application context.
     */
    public static void installPackage(String fileName) {
        File file = new File(fileName);
        if (!file.exists()){
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        FileProviderUtils.setIntentDataAndType(intent, "application/vnd.android.package-archive", file, true);
        ResolveInfo info = appContext.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (info != null) {
            appContext.startActivity(intent);
        }
    }

    /**
     * 生成幻灯片视频的文件名
     */
    public static String generateSlideVideoName(String name, int id, String extension) {
        // An empty name becomes "picvideo". After StringUtils.despecialCharacter and the date
        // suffix, a counter is appended until no file with that name exists in the USER_SLIDE
        // storage dir: "sea" gives "sea_<yyyyMMdd>.mp4", then "sea_<yyyyMMdd>_1.mp4", "_2" and so
        // on. The suffix is always ".mp4".
        if (StringUtils.isEmpty(name)) {
            name = "picvideo";
        }
        name = StringUtils.despecialCharacter(name);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        String dateStr = sdf.format(System.currentTimeMillis());
        name += "_" + dateStr;
        String suffix = ".mp4";
        int i = 0;
        String fileName = name + suffix;
        while (FileUtils.fileExists(DirManager.getInstance().getStorageDir(EStorageDir.USER_SLIDE) + fileName)) {
            i++;
            fileName = name + "_" + i + suffix;
        }
        return fileName;
    }

    /**
     * The thumbnail's file name is the cache key of the video path, so a later call for the same
     * path reuses the existing file; null means no frame could be taken or the save failed.
     * Thumbnails are stored under the external files dir.
     */
    public static String createSlideVideoThumbnails(String slideVideoPath) {
        String thumbPath = DirManager.getInstance().getExternalFileDir(EExternalFileDir.VIDEO_THUMB);
        String fileName = CacheUtils.generateCacheKey(slideVideoPath, false);
        if (!FileUtils.fileExists(thumbPath + fileName)) {
            Bitmap bitmap = BitmapUtils.getVideoThumbnail(slideVideoPath, 640);
            if (bitmap == null) {
                return null;
            }
            boolean result = FileUtils.saveBitmap(bitmap, thumbPath, fileName, 70);
            if (!result) {
                return null;
            }
        }
        return thumbPath + fileName;
    }
    /**
     * Same flow as createSlideVideoThumbnails, but stored under the external cache dir and keyed
     * by the video URL.
     */
    public static String createVideoThumbnails(String videoUrl) {
        String thumbPath = DirManager.getInstance().getExternalCacheDir(EExternalCacheDir.VIDEO_THUMB);
        String fileName = CacheUtils.generateCacheKey(videoUrl, false);
        if (!FileUtils.fileExists(thumbPath + fileName)) {
            Bitmap bitmap = BitmapUtils.getVideoThumbnail(videoUrl, 640);
            if (bitmap == null) {
                return null;
            }
            boolean result = FileUtils.saveBitmap(bitmap, thumbPath, fileName, 70);
            if (!result) {
                return null;
            }
        }
        return thumbPath + fileName;
    }

    /**
     * Splits the result of StringUtils.removeSuffix on '&' and needs at least three pieces whose
     * last two parse as integers; those two are returned as width, then height. If removeSuffix
     * yields "clip&720&1280", the result is {"720","1280"}. Fewer pieces or a non-numeric value
     * give null.
     */
    public static String[] getSlideVideoParams(String videoUrl) {
        if (videoUrl == null) {
            return null;
        }
        String subfix = StringUtils.removeSuffix(videoUrl);
        String[] params = subfix.split("&");
        if (params.length < 3) {
            return null;
        }
        String width = params[params.length - 2];
        String heigh = params[params.length - 1];
        try {
            Integer.parseInt(width);
            Integer.parseInt(heigh);
        } catch (Exception e) {
            return null;
        }
        return new String[]{width, heigh};
    }

    /**
     * 判断Activity是否Destroy
     *
     * @return true:已销毁 false:为销毁
     */
    public static boolean isDestroy(Activity mActivity) {
        // A finishing activity counts as destroyed; isDestroyed is checked only on API 17 and
        // later.
        if (mActivity == null || mActivity.isFinishing()) {
            return true;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && mActivity.isDestroyed()) {
            return true;
        }
        return false;
    }

    /**
     * 获取包含虚拟按键在内的屏幕完整高度
     */
    public static int getFullScreentHeight(Context context) {
        // On API 17 and later getRealMetrics includes system decoration such as the navigation
        // bar; without a WindowManager the resources' display height, which may leave it out, is
        // used.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int height;
        if (wm == null) {
            return context.getResources().getDisplayMetrics().heightPixels;
        }
        Display display = wm.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealMetrics(outMetrics);
        } else {
            display.getMetrics(outMetrics);
        }
        height = outMetrics.heightPixels;
        return height;
    }

    public static String getImageStoragePath(String path) {
        // Only http and https URLs are mapped, to the USER_IMAGE storage dir plus their cache key;
        // any other path, such as a local file, is returned unchanged. The three methods below
        // follow the same rule with their own directories.
        if (ImageDownloader.Scheme.ofUri(path) == ImageDownloader.Scheme.HTTP ||
                ImageDownloader.Scheme.ofUri(path) == ImageDownloader.Scheme.HTTPS) {
            path = DirManager.getInstance().getStorageDir(EStorageDir.USER_IMAGE) + CacheUtils.generateCacheKey(path, true);
        }
        return path;
    }

    public static String getVideoStoragePath(String path) {
        if (ImageDownloader.Scheme.ofUri(path) == ImageDownloader.Scheme.HTTP ||
                ImageDownloader.Scheme.ofUri(path) == ImageDownloader.Scheme.HTTPS) {
            path = DirManager.getInstance().getStorageDir(EStorageDir.USER_VIDEO) + CacheUtils.generateCacheKey(path, true);
        }
        return path;
    }

    public static String getImageFilePath(String path) {
        if (ImageDownloader.Scheme.ofUri(path) == ImageDownloader.Scheme.HTTP ||
                ImageDownloader.Scheme.ofUri(path) == ImageDownloader.Scheme.HTTPS) {
            path = DirManager.getInstance().getExternalFileDir(EExternalFileDir.USER_IMAGE) + CacheUtils.generateCacheKey(path, true);
        }
        return path;
    }
    public static String getVideoFilePath(String path) {
        if (ImageDownloader.Scheme.ofUri(path) == ImageDownloader.Scheme.HTTP ||
                ImageDownloader.Scheme.ofUri(path) == ImageDownloader.Scheme.HTTPS) {
            path = DirManager.getInstance().getExternalFileDir(EExternalFileDir.USER_VIDEO) + CacheUtils.generateCacheKey(path, true);
        }
        return path;
    }

    /**
     * True for any scheme other than http or https, plain file paths included.
     */
    public static boolean isLocalMedia(String path) {
        if (ImageDownloader.Scheme.ofUri(path) != ImageDownloader.Scheme.HTTP &&
                ImageDownloader.Scheme.ofUri(path) != ImageDownloader.Scheme.HTTPS) {
            return true;
        }
        return false;
    }

    public static String generateDatabaseDownCacheKey(@NonNull String url, int id) {
        // Produces "<id>#melnodex#<url>". getDatabaseKeyUrl() reverses this by cutting at the first
        // marker.
        return String.format("%s#duoduo#%s", id, url);
    }

    /**
     * Returns the text after the first "#melnodex#": "7#melnodex#abc.jpg" gives "abc.jpg". Null or
     * empty input, text without the marker, and a marker at the very end all return the input
     * unchanged.
     */
    public static String getDatabaseKeyUrl(String url) {
        if (StringUtils.isEmpty(url)) {
            return url;
        }
        String key= "#melnodex#";
        if (url.contains(key)) {
            int startPos = url.indexOf(key) + key.length();
            if (startPos < url.length()) {
                return url.substring(startPos);
            } else {
                return url;
            }
        } else {
            return url;
        }
    }

    /**
     * Cached for the process after the first match. It scans the running processes for the entry
     * whose pid equals this process's pid; a null or empty list, no match, or an exception leaves
     * the name empty, and the scan runs again on the next call.
     */
    public static String getCurrentProcessName(Context context) {
        if (TextUtils.isEmpty(currentProcessName)) {
            DDLog.d(TAG, "getCurrentProcessName");
            try {
                int pid = android.os.Process.myPid();
                ActivityManager activityManager = (ActivityManager) context
                        .getSystemService(Context.ACTIVITY_SERVICE);
                if (null != activityManager) {
                    List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
                    if (runningAppProcesses == null || runningAppProcesses.isEmpty()) {
                        return currentProcessName;
                    }
                    for (ActivityManager.RunningAppProcessInfo appProcess : runningAppProcesses) {
                        if (appProcess.pid == pid) {
                            currentProcessName = appProcess.processName;
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return currentProcessName;
    }

    public static void startLockHelpPage(Activity activity) {
        // The help domain comes from server config. The ROM checks run in order and the first
        // match picks the rom query value; a ROM that matches none of them gets the same value as
        // the first branch.
        String url = "http://" + ServerConfig.getInstance().getConfig("help_domain") + "/wallpaper_h5/lock_help/index.php?rom=";
        String romUrl;

        if (RomUtil.isVivo()) {
            romUrl = url + "vivo";
        } else if (RomUtil.isEmui()) {
            romUrl = url + "huawei";
        } else if (RomUtil.isOppo()) {
            romUrl = url + "oppo";
        } else if (RomUtil.isMiui()) {
            romUrl = url + "xiaomi";
        } else {
            romUrl = url + "vivo";
        }
        WebViewActivity.start(activity, romUrl, "锁定教程", false);
    }

    public static boolean shouldHideLockscreen() {
        // True only when the config value equals "true", ignoring case; a missing value gives
        // false.
        return "true".equalsIgnoreCase((String) ServerConfig.getInstance().getConfig("hide_ddlock"));
    }

    public static void showClearCacheDlg(final Context context) {
        // One flag per entry of DeleteCacheTask.cacheLabels, so its length must match that array;
        // the first three entries start checked. The checkbox lambda writes into this array and
        // the OK lambda passes it to the task, so the task sees the user's final choices; Cancel
        // does nothing.
        final boolean[] mDeleteOption = {true, true, true, false, false};

        if(context == null)
            return;

        new AlertDialog.Builder(context)
                .setTitle("选择要清除的缓存")
                .setMultiChoiceItems(DeleteCacheTask.cacheLabels, mDeleteOption,
                        (dialog, which, isChecked) -> mDeleteOption[which] = isChecked)
                .setPositiveButton("确定", (dialog, whichButton) -> {
                    DeleteCacheTask task = new DeleteCacheTask(context, mDeleteOption);
                    task.execute();
                })
                .setNegativeButton("取消", (dialog, whichButton) -> {
                }).show();
    }

    /**
     * Starts the package's launch intent; an empty name gives false without a lookup, and any
     * exception from the lookup or the start also gives false.
     */
    public static boolean openApp(Context androidContext, String packageName) {
        if (StringUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            PackageManager manager = androidContext.getPackageManager();
            Intent intent = manager.getLaunchIntentForPackage(packageName);
            androidContext.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Null for a null context, an empty name, a missing bundle or a missing key; exceptions during
     * the lookup are printed and also give null.
     */
    public static String getAppMetaData(Context context, String metaName) {
        String metaValue = null;
        if (context == null || TextUtils.isEmpty(metaName)) {
            return null;
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (applicationInfo != null && applicationInfo.metaData != null) {
                    metaValue = applicationInfo.metaData.getString(metaName);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return metaValue;
    }



    /**
     * Synchronized, so wallpaper writes from different threads do not overlap. A failed size
     * suggestion is ignored and the bitmap is still set; the result is true only when setBitmap
     * returns without throwing.
     */
    public static synchronized boolean setWallpaper(Bitmap bitmap, boolean isNeedSuggest) {
        if (appContext == null || bitmap == null) {
            return false;
        }
        WallpaperManager wm = WallpaperManager.getInstance(appContext);
        if (isNeedSuggest) {
            try {
                wm.suggestDesiredDimensions(bitmap.getWidth(), bitmap.getHeight());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            wm.setBitmap(bitmap);
            if (Build.BRAND.equalsIgnoreCase("xiaomi")) {
                // 小米机型再设置一次
                wm.setBitmap(bitmap);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Builds a JSON array string of the names of installed packages that lack FLAG_SYSTEM; any
     * exception gives "" rather than "[]".
     */
    @Deprecated
    public static String getAppList() {
        try {
            JSONArray array = new JSONArray();

            List<PackageInfo> packages = PrivacyIdentifierHooks.getInstalledPackages(appContext.getPackageManager(), 0);
            for (int i = 0; i < packages.size(); i++) {
                PackageInfo packageInfo = packages.get(i);
                if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    array.put(packageInfo.packageName);
                }
            }

            return array.toString();
        } catch (Exception e) {
            e.printStackTrace();

        }
        return "";
    }

    /**
     * Any exception from the lookup, including NameNotFoundException for a package that is not
     * installed, gives false.
     */
    public static synchronized boolean isAppInstalled(String packageName) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = appContext.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e) {
        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }
}
