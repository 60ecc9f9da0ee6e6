/*
 * Runs a data file update off the main thread, then calls onUpdateFinished on the same
 * DataFileUpdater on the UI thread once doInBackground returns; a null updater skips both steps.
 */
package alnezo;

import android.os.AsyncTask;

class CallbackTask extends AsyncTask<Object, Integer, DataFileUpdater> {
    protected DataFileUpdater runTask(Object... data) {
        // Callers must pass exactly four arguments in this order: file name, URL, updater, sign.
        // Any other type or order throws ClassCastException.
        String fileName = (String) data[0];
        String url = (String) data[1];
        DataFileUpdater updater = (DataFileUpdater) data[2];
        String sign = (String) data[3];
        if (updater != null) {
            updater.update(fileName, url, sign);
        }
        return updater;
    }

    protected void notifyResult(DataFileUpdater updater) {
        if (updater != null) {
            updater.onUpdateFinished();
        }
    }

    @Override
    protected DataFileUpdater doInBackground(Object... data) {
        return runTask(data);
    }

    @Override
    protected void onPostExecute(DataFileUpdater updater) {
        notifyResult(updater);
    }
}
