/*
 * Runs ReportBuilder.buildReport off the calling thread for a key and a list of numbers, using the
 * owning NumberFiltratorService's context, and reports only a success flag to an optional
 * callback.
 */
package alnezo;

import android.util.Log;

import com.qihoo.blockdroid.sdk.i.ICommonCallback;

import java.util.List;

class CallbackQueryTask extends BackgroundTask<Void, Void, Void> {
    final String key;
    final List numberList;
    final ICommonCallback callback;
    final NumberFiltratorService host;

    CallbackQueryTask(NumberFiltratorService numberRegexService, String key, List numberList, ICommonCallback callback) {
        this.host = numberRegexService;
        this.key = key;
        this.numberList = numberList;
        this.callback = callback;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            // A null report or any exception reaches the callback as false. When the callback is
            // null nothing is reported, and errors are logged only when debug is on.
            QueryResult result = ReportBuilder.buildReport(host.context, key, numberList);
            if (callback != null) {
                if (result != null) {
                    callback.onResult(result.success);
                } else {
                    callback.onResult(false);
                }
            }
        } catch (Exception e) {
            if (NumberFiltratorService.debug) {
                Log.e(NumberFiltratorService.logTag, "", e);
            }
            if (callback != null) {
                callback.onResult(false);
            }
        }
        return null;
    }
}
