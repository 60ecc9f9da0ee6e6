package alnezo;

import com.soldaren.common.utils.FileUtils;

import java.io.File;

class Md5Util {

    private Md5Util() {
    }

    /**
     * MD5 of a whole file as lower-case hex, or null when the file cannot be read (common FileUtils).
     */
    static String fileMd5(String path) {
        return path == null ? null : FileUtils.getFileMD5(new File(path));
    }
}
