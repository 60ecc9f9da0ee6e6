package alnezo;

import android.content.Context;

import com.qihoo.blockdroid.sdk.i.IUpdate;

/**
 * Updates of the SDK's data files. An update takes the data shipped with the app when it is
 * newer than the stored copy: the number data (spam and city) and the SMS rule files.
 */
public class UpdateManager implements IUpdate {
    private static final UpdateManager instance = new UpdateManager();
    private static final String[] NUMBER_DATA = {DataPaths.SPAM_DATA, DataPaths.CITY_DATA};

    private volatile boolean autoUpdate = true;
    private volatile long autoUpdateInterval;

    public static UpdateManager getInstance() {
        return instance;
    }

    @Override
    public void setAutoUpdate(boolean autoUpdate) {
        this.autoUpdate = autoUpdate;
    }

    @Override
    public boolean isAutoUpdate() {
        return autoUpdate;
    }

    /** Updates run on any network. */
    @Override
    public boolean isUpdateOnlyByWifi() {
        return false;
    }

    @Override
    public void setAutoUpdateInterval(long intervalMillis) {
        autoUpdateInterval = intervalMillis;
    }

    @Override
    public long getAutoUpdateInterval() {
        return autoUpdateInterval;
    }

    @Override
    public void doUpdate() {
        Context context = AppContext.context;
        if (context == null) {
            return;
        }
        long now = System.currentTimeMillis();
        for (String file : NUMBER_DATA) {
            boolean stale = !AssetFileManager.isFileUpToDate(context, file, false);
            AssetFileManager.copyAssetIfStale(context, file, false);
            DataUpdateManager.notifyListeners(file, stale);
        }
        SharedPrefUtils2.putLong3(context, UpdateRecord.KEY_NDU_TIME, now);
        ModelManager.copyDataFiles(context);
        KeywordFilter.loadRules(context);
        SharedPrefUtils2.putLong3(context, UpdateRecord.KEY_SLO_TIME, now);
    }
}
