package alnezo;

import android.content.Context;

import java.io.InputStream;

class DataFileLoader {

    private DataFileLoader() {
    }

    /**
     * Opens a data file: the stored copy when it is current, else the shipped asset; the content
     * goes through StreamWrapper. useCallerContext picks the caller's context over the
     * application's, as in AssetFileManager.
     */
    static InputStream open(Context context, String fileName, boolean useCallerContext) {
        InputStream raw = AssetFileManager.openInputStream(context, fileName, useCallerContext);
        return raw == null ? null : StreamWrapper.wrap(raw, fileName);
    }
}
