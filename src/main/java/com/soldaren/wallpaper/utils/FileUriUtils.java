package com.soldaren.wallpaper.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.soldaren.common.log.DDLog;
import com.soldaren.common.share.EFileContentType;
import com.soldaren.common.utils.FileProviderUtils;

import java.io.File;

/**
 * 分享本地文件时使用的 Uri：
 * 图片、视频优先使用系统媒体库中的 content Uri，其他情况使用 FileProvider 的 Uri
 */
public class FileUriUtils {
    private static final String TAG = "FileUriUtils";

    public static Uri getFileUri(Context context, EFileContentType contentType, String filePath) {
        if (filePath == null || filePath.length() == 0) {
            return null;
        }
        Uri mediaUri = null;
        if (context != null) {
            if (contentType == EFileContentType.IMAGE) {
                mediaUri = queryMediaUri(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, filePath);
            } else if (contentType == EFileContentType.VIDEO) {
                mediaUri = queryMediaUri(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, filePath);
            }
        }
        if (mediaUri != null) {
            return mediaUri;
        }
        return FileProviderUtils.getUriForFile(new File(filePath));
    }

    /**
     * 在系统媒体库中按文件路径查找，找不到时返回null
     */
    private static Uri queryMediaUri(Context context, Uri tableUri, String filePath) {
        try (Cursor cursor = context.getContentResolver().query(tableUri,
                new String[]{MediaStore.MediaColumns._ID},
                MediaStore.MediaColumns.DATA + "=?", new String[]{filePath}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                long id = cursor.getLong(0);
                return Uri.withAppendedPath(tableUri, String.valueOf(id));
            }
        } catch (Exception e) {
            DDLog.e(TAG, "queryMediaUri: " + e.getMessage());
        }
        return null;
    }
}
