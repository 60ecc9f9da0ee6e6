/*
 * Builds and creates the app's directory trees in four places: external cache, external files,
 * internal cache and files, and a storage home folder under the external storage root. Each path
 * is a base directory from the application context or Environment, with a directory enum's
 * getDirName appended. The check methods create the folders and stop at the first one that cannot
 * be made. The get methods only build path strings, and most of them fall back to internal storage
 * when external storage is not mounted. The single instance caches the running app's storage home
 * path, and checkStorageDir may switch an EStorageDir constant to its English name, which changes
 * what later lookups return.
 */
package com.soldaren.wallpaper.data.file.cache;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Environment;

import androidx.core.content.ContextCompat;

import com.soldaren.common.BaseApplication;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.utils.FileUtils;

import java.io.File;

/**
 * 管理多多壁纸的缓存和文件目录
 */

public class DirManager {
    private final static String TAG = "DirManager";

    private static final String WALLPAPER_HOME_CHILD_DIR = "/soldaren/Wallpaper/"; // 多多壁纸外部存储根目录子文件夹
    private static final String VIDEO_DESK_HOME_CHILD_DIR = "/DuoVideoWP/"; // 动态桌面外部存储根目录子文件夹

    /**
     * Holds the home path of the running app only; other packages are never cached. A null value
     * means the path has not been found yet, so a failed lookup is retried on the next call.
     */
    private String storageHomeDirCache = null;

    /**
     * The holder class defers creating the instance until getInstance first runs, and JVM class
     * initialization makes that creation happen only once, even across threads.
     */
    private static class InstanceHolder {
        private static final DirManager INSTANCE = new DirManager();
    }

    public static DirManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 判断SD卡是否被挂载
     */
    public static boolean hasSDCardMounted(){
        try{
            // Only MEDIA_MOUNTED counts. A read-only mount or any other state returns false, as
            // does any exception thrown while querying.
            String state = Environment.getExternalStorageState();
            return state != null && state.equals(Environment.MEDIA_MOUNTED);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 初始化外部存储cache文件目录和files文件目录，任一子目录创建失败即返回false
     */
    public boolean checkExternalDir() {
        // 检查外部存储状态
        if (!hasSDCardMounted()) {
            DDLog.e(TAG, "checkExternalDir: sd card not mounted");
            return false;
        }

        // 外部缓存目录添加.nomedia，避免被系统媒体扫描
        File externalCacheDir = BaseApplication.getContext().getExternalCacheDir();
        // getExternalCacheDir can return null, in which case no .nomedia file is written.
        if (externalCacheDir != null) {
            String mediaFilePath = externalCacheDir.getAbsolutePath() + "/.nomedia";
            if (!FileUtils.fileExists(mediaFilePath)) {
                FileUtils.createEmptyFile(mediaFilePath, 0);
            }
        }

        // 创建子文件夹
        for (EExternalCacheDir dir : EExternalCacheDir.values()) {
            File newDir = new File(externalCacheDir, dir.getDirName());
            // An existing directory counts as success. The loop returns false at the first folder
            // that cannot be created, so the later folders, including all external files folders,
            // are left uncreated.
            boolean dirSuccess = newDir.isDirectory() || newDir.mkdirs();
            if (!dirSuccess) {
                return false;
            }
        }

        // 外部存储文件目录
        File externalFileDir = BaseApplication.getContext().getExternalFilesDir("");

        // Follows the same rule as the cache loop: the first failure ends the whole check with
        // false.
        for (EExternalFileDir dir : EExternalFileDir.values()) {
            File newDir = new File(externalFileDir, dir.getDirName());
            boolean dirSuccess = newDir.isDirectory() || newDir.mkdirs();
            if (!dirSuccess) {
                return false;
            }
        }

        return true;
    }

    /**
     * Follows the same pattern for app-private storage, without a mount check. It returns false at
     * the first subfolder that cannot be created.
     */
    public boolean checkInternalDir() {
        // 获取应用私有存储cache文件目录
        File internalCacheDir = BaseApplication.getContext().getCacheDir();
        // 初始化cache文件目录
        for (EInternalCacheDir dir : EInternalCacheDir.values()) {
            File newDir = new File(internalCacheDir, dir.getDirName());
            boolean dirSuccess = newDir.isDirectory() || newDir.mkdirs();

            if (!dirSuccess) {
                return false;
            }
        }

        // 获取应用私有存储files文件目录
        File internalFileDir = BaseApplication.getContext().getFilesDir();
        // 初始化files文件目录
        for (EInternalFileDir dir : EInternalFileDir.values()) {
            File newDir = new File(internalFileDir, dir.getDirName());
            boolean dirSuccess = newDir.isDirectory() || newDir.mkdirs();
            if (!dirSuccess) {
                return false;
            }
        }

        return true;
    }

    public boolean checkStorageDir() {
        // Uses the running app's package name, so the home folder is the one
        // getStorageHomeChildDir picks for this app.
        return checkStorageDir(BaseApplication.getContext().getPackageName());
    }

    public boolean checkStorageDir(String packageName) {
        boolean bPermission = true;
        // Both the read and write external storage permissions must be granted. If either is
        // missing, the method returns false before anything touches the disk.
        if (ContextCompat.checkSelfPermission(BaseApplication.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            bPermission = false;
        }
        if (ContextCompat.checkSelfPermission(BaseApplication.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            bPermission = false;
        }
        if (!bPermission)
        {
            DDLog.e(TAG, "checkStorageDir: 无存储权限");
            return false;
        }

        // 检查外部存储状态
        if (!hasSDCardMounted()) {
            return false;
        }

        // A plain file named cache in the home folder would stop EStorageDir.CACHE, whose name is
        // cache/, from being created as a directory, so that file is deleted first.
        File temp = new File(getStorageHomeDir(packageName) + "cache");
        if (temp.exists() && temp.isFile())
        {
            temp.delete();
        }

        // 创建子文件夹，中文目录名创建失败时改用英文目录名
        for (EStorageDir dir : EStorageDir.values()) {
            boolean dirSuccess = true;
            //! 外部存储根目录
            File storageHomeDir = new File(getStorageHomeDir(packageName) + dir.getDirName());
            boolean suc = storageHomeDir.isDirectory() || storageHomeDir.mkdirs();
            //! 尝试创建外部存储根目录
            if (!suc) {
                dirSuccess = false;
            }
            if (!dirSuccess) {
                dirSuccess = true;
                // Changes shared enum state: from now on, getDirName for this constant returns the
                // English name for every caller, so getStorageDir points to the folder that was
                // actually created. For constants whose name does not depend on the flag, the
                // retry simply tries the same path again.
                dir.supportChinese = false;
                storageHomeDir = new File(getStorageHomeDir(packageName) + dir.getDirName());
                suc = storageHomeDir.isDirectory() || storageHomeDir.mkdirs();
                //! 尝试创建外部存储根目录
                if (!suc) {
                    dirSuccess = false;
                }
            }

            // The whole check returns false only when both names fail. Folders created earlier in
            // the loop remain.
            if (!dirSuccess) {
                return false;
            }
        }

        return true;
    }

    /**
     * 根据{@link EExternalCacheDir}获取不同用途的文件夹路径。
     * 当外部存储不可用或外部缓存目录获取失败时，使用{@link EInternalCacheDir#EXTERNAL}所获取的目录。
     */
    public String getExternalCacheDir(EExternalCacheDir dir) {
        // 检查外部存储状态
        if (!hasSDCardMounted()) {
            DDLog.e(TAG, "getExternalCacheDir: sd card not mounted");
            // Builds the path under internal cache storage instead. No folder is created here.
            return getInternalCacheDir(EInternalCacheDir.EXTERNAL) + dir.getDirName();
        }

        File externalCacheDir = BaseApplication.getContext().getExternalCacheDir();

        if (externalCacheDir != null) {
            // Only builds the string; it never creates the folder, which is checkExternalDir's
            // job.
            return externalCacheDir.getPath() + File.separator + dir.getDirName();
        } else {
            // 外部存储获取目录失败
            return getInternalCacheDir(EInternalCacheDir.EXTERNAL) + dir.getDirName();
        }
    }

    /**
     * 获取外部私有files目录相对于外部存储根目录的路径
     */
    public String getExternalFileChildDir() {
        // 检查外部存储状态
        if (!hasSDCardMounted()) {
            DDLog.e(TAG, "getExternalFileChildDir: sd card not mounted");
            // Returns an empty string, not a fallback path, when storage is not mounted.
            return "";
        }

        // 该目录指向外部私有目录的/sdcard/Android/data/%package_name%/files/目录
        String fileDirPath = BaseApplication.getContext().getExternalFilesDir("").getPath();
        // 外部存储根目录
        String rootPath = Environment.getExternalStorageDirectory().toString();
        // For example, files dir /storage/emulated/0/Android/data/p/files with root
        // /storage/emulated/0 gives /Android/data/p/files/.
        if (fileDirPath.startsWith(rootPath)) {
            return fileDirPath.substring(rootPath.length()) + File.separator;
        }
        // If the files dir is not under the storage root, the full absolute path is returned,
        // still with a trailing separator.
        return fileDirPath + File.separator;
    }

    /**
     * 根据{@link EExternalFileDir}获取不同用途的数据文件夹路径。
     * 当外部存储不可用时，使用files文件夹代替，也就是使用{@link #getInternalFileDir(EInternalFileDir)}
     */
    public String getExternalFileDir(EExternalFileDir dir) {
        // 检查外部存储状态
        if (!hasSDCardMounted()) {
            DDLog.e(TAG, "getExternalFileDir: sd card not mounted");
            // Falls back to the app's internal files area when storage is not mounted, so callers
            // always get a path. The folder may not exist.
            return getInternalFileDir(EInternalFileDir.EXTERNAL) + dir.getDirName();
        }

        File externalFileDir = BaseApplication.getContext().getExternalFilesDir("");

        if (externalFileDir != null) {
            return externalFileDir.getPath() + File.separator + dir.getDirName();
        } else {
            // 外部存储获取目录失败
            return getInternalFileDir(EInternalFileDir.EXTERNAL) + dir.getDirName();
        }
    }

    /**
     * 根据{@link EInternalCacheDir}获取不同用途的文件夹路径。
     */
    public String getInternalCacheDir(EInternalCacheDir dir) {
        File cache = BaseApplication.getContext().getCacheDir();
        // Result is the cache path, a separator, and then the enum's name. Nothing is created on
        // disk.
        return cache.getPath() + File.separator + dir.getDirName();
    }

    /**
     * 根据{@link EInternalFileDir}获取不同用途的文件夹路径。
     */
    public String getInternalFileDir(EInternalFileDir dir) {
        File files = BaseApplication.getContext().getFilesDir();
        return files.getPath() + File.separator + dir.getDirName();
    }

    public String getStorageDir(EStorageDir dir) {
        return getStorageDir(BaseApplication.getContext().getPackageName(), dir);
    }

    public String getStorageDir(String packageName, EStorageDir dir) {
        return getStorageHomeDir(packageName) + dir.getDirName();
    }

    public String getStorageHomeChildDir() {
        return getStorageHomeChildDir(BaseApplication.getContext().getPackageName());
    }

    public String getStorageHomeChildDir(String packageName) {
        // Only these two package names are known. Any other name throws a RuntimeException, which
        // also escapes from getStorageHomeDir and getStorageDir for that package when storage is
        // mounted.
        if ("com.soldaren.wallpaper".equals(packageName)) {
            return WALLPAPER_HOME_CHILD_DIR;
        } else if ("com.soldaren.videodesk".equals(packageName)) {     // 动态桌面外部存储根目录子文件夹
            return VIDEO_DESK_HOME_CHILD_DIR;
        } else {
            throw new RuntimeException("An unknown application!");
        }
    }

    public String getStorageHomeDir() {
        return getStorageHomeDir(BaseApplication.getContext().getPackageName());
    }

    /**
     * Returns e.g. /storage/emulated/0/soldaren/Wallpaper/, ending in a separator so
     * EStorageDir names can be appended. Returns null when storage is not mounted or the directory
     * cannot be created.
     */
    public String getStorageHomeDir(String packageName) {
        // The cache is consulted only for the running app, and only after a non-null path has been
        // stored.
        if (BaseApplication.isCurrentApp(packageName) && null != storageHomeDirCache) {
            return storageHomeDirCache;
        }

        String sRet = null;
        // 检查外部存储状态
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File sdcardDir = Environment.getExternalStorageDirectory();
            String sdcardDirStr = getStorageHomeChildDir(packageName);
            String homeDirPath = sdcardDir.toString() + sdcardDirStr;

            File homeDir = new File(homeDirPath);

            //! 尝试创建指定目录
            boolean suc = homeDir.isDirectory() || homeDir.mkdirs();
            if (suc) {
                sRet = homeDirPath;
            }
        }

        // Even a null result is stored. That leaves the cache effectively empty, so the next call
        // tries again.
        if (BaseApplication.isCurrentApp(packageName)) {
            storageHomeDirCache = sRet;
        }

        return sRet;
    }

    /**
     * Derives another package's files path by substituting package names in this app's own path.
     * Example: .../Android/data/com.soldaren.wallpaper/files with com.soldaren.videodesk
     * and childDir x gives .../Android/data/com.soldaren.videodesk/files/x/. Every occurrence
     * of the own package name is replaced.
     */
    public String getExternalFileDir(String packageName, String childDir) {
        // 检查外部存储状态
        if (!hasSDCardMounted()) {
            // Unlike the enum-based overload, this returns an empty string rather than an internal
            // fallback when storage is not mounted.
            DDLog.e(TAG, "getExternalFileDir2: sd card not mounted");
            return "";
        }

        // Sdcard/Android/data/<packageName>/files/childDir/
        String userDir = BaseApplication.getContext().getExternalFilesDir("").getPath()
                .replace(BaseApplication.getContext().getPackageName(), packageName);
        return userDir + File.separator + childDir + File.separator;

    }

    /**
     * Private, so the holder's instance is the only one.
     */
    private DirManager() {
    }
}
