package com.soldaren.util;

import com.soldaren.common.log.DDLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads a user's ring file to the storage host (BCS, setting "bcs_domain_name") under
 * /ring-user-upload/record-ring/ (recorded, makeType 0) or /edit-ring/ (cut), the address
 * HttpRequest.httpUploadSuccess then reports to the server.
 */
public final class BcsUtils {
    private static final String TAG = "BcsUtils";

    private BcsUtils() {
    }

    /**
     * PUTs the local file as objectName; true when the host stored it.
     */
    public static boolean putObject(String localPath, String objectName, int makeType) {
        File file = new File(localPath);
        String host = ServerConfig.getInstance().getConfig("bcs_domain_name");
        if (!file.isFile() || StringUtil.isNullOrEmpty(host)) {
            DDLog.e(TAG, "nothing to upload or no upload host");
            return false;
        }
        String url = "http://" + host + "/ring-user-upload" + (makeType == 0 ? "/record-ring/" : "/edit-ring/") + objectName;
        HttpURLConnection conn = null;
        InputStream in = null;
        try {
            conn = (HttpURLConnection) new URL(http.resolve(url)).openConnection();
            conn.setRequestMethod("PUT");
            conn.setDoOutput(true);
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(60000);
            conn.setFixedLengthStreamingMode(file.length());
            OutputStream out = conn.getOutputStream();
            in = new FileInputStream(file);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            out.close();
            int code = conn.getResponseCode();
            return code >= 200 && code < 300;
        } catch (Exception e) {
            DDLog.e(TAG, "putObject: " + e);
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
