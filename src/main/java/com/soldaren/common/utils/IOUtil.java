package com.soldaren.common.utils;

import java.io.InputStream;

/**
 * Older name of {@link IOUtils}, kept for the callers that use it.
 */
public class IOUtil {

    public static String convertStreamToString(InputStream is) {
        return IOUtils.convertStreamToString(is);
    }
}
