package com.soldaren.common.utils;

import androidx.annotation.Nullable;

/**
 * Older name of {@link DownloadSoUtils}; its Listener and STATUS are the ones inherited from it.
 */
public class DownloadSoUtil extends DownloadSoUtils {

    public DownloadSoUtil(String key, String saveDir, String fileName, @Nullable String md5) {
        super(key, saveDir, fileName, md5);
    }
}
