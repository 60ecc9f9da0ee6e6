/*
 * Bridges ProgressListener2 to ISmsReportCallback. onFinished passes the count straight to the
 * wrapped callback, which must not be null.
 */
package alnezo;

import com.qihoo.blockdroid.sdk.i.ISmsReportCallback;

class FinishedCallbackAdapter implements ProgressListener2 {

    final SmsFiltratorService manager;
    final ISmsReportCallback callback;

    FinishedCallbackAdapter(SmsFiltratorService worker, ISmsReportCallback callback) {
        this.manager = worker;
        this.callback = callback;
    }

    @Override
    public void onFinished(int count) {
        this.callback.onFinished(count);
    }
}
