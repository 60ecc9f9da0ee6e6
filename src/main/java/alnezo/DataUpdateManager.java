/*
 * Starts background updates of the spam and city data files and tells weakly held listeners how
 * each update ended. applyUpdate checks the info. If startTime is unset, it fills it from the
 * length of the file named by url. Only when startTime is positive does it hand imageUrl and url
 * to dispatchDataFile. That method accepts just the two known file names and starts a CallbackTask
 * with a new DataFileUpdater. The updater reports back through notifyListeners. The listener list
 * is static and shared, and a DataFileListener is added when the class loads.
 */
package alnezo;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public class DataUpdateManager {
    private static final String TAG = "gs";
    /**
     * Weak references let listeners be garbage collected without unregistering; cleared entries
     * are skipped on notify and pruned on the next addListener.
     */
    private static ArrayList<WeakReference<DataChangeListener>> listeners = new ArrayList<WeakReference<DataChangeListener>>();

    public static boolean applyUpdate(Context ctx, NumberInfo3 info) {
        if (info == null || TextUtils.isEmpty(info.name)) {
            return false;
        }
        String fileName = info.name;
        new File(fileName).getName().toLowerCase();
        if (!TextUtils.isEmpty(info.url)) {
            File targetFile = new File(info.url);
            // A positive startTime is kept as given; only a zero or negative one is replaced by
            // the existing file's length.
            if (targetFile.exists() && info.startTime <= 0) {
                info.startTime = targetFile.length();
            }
        }
        if (info.startTime > 0) {
            // With startTime still zero here, for example when url is empty or names no existing
            // file, nothing is dispatched, yet true is still returned.
            dispatchDataFile(ctx, info.imageUrl, info.url, 0, info.score, info.status);
        }
        return true;
    }

    private static boolean dispatchDataFile(Context ctx, String filePath, String dest, int count, int action, int result) {
        if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(dest)) {
            return false;
        }
        // Only the last path segment of filePath picks the update; for example "/x/y/v_city.dat"
        // selects the city update, and any other name returns false.
        String fileName = new File(filePath).getName();
        if ("v_spam.dat".equals(fileName)) {
            runUpdateTask(filePath, dest, new DataFileUpdater(ctx), "v_spam.dat");
            return true;
        } else if ("v_city.dat".equals(fileName)) {
            runUpdateTask(filePath, dest, new DataFileUpdater(ctx), "v_city.dat");
            return true;
        } else {
            return false;
        }
    }

    /**
     * Each live listener gets the same action and success flag; references whose listener has been
     * collected are passed over.
     */
    static void notifyListeners(String action, boolean success) {
        Iterator<WeakReference<DataChangeListener>> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            DataChangeListener listener = iterator.next().get();
            if (listener != null) {
                listener.onDataUpdated(action, success);
            }
        }
    }

    /**
     * Duplicates are found by identity (==), so registering the same object twice keeps one entry.
     * Stale entries are dropped first so the list does not grow with dead references.
     */
    public static void addListener(DataChangeListener listener) {
        synchronized (listeners) {
            removeStaleListeners();
            Iterator<WeakReference<DataChangeListener>> it = listeners.iterator();
            while (it.hasNext()) {
                if (it.next().get() == listener) {
                    return;
                }
            }
            listeners.add(new WeakReference<DataChangeListener>(listener));
        }
    }

    private static void removeStaleListeners() {
        // Walks backwards so that removing an index does not shift entries that are still to be
        // checked.
        for (int i = listeners.size() - 1; i >= 0; i--) {
            if (listeners.get(i).get() == null) {
                listeners.remove(i);
            }
        }
    }

    static {
        // Runs once, on class initialisation, before any other static use of this class.
        addListener(new DataFileListener());
    }

    public static void runUpdateTask(String sourcePath, String path, DataFileUpdater updater, String filename) {
        // The update inputs travel to CallbackTask as one Object array, in the order source path,
        // destination path, updater, file name.
        new CallbackTask().execute(new Object[]{sourcePath, path, updater, filename});
    }
}
