/*
 * Reads freshness markers for data files. One is a decimal timestamp line from a prefix.timestamp
 * file in app storage or assets. The other is a version int from the header of a data file in both
 * places. isFileUpToDate returns true when there is no local copy or the asset counts as newer.
 * Both timestamp readers return 0 when the file is missing or unreadable.
 */
package alnezo;

import android.content.Context;
import android.text.TextUtils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * 文件时间戳操作工具类.
 */
public class TimestampUtil {

    private static final String logTag = "kb";

    /**
     * 获得文件时间戳.
     *
     * @param context 上下文.
     * @param prefix 文件的类型前缀.
     * @return 时间戳.
     */
    public static long getFileTimestamp(Context context, String prefix) {
        // openFileInput throws for a missing file, which leaves is null so the method returns 0.
        InputStream is = null;
        try {
            is = context.openFileInput(prefix + ".timestamp");
        } catch (Exception e) {
        }
        if (is != null) {
            return readTimestamp(is);
        }
        return 0;
    }

    /**
     * 获得应用自身数据文件的时间戳.
     *
     * @param context 上下文.
     * @param prefix 文件的类型前缀.
     * @return 时间戳.
     */
    public static long getAssetTimestamp(Context context, String prefix) {
        InputStream is = null;
        try {
            is = context.getAssets().open(prefix + ".timestamp");
        } catch (Exception e) {
        }
        if (is != null) {
            return readTimestamp(is);
        }
        return 0;
    }

    /**
     * 判断内置数据与手机上数据, 哪个最新.
     *
     * @param context 上下文.
     * @param fileName 文件名称.
     * @return 手机上没有该文件或内置数据更新时为true.
     */
    public static boolean isFileUpToDate(Context context, String fileName) {
        // True when no local file exists; otherwise the answer comes from isAssetNewer.
        File file = context.getApplicationContext().getFileStreamPath(fileName);
        if (file != null && file.exists()) {
            if (isAssetNewer(context, fileName)) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Each header is the four VDAT_MAGIC bytes followed by three big-endian ints; the first two
     * are skipped and the third is the version. A short read or any other first four bytes leaves
     * the version at -1.
     */
    private static boolean isAssetNewer(Context context, String fileName) {
        DataInputStream inputStream = null;
        byte[] buffer = new byte[4];
        byte[] VDAT_MAGIC = { 86, 68, 65, 84 };
        int assetVer = -1;
        int localVer = -1;
        try {
            inputStream = new DataInputStream(context.getAssets().open(fileName));
            inputStream.read(buffer);

            if (buffer[0] == VDAT_MAGIC[0] && buffer[1] == VDAT_MAGIC[1] && buffer[2] == VDAT_MAGIC[2]
                && buffer[3] == VDAT_MAGIC[3]) {
                inputStream.readInt();
                inputStream.readInt();
                assetVer = inputStream.readInt();
            }
        } catch (Exception e) {
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                }
            }
        }

        // Same header read on the local copy. Example: asset version 5 with local 4 gives true, 4
        // with 4 gives false, and a local file without the magic gives true.
        try {
            inputStream = new DataInputStream(new FileInputStream(context.getApplicationContext().getFileStreamPath(
                fileName)));
            inputStream.read(buffer);
            if (buffer[0] == VDAT_MAGIC[0] && buffer[1] == VDAT_MAGIC[1] && buffer[2] == VDAT_MAGIC[2]
                && buffer[3] == VDAT_MAGIC[3]) {
                inputStream.readInt();
                inputStream.readInt();
                localVer = inputStream.readInt();
            }
        } catch (Exception e) {
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                }
            }
        }

        // 任一版本读取失败时, 视为需要更新
        return assetVer == -1 || localVer == -1 || assetVer > localVer;
    }

    private static long readTimestamp(InputStream is) {
        DataInputStream stream = null;
        try {
            stream = new DataInputStream(is);
            // Only the first line is parsed: "123" returns 123, while an empty line, end of stream
            // or non-numeric text returns 0.
            String timestampStr = stream.readLine();
            if (!TextUtils.isEmpty(timestampStr)) {
                return Long.parseLong(timestampStr);
            }
            return 0;
        } catch (Exception e) {
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
            }
        }
        return 0;
    }

}
