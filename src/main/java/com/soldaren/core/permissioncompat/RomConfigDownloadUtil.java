package com.soldaren.core.permissioncompat;

import android.content.Context;

import com.soldaren.core.permissioncompat.rom.RomInfoParser;
import com.soldaren.core.permissioncompat.utils.CommonUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the permission config files. They are served by the call-show config server, whose
 * "host:port" is the system property HOST_PROPERTY (default 127.0.0.1:8360); the path of the
 * address given is kept.
 */
class RomConfigDownloadUtil {
    static final String HOST_PROPERTY = "callshow.server.host";
    static final String DEFAULT_HOST = "127.0.0.1:8360";
    private static final int TIMEOUT_MILLIS = 5000;

    private RomConfigDownloadUtil() {
    }

    /** The address on the config server, e.g. http://x.example/a/b.db → http://127.0.0.1:8360/a/b.db. */
    static String resolveUrl(String url) {
        try {
            URL parsed = new URL(url);
            String file = parsed.getFile();
            return "http://" + System.getProperty(HOST_PROPERTY, DEFAULT_HOST) + file;
        } catch (Exception e) {
            return url;
        }
    }

    /**
     * Stores the ROM catalog as cm_cn_permission.json and has it parsed again; true when saved.
     */
    static boolean downloadRomConfigFile(Context context, String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(resolveUrl(url)).openConnection();
        File dest = new File(CommonUtil.getPermissionCompatRootPath(context), RomInfoDownloader.ROM_INFO_CONFIG_FILE_NAME);
        File tmp = new File(dest.getPath() + ".tmp");
        try {
            conn.setConnectTimeout(TIMEOUT_MILLIS);
            conn.setReadTimeout(TIMEOUT_MILLIS);
            if (conn.getResponseCode() != 200) {
                return false;
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(tmp);
            try {
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            if (!tmp.renameTo(dest)) {
                return false;
            }
            RomInfoParser.getInstance(context).init();
            return true;
        } finally {
            tmp.delete();
            conn.disconnect();
        }
    }
}
