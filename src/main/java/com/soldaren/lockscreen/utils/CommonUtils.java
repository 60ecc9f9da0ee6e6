/*
 * Static helpers that read the app's display name and package name from the application instance
 * held by BaseApplicatoin.
 */
package com.soldaren.lockscreen.utils;

import com.soldaren.common.BaseApplicatoin;
import com.soldaren.lockscreen.R;

public class CommonUtils {

    /**
     * 获取app名称
     */
    public static String getAppName() {
        return BaseApplicatoin.getApplication().getResources().getString(R.string.app_name);
    }
    /**
     * 获取包名
     */
    public static String getPackageName() {
        return BaseApplicatoin.getApplication().getPackageName();
    }
}
