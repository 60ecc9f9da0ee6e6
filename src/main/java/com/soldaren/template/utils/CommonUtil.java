package com.soldaren.template.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.soldaren.common.utils.KeyboardUtils;

/**
 * Small helpers of the template module.
 */
public class CommonUtil {

    /**
     * A relative url (no scheme) is joined to the list's base url; a full url or an empty one is
     * returned as is.
     */
    public static String convertToFullUrl(String baseUrl, String url) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(baseUrl)) {
            return url;
        }
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        if (baseUrl.endsWith("/") && url.startsWith("/")) {
            return baseUrl + url.substring(1);
        }
        if (!baseUrl.endsWith("/") && !url.startsWith("/")) {
            return baseUrl + "/" + url;
        }
        return baseUrl + url;
    }

    /**
     * Focuses the view and opens the soft keyboard for it (common KeyboardUtils).
     */
    public static void showSoftKeyboard(View view, Activity activity) {
        if (activity == null) {
            return;
        }
        KeyboardUtils.showKeyboard(view, true);
    }
}
