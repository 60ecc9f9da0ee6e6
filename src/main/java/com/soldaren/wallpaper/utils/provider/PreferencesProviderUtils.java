package com.soldaren.wallpaper.utils.provider;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.soldaren.common.log.DDLog;

/**
 * 通过 PreferencesProvider 读取配置（壁纸插件通过该 Provider 写入的配置也在其中）
 */
public class PreferencesProviderUtils {
    private static final String TAG = "PreferencesProviderUtils";

    /**
     * @return key 对应的整数值，不存在或读取失败时返回 -1
     */
    public static int getInt(Context context, String key) {
        if (context == null || key == null) {
            return -1;
        }
        Uri uri = Uri.parse("content://" + PreferencesProvider.getAuthorities() + "/integer/" + Uri.encode(key) + "/");
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(cursor.getColumnIndex(PreferencesProvider.COLUMNNAME));
            }
        } catch (Exception e) {
            DDLog.e(TAG, "getInt: " + e.getMessage());
        }
        return -1;
    }
}
