/*
 * Worker body of a BackgroundTask: marks the task invoked, lowers the thread to priority 10
 * (THREAD_PRIORITY_BACKGROUND), and posts doInBackground's result.
 */
package alnezo;

import android.os.Process;

class WorkerCallable extends ParamCallable {

    final BackgroundTask owner;

    @Override
    public Object call() throws Exception {
        owner.taskInvoked.set(true);
        Process.setThreadPriority(10);
        return owner.postResult(owner.doInBackground(params));
    }

    WorkerCallable(BackgroundTask owner) {
        this.owner = owner;
    }
}
