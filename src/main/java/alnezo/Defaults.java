package alnezo;

import android.content.Context;
import android.text.TextUtils;

/**
 * Names of the SMS text model, its character table and the keyword data. ModelManager.loadModels
 * replaces modelFile and charFile with the newest versions found.
 */
class Defaults {
    static final String defaultModelFile = "cnnmodel.pb";
    static final String defaultCharFile = "cnn.dat";
    static String modelFile = defaultModelFile;
    static String charFile = defaultCharFile;

    private Defaults() {
    }

    static String modelName() {
        return TextUtils.isEmpty(modelFile) ? defaultModelFile : modelFile;
    }

    static String labelsName() {
        return TextUtils.isEmpty(charFile) ? defaultCharFile : charFile;
    }

    /** The name model results are filed under (ModelResult.message). */
    static String getDefaultModelName() {
        return modelName();
    }

    static String defaultValue() {
        return getDefaultModelName();
    }

    /** Status of a classification that ran. */
    static int defaultType() {
        return 1;
    }

    static boolean isModelFile(String name) {
        return name != null && (name.equals(defaultModelFile) || name.equals("optimized_sms.pb")
                || (name.startsWith("cnnmodel") && name.endsWith(".tslm")));
    }

    static boolean isCharFile(String name) {
        return name != null && (name.equals(defaultCharFile) || name.equals("char.tsv")
                || (name.startsWith("cnnchar") && name.endsWith(".tsv")));
    }

    /**
     * The stored path of the keyword data of a prefix, e.g. "ikw-" gives kw_ikw.dat.
     */
    static String resolvePath(Context context, String prefix) {
        String kind = prefix.endsWith("-") ? prefix.substring(0, prefix.length() - 1) : prefix;
        String fileName = "kw_" + kind + ".dat";
        AssetFileManager.copyAssetIfStale(context, fileName, ModelManager.isKeywordMatch(fileName));
        return context.getApplicationContext().getFileStreamPath(fileName).getAbsolutePath();
    }
}
