/*
 * Delivers BackgroundTask callbacks on the given looper's thread: what 1 finishes the task with
 * the first argument, what 2 forwards all arguments as progress, and other codes are ignored.
 */
package alnezo;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class TaskHandler extends Handler {

    public TaskHandler(Looper looper) {
        super(looper);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void handleMessage(Message msg) {
        MessageArgs messageArgs = (MessageArgs) msg.obj;
        switch (msg.what) {
            case 1:
                messageArgs.target.finish(messageArgs.args[0]);
                break;
            case 2:
                messageArgs.target.onProgressUpdate(messageArgs.args);
                break;
        }
    }
}
