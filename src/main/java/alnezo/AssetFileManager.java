/*
 * Keeps copies of bundled assets in internal storage and finds the highest-numbered variant of
 * versioned file names. Staleness compares the timestamp TimestampUtil reports for the stored copy
 * with the asset's, and the copy routines can carry the asset timestamp over through
 * TimestampFiles. resolveLatestFile chains the two searches, parseVersion and pickLatestVersion,
 * then copies the winner into the files directory. The character helpers at the end stand apart
 * from the file logic.
 */
package alnezo;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetFileManager {
	private static final String TAG = "hf";

	/**
	 * The copy is looked up through the given context when useNamedPreferences is true, else
	 * through the application context, while the asset timestamp is always read through the given
	 * context. A missing copy is stale, and equal timestamps count as current.
	 */
	public static boolean isFileUpToDate(Context context, String filename,
			boolean useNamedPreferences) {
		Context targetContext = useNamedPreferences ? context
				: context.getApplicationContext();
		File targetFile = targetContext.getFileStreamPath(filename);
		if (targetFile == null) {
			return false;
		} else if (!targetFile.exists()) {
			return false;
		} else {
			long fileTimestamp = TimestampUtil
					.getFileTimestamp(targetContext, filename);
			long assetTimestamp = TimestampUtil.getAssetTimestamp(context,
					filename);
			return assetTimestamp <= fileTimestamp;
		}
	}

	/**
	 * Prefers the stored copy when it is not older than the asset and opens; otherwise, or if that
	 * open fails, opens the asset. Returns null only if both opens fail, and the caller must close
	 * the stream.
	 */
	public static InputStream openInputStream(Context context, String filename,
			boolean useNamedPreferences) {
		Context targetContext = useNamedPreferences ? context
				: context.getApplicationContext();
		long fileTimestamp = TimestampUtil.getFileTimestamp(targetContext,
				filename);
		long assetTimestamp = TimestampUtil.getAssetTimestamp(context, filename);
		InputStream inputStream = null;

		if (fileTimestamp >= assetTimestamp) {
			try {
				inputStream = targetContext.openFileInput(filename);
			} catch (Exception e) {
			}
		}

		if (inputStream == null) {
			try {
				inputStream = context.getAssets().open(filename);
			} catch (Exception e) {
			}
		}

		return inputStream;
	}

	// on equal versions the earlier candidate wins
	private static String pickLatestVersion(String assetFile, String filesFile,
			String otherFile) {
		// A tie between the asset and files-directory versions goes to filesFile through the <=
		// test, while otherFile wins only with a strictly larger version: versions 3, 3, 3 give
		// filesFile and 3, 2, 4 give otherFile. Empty or unparseable names count as -1.
		int assetVersion = parseVersion(assetFile);
		int filesVersion = parseVersion(filesFile);
		int otherVersion = parseVersion(otherFile);
		String latestPath = assetFile;
		int maxVersion = assetVersion;

		if (maxVersion <= filesVersion) {
			maxVersion = filesVersion;
			latestPath = filesFile;
		}

		if (maxVersion < otherVersion) {
			latestPath = otherFile;
		}

		return latestPath;
	}

	public static void copyAssetIfStale(Context context, String filename,
			boolean useNamedPreferences) {
		if (!isFileUpToDate(context, filename, useNamedPreferences)) {
			copyAssetToFiles(context, filename, true, useNamedPreferences);
		}
	}

	/**
	 * Returns false when dest is null or any IOException occurs; the finally block closes
	 * whichever streams were opened.
	 */
	public static boolean copyFile(File source, File dest) {
		if (dest == null) {
			return false;
		}

		FileInputStream inputStream = null;
		FileOutputStream outputStream = null;

		boolean success;
		try {
			inputStream = new FileInputStream(source);
			outputStream = new FileOutputStream(dest);
			TimestampFiles.copyStream(inputStream, outputStream);
			success = true;
		} catch (IOException e) {
			success = false;
		} finally {
			IoUtil.closeQuietly(inputStream);
			IoUtil.closeQuietly(outputStream);
		}

		return success;
	}

	/**
	 * Deletes regular files in dirPath whose names start with prefix, except currentFileName;
	 * subdirectories stay and delete results are ignored.
	 */
	public static void deleteOldFiles(String dirPath, String prefix,
			String currentFileName) {
		File dirFile = new File(dirPath);
		File[] files = dirFile.listFiles();

		for (File file : files) {
			if (file.isFile() && file.exists()) {
				String fileName = file.getName();
				if (fileName.startsWith(prefix)
						&& !fileName.equals(currentFileName)) {
					file.delete();
				}
			}
		}
	}

	public static boolean deleteFile(Context context, String filename) {
		File targetFile = context.getFileStreamPath(filename);
		return targetFile == null || !targetFile.exists() ? true : targetFile
				.delete();
	}

	/**
	 * Writes to the same location isFileUpToDate checks; with copyTimestamp the asset timestamp is
	 * recorded for that same context. Any IOException, including a missing asset, gives false.
	 */
	public static boolean copyAssetToFiles(Context context, String filename,
			boolean copyTimestamp, boolean useNamedPreferences) {
		InputStream inputStream = null;
		FileOutputStream outputStream = null;

		boolean success;
		try {
			inputStream = context.getAssets().open(filename);
			Context targetContext = useNamedPreferences ? context
					: context.getApplicationContext();
			outputStream = new FileOutputStream(
					targetContext.getFileStreamPath(filename));
			TimestampFiles.copyStream(inputStream, outputStream);
			if (copyTimestamp) {
				long timestamp = TimestampFiles.readTimestamp(context, filename);
				TimestampFiles.writeTimestamp(targetContext, filename, timestamp);
			}

			success = true;
		} catch (IOException e) {
			success = false;
		} finally {
			IoUtil.closeQuietly(inputStream);
			IoUtil.closeQuietly(outputStream);
		}

		return success;
	}

	public static boolean copyAssetToFile(Context context, String assetName,
			File targetFile, boolean copyTimestamp) {
		InputStream inputStream = null;
		FileOutputStream outputStream = null;

		boolean success;
		try {
			inputStream = context.getAssets().open(assetName);
			outputStream = new FileOutputStream(targetFile);
			TimestampFiles.copyStream(inputStream, outputStream);
			if (copyTimestamp) {
				long timestamp = TimestampFiles.readTimestamp(context,
						assetName);
				TimestampFiles.writeTimestamp(context.getApplicationContext(),
						assetName, timestamp);
			}

			success = true;
		} catch (IOException e) {
			success = false;
		} finally {
			IoUtil.closeQuietly(inputStream);
			IoUtil.closeQuietly(outputStream);
		}

		return success;
	}

	/**
	 * Only the assets root is scanned. The first match is taken even at version -1, later ones
	 * only with a strictly larger version, so ties keep the earlier name: cnnmodel-2.tslm then
	 * cnnmodel-7.tslm gives cnnmodel-7.tslm. Returns an empty string when nothing matches or
	 * listing fails.
	 */
	public static String findLatestAsset(Context context, String prefix,
			String suffix) {
		String latestFile = "";
		int maxVersion = -1;

		try {
			String[] assetFiles = context.getAssets().list("");
			if (assetFiles == null || assetFiles.length <= 0) {
				return latestFile;
			}

			for (String file : assetFiles) {
				if (file.startsWith(prefix) && file.endsWith(suffix)) {
					int version = parseVersion(file);
					if (maxVersion == -1 || version > maxVersion) {
						maxVersion = version;
						latestFile = file;
					}
				}
			}
		} catch (IOException e) {
		}

		return latestFile;
	}

	/**
	 * Same selection rule as findLatestAsset but over a directory; an empty path, a null listing
	 * or any exception returns the best name found so far.
	 */
	public static String findLatestFile(String dirPath, String prefix,
			String suffix) {
		String latestFile = "";
		int maxVersion = -1;

		try {
			if (TextUtils.isEmpty(dirPath)) {
				return "";
			}

			File dir = new File(dirPath);
			PrefixSuffixFilter filter = new PrefixSuffixFilter(prefix, suffix);
			String[] files = dir.list(filter);
			if (files == null || files.length <= 0) {
				return latestFile;
			}

			for (String file : files) {
				int version = parseVersion(file);
				if (maxVersion == -1 || version > maxVersion) {
					maxVersion = version;
					latestFile = file;
				}
			}
		} catch (Exception e) {
		}

		return latestFile;
	}

	// version is the number between the last '-' and the last '.'
	public static int parseVersion(String filename) {
		// cnnmodel-12.tslm gives 12. A missing '-' or '.', non-numeric text as in a-b.c, or a '.'
		// before the last '-', which makes substring throw, gives -1.
		if (TextUtils.isEmpty(filename)) {
			return -1;
		}

		int hyphenIndex = filename.lastIndexOf('-');
		int dotIndex = filename.lastIndexOf('.');

		if (hyphenIndex >= 0 && dotIndex >= 0) {
			try {
				String versionStr = filename.substring(hyphenIndex + 1,
						dotIndex);
				return Integer.parseInt(versionStr);
			} catch (Exception e) {
				return -1;
			}
		} else {
			return -1;
		}
	}

	/**
	 * The searches return bare names, so the result is relative to filesDir. The filesFile check
	 * comes first, so a name found both in filesDir and in the assets is not recopied; an asset
	 * winner is copied into filesDir without its timestamp and an altDir winner through copyFile,
	 * and copy failures are ignored.
	 */
	public static String resolveLatestFile(Context context, String prefix,
			String suffix, String filesDir, String altDir) {
		String assetFile = findLatestAsset(context, prefix, suffix);
		String filesFile = findLatestFile(filesDir, prefix, suffix);
		String altFile = findLatestFile(altDir, prefix, suffix);

		if (TextUtils.isEmpty(assetFile) && TextUtils.isEmpty(filesFile)
				&& TextUtils.isEmpty(altFile)) {
			return "";
		} else {
			String latest = pickLatestVersion(assetFile, filesFile, altFile);

			if (latest.equals(filesFile)) {
				return latest;
			} else if (latest.equals(assetFile)) {
				copyAssetToFile(context, latest, new File(filesDir + File.separator + latest), false);
				return latest;
			} else {
				if (latest.equals(altFile)) {
					String sourcePath = altDir + File.separator + latest;
					String destPath = filesDir + File.separator + latest;
					copyFile(new File(sourcePath), new File(destPath));
					return latest;
				}

				deleteOldFiles(altDir, prefix, latest);
				return "";
			}
		}
	}

	public static boolean fileExists(Context context, String filename) {
		File targetFile = context.getFileStreamPath(filename);
		return targetFile != null && targetFile.exists();
	}

	public static char toHalfWidth(char input) {
		if ((input >= '\uff10' && input <= '\uff19')
				|| (input >= '\uff21' && input <= '\uff3a')
				|| (input >= '\uff41' && input <= '\uff5a')) {
			return (char) (input - 65248);
		}
		return input;
	}

	public static boolean isAsciiDigit(char ch) {
		return ch >= '0' && ch <= '9';
	}

	public static boolean isAsciiLetter(char ch) {
		return ch >= 'A' && ch <= 'Z' || ch >= 'a' && ch <= 'z';
	}

	/**
	 * Tests the range U+4E00 to U+9FA5 of the CJK Unified Ideographs block.
	 */
	public static boolean isCjkChar(char ch) {
		return ch >= '一' && ch <= '龥';
	}
}
