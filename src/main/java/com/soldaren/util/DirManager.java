package com.soldaren.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.melnodex.componentbase.ringtone.config.IDDListFragmentConfig;
import com.soldaren.App;

import java.io.File;

/**
 * Directories of the ringtone module, under the ring home the host app names
 * (IDDListFragmentConfig.getRingHomePath), else under the app's own external or internal files.
 * Every directory path ends with a separator.
 */
public final class DirManager {
    /** Home of the module. */
    public static final int DIR_HOME = 0;
    /** Downloaded rings. */
    public static final int DIR_RING = 1;
    /** Cached lists and data. */
    public static final int DIR_CACHE = 2;
    /** Recorded rings. */
    public static final int DIR_RECORD = 3;
    /** File of the user's collected 精选集 (getFile). */
    public static final int FILE_USER_COLLECT = 4;

    private static final String[] SUB_DIRS = {"", "ring/", "cache/", "record/"};

    private DirManager() {
    }

    public static boolean isSDcardAvailable() {
        try {
            return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        } catch (Exception e) {
            return false;
        }
    }

    private static String homeDir() {
        String home = null;
        try {
            IDDListFragmentConfig config = App.getConfig().config();
            if (config != null) {
                home = config.getRingHomePath();
            }
        } catch (Throwable e) {
            home = null;
        }
        if (TextUtils.isEmpty(home)) {
            Context context = App.getContext();
            File base = null;
            if (context != null) {
                base = context.getExternalFilesDir(null);
                if (base == null) {
                    base = context.getFilesDir();
                }
            }
            home = base == null ? "" : new File(base, "ringtone").getAbsolutePath();
        }
        if (!home.endsWith(File.separator)) {
            home = home + File.separator;
        }
        return home;
    }

    /**
     * The directory of the given kind (DIR_*), created when missing.
     */
    public static String getDir(int type) {
        String sub = type >= 0 && type < SUB_DIRS.length ? SUB_DIRS[type] : "";
        String dir = homeDir() + sub;
        File f = new File(dir);
        if (!f.exists()) {
            f.mkdirs();
        }
        return dir;
    }

    /**
     * The path of the given data file (FILE_*).
     */
    public static String getFile(int type) {
        switch (type) {
            case FILE_USER_COLLECT:
                return getDir(DIR_CACHE) + "user_collect.xml";
            default:
                return getDir(DIR_CACHE) + "file_" + type;
        }
    }

    /**
     * Creates the module's directories; false when one cannot be made.
     */
    public static boolean checkMelnodexDir() {
        for (int i = 0; i < SUB_DIRS.length; i++) {
            File f = new File(getDir(i));
            if (!f.isDirectory()) {
                return false;
            }
        }
        return true;
    }
}
