package alnezo;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * Wraps a BackgroundTask's worker; when the work ends without having posted (cancelled before it
 * ran), posts the result so that finish still runs once.
 */
class TaskFuture extends FutureTask {
    final BackgroundTask owner;

    TaskFuture(BackgroundTask owner, ParamCallable worker) {
        super(worker);
        this.owner = owner;
    }

    @Override
    protected void done() {
        try {
            owner.postResultIfNotInvoked(get());
        } catch (InterruptedException e) {
        } catch (ExecutionException e) {
            throw new RuntimeException("An error occurred while executing doInBackground()", e.getCause());
        } catch (CancellationException e) {
            owner.postResultIfNotInvoked(null);
        }
    }
}
