package alnezo;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.json.JSONObject;

public class CacheFileStore {
    private static final String emptyTag;

    static {
        emptyTag = "";
    }

    public static NumberCacheEntry loadEntry(String str) {
        ExtraInfo parse;
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        String normalize = NumberNormalizer.normalize(str);
        NumberCacheEntry numberCacheEntry = CachedNumberManager.getInstance().getEntry(normalize);
        if (numberCacheEntry != null) {
            return numberCacheEntry;
        }
        try {
            if (!new File(CacheFiles.getDirPath(normalize)).exists()) {
                return null;
            }
            File file = new File(CacheFiles.getPhoneInfoPath(normalize));
            if (!file.exists()) {
                return null;
            }
            byte[] readFileBytes = readFileBytes(file);
            if (readFileBytes == null || readFileBytes.length == 0) {
                return null;
            }
            SignedPayload parse2 = SignedPayload.parse(readFileBytes);
            if (parse2 == null || parse2.isSignatureMismatched()) {
                return null;
            }
            CacheData fromJson = CacheData.fromJson(
                    new JSONObject(new String(parse2.payload)));
            if (fromJson == null) {
                return null;
            }
            NumberCacheEntry numberCacheEntry2 = new NumberCacheEntry(str);
            numberCacheEntry2.setCacheData(fromJson);
            File file2 = new File(CacheFiles.getConfigPath(str));
            byte[] readFileBytes2 = readFileBytes(file2);
            if (!(readFileBytes2 == null || readFileBytes2.length <= 0 || (parse = ExtraInfoParser.parse(new JSONObject(new String(readFileBytes2)), file2.lastModified())) == null)) {
                numberCacheEntry2.setExtraInfo(parse);
            }
            CachedNumberManager.getInstance().putEntry(normalize, numberCacheEntry2);
            return numberCacheEntry2;
        } catch (Exception e) {
            return null;
        }
    }

    public static void deleteEntry(String str) {
        if (TextUtils.isEmpty(str)) {
            return;
        }
        String normalize = NumberNormalizer.normalize(str);
        try {
            for (String str2 : CacheFiles.listAvatarFiles(normalize)) {
                if (!TextUtils.isEmpty(str2)) {
                    new File(str2).delete();
                }
            }
        } catch (Exception e) {
        }
    }

    public static void deleteCacheFile(String str) {
        if (TextUtils.isEmpty(str)) {
            return;
        }
        try {
            String validLogoPath = CacheFiles.getValidLogoPath(str);
            if (!TextUtils.isEmpty(validLogoPath)) {
                new File(validLogoPath).delete();
            }
        } catch (Exception e) {
            CacheFiles.logError(emptyTag, e);
        }
    }

    public static void clearEntryDir(String str) {
        if (TextUtils.isEmpty(str)) {
            return;
        }
        CachedNumberManager.getInstance().clearCache();
        try {
            String dirPath = CacheFiles.getDirPath(str);
            File file = new File(dirPath);
            if (file.exists()) {
                for (File file2 : file.listFiles()) {
                    file2.delete();
                }
                new File(dirPath).delete();
            }
        } catch (Exception e) {
        }
    }

    private static byte[] readFileBytes(File file) {
        FileInputStream fileInputStream = null;
        if (!(file == null || !file.exists())) {
            try {
                fileInputStream = new FileInputStream(file);
                byte[] bArr = new byte[fileInputStream.available()];
                fileInputStream.read(bArr);
                return bArr;
            } catch (Exception e) {
            } finally {
                IoUtil.closeAll(fileInputStream);
            }
        }
        return null;
    }

    private static boolean writeFileBytes(File file, byte[] bArr) {
        FileOutputStream fileOutputStream = null;
        try {
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            fileOutputStream = new FileOutputStream(file);
            fileOutputStream.write(bArr);
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            IoUtil.closeAll(fileOutputStream);
        }
    }

    public static boolean saveEntry(NumberCacheEntry numberCacheEntry) {
        if (numberCacheEntry == null || TextUtils.isEmpty(numberCacheEntry.number)) {
            return false;
        }
        try {
            CacheData cacheData = numberCacheEntry.getCacheData();
            if (cacheData == null) {
                return false;
            }
            File file = new File(CacheFiles.getDirPath(numberCacheEntry.number));
            if (!file.exists()) {
                file.mkdirs();
            }
            File file2 = new File(CacheFiles.getPhoneInfoPath(numberCacheEntry.number));
            byte[] bytes = CacheData.toJson(cacheData).toString().getBytes();
            if (bytes == null || bytes.length == 0) {
                return false;
            }
            if (!writeFileBytes(file2, new SignedPayload(bytes, HashUtil.digest(bytes)).toBytes())) {
                return false;
            }
            ExtraInfo extraInfo = numberCacheEntry.getExtraInfo();
            if (extraInfo != null) {
                JSONObject write = ExtraInfoWriter.write(extraInfo);
                if (write == null) {
                    return false;
                }
                File file3 = new File(CacheFiles.getDirPath(numberCacheEntry.number));
                if (!file3.exists()) {
                    file3.mkdirs();
                }
                writeFileBytes(new File(CacheFiles.getConfigPath(numberCacheEntry.number)), write.toString().getBytes());
            }
            CachedNumberManager.getInstance().clearCache();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean saveIndexedBytes(String str, byte[] bArr, int i) {
        if (bArr == null || bArr.length == 0) {
            return false;
        }
        File file = new File(CacheFiles.getAvatarPathForSize(str, i));
        boolean writeFileBytes = writeFileBytes(file, bArr);
        if (writeFileBytes) {
            CacheFiles.deleteSmallAvatars(str, i);
            CacheFiles.compressAvatars(str, i);
        }
        return writeFileBytes;
    }

    public static boolean saveBytes(String str, byte[] bArr) {
        if (bArr == null || bArr.length == 0) {
            return false;
        }
        return writeFileBytes(new File(CacheFiles.getLogoPath(str)), bArr);
    }
}
