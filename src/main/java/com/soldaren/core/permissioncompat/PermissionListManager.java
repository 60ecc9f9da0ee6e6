package com.soldaren.core.permissioncompat;

import android.content.Context;

import com.soldaren.core.permissioncompat.auto.model.PermissionBean;
import com.soldaren.core.permissioncompat.auto.model.PermissionListBean;
import com.soldaren.core.permissioncompat.rom.RomInfoManager;
import com.soldaren.core.permissioncompat.utils.CommonUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The special permission list of this device's ROM: the downloaded copy when there is one, else
 * the list shipped in assets for the ROM id. Loaded once and kept.
 */
class PermissionListManager {
    private static final PermissionListManager instance = new PermissionListManager();
    private PermissionListBean permissionList;

    static PermissionListManager getInstance() {
        return instance;
    }

    /** Loads (or reloads, after a download) the list. */
    synchronized void preload(Context context) {
        PermissionListBean loaded = loadDownloaded(context);
        if (loaded == null) {
            loaded = CommonUtil.loadPermissionListBeanFromAssets(context, RomInfoManager.getInstance(context).featureRomId());
        }
        if (loaded == null) {
            loaded = CommonUtil.loadPermissionListBeanFromAssets(context, RomInfoManager.DEFAULT_ROM_ID);
        }
        if (loaded != null) {
            permissionList = loaded;
        }
    }

    /** Copies of the permissions, so callers may change them; null when no list could be read. */
    synchronized List<PermissionBean> getPermissionList(Context context) {
        if (permissionList == null) {
            preload(context);
        }
        if (permissionList == null) {
            return null;
        }
        List<PermissionBean> copy = new ArrayList<>();
        for (PermissionBean bean : permissionList.getPermissionList()) {
            copy.add((PermissionBean) bean.clone());
        }
        return copy;
    }

    private PermissionListBean loadDownloaded(Context context) {
        File file = new File(CommonUtil.getPermissionCompatRootPath(context), PermissionListDownloader.PERMISSION_LIST_CONFIG_FILE_NAME);
        if (!file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            return StreamUtil.getPermissionListBeanFromStream(in);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
