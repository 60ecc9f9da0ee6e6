/*
 * Downloads a rom-specific file over HTTP and saves it as permission_list_config.json under the
 * permission-compat root path. The URL is built from a base address and the feature rom id, then
 * passed through RomConfigDownloadUtil.resolveUrl. startDownloadAsync runs the download on a new
 * thread and discards the result; downloadRomDb runs it on the calling thread and returns whether
 * it succeeded.
 */
package com.soldaren.core.permissioncompat;

import android.content.Context;

import androidx.annotation.NonNull;

import com.soldaren.core.permissioncompat.rom.RomInfoManager;
import com.soldaren.core.permissioncompat.utils.CommonUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 权限列表配置文件的下载类
 */

class PermissionListDownloader {
    /**
     * Also read by RomInfoDownloader to decide whether the file already exists.
     */
    public static final String PERMISSION_LIST_CONFIG_FILE_NAME = "permission_list_config.json";

    private final String cdnBaseUrl = "http://cdn.example/ringres/res/";
    /**
     * Used for both the connect and read timeouts, so each phase can wait up to 3 seconds.
     */
    private final int timeoutMillis = 3000;

    static void startDownloadAsync(final Context context) {
        // Uses a plain background thread because the network call must not run on the caller's
        // thread; success or failure is not reported.
        new Thread(new Runnable() {
            @Override
            public void run() {
                new PermissionListDownloader().downloadRomDb(context);
            }
        }).start();
    }

    boolean downloadRomDb(@NonNull Context context) {
        // The file name is the feature rom id with a ".db" suffix, appended to the base address.
        String romDbUrl = RomConfigDownloadUtil.resolveUrl(cdnBaseUrl + RomInfoManager.getInstance(context).featureRomId() + ".db");
        return downloadFile(context, romDbUrl, timeoutMillis);
    }

    /**
     * 根据url从网络上下载权限数据json文件存储到本地
     *
     * @return true下载成功 false下载失败
     */
    private boolean downloadFile(@NonNull Context context, String url, int timeout) {
        HttpURLConnection connection = null;
        InputStream is = null;
        FileOutputStream fileupload = null;

        try {
            File destFile = new File(CommonUtil.getPermissionCompatRootPath(context)
                    + File.separator + PERMISSION_LIST_CONFIG_FILE_NAME);
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("GET");
            //设置读取的超时时间，超时后异常
            connection.setReadTimeout(timeout);
            //设置连接超时
            connection.setConnectTimeout(timeout);
            // Any status other than 200 returns false; the finally block still disconnects.
            if (connection.getResponseCode() == 200) {
                is = connection.getInputStream();
            } else {
                return false;
            }

            byte[] buffer = new byte[1024];
            // Writes into a ".tmp" sibling first, so an interrupted download never replaces an
            // existing config file; only the rename exposes the new data.
            File tmpFile = new File(destFile.getPath() + ".tmp");
            fileupload = new FileOutputStream(tmpFile);
            int temp;
            while ((temp = is.read(buffer)) != -1) {
                fileupload.write(buffer, 0, temp);
            }
            fileupload.flush();
            // The stream is closed and nulled before the rename so that the finally block does not
            // close it a second time.
            fileupload.close();
            fileupload = null;
            // The result of the rename is the method's result, so a failed rename counts as a
            // failed download.
            return tmpFile.renameTo(destFile);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (connection != null) connection.disconnect();
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fileupload != null) {
                try {
                    fileupload.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
