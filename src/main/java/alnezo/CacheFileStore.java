/*
 * Loads and saves the cached record for a phone number as files on disk, and deletes them. Lookups
 * first ask the in-memory CachedNumberManager and fall back to the files. The main record is a
 * JSON payload wrapped in a SignedPayload whose digest must match. An optional JSON config file
 * adds ExtraInfo to the entry. Saving clears the memory cache so that the next load reads the new
 * files, and a successful load fills the memory cache again.
 */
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

    /**
     * Returns null for an empty number, a missing directory or file, an empty read, a bad
     * signature, unparseable JSON or any exception. A memory hit returns before any file is
     * touched.
     */
    public static NumberCacheEntry loadEntry(String number) {
        ExtraInfo extraInfo;
        if (TextUtils.isEmpty(number)) {
            return null;
        }
        // The normalized form is the key for the memory cache and the path of the main record.
        String normalize = NumberNormalizer.normalize(number);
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
            SignedPayload signedPayload = SignedPayload.parse(readFileBytes);
            // A payload whose digest does not match its bytes is treated the same as a missing
            // file.
            if (signedPayload == null || signedPayload.isSignatureMismatched()) {
                return null;
            }
            CacheData cacheData = CacheData.fromJson(
                    new JSONObject(new String(signedPayload.payload)));
            if (cacheData == null) {
                return null;
            }
            // The entry keeps the caller's number as given, not the normalized key.
            NumberCacheEntry loadedEntry = new NumberCacheEntry(number);
            loadedEntry.setCacheData(cacheData);
            File configFile = new File(CacheFiles.getConfigPath(number));
            byte[] configBytes = readFileBytes(configFile);
            // The config file is optional. A missing, empty or unparseable config leaves the
            // default ExtraInfo that the constructor created. The file's last-modified time is
            // passed to the parser along with the JSON.
            if (!(configBytes == null || configBytes.length <= 0 || (extraInfo = ExtraInfoParser.parse(new JSONObject(new String(configBytes)), configFile.lastModified())) == null)) {
                loadedEntry.setExtraInfo(extraInfo);
            }
            // Only a fully loaded entry is cached in memory, so failed loads are retried from disk
            // on every call.
            CachedNumberManager.getInstance().putEntry(normalize, loadedEntry);
            return loadedEntry;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Removes each avatar file listed for the normalized number. Empty paths are skipped, and
     * errors are swallowed silently.
     */
    public static void deleteEntry(String number) {
        if (TextUtils.isEmpty(number)) {
            return;
        }
        String normalize = NumberNormalizer.normalize(number);
        try {
            for (String avatarPath : CacheFiles.listAvatarFiles(normalize)) {
                if (!TextUtils.isEmpty(avatarPath)) {
                    new File(avatarPath).delete();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Deletes the logo file for the number. Unlike the other delete methods, any failure is logged
     * instead of being ignored.
     */
    public static void deleteCacheFile(String number) {
        if (TextUtils.isEmpty(number)) {
            return;
        }
        try {
            String validLogoPath = CacheFiles.getValidLogoPath(number);
            if (!TextUtils.isEmpty(validLogoPath)) {
                new File(validLogoPath).delete();
            }
        } catch (Exception e) {
            CacheFiles.logError(emptyTag, e);
        }
    }

    /**
     * The memory cache is cleared even if the files cannot be deleted. The directory's files are
     * deleted before the directory itself, because File.delete removes only an empty directory. A
     * null listing throws inside the try block and is swallowed.
     */
    public static void clearEntryDir(String number) {
        if (TextUtils.isEmpty(number)) {
            return;
        }
        CachedNumberManager.getInstance().clearCache();
        try {
            String dirPath = CacheFiles.getDirPath(number);
            File file = new File(dirPath);
            if (file.exists()) {
                for (File configFile : file.listFiles()) {
                    configFile.delete();
                }
                new File(dirPath).delete();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns null for a null or missing file or on any read error. The buffer is sized from
     * available() and filled by a single read call. The stream is always closed in finally.
     */
    private static byte[] readFileBytes(File file) {
        FileInputStream fileInputStream = null;
        if (!(file == null || !file.exists())) {
            try {
                fileInputStream = new FileInputStream(file);
                byte[] bytes = new byte[fileInputStream.available()];
                fileInputStream.read(bytes);
                return bytes;
            } catch (Exception e) {
            } finally {
                IoUtil.closeAll(fileInputStream);
            }
        }
        return null;
    }

    /**
     * Deletes any existing file, creates it fresh and writes all the bytes. Returns false on any
     * exception.
     */
    private static boolean writeFileBytes(File file, byte[] bytes) {
        FileOutputStream fileOutputStream = null;
        try {
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            fileOutputStream = new FileOutputStream(file);
            fileOutputStream.write(bytes);
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            IoUtil.closeAll(fileOutputStream);
        }
    }

    /**
     * Writes the main record as signed JSON, then the optional ExtraInfo JSON. Returns false if
     * the entry, its number or its CacheData is missing, or if the main write fails. If
     * ExtraInfoWriter returns null, the result is false even though the main file is already
     * written. The result of the config write itself is not checked.
     */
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
            File configFile = new File(CacheFiles.getPhoneInfoPath(numberCacheEntry.number));
            byte[] bytes = CacheData.toJson(cacheData).toString().getBytes();
            if (bytes == null || bytes.length == 0) {
                return false;
            }
            // The digest is computed over the same JSON bytes it wraps. loadEntry recomputes this
            // pairing through isSignatureMismatched.
            if (!writeFileBytes(configFile, new SignedPayload(bytes, HashUtil.digest(bytes)).toBytes())) {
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
            // Clearing the single memory slot makes the next loadEntry read the files just
            // written.
            CachedNumberManager.getInstance().clearCache();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Writes the avatar file for size index i. Only after a successful write are the two avatar
     * helpers called with the same index. Returns the write result.
     */
    public static boolean saveIndexedBytes(String number, byte[] bytes, int i) {
        if (bytes == null || bytes.length == 0) {
            return false;
        }
        File file = new File(CacheFiles.getAvatarPathForSize(number, i));
        boolean writeFileBytes = writeFileBytes(file, bytes);
        if (writeFileBytes) {
            CacheFiles.deleteSmallAvatars(number, i);
            CacheFiles.compressAvatars(number, i);
        }
        return writeFileBytes;
    }

    /**
     * Empty or null bytes are rejected before any file is created.
     */
    public static boolean saveBytes(String number, byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return false;
        }
        return writeFileBytes(new File(CacheFiles.getLogoPath(number)), bytes);
    }
}
