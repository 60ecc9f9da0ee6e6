package com.soldaren.common.share;

import android.text.TextUtils;

import java.io.File;

/**
 * Helpers for the share implementation.
 */
class Util {

    /** True if path names an existing file. */
    static boolean fileExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).isFile();
    }
}
