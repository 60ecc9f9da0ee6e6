package com.tencent.qcloud.tim.uikit.utils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.soldaren.common.BaseApplication;

/**
 * 文件路径工具
 */
public class FileUtil {

    /**
     * The file path behind a uri: a file uri gives its path, a content uri the data column of the
     * media store. Null for a null uri or one that cannot be resolved.
     */
    public static String getPathFromUri(Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            String[] projection = {MediaStore.MediaColumns.DATA};
            try (Cursor cursor = BaseApplication.getContext().getContentResolver().query(uri, projection, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    if (index >= 0) {
                        return cursor.getString(index);
                    }
                }
            } catch (Exception e) {
                TUIKitLog.e("FileUtil", "getPathFromUri failed: " + e.getMessage());
            }
            return null;
        }
        return uri.getPath();
    }
}
