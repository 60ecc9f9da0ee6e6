package com.soldaren.wallpaper.data.file.cache;

/**
 * 应用私有 cache 目录下的子目录。
 * Every name ends in "/", so a file name can be appended directly.
 */
public enum EInternalCacheDir {
    EXTERNAL("external/"); // 外部存储不可用时代替外部 cache 目录

    private final String dirName;

    EInternalCacheDir(String dirName) {
        this.dirName = dirName;
    }

    public String getDirName() {
        return dirName;
    }
}
