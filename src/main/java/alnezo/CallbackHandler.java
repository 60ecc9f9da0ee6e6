/*
 * Runs CachedNumberManager.clearCache on the thread of the given Looper whenever a message with
 * what 0 arrives; every other what value is ignored.
 */
package alnezo;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class CallbackHandler extends Handler {

    final CachedNumberManager worker;

    CallbackHandler(CachedNumberManager worker, Looper looper) {
        super(looper);
        this.worker = worker;
    }

    @Override
    public void handleMessage(Message msg) {
        int what = msg.what;

        switch (what) {
            case 0:
                worker.clearCache();
                break;
        }
    }
}
