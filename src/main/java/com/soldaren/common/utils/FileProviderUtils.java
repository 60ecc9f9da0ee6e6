package com.soldaren.common.utils;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.soldaren.common.BaseApplication;

import java.io.File;

/**
 * FileProvider辅助工具。
 */

public class FileProviderUtils {
    public static Uri getUriForFile(File file){
        if(Build.VERSION.SDK_INT>=24){
            return getUriForFile24(file);
        }else {
            return getUriForFile23(file);
        }
    }

    /**
     * Returns null if Uri.fromFile throws.
     */
    public static Uri getUriForFile23(File file) {
        try {
            return Uri.fromFile(file);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Uri getUriForFile24(File file) {
        try {
            return FileProvider.getUriForFile(BaseApplication.getContext(), BaseApplication.getContext().getPackageName() + ".common.fileprovider", file);
        } catch(Exception e) {
            e.printStackTrace();
            return getUriForFile23(file);
        }
    }

    public static void setIntentDataAndType(Intent data, String type, File file,boolean writeAble){
        if (Build.VERSION.SDK_INT >= 24) {
            data.setDataAndType(getUriForFile(file), type);
            // A receiving app can open a content Uri only with these grant flags.
            data.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if(writeAble){
                data.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
        }else{
            data.setDataAndType(getUriForFile23(file), type);
        }
    }
}
