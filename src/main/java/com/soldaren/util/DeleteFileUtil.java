package com.soldaren.util;

import java.io.File;

public final class DeleteFileUtil {
    private DeleteFileUtil() {
    }

    /**
     * Deletes the file, or the directory with all it holds; true when nothing is left there.
     */
    public static boolean delete(String path) {
        if (path == null || path.length() == 0) {
            return false;
        }
        return delete(new File(path));
    }

    private static boolean delete(File file) {
        if (!file.exists()) {
            return true;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
        return file.delete();
    }
}
