/*
 * Prepares the data files and picks the model and character table names stored in Defaults.
 * initialize copies stale data files and loads keyword rules; loadModels resolves versioned
 * cnnmodel*.tslm and cnnchar*.tsv names in the files directory and runs once, returning false on
 * later calls.
 */
package alnezo;

import android.content.Context;
import android.text.TextUtils;

import java.util.Map;

public class ModelManager {
	private static final String TAG = "hi";
	private static final String[] DATA_FILES 
    = { "msgcnt.dat", "kw_ikw.dat", "numberhostkw.dat" };
	private static volatile boolean initialized = false;
	private static final Map<String, Boolean> fileFlags = new FileFlagMap();

	public static void initialize(Context context) {
		copyDataFiles(context);
		KeywordFilter.loadRules(context);
	}

	public static boolean loadModels(Context context) {
		if (initialized) {
			return false;
		}

		Context appContext = context.getApplicationContext();
		// The empty second directory makes findLatestFile return nothing for it, so only the
		// assets and the files directory are searched.
		String latestModel = AssetFileManager.resolveLatestFile(appContext,
				"cnnmodel", ".tslm", appContext.getFilesDir().getAbsolutePath(),
		"");
		String modelFile = selectModel(context, latestModel);
		Defaults.modelFile = modelFile;
		String latestChar = AssetFileManager.resolveLatestFile(appContext,
				"cnnchar", ".tsv", appContext.getFilesDir().getAbsolutePath(),
		"");
		// The char table choice depends on whether a versioned model was found.
		String charFile = selectCharTable(context, latestChar, TextUtils
				.isEmpty(latestModel));
		Defaults.charFile = charFile;
		initialized = true;
		return true;
	}

	public static void copyDataFiles(Context context) {
		for (String filename : DATA_FILES) {
			boolean useNamedPrefs = isKeywordMatch(filename);
			AssetFileManager.copyAssetIfStale(context, filename, useNamedPrefs);
		}
	}

	/**
	 * Known names return their fixed flag; other names that Defaults recognizes as model or char
	 * files are cached as true, and the rest return false without being cached.
	 */
	public static boolean isKeywordMatch(String message) {
		if (fileFlags.containsKey(message)) {
			return fileFlags.get(message).booleanValue();
		} else if (!Defaults.isModelFile(message)
				&& !Defaults.isCharFile(message)) {
			return false;
		} else {
			fileFlags.put(message, Boolean.TRUE);
			return true;
		}
	}

	public static boolean checkMessage(Context context, NumberInfo3 info) {
		return info != null && !TextUtils.isEmpty(info.number) ? refreshMessageCount(
				context, info.number)
				: false;
	}

	/**
	 * A versioned model wins and removes the stored optimized_sms.pb; otherwise optimized_sms.pb
	 * is used if stored, else cnnmodel.pb.
	 */
	private static String selectModel(Context context, String latestModel) {
		if (!TextUtils.isEmpty(latestModel)) {
			AssetFileManager.deleteFile(context, "optimized_sms.pb");
			return latestModel;
		} else {
			return AssetFileManager.fileExists(context, "optimized_sms.pb") ? "optimized_sms.pb"
					: "cnnmodel.pb";
		}
	}

	public static boolean refreshMessageCount(Context context, String message) {
		if (message.equals("msgcnt.dat")) {
			BlockPatternList.loadPatterns(context);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * A stored char.tsv is used only when no versioned char table or model was found; otherwise
	 * Defaults.defaultCharFile.
	 */
	private static String selectCharTable(Context context, String latestChar,
			boolean hasNoModel) {
		if (!TextUtils.isEmpty(latestChar)) {
			AssetFileManager.deleteFile(context, "char.tsv");
			return latestChar;
		} else if (hasNoModel
				&& AssetFileManager.fileExists(context, "char.tsv")) {
			return "char.tsv";
		} else {
			return Defaults.defaultCharFile;
		}
	}
}
