/*
 * Builds and manages the on-disk cache for per-number data. Every path is the base directory, then
 * a hex string hashed from the normalized number, then a file name such as config, phone_info_v2,
 * logo, avatar or avatar_<width>. resolveBasePath fetches the base directory from Config and keeps
 * it in a static field, so all path helpers share it. The avatar helpers look up sized copies in
 * the order 720, 400, 300, 150, promote a raw avatar file to its sized name when its width is
 * supported, redraw smaller sizes from a larger one as square JPEGs, and delete larger sizes. When
 * the class loads, a small XOR routine fills DECODED_KEY.
 */
package alnezo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class CacheFiles {

    /**
     * Holds the base path as first obtained, without the trailing slash that resolveBasePath adds.
     * It stays null while Config returns null, so each call asks Config again.
     */
    private static String cachedBasePath;
    private static final String EMPTY = "";

    /**
     * 获取号码文件基本路径
     */
    public static String getBasePath() {
        // Always passes 0, so the first non-null path from Config is cached for as long as the
        // class stays loaded.
        return resolveBasePath(0);
    }

    /**
     * 获取号码文件基本路径，并保证以 "/" 结尾
     *
     * @param flags 为 0 且尚无缓存时，缓存本次取得的路径
     */
    private static String resolveBasePath(int flags) {
        // Config is consulted only while nothing is cached; once a path is stored, later changes
        // in Config are not seen.
        String basePath = cachedBasePath;

        if (basePath == null) {
            basePath = Config.getNumberInfoCachePath();
        }

        //缓存为空时，记下本次取得的路径
        if (flags == 0 && TextUtils.isEmpty(cachedBasePath)) {
            cachedBasePath = basePath;
        }

        // The separator is added on each return rather than cached, so a stored "/data/x" comes
        // back as "/data/x/". Null or empty paths are returned unchanged.
        if (!TextUtils.isEmpty(basePath) && !basePath.endsWith("/")) {
            basePath = basePath + "/";
        }

        return basePath;
    }

    /**
     * 获取 config 文件路径
     */
    public static String getConfigPath(String number) {
        // The directory name is a hash of the normalized number, so numbers that normalize to the
        // same string share one directory.
        String urlPart = HashUtil.hashToHex(NumberNormalizer.normalize(number));

        // Layout example: base "/c/" gives "/c/<hex>/config".
        StringBuffer sb = new StringBuffer();
        sb.append(getBasePath());
        sb.append(urlPart);
        sb.append("/");
        sb.append("config");

        return sb.toString();
    }

    /**
     * 获取 phone_info 文件路径
     */
    public static String getPhoneInfoPath(String number) {
        // Uses the same <base><hex>/ directory as getConfigPath; only the file name differs.
        String number_hex = HashUtil.hashToHex(NumberNormalizer.normalize(number));

        StringBuffer sb = new StringBuffer();
        sb.append(getBasePath());
        sb.append(number_hex);
        sb.append("/");
        sb.append("phone_info_v2");

        return sb.toString();
    }

    /**
     * 获取 logo 文件路径
     */
    public static String getLogoPath(String number) {
        // Uses the same per-number directory as the other path helpers, with the fixed file name
        // logo.
        String number_hex = HashUtil.hashToHex(NumberNormalizer.normalize(number));

        StringBuffer sb = new StringBuffer();
        sb.append(getBasePath());
        sb.append(number_hex);
        sb.append("/");
        sb.append("logo");

        return sb.toString();
    }

    /**
     * 从图片中取图片宽度，不是支持的宽度时返回 -1
     */
    public static int getImageWidth(String number) {
        // getAvatarPathAny can rename a raw avatar file to its sized name as a side effect, so
        // calling this may change what is on disk.
        String path = getAvatarPathAny(number);
        if (path != null) {
            // 只读取图片尺寸，不解码像素
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // inJustDecodeBounds makes decodeFile fill outWidth without allocating pixels, so
                // even a large file costs no bitmap memory here.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                int type = options.outWidth;
                // Only the four widths the cache uses count. A file 500 pixels wide, or one that
                // cannot be found, gives -1.
                if (type == 150 || type == 300 || type == 400 || type == 720) {
                    return type;
                }
            } catch (Throwable ignored) {
                // Any Throwable, including OutOfMemoryError, is handed to logError and the method
                // falls through to -1.
                CacheFiles.logError(EMPTY, ignored);
            }
        }
        return -1;
    }

    /**
     * 获取当前所有已经缓存的图片列表
     */
    public static List<String> listAvatarFiles(String number) {
        // Sizes are checked from largest to smallest, so the list is ordered 720, 400, 300, 150
        // over whichever exist. Zero-length files and directories are skipped, and the raw avatar
        // file is never included.
        int[] Ws = {720, 400, 300, 150};
        List<String> result = new ArrayList<String>();

        for (int i = 0; i < 4; i++) {
            int w = Ws[i];
            String path = getAvatarPathForSize(number, w);
            File f = new File(path);
            if (f.exists() && f.isFile() && f.length() > 0) {
                result.add(path); // 添加当前存在的其它尺寸文件
            }
        }
        return result;
    }


    /**
     * 按候选宽度查找已缓存的头像文件
     */
    public static String getAvatarPath(String number) {
        // Checks the largest size first, so a 720 copy wins over a 150 copy. Returns null when no
        // sized file exists and the raw file cannot be promoted.
        return findAvatarPath(number, new int[]{720, 400, 300, 150});
    }

    /**
     * 按候选宽度查找已缓存的头像文件
     */
    public static String getAvatarPathAny(String number) {
        // Uses the same candidate order, and gives the same result, as getAvatarPath.
        return findAvatarPath(number, new int[]{720, 400, 300, 150});
    }

    /**
     * return valid logo path, or null if no valid logo exists.
     */
    public static String getValidLogoPath(String number) {
        String path = CacheFiles.getLogoPath(number);
        File f = new File(path);
        // A zero-length file or a directory at the logo path counts as missing and gives null.
        if (f.exists() && f.isFile() && f.length() > 0) {
            return path;
        }
        return null;
    }

    /**
     * 获取号码最终文件存放路径
     */
    public static String getDirPath(String number) {
        String number_hex = HashUtil.hashToHex(NumberNormalizer.normalize(number));

        StringBuffer sb = new StringBuffer();
        sb.append(getBasePath());
        sb.append(number_hex);
        sb.append("/");

        return sb.toString();
    }

    /**
     * 按当前传入的宽度，压缩低于 w 的其它尺寸 avatar 文件
     */
    public static void compressAvatars(String number, int w) {
        // Example: with w = 400, existing avatar_300 and avatar_150 are both rewritten from
        // avatar_400. avatar_720 and avatar_400 are left alone because w > wj fails for them.
        int[] Ws = {720, 400, 300, 150};

        for (int i = 0; i < 4; i++) {
            int wj = Ws[i];
            String pathj = getAvatarPathForSize(number, wj);
            File f = new File(pathj);
            // Only sizes already on disk are rewritten; a smaller size that does not exist yet is
            // not created here.
            if (f.exists() && f.isFile() && f.length() > 0 && w > wj) {

                try {
                    // 由宽度为 w 的头像缩放生成宽度为 wj 的文件
                    String w_file = getAvatarPathForSize(number, w);
                    // Errors are swallowed per size, so the remaining sizes are still tried.
                    compressBitmap(w_file, pathj, wj);
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Decodes the source in full, scales it to a w by w square and writes it over the destination
     * as JPEG at quality 90. If the source is missing or undecodable, or memory runs out while
     * decoding, bitmap stays null and the destination is not opened.
     */
    private static void compressBitmap(String srcFileName, String desFileName, int w) {
        FileOutputStream out = null;

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = PREFERRED_CONFIG;
            Bitmap bitmap = null;
            try {
                bitmap = BitmapFactory.decodeFile(srcFileName, options);
            } catch (OutOfMemoryError ignored) {
            }

            if (bitmap != null) {
                Bitmap compressImg = scaleBitmap(bitmap, w);
                if (compressImg != null) {
                    // Passing false opens the file in overwrite mode, truncating the old content
                    // before the new JPEG is written.
                    out = new FileOutputStream(desFileName, false);
                    compressImg.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    out.flush();
                }
            }

        } catch (Exception ignored) {
        } finally {
            // Runs on every path, so a stream opened before a failure is still released.
            IoUtil.closeQuietly(new Closeable[]{out});
        }
    }

    /**
     * 按照不同尺寸保存文件
     */
    public static String getAvatarPathForSize(String number, int w) {
        // Example: width 300 gives <base><hex>/avatar_300. Any int is accepted and used as
        // written.
        String number_hex = HashUtil.hashToHex(NumberNormalizer.normalize(number));

        StringBuffer sb = new StringBuffer();
        sb.append(getBasePath());
        sb.append(number_hex);
        sb.append("/");
        sb.append("avatar");
        sb.append("_");
        sb.append(String.valueOf(w));

        return sb.toString();
    }

    /**
     * 保存 avatar 未处理前的原始文件
     */
    public static String getAvatarDirPath(String number) {
        // The result has no trailing slash. findAvatarPath treats this path as a single raw image
        // file and renames it to a sized name once its width is known.
        String number_hex = HashUtil.hashToHex(NumberNormalizer.normalize(number));

        StringBuffer sb = new StringBuffer();
        sb.append(getBasePath());
        sb.append(number_hex);
        sb.append("/");
        sb.append("avatar");

        return sb.toString();
    }

    /**
     * Draws the whole source into a targetWidth by targetWidth RGB_565 bitmap, so a non-square
     * image is stretched to a square: 600x300 at 150 becomes 150x150. RGB_565 carries no alpha, so
     * any transparency is lost.
     */
    public static Bitmap scaleBitmap(Bitmap targetImg, int targetWidth) {
        Rect src = new Rect(0, 0, targetImg.getWidth(), targetImg.getHeight());
        Rect dst = new Rect(0, 0, targetWidth, targetWidth);
        // 设置目标图的大小
        Bitmap resultImg = Bitmap.createBitmap(targetWidth, targetWidth, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(resultImg);
        canvas.drawBitmap(targetImg, src, dst, null);
        return resultImg;
    }

    /**
     * 删除宽度大于 w 的其它尺寸 avatar 文件
     */
    public static void deleteSmallAvatars(String number, int w) {
        // Only 720, 400 and 300 are candidates, so avatar_150 is never deleted. Example: w = 300
        // deletes avatar_720 and avatar_400 and keeps avatar_300; w = 720 deletes nothing.
        int[] Ws = {720, 400, 300};
        for (int i = 0; i < Ws.length; i++) {
            int wj = Ws[i];
            String pathj = getAvatarPathForSize(number, wj);
            File f = new File(pathj);

            if (f.exists() && f.isFile() && f.length() > 0 && w < wj) {
                try {
                    f.delete();
                } catch (Exception ignored) {
                }
            }
        }
    }

    public static void logError(String s, Throwable e) {
    }

    /**
     * Decode config used by compressBitmap: full 32-bit ARGB, unlike the RGB_565 bitmaps that
     * scaleBitmap produces.
     */
    public static final Bitmap.Config PREFERRED_CONFIG = Bitmap.Config.ARGB_8888;
    /**
     * Assigned once in the static initializer by passing KEY_CHARS and the local key through
     * decodeString.
     */
    public static final String DECODED_KEY;
    public static final char KEY_CHARS[] = new char[]{};

    static {
        String key = "";
        DECODED_KEY = decodeString(new String(KEY_CHARS), key);
    }

    /**
     * XORs each input char with a key char. Key chars are used in order up to, but not including,
     * the last one; after that the key char is keyChars[0] plus the input index. With a three-char
     * key, inputs 0 and 1 use key chars 0 and 1, and input 5 uses keyChars[0] + 5. A null input or
     * key gives EMPTY.
     */
    private static String decodeString(String encStr, String key) {

        if (encStr == null || key == null) return EMPTY;

        char[] thisChars = encStr.toCharArray();
        char[] keyChars = key.toCharArray();
        StringBuilder sb = new StringBuilder();

        for (int i = 0, k = 0; i < thisChars.length; i++) {
            char ch1 = (k < keyChars.length - 1) ? keyChars[k++] : ((char) (keyChars[0] + i));
            char ch2 = thisChars[i];
            char ch3 = (char) (ch1 ^ ch2);

            sb.append(ch3);
        }

        return sb.toString();
    }

    /**
     * Returns the first non-empty file among the sizes in Ws order. Failing that, it tries to
     * promote the raw avatar file. A null array gives null; an empty array goes straight to the
     * raw-file check.
     */
    public static String findAvatarPath(String number, int[] Ws) {
        if (Ws == null) return null;

        String pathj;
        for (int i = 0; i < Ws.length; i++) {
            int wj = Ws[i];
            pathj = getAvatarPathForSize(number, wj);
            File f = new File(pathj);
            if (f.exists() && f.isFile() && f.length() > 0) {
                return pathj; // 返回第一个存在的文件
            }
        }
        pathj = getAvatarDirPath(number);
        File f = new File(pathj);
        if (f.exists() && f.isFile() && f.length() > 0) {
            // 只读取图片尺寸，不解码像素
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(pathj, options);
                int type = options.outWidth;
                // Example: a raw file 300 pixels wide is renamed to <dir>avatar_300 and that path
                // is returned. A raw file 500 pixels wide stays in place and the method returns
                // null.
                if (type == 150 || type == 300 || type == 400 || type == 720) {
                    String w_file = getAvatarPathForSize(number, type);
                    // 原始文件按宽度重命名
                    f.renameTo(new File(w_file));
                    return w_file;
                }
            } catch (Throwable ignored) {
                // Decode errors are logged and treated as no avatar, ending in null.
                CacheFiles.logError(EMPTY, ignored);
            }
        }
        return null;
    }


}
