package com.soldaren.wallpaper.data.file.cache;

/**
 * 应用私有 files 目录下的子目录。
 * Every name ends in "/", so a file name can be appended directly.
 */
public enum EInternalFileDir {
    EXTERNAL("external/"); // 外部存储不可用时代替外部 files 目录

    private final String dirName;

    EInternalFileDir(String dirName) {
        this.dirName = dirName;
    }

    public String getDirName() {
        return dirName;
    }
}
