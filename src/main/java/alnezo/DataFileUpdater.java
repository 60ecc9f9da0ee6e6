package alnezo;

import android.content.Context;

public class DataFileUpdater {
    protected boolean updated;
    protected Context context;

    public DataFileUpdater(Context ctx) {
        context = ctx;
        updated = false;
    }

    protected void onUpdateFinished() {
    }

    /**
     * The filename picks the native updater. Any other name leaves updated unchanged, yet
     * listeners are still notified, with filename as the action.
     */
    public boolean update(String destPath, String srcPath, String filename) {
        if ("v_city.dat".equals(filename)) {
            updated = NumberLookup.updateCity(destPath, srcPath);
        } else if ("v_spam.dat".equals(filename)) {
            updated = NumberLookup.updateSpam(destPath, srcPath);
        }
        DataUpdateManager.notifyListeners(filename, updated);
        return updated;
    }
}
