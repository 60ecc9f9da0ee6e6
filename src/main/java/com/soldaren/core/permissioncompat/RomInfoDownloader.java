/*
 * Refreshes two locally stored config files in sequence, then triggers PermissionListManager
 * preloading. download must be called first, because it sets the context and preferences that
 * every other method reads. Rom info is fetched first when it is missing or more than a day old
 * (and the network is up). The permission-list check runs only after that fetch finishes, and
 * preload runs last on every path. Successful downloads record their time in SharedPreferences,
 * and those times drive the daily checks.
 */
package com.soldaren.core.permissioncompat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.soldaren.core.permissioncompat.utils.CommonUtil;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class RomInfoDownloader {
    public static final String ROM_INFO_CONFIG_FILE_NAME = "cm_cn_permission.json";

    private final String permissionDbUrl = "http://config.example/ringv1/xmldata/permission.db";
    private final String permissionListDownloadTimeKey = "permission_list_download_time";
    private final String romInfoConfigTimeKey = "rom_info_config_time";
    /**
     * Set by download and used by every later step, including the AsyncTask callbacks.
     */
    private Context context;
    private SharedPreferences preferences;

    /**
     * 执行下载
     */
    public void download(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("permission_compact",
                Context.MODE_PRIVATE);
        refreshConfig();
    }

    /**
     * 刷新Rom信息配置文件和权限列表配置文件
     * <p>
     * 先更新Rom信息配置再更新权限列表配置
     */
    private void refreshConfig() {
        // Both branches reach downloadPermissionList: either directly or from the rom-info task's
        // onPostExecute. This keeps the rom-info update ahead of the list update.
        if (isRomInfoUpdateNeeded(context)) {
            downloadRomInfo();
        } else {
            downloadPermissionList();
        }
    }

    /**
     * 根据网络连接状况和是否已经存在信息配置文件及配置更新间隔，判断是否需要更新Rom信息配置文件
     */
    private boolean isRomInfoUpdateNeeded(Context context) {
        // Offline means no update, which leads straight to preload.
        if (!CommonUtil.isNetworkConnected(context)) return false;
        File romInfo = new File(CommonUtil.getPermissionCompatRootPath(context)
                + File.separator + ROM_INFO_CONFIG_FILE_NAME);
        if (!romInfo.exists()) {
            return true;
        }
        // A missing timestamp reads as 0, so an existing file with no recorded time is treated as
        // stale.
        long lastUpdateTime = preferences.getLong(romInfoConfigTimeKey, 0);
        // TimeUnit.DAYS.toMillis(1) is 86,400,000 ms; the file is refreshed once that much time
        // has passed since the last successful download.
        return System.currentTimeMillis() - lastUpdateTime > TimeUnit.DAYS.toMillis(1);
    }

    /**
     * 在开启网络连接状态下，且权限列表配置文件不存在，或者权限列表配置文件更新间隔超过1天，判断权限列表配置文件需要更新
     */
    private boolean isPermissionListUpdateNeeded() {
        if (!CommonUtil.isNetworkConnected(context)) return false;
        File permissionList = new File(CommonUtil.getPermissionCompatRootPath(context)
                + File.separator + PermissionListDownloader.PERMISSION_LIST_CONFIG_FILE_NAME);
        if (!permissionList.exists()) {
            return true;
        }
        // Uses a separate timestamp from rom info, so the two files age independently.
        long lastUpdateTime = preferences.getLong(permissionListDownloadTimeKey, 0);
        return System.currentTimeMillis() - lastUpdateTime > TimeUnit.DAYS.toMillis(1);
    }

    /**
     * 下载Rom信息配置文件
     */
    @SuppressLint("StaticFieldLeak")
    private void downloadRomInfo() {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                try {
                    // Any exception in the download is turned into false, so onPostExecute still
                    // runs and the chain continues.
                    return RomConfigDownloadUtil.downloadRomConfigFile(context, permissionDbUrl);
                } catch (Exception e) {
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean success) {
                super.onPostExecute(success);
                // The time is recorded only on success, so a failed download is retried on the
                // next call instead of waiting a day.
                if (success) {
                    preferences.edit().putLong(romInfoConfigTimeKey, System.currentTimeMillis()).apply();
                }
                // Called whether or not the rom-info download succeeded.
                downloadPermissionList();
            }
        }.execute();
    }

    /**
     * 下载权限列表配置文件，如果权限列表配置无需更新，则直接预加载
     */
    @SuppressLint("StaticFieldLeak")
    private void downloadPermissionList() {
        if (isPermissionListUpdateNeeded()) {
            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... voids) {
                    try {
                        // Runs synchronously inside doInBackground, so its result is available to
                        // onPostExecute.
                        return new PermissionListDownloader().downloadRomDb(context);
                    } catch (Exception e) {
                        return false;
                    }
                }

                @Override
                protected void onPostExecute(Boolean success) {
                    super.onPostExecute(success);
                    if (success) {
                        preferences.edit()
                                .putLong(permissionListDownloadTimeKey, System.currentTimeMillis())
                                .apply();
                    }
                    // Preload runs after the download attempt, successful or not, so it sees the
                    // newly written file whenever the download succeeded.
                    PermissionListManager.getInstance().preload(context);
                }
            }.execute();
        } else {
            // No update is needed (or there is no network), so preload uses whatever file is
            // already on disk.
            PermissionListManager.getInstance().preload(context);
        }
    }
}
